/*
 * Combines a local and a network AI item source behind the AIItemsDataSource interface, and fans
 * SDK feed pushes out to registered listeners. fetchItems with timestamp 0 goes straight to the
 * network and caches the result locally. Any other timestamp reads the local store first and falls
 * back to the network when it has nothing. Counting, saving, pruning and clearing are delegated
 * only to the local source. The shared instance registers a feed listener with the SDK when it is
 * constructed.
 */
package unnamed;

import android.support.annotation.NonNull;

import com.tencent.device.QLog;
import com.tencent.device.appsdk.AIFeedInfo;
import com.tencent.device.appsdk.TDAIAudio;
import com.tencent.iot.model.entity.AIItem;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

public class AIItemsRepository implements AIItemsDataSource {
    public interface PushListener {
        void onPush(JSONArray itemsJson);
    }

    private static AIItemsRepository instance;
    private final AIItemsDataSource localSource;
    private final AIItemsDataSource netSource;
    /**
     * Listeners are called in the order they were added; a listener added twice is called twice,
     * and one remove call drops one occurrence.
     */
    private ArrayList<PushListener> pushListeners = new ArrayList<>();
    private TDAIAudio.IAIFeedMsgListener feedMsgListener = new TDAIAudio.IAIFeedMsgListener() {
        @Override
        public void onReceive(AIFeedInfo[] info) {
            // An empty push is ignored entirely: no listener is called and no pids are saved.
            if (info.length > 0) {
                // The array is converted once, and the same JSONArray object goes to every
                // listener, so changes one listener makes are seen by the listeners after it.
                JSONArray feedInfosToJson = AiFeedJsonConverter.feedInfosToJson(info);
                QLog.i("AIItemsRepository", 2, "getItems from push, array");
                for (PushListener listener : pushListeners) {
                    listener.onPush(feedInfosToJson);
                }
                // Pids are saved only after every listener has been notified.
                FeedPidStore.getInstance().saveFeedPids(info);
            }
        }
    };

    private AIItemsRepository(AIItemsDataSource localDataSource, AIItemsDataSource netDataSource) {
        localSource = localDataSource;
        netSource = netDataSource;
        // Constructing registers with the SDK; the matching unregister is in resetInstance.
        TDAIAudio.registerFeedMsgListener(feedMsgListener);
    }

    /**
     * The first call wires in the local and network singletons; later calls return the same
     * object.
     */
    public static AIItemsRepository getInstance() {
        if (instance == null) {
            AIItemsLocalDataResource localSource = AIItemsLocalDataResource.getInstance();
            AIItemsNetDataSource netSource = AIItemsNetDataSource.getInstance();
            instance = new AIItemsRepository(localSource, netSource);
        }
        return instance;
    }

    /**
     * The old repository stops taking pushes; the next getInstance call creates a new one, which
     * registers its own feed listener.
     */
    public static void resetInstance() {
        if (instance != null) {
            TDAIAudio.unRegisterFeedMsgListener(instance.feedMsgListener);
        }
        instance = null;
    }

    public void addPushListener(PushListener listener) {
        pushListeners.add(listener);
    }

    public void removePushListener(PushListener listener) {
        pushListeners.remove(listener);
    }

    /**
     * 从网络拉取数据并保存到本地
     */
    public void getFirstItems(final long timestamp, final int getNum, final int getType) {
        // Only warms the local store: the network result is saved and nothing is reported back,
        // and onNoData is ignored.
        netSource.fetchItems(timestamp, getNum, getType, new FetchCallback() {
            @Override
            public void onItemsLoaded(long retTimestamp, int type, int count, List<AIItem> items) {
                QLog.w("AIItemsRepository", 2, "getFirstItems, AIItemNetData loaded,then sava to db");
                saveItems(items, new SaveCallback() {
                    @Override
                    public void onSaved(boolean success) {
                    }
                });

            }

            @Override
            public void onNoData() {
            }
        });
    }

    @Override
    public void clearAllItems() {
        localSource.clearAllItems();
    }

    @Override
    public void removeItemsOlderThan(@NonNull TimestampCallback callback) {
        localSource.removeItemsOlderThan(callback);
    }

    @Override
    public void countUnread(long timestamp, UnreadCountCallback callback) {
        localSource.countUnread(timestamp, callback);
    }

    @Override
    public void fetchItems(final long timestamp, final int getNum, final int getType, @NonNull final FetchCallback callback) {
        // Timestamp 0 asks for the newest page, which comes only from the network.
        if (timestamp == 0) {
            netSource.fetchItems(timestamp, getNum, getType, new FetchCallback() {
                @Override
                public void onItemsLoaded(long retTimestamp, int type, int count, List<AIItem> items) {
                    // The caller is answered before the save starts, so it does not wait for the
                    // local write and is not told whether the write worked.
                    callback.onItemsLoaded(retTimestamp, type, count, items);
                    saveItems(items, new SaveCallback() {
                        @Override
                        public void onSaved(boolean success) {
                        }
                    });
                }

                @Override
                public void onNoData() {
                    callback.onNoData();
                }
            });
        } else {
            // -1 is mapped to 0 for the local query; e.g. fetchItems(-1, 20, t) asks the local
            // store with 0 and, on a miss, asks the network with 0 as well.
            final long localTs = (timestamp == -1 ? 0 : timestamp);

            localSource.fetchItems(localTs, getNum, getType, new FetchCallback() {
                @Override
                public void onItemsLoaded(long retTimestamp, int type, int count, List<AIItem> items) {
                    callback.onItemsLoaded(retTimestamp, type, count, items);
                }

                @Override
                public void onNoData() {
                    QLog.i("AIItemsRepository", 2, "AIItemLocalData data no available, then fetch from from AIItemNetData.");
                    long temi = timestamp < 0 ? 0 : timestamp;// 网络请求使用非负的时间戳
                    // On a local miss the network is asked with the same count and type.
                    netSource.fetchItems(temi, getNum, getType, new FetchCallback() {
                        @Override
                        public void onItemsLoaded(long retTimestamp, int type, int count, List<AIItem> items) {
                            // 少于 2 条时视为没有新消息
                            if (items != null && items.size() != 0 && items.size() != 1) {
                                QLog.e("AIItemsRepository", 2, "AIItemLocalData data no available, AIItemNetData loaded,then sava to db");
                                // As on the timestamp 0 path, the caller gets the items before the
                                // save begins.
                                callback.onItemsLoaded(retTimestamp, type, count, items);
                                saveItems(items, new SaveCallback() {
                                    @Override
                                    public void onSaved(boolean success) {
                                    }
                                });
                            } else {
                                QLog.i("AIItemsRepository", 2, "AIItemLocalData data no available, AIItemNetData loaded,but no new size: " +
                                        items.size());
                                callback.onNoData();
                            }
                        }

                        @Override
                        public void onNoData() {
                            callback.onNoData();
                        }
                    });
                }
            });
        }

    }

    @Override
    public void saveItems(@NonNull List<AIItem> items, SaveCallback callback) {
        // Every write goes to the local source; the network source is never written from this
        // class.
        localSource.saveItems(items, callback);
    }

    @Override
    public void countItemsInRange(long startTimestamp, long endTimestamp, RemainCountCallback callback) {
        // Counts come only from local data, so items not yet cached are not included.
        localSource.countItemsInRange(startTimestamp, endTimestamp, callback);
    }
}
