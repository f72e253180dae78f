/*
 * Keeps the friend lists for a device bind or unbind screen and does most of its work on one
 * private worker thread. setBinderMode fixes the mode and the friends passed in. loadFriends fills
 * allFriends from the local store, or pages the SDK friend list when the store is empty.
 * searchFriends, toggleCheck and the uncheck methods then reshape displayFriends and
 * checkedFriends. syncFriendChanges runs the chosen friends through two filters to find what must
 * be added or removed, and records this in syncStates, which isSyncDone reads. Results reach
 * callers as callbacks posted to the main handler, and work posted to the worker handler runs in
 * posting order.
 */
package com.tencent.iot.model.binder;

import android.os.Handler;
import android.os.HandlerThread;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.tencent.device.QLog;
import com.tencent.device.appsdk.DeviceInfo;
import com.tencent.device.appsdk.TDAppsdk;
import com.tencent.device.info.TXNewAIAudioFriendInfo;
import com.tencent.iot.base.CommonApplication;
import com.tencent.iot.earphone.utils.HandlerUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import unnamed.FriendNameFilter;
import unnamed.FriendProxyLocalDataSource;
import unnamed.LegalWordFilter;

/**
 * 设备绑定模型类
 */
public class DeviceBinderModel {
    /**
     * Tag passed to QLog by the load paths.
     */
    private String tag = "DeviceBinderModel";
    // 单例变量
    private static volatile DeviceBinderModel instance;
    // 专门处理数据的工作线程
    private HandlerThread handlerThread;
    // 工作线程Handler
    private Handler handler;

    // 绑定、解绑
    public enum DEV_BINDER_MODE {ADD, DEL}

    /**
     * Null until the first setBinderMode runs; while null, isAddMode reports false.
     */
    private DEV_BINDER_MODE mode;
    // 检查状态
    public enum CHECK_STAT {
        /**
         * applyMode gives this state to each friend passed in for ADD mode, and toggleCheck leaves
         * such entries unchanged.
         */
        CHECK_STAT_UNENABLE,  // 不可用
        CHECK_STAT_CHECKED,   // 已选中
        /**
         * toggleCheck treats a friend with no entry in checkStates like an unchecked one.
         */
        CHECK_STAT_UNCHECKED  // 未选中
    }

    // 好友检查状态
    private HashMap<Long, CHECK_STAT> checkStates = new HashMap<>();
    // 所有的好友
    private ArrayList<TXNewAIAudioFriendInfo> allFriends = new ArrayList<>();
    // 显示用的
    private ArrayList<TXNewAIAudioFriendInfo> displayFriends = new ArrayList<>();
    // 选中的好友
    private ArrayList<TXNewAIAudioFriendInfo> checkedFriends = new ArrayList<>();
    // 配置时传入的好友
    private ArrayList<TXNewAIAudioFriendInfo> pendingFriends = new ArrayList<>();

    /**
     * Per-friend progress of a pending device update, stored in syncStates; adding or deleting set
     * to true means that operation is still outstanding.
     */
    public class SyncState {
        public SyncState(long qq, boolean deleting, boolean adding) {
            this.qq = qq;
            this.deleting = deleting;
            this.adding = adding;
        }

        /**
         * Same number as the map key in syncStates and the friend's qq field.
         */
        public long qq;
        public boolean deleting;
        public boolean adding;
    }

    /**
     * Rebuilt by rebuildSyncStates after a full sync diff and written by updateNickname;
     * isSyncDone returns true only when no entry has adding or deleting set.
     */
    private HashMap<Long, SyncState> syncStates = new HashMap<>();
    // 设备信息
    private DeviceInfo deviceInfo;

    /**
     * 构造函数
     */
    private DeviceBinderModel() {
        // The worker thread is started once, when the singleton is first built.
        initWorkerThread();
    }

    /**
     * 获取单例
     *
     * @return
     */
    public static DeviceBinderModel getInstance() {
        // Double-checked locking: the volatile field lets the unlocked first check see a fully
        // built instance, and the second check inside the lock stops two threads that both saw
        // null from each making one.
        if (instance == null) {
            synchronized (DeviceBinderModel.class) {
                if (instance == null) {
                    instance = new DeviceBinderModel();
                }
            }
        }
        return instance;
    }

