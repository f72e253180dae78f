/*
 * Fetches AI feed items from the device SDK and turns each returned AIFeedInfo into an AIItem for
 * the FetchCallback. Each fetch is issued on a shared thread pool, while one Timer arms a 2-second
 * deadline for the same request. A per-request AtomicBoolean lets only the first of the SDK reply
 * and the deadline answer the caller. Items go through FeedPidStore before onItemsLoaded fires,
 * and onNoData is posted to the main looper. The other data source operations have empty bodies
 * here.
 */
package unnamed;

import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;

import com.tencent.device.QLog;
import com.tencent.device.appsdk.AIFeedInfo;
import com.tencent.device.appsdk.TDAIAudio;
import com.tencent.iot.base.CommonApplication;
import com.tencent.iot.model.entity.AIItem;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Future;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

public class AIItemsNetDataSource implements AIItemsDataSource {

    private static final int CPU_COUNT = Runtime.getRuntime().availableProcessors();
    /**
     * Core threads are the CPU count minus one, clamped to the range 2..4; e.g. 8 CPUs give min(7,
     * 4) = 4, and 2 CPUs give max(2, 1) = 2.
     */
    private static final int CORE_POOL_SIZE = Math.max(2, Math.min(CPU_COUNT - 1, 4));
    /**
     * With 8 CPUs this allows 17 threads, but ThreadPoolExecutor starts threads beyond the core
     * count only after the 128-slot queue is full.
     */
    private static final int MAX_POOL_SIZE = CPU_COUNT * 2 + 1;
    private static final int KEEP_ALIVE = 30;
    private static final ThreadFactory THREAD_FACTORY = new ThreadFactory() {
        private final AtomicInteger mCount = new AtomicInteger(1);

        @Override
        public Thread newThread(Runnable r) {
            return new Thread(r, "AsyncTask #" + mCount.getAndIncrement());
        }
    };

    /**
     * Holds at most 128 pending tasks; once the queue and the pool are both full, submit throws
     * RejectedExecutionException under the default abort policy.
     */
    private static final BlockingQueue<Runnable> WORK_QUEUE = new LinkedBlockingQueue<>(128);

    /**
     * Created on the first getInstance call and returned by every later call.
     */
    private static AIItemsNetDataSource instance;

    private String TAG = "AIItemsNetDataSource";

    /**
     * Each instance builds its own executor, but the queue and thread factory it uses are static
     * and shared.
     */
    private ThreadPoolExecutor executor = new ThreadPoolExecutor(
            CORE_POOL_SIZE,
            MAX_POOL_SIZE,
            KEEP_ALIVE,
            TimeUnit.SECONDS, WORK_QUEUE,
            THREAD_FACTORY);
    /**
     * Bound to the main looper, so onNoData runs on the UI thread whichever thread produced it.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * One Timer thread serves the 2-second deadline of every fetch, so deadline tasks run one
     * after another on it.
     */
    private Timer timer = new Timer();

    private AIItemsNetDataSource() {
    }

    public static AIItemsNetDataSource getInstance() {
        if (instance == null) {
            instance = new AIItemsNetDataSource();
        }
        return instance;
    }