    /**
     * 初始化工作线程
     */
    private void initWorkerThread() {
        // The null check lets repeated calls, such as the one in setBinderMode, reuse the same
        // thread and handler instead of starting another.
        if (null == handlerThread) {
            handlerThread = new HandlerThread("DevBinderModel");
            handlerThread.start();
            // Binding the handler to the worker's looper makes every posted Runnable run one after
            // another on that single thread, so the lists need no locking among the posted tasks.
            handler = new Handler(handlerThread.getLooper());
        }
    }

    /**
     * 配置回调
     */
    public interface SetupCallback {
        /**
         * Called on the main thread once the mode and friends have been applied.
         */
        void onSetup();
    }

    /**
     * 配置设备
     *
     * @param mode         绑定或解绑
     * @param friends      好友信息
     * @param deviceInfo   设备信息
     * @param callback     回调
     */
    public void setBinderMode(final DEV_BINDER_MODE mode, final ArrayList<TXNewAIAudioFriendInfo> friends, final DeviceInfo deviceInfo, final SetupCallback callback) {
        // Nothing is changed here; all the work is queued, so the caller should rely on the new
        // mode only after onSetup fires.
        initWorkerThread();
        if (this.handler != null) {
            this.handler.post(new Runnable() {
                @Override
                public void run() {
                    DeviceBinderModel.this.mode = mode;

                    // A null friends list leaves the previous pendingFriends in place, so the
                    // earlier set still drives applyMode and applyNicknames.
                    if (friends != null) {
                        pendingFriends.clear();
                        pendingFriends.addAll(friends);
                    }
                    DeviceBinderModel.this.deviceInfo = deviceInfo;
                    // applyMode reads both mode and pendingFriends, so it must run after both are
                    // assigned.
                    applyMode();
                    HandlerUtils.getMainHandler().post(new Runnable() {
                        @Override
                        public void run() {
                            // callback may be null; the setup still happens and only the
                            // notification is skipped.
                            if (null != callback) {
                                callback.onSetup();
                            }
                        }
                    });
                }
            });
        }
    }

    /**
     * 是否为绑定模式
     *
     * @return
     */
    public boolean isAddMode() {
        // False both in DEL mode and before any mode has been set.
        return (mode == DEV_BINDER_MODE.ADD) ? true : false;
    }

    /**
     * 获取检查状态
     *
     * @return
     */
    public HashMap<Long, CHECK_STAT> getCheckStates() {
        // Returns the live map, not a copy; toggleCheck, the uncheck methods and applyMode change
        // it on the worker thread.
        return checkStates;
    }

    /**
     * 获取显示好友集合
     *
     * @return
     */
    public ArrayList<TXNewAIAudioFriendInfo> getDisplayFriends() {
        // Live list whose positions are the indexes toggleCheck and updateNickname expect;
        // searchFriends, the load paths, applyMode and syncFriendChanges replace its contents.
        return displayFriends;
    }

    /**
     * 获取已选中好友集合
     *
     * @return
     */
    public ArrayList<TXNewAIAudioFriendInfo> getCheckedFriends() {
        // Live list in the order friends were checked; uncheckLast removes its tail and
        // uncheckFriend takes an index into it.
        return checkedFriends;
    }

    /**
     * 获取同步状态
     *
     * @return
     */
    public HashMap<Long, SyncState> getSyncStates() {
        return syncStates;
    }

    /**
     * 获取设备信息
     *
     * @return
     */
    public DeviceInfo getDeviceInfo() {
        return deviceInfo;
    }

    /**
     * Delivered on the main thread; false means the index was out of range or, for uncheckLast,
     * nothing was checked.
     */
    public interface ResultCallback {
        /**
         * 回调执行结果
         *
         * @param result 是否执行成功
         */
        void onResult(boolean result);
    }

    /**
     * 选择或取消选择
     *
     * @param index
     * @param callback
     */
    public void toggleCheck(final int index, @NonNull final ResultCallback callback) {
        // The index is checked on the worker thread against displayFriends as it is at that
        // moment, so a search posted earlier has already reordered the list before this runs.
        if (this.handler != null) {
            this.handler.post(new Runnable() {
                @Override
                public void run() {
                    // 防越界处理
                    if (index < 0 || index >= displayFriends.size()) {
                        HandlerUtils.getMainHandler().post(new Runnable() {
                            @Override
                            public void run() {
                                callback.onResult(false);
                            }
                        });
                        return;
                    }
                    // 获取朋友QQ号
                    long qq = displayFriends.get(index).qq;
                    // 处理选择与取消选择操作
                    if (checkStates.get(qq) != null && checkStates.get(qq) == CHECK_STAT.CHECK_STAT_CHECKED) {
                        // Unchecking removes the first checkedFriends entry with the same QQ
                        // number; the break right after remove stops the for-each loop from
                        // advancing its iterator over a list that has just changed.
                        checkStates.put(qq, CHECK_STAT.CHECK_STAT_UNCHECKED);
                        // 删除已选中好友集中的该好友
                        for (TXNewAIAudioFriendInfo friendInfo : checkedFriends) {
                            if (friendInfo.qq == qq) {
                                checkedFriends.remove(friendInfo);
                                break;
                            }
                        }
                    } else if (checkStates.get(qq) == null || checkStates.get(qq) == CHECK_STAT.CHECK_STAT_UNCHECKED) {
                        // A missing state counts as unchecked. For example, a friend with QQ 1001
                        // at index 2 and no state becomes checked and is appended to
                        // checkedFriends; a second toggle sets it unchecked and removes it. A
                        // CHECK_STAT_UNENABLE friend matches neither branch, yet the callback
                        // still gets true.
                        checkStates.put(qq, CHECK_STAT.CHECK_STAT_CHECKED);
                        // 添加选中的好友
                        checkedFriends.add(displayFriends.get(index));
                    }
                    // 情况一览
                    // 已选中 -- 转未选中
                    // 未选中或无状态 -- 转已选中
                    // 不可用 -- 不处理

                    HandlerUtils.getMainHandler().post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onResult(true);
                        }
                    });
                }
            });
        }
    }

    /**
     * 取消选择
     *
     * @param index
     * @param callback
     */
    public void uncheckFriend(final int index, @NonNull final ResultCallback callback) {
        if (this.handler != null) {
            this.handler.post(new Runnable() {
                @Override
                public void run() {
                    // Here index counts into checkedFriends, not displayFriends. With three
                    // checked friends, index 1 unchecks the middle one, and the last one then
                    // moves to index 1.
                    if (index < 0 || index >= checkedFriends.size()) {
                        HandlerUtils.getMainHandler().post(new Runnable() {
                            @Override
                            public void run() {
                                callback.onResult(false);
                            }
                        });
                        return;
                    }

                    long qq = checkedFriends.get(index).qq;
                    checkStates.put(qq, CHECK_STAT.CHECK_STAT_UNCHECKED);
                    // The int argument picks List.remove by position, so exactly the entry read
                    // above is dropped.
                    checkedFriends.remove(index);

                    HandlerUtils.getMainHandler().post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onResult(true);
                        }
                    });
                }
            });
        }
    }

    /**
     * 取消选择最后一个选择的
     *
     * @param callback
     */
    public void uncheckLast(@NonNull final ResultCallback callback) {
        if (this.handler != null) {
            this.handler.post(new Runnable() {
                @Override
                public void run() {
                    // Only the most recently checked friend is undone; on an empty list nothing
                    // changes and the callback gets false.
                    if (checkedFriends.size() > 0) {
                        long qq = checkedFriends.get(checkedFriends.size() - 1).qq;
                        checkStates.put(qq, CHECK_STAT.CHECK_STAT_UNCHECKED);
                        checkedFriends.remove(checkedFriends.size() - 1);

                        HandlerUtils.getMainHandler().post(new Runnable() {
                            @Override
                            public void run() {
                                callback.onResult(true);
                            }
                        });
                    } else {
                        HandlerUtils.getMainHandler().post(new Runnable() {
                            @Override
                            public void run() {
                                callback.onResult(false);
                            }
                        });
                    }
                }
            });
        }

    }

    /**
     * Delivered on the main thread by syncFriendChanges.
     */
    public interface UpdateCallback {
        /**
         * 是否已无差异，无需进行绑定或解绑操作
         *
         * @param upToDate
         */
        void onUpdated(boolean upToDate);
    }

    /**
     * 搜索好友
     *
     * @param keyword
     * @param callback
     */
    public void searchFriends(final String keyword, @NonNull final ResultCallback callback) {
        if (this.handler != null) {
            this.handler.post(new Runnable() {
                @Override
                public void run() {
                    // displayFriends is rebuilt from allFriends each time, so an earlier search
                    // never narrows a later one; an empty or null keyword restores the full list.
                    displayFriends.clear();
                    // 判断是否为空
                    if (TextUtils.isEmpty(keyword)) {
                        displayFriends.addAll(allFriends);
                    } else {
                        // Each friend lands in at most one tier, the first it matches in this
                        // order: exact match on QQ, nickname or remark, then prefix, then a match
                        // further in. For keyword 12, QQ 12 is exact, QQ 1234 is a prefix and QQ
                        // 5123 is a partial match; a friend matching nothing is dropped.
                        List<TXNewAIAudioFriendInfo> matchAll = new ArrayList<>();
                        List<TXNewAIAudioFriendInfo> matchBegin = new ArrayList<>();
                        List<TXNewAIAudioFriendInfo> matchPart = new ArrayList<>();
                        // 好友信息
                        TXNewAIAudioFriendInfo friendInfo;
                        String qq;
                        String nickName;
                        String keywordTmp;
                        for (int i = 0; i < allFriends.size(); i++) {
                            // nickName is held as bytes and is turned into a String with the
                            // platform default charset before comparing; a null nickname becomes
                            // empty and the isEmpty checks then skip it.
                            friendInfo = allFriends.get(i);
                            // QQ号
                            qq = String.valueOf(friendInfo.qq);
                            // 昵称
                            nickName = (null != friendInfo.nickName) ? new String(friendInfo.nickName) : "";
                            // 关键字
                            keywordTmp = keyword.toLowerCase();
                            // 完全与个人信息中QQ号、昵称、备注相同
                            if (keywordTmp.equals(qq.toLowerCase())) {
                                // Case is ignored because every field is lower-cased just like the
                                // keyword.
                                matchAll.add(friendInfo);
                            } else if (!TextUtils.isEmpty(nickName) && keywordTmp.equals(nickName.toLowerCase())) {
                                matchAll.add(friendInfo);
                            } else if (!TextUtils.isEmpty(friendInfo.remark) && keywordTmp.equals(friendInfo.remark.toLowerCase())) {
                                matchAll.add(friendInfo);
                            }
                            // QQ号、昵称、备注以关键词开头
                            else if (qq.toLowerCase().indexOf(keywordTmp) == 0) {
                                matchBegin.add(friendInfo);
                            } else if (!TextUtils.isEmpty(nickName) && nickName.toLowerCase().indexOf(keywordTmp) == 0) {
                                matchBegin.add(friendInfo);
                            } else if (!TextUtils.isEmpty(friendInfo.remark) && friendInfo.remark.toLowerCase().indexOf(keywordTmp) == 0) {
                                matchBegin.add(friendInfo);
                            }
                            // QQ号、昵称、备注包含关键词
                            else if (qq.toLowerCase().indexOf(keywordTmp) > 0) {
                                // An indexOf above zero means the keyword occurs but not at the
                                // start; matches at the start were already taken by the prefix
                                // tier.
                                matchPart.add(friendInfo);
                            } else if (!TextUtils.isEmpty(nickName) && nickName.toLowerCase().indexOf(keywordTmp) > 0) {
                                matchPart.add(friendInfo);
                            } else if (!TextUtils.isEmpty(friendInfo.remark) && friendInfo.remark.toLowerCase().indexOf(keywordTmp) > 0) {
                                matchPart.add(friendInfo);
                            }
                        }
                        // 完全匹配、以关键词开头、包含关键词
                        displayFriends.addAll(matchAll);
                        // The tier order sets the display order, and within a tier friends keep
                        // their order from allFriends.
                        displayFriends.addAll(matchBegin);
                        displayFriends.addAll(matchPart);
                    }

                    // 回调
                    HandlerUtils.getMainHandler().post(new Runnable() {
                        @Override
                        public void run() {
                            // A search always reports true, even when nothing matched.
                            callback.onResult(true);
                        }
                    });
                }
            });
        }
    }

    /**
     * 回调加载数据
     */
    public interface LoadCallback {
        /**
         * Called on the main thread once allFriends and displayFriends hold the loaded friends; it
         * does not fire when the local store hands back a null list.
         */
        void onLoaded();
    }

    /**
     * 加载好友信息
     */
    public void loadFriends(final LoadCallback callback) {
        // Reads the local friend store first; only when the store reports it empty is the SDK
        // paged, starting at page 0 into a fresh list.
        FriendProxyLocalDataSource.getInstance().queryFriends(0, -1, new FriendProxyLocalDataSource.FriendListCallback() {
            @Override
            public void onLoaded(final List<TXNewAIAudioFriendInfo> friendInfos) {
                if (null != friendInfos) {
                    if (null != handler) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                // Nicknames from pendingFriends overwrite the loaded ones before
                                // the lists are filled, so those friends show the names given to
                                // setBinderMode.
                                applyNicknames((ArrayList<TXNewAIAudioFriendInfo>)friendInfos);

                                QLog.i(tag, 2, "onItemLoaded, infos size: " + friendInfos.size());
                                allFriends.clear();
                                // allFriends and displayFriends both receive the full list, which
                                // also clears any earlier search result.
                                allFriends.addAll(friendInfos);
                                displayFriends.clear();
                                displayFriends.addAll(friendInfos);

                                HandlerUtils.getMainHandler().post(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (null != callback) {
                                            callback.onLoaded();
                                        }
                                    }
                                });
                            }
                        });
                    }
                }
            }

            @Override
            public void onEmpty() {
                // 本地无数据，从网络获取
                QLog.e(tag, 2, "onDataNotAvailable ,so we will fetch data from server");
                ArrayList<TXNewAIAudioFriendInfo> friends = new ArrayList<TXNewAIAudioFriendInfo>();
                // fetchFriendPage adds every page to this list and fills the model once the last
                // page arrives.
                fetchFriendPage(0, friends, callback);
            }
        });
    }

    /**
     * 同步设备端与App客户端好友信息改变
     *
     * @param changedFriend 如果为null则表示需要把所有数据同步给设备
     * @param callback
     */
    public void syncFriendChanges(final TXNewAIAudioFriendInfo changedFriend, @NonNull final UpdateCallback callback) {
        if (this.handler != null) {
            this.handler.post(new Runnable() {
                @Override
                public void run() {
                    // With no changedFriend, every checked friend is sent for filtering; with one,
                    // only that friend is sent, and the other checked friends become candidates
                    // for deletion.
                    ArrayList<TXNewAIAudioFriendInfo> friends = new ArrayList<>();
                    ArrayList<TXNewAIAudioFriendInfo> deleteFriends = null;
                    if (changedFriend != null) {
                        // 需要单独处理的变更好友信息
                        friends.add(changedFriend);
                    } else {
                        // 需要同步到设备端的信息
                        friends.addAll(checkedFriends);
                    }

                    if (changedFriend != null) {
                        deleteFriends = new ArrayList<>();
                        for (TXNewAIAudioFriendInfo info : checkedFriends) {
                            // Example: with checked QQs 1, 2 and 3 and changedFriend 2, friends is
                            // [2] and deleteFriends is [1, 3]. With changedFriend null,
                            // deleteFriends stays null.
                            if (info.qq != changedFriend.qq) {
                                deleteFriends.add(info);
                            }
                        }
                    }
                    // Copied into a final local so the anonymous callbacks below can capture it.
                    final ArrayList<TXNewAIAudioFriendInfo> finalDeleteFriends = deleteFriends;

                    LegalWordFilter.getInstance().filterNicks(CommonApplication.getAppContext(),
                            friends, new LegalWordFilter.NickListCallback() {
                                @Override
                                public void onResult(ArrayList<TXNewAIAudioFriendInfo> addInfos, ArrayList<TXNewAIAudioFriendInfo> alreadyBinds) {
                                    // addInfos from filterNicks and removeInfos from pruneFriends
                                    // together form the diff; when both are empty, the device is
                                    // reported up to date.
                                    FriendNameFilter.getInstance().pruneFriends(alreadyBinds, finalDeleteFriends, new FriendNameFilter.FilteredFriendsCallback() {
                                        @Override
                                        public void onFiltered(ArrayList<TXNewAIAudioFriendInfo> removeInfos) {
                                            // 新增与删除的都为0，则说明没有差异
                                            if (addInfos.size() == 0 && removeInfos.size() == 0) {
                                                HandlerUtils.getMainHandler().post(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        callback.onUpdated(true);
                                                    }
                                                });
                                            }
                                            else {
                                                // 最终只有要发送的addInfos、removeInfos被显示
                                                if (changedFriend == null) {
                                                    // Only a full sync, with changedFriend null,
                                                    // replaces displayFriends with the pending additions
                                                    // followed by the removals and resets syncStates to
                                                    // match; a single changed friend leaves both as they
                                                    // were.
                                                    displayFriends.clear();
                                                    if (addInfos.size() > 0) {
                                                        displayFriends.addAll(addInfos);
                                                    }
                                                    if (removeInfos.size() > 0) {
                                                        displayFriends.addAll(removeInfos);
                                                    }
                                                    // Example: two additions and one removal give three
                                                    // entries, two with adding true and one with
                                                    // deleting true, so isSyncDone stays false until
                                                    // those entries change.
                                                    rebuildSyncStates(addInfos, removeInfos);
                                                }

                                                // 回调数据已更新
                                                HandlerUtils.getMainHandler().post(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        callback.onUpdated(false);
                                                    }
                                                });
                                            }
                                        }
                                    });
                                }
                            });
                }
            });
        }
    }

    /**
     * Fires on the main thread whether or not the name was applied.
     */
    public interface NicknameCallback {
        /**
         * 回调用户昵称已更新
         */
        void onNicknameUpdated();
    }

    /**
     * 更新昵称
     *
     * @param nickName
     * @param index
     * @param callback
     */
    public void updateNickname(final String nickName, final int index, @NonNull final NicknameCallback callback) {
        if (this.handler != null) {
            this.handler.post(new Runnable() {
                @Override
                public void run() {
                    // An out-of-range index or an empty name changes nothing, yet the callback
                    // below still fires.
                    if (index >= 0 && displayFriends.size() > index && !TextUtils.isEmpty(nickName)) {
                        long qq = displayFriends.get(index).qq;
                        // The name is stored as getBytes output in the platform default charset;
                        // the same bytes go to the first checkedFriends entry with this QQ number,
                        // so both lists show the new name.
                        displayFriends.get(index).nickName = nickName.getBytes();
                        for (TXNewAIAudioFriendInfo info : checkedFriends) {
                            if (info.qq == qq) {
                                info.nickName = nickName.getBytes();
                                break;
                            }
                        }

                        // 更新同步状态
                        SyncState state = new SyncState(qq, false, false);
                        // An entry with adding and deleting both false replaces any pending state
                        // for this QQ number, so isSyncDone no longer waits on this friend.
                        syncStates.put(qq, state);

                        // 直接持久化保存进数据库
                        FriendProxyLocalDataSource.getInstance().updateNickName(qq, nickName, null);
                    }
                    HandlerUtils.getMainHandler().post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onNicknameUpdated();
                        }
                    });
                }
            });
        }
    }

    /**
     * 是否同步操作已经完成
     *
     * @return
     */
    public boolean isSyncDone() {
        // Unlike the other methods, this reads syncStates directly instead of posting to the
        // worker; an empty map counts as done.
        if (syncStates != null) {
            // 遍历所有状态等待所有待操作都同步操作完成
            for (Map.Entry<Long, SyncState> entry : syncStates.entrySet()) {
                SyncState state = entry.getValue();
                if (state.adding || state.deleting) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * 重建同步状态
     *
     * @param addInfos
     * @param deleteInfos
     */
    private void rebuildSyncStates(ArrayList<TXNewAIAudioFriendInfo> addInfos, ArrayList<TXNewAIAudioFriendInfo> deleteInfos) {
        // Clearing first drops the states from any earlier diff. Deletions are written after
        // additions, so a QQ number found in both lists ends up with deleting true and adding
        // false.
        syncStates.clear();
        if (addInfos != null) {
            for (TXNewAIAudioFriendInfo info : addInfos) {
                SyncState state = new SyncState(info.qq, false, true);
                syncStates.put(info.qq, state);
            }
        }
        if (deleteInfos != null) {
            for (TXNewAIAudioFriendInfo info : deleteInfos) {
                SyncState state = new SyncState(info.qq, true, false);
                syncStates.put(info.qq, state);
            }
        }
    }

    /**
     * 拉取好友数据
     *
     * @param startPage
     * @param friends
     * @param callback
     */
    private void fetchFriendPage(final int startPage, final ArrayList<TXNewAIAudioFriendInfo> friends, final LoadCallback callback) {
        // Calls the SDK with startPage and a fixed 100. Each successful response adds its page to
        // the shared friends list, and while nextIndex is non-zero the next request starts from
        // nextIndex.
        TDAppsdk.getFriendList(startPage, 100, new TDAppsdk.IGetFriendListCallback() {

            @Override
            public void onResult(int ret, String info, ArrayList<TXNewAIAudioFriendInfo> friendInfos, int nextIndex) {
                if (friendInfos != null && ret == 0) {
                    // 先把数据放到friends中
                    friends.addAll(friendInfos);
                    // nextIndex不为0，表示还需要翻页获取
                    if (nextIndex != 0) {
                        fetchFriendPage(nextIndex, friends, callback);
                    }
                }
                // 已经返回全部好友
                if (friendInfos == null || ret != 0 || nextIndex == 0) {
                    // The model is filled once the SDK reports nextIndex 0, an error or a null
                    // page; after an error the pages gathered so far are still used. For example,
                    // responses with nextIndex 100 and then 0 cause two requests and one fill.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            // 赋值昵称
                            applyNicknames(friends);
                            // 更新所有好友
                            allFriends.clear();
                            allFriends.addAll(friends);
                            // 展示同步
                            displayFriends.clear();
                            displayFriends.addAll(friends);

                            HandlerUtils.getMainHandler().post(new Runnable() {
                                @Override
                                public void run() {
                                    if (null != callback) {
                                        callback.onLoaded();
                                    }
                                }
                            });
                        }
                    });
                }

                // 持久化同步进DB
                QLog.i(tag, 2, "getFriendList then save to db");
                // Runs after every response and writes the whole list gathered so far to the local
                // store, which loadFriends reads first next time.
                FriendProxyLocalDataSource.getInstance().insertFriends(friends, new FriendProxyLocalDataSource.FriendInsertCallback() {
                    @Override
                    public void onInserted(int result) {
                        QLog.i(tag, 2, "FriendProxyLocalDataSource saveFriendProxyList onResult: " + result);
                    }
                });
            }

        });
    }

    /**
     * 以将要操作的好友，初始化状态等信息
     */
    private void applyMode() {
        // Both modes clear the selections. ADD keeps the loaded friends but marks each friend
        // passed to setBinderMode as CHECK_STAT_UNENABLE, so toggleCheck will not select them. DEL
        // replaces allFriends and displayFriends with those friends, so only they can be chosen.
        switch (mode) {
            case ADD:
                checkStates.clear();
                checkedFriends.clear();
                for (TXNewAIAudioFriendInfo info : pendingFriends) {
                    checkStates.put(info.qq, CHECK_STAT.CHECK_STAT_UNENABLE);
                }
                break;
            case DEL:
                checkStates.clear();
                checkedFriends.clear();
                displayFriends.clear();
                displayFriends.addAll(pendingFriends);

                allFriends.clear();
                allFriends.addAll(pendingFriends);
                break;
            default:
                break;
        }
    }

    /**
     * 给源集合填充昵称
     * @param originFriends 源好友集合
     */
    private void applyNicknames(ArrayList<TXNewAIAudioFriendInfo> originFriends) {
        if (originFriends != null) {
            // Each pending friend gives its nickname to the first friend in originFriends with the
            // same QQ number, so the loaded list shows the names passed to setBinderMode. The work
            // grows with pending count times loaded count, and a null list is ignored.
            for (TXNewAIAudioFriendInfo pendingFriend : pendingFriends) {
                for (TXNewAIAudioFriendInfo info : originFriends) {
                    if (pendingFriend.qq == info.qq) {
                        // A null nickName (an emptied remark) is copied as null. The copy gives info
                        // its own array instead of sharing the pending friend's. Only the first
                        // friend with a matching QQ number is updated.
                        info.nickName = pendingFriend.nickName == null ? null : new String(pendingFriend.nickName).getBytes();
                        break;
                    }
                }
            }
        }
    }
}