    @Override
    public void fetchItems(final long timestamp, final int num, final int type, @NonNull final FetchCallback callback) {
        // Used only for the log line.
        String typeStr = (type == 1 ? "FETCH_TYPE_HISTORY. " : "FETCH_TYPE_NEW. ");
        QLog.e(TAG, 2, "getItems from net, timestamp: " + timestamp + ", getNum: " + num
                + ", type: " + typeStr);

        // One flag per request: whichever of the reply and the 2 s timeout comes first answers the
        // callback, and the other is dropped.
        final AtomicBoolean handled = new AtomicBoolean(false);
        // The Future is kept only so the deadline task can cancel it.
        final Future<?> future = executor.submit(new Runnable() {
            @Override
            public void run() {
                TDAIAudio.fetchFeedList(0, timestamp, num, type,
                        new TDAIAudio.IAIFetchFeedMsgCallback() {
                            @Override
                            public void onResult(int error, int leftNum, final long retTimestamp, AIFeedInfo[] infos) {
                                // Set before the error check, so even a failed reply stops the
                                // timeout from reporting onNoData. A reply after the timeout is
                                // dropped.
                                if (!handled.compareAndSet(false, true)) {
                                    return;
                                }
                                QLog.e(TAG, 2, "getItems from net, error: " + error + ", leftNum: " + leftNum
                                        + ", retTimestamp: " + retTimestamp);
                                // A reply counts as data only with error 0 and at least one info;
                                // a failed or empty reply ends in onNoData instead.
                                if (error == 0 && infos != null && infos.length > 0) {
                                    final ArrayList<AIItem> list = new ArrayList<>();
                                    for (int i = 0; i < infos.length; i++) {
                                        AIItem item = new AIItem();
                                        // Every item from this source gets from-type 102, whatever
                                        // the reply holds.
                                        item.setFromType(102);
                                        item.setTitle(infos[i].questionStr);
                                        item.setTitleUrl(infos[i].questionUrl);
                                        item.setContent(infos[i].answerStr);
                                        item.setDin(infos[i].din);
                                        item.setTimestamp(infos[i].timestamp);
                                        item.setSessionID(infos[i].sessionId);
                                        item.setAppName(infos[i].appName);
                                        item.setAppId(infos[i].appId);
                                        item.setIntentName(infos[i].intentName);
                                        item.setExtendBuf(new String(infos[i].extendBuf));
                                        item.setFeedType(infos[i].feedType);
                                        item.setAppType(infos[i].appType);
                                        item.setPicUrl(infos[i].picUrl);
                                        item.setRedirectUrl(infos[i].redirectUrl);

                                        // Product id and device name are looked up by din from the
                                        // app's device data, not taken from the reply.
                                        item.setPid(CommonApplication.getProductIdForDevice(infos[i].din));
                                        item.setProName(CommonApplication.getDeviceNameByDin(infos[i].din));
                                        // The intent slot info is stored on the item as a JSON
                                        // string built by GsonParser.
                                        item.setIntentSlotJson(new GsonParser().toJson(infos[i].mIntentSlotInfo));

                                        list.add(item);
                                    }
                                    // onItemsLoaded is held back until FeedPidStore reports
                                    // onSaved, so the caller sees the items only after that sync,
                                    // on whatever thread FeedPidStore calls back.
                                    FeedPidStore.getInstance().syncPidAndProdName(list, new FeedPidStore.FeedPidCallback() {
                                        @Override
                                        public void onSaved() {
                                            // An initial fetch (timestamp 0) reports type 0
                                            // whatever was asked; otherwise 1 stays 1 and anything
                                            // else becomes 0. E.g. timestamp 0 with type 1 gives
                                            // 0, and timestamp 500 with type 1 gives 1.
                                            int resultType = (timestamp == 0 ? 0 :
                                                    (type == 1 ? 1 : 0));
                                            // count is passed as 0 here.
                                            callback.onItemsLoaded(retTimestamp, resultType, 0, list);
                                        }
                                    });
                                } else if (mainHandler != null) {
                                    mainHandler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            callback.onNoData();
                                        }
                                    });
                                }
                            }
                        });
            }
        });
        // 2 秒内没有结果则回调无数据并取消请求
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                // If the deadline wins the flag, the caller gets onNoData and the pool task is
                // cancelled with interruption.
                if (handled.compareAndSet(false, true)) {
                    QLog.e(TAG, 2, "future not done");
                    if (mainHandler != null) {
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                callback.onNoData();
                            }
                        });
                    }
                    // cancel(true) acts only on the pool task; if that task has already finished,
                    // it returns false and nothing is interrupted.
                    boolean cancel = future.cancel(true);
                    QLog.e(TAG, 2, "cancel future isCancelled: " + cancel);
                }
            }
        }, 2000);
    }

    @Override
    public void countUnread(long timestamp, UnreadCountCallback callback) {

    }

    @Override
    public void countItemsInRange(long startTimestamp, long endTimestamp, RemainCountCallback callback) {

    }

    @Override
    public void saveItems(@NonNull List<AIItem> items, SaveCallback callback) {

    }

    @Override
    public void removeItemsOlderThan(@NonNull TimestampCallback callback) {

    }

    @Override
    public void clearAllItems() {

    }
}
