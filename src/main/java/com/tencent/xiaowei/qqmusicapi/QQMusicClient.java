/*
 * Wraps the music app's AIDL API in a lazily created singleton. Requests go through needQQMusicDo,
 * which blocks and returns the reply Bundle, or needQQMusicAsynDo, which hands the reply to a
 * callback. When no binder is held, a request starts the music process, waits 1200 ms, queues
 * itself in mTaskQueue and binds the service. After connecting, the client waits another 1000 ms,
 * then registers the event listener and drains the queue through doTaskInQueue. Song and
 * play-state events arrive on a binder thread, are moved to the main-thread handler and are passed
 * to QQMusicReporter. Result codes 5 and 7 start caller verification or login, and a successful
 * verifyEnd drains the queue again.
 */
package com.tencent.xiaowei.qqmusicapi;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.tencent.device.QLog;
import com.tencent.iot.base.CommonApplication;
import com.tencent.iot.earphone.utils.HandlerUtils;
import com.tencent.qqmusic.third.api.contract.CommonCmd;
import com.tencent.qqmusic.third.api.contract.Data;
import com.tencent.qqmusic.third.api.contract.IQQMusicApi;
import com.tencent.qqmusic.third.api.contract.IQQMusicApiCallback;
import com.tencent.qqmusic.third.api.contract.IQQMusicApiEventListener;
import com.tencent.xiaowei.util.PackageUtils;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.ToastUtils;
import unnamed.PreferenceHelper;
import unnamed.JsonUtil;

public class QQMusicClient {


    /**
     * Volatile so the double-checked locking in getInstance never hands another thread a reference
     * to a half-built instance.
     */
    private static volatile QQMusicClient sInstance; // 实例

    /**
     * Overwritten by every isQQMusicIntall call, so it only reflects the most recent install
     * check.
     */
    public static boolean isMusicInstalled = false;
    /**
     * Binder proxy for the remote API. Null means not connected: it is set in onServiceConnected,
     * cleared in onServiceDisconnected, and isNeedBindQQService treats null as needing a bind.
     */
    private IQQMusicApi mQQmusicApi;
    private Context mContext;
    private String TAG = "QQMusicClient";
    public static final String MUSIC_PACKAGE_NAME = "com.tencent.qqmusic";
    /**
     * Holds requests made while unbound, plus requests re-queued after code 5 by playSongId and
     * requestAuth. It is drained by doTaskInQueue after connecting and after a successful
     * verifyEnd.
     */
    private QQMusicTaskQueue mTaskQueue;

    /**
     * Main-looper handler: delayed start-up work, connection draining and event handling all run
     * on the main thread through it.
     */
    private Handler mHandler;

    public QQMusicClient(Context context) {
        mContext = context;
        mHandler = new Handler(Looper.getMainLooper());
        mTaskQueue = new QQMusicTaskQueue();
    }

    public static QQMusicClient getInstance() {
        if (sInstance == null) {
            synchronized (QQMusicClient.class) {
                if (sInstance == null) {
                    // The singleton is always built with CommonApplication.getAppContext(),
                    // whatever context a caller holds.
                    sInstance = new QQMusicClient(CommonApplication.getAppContext());
                }
            }
        }
        return sInstance;
    }


    private ServiceConnection mQQConnection = new ServiceConnection() {
        // Kept as a single Runnable instance so onServiceDisconnected can cancel a still-pending
        // post with removeCallbacks; a fresh anonymous Runnable per connection could not be
        // removed.
        private final Runnable mRegisterAndDrain = new Runnable() {
            @Override
            public void run() {
                registerEventListener();
                doTaskInQueue();
            }
        };

        @Override
        public void onServiceConnected(ComponentName name, final IBinder service) {
            QLog.i(TAG, "Connected with QQMusic");
            mQQmusicApi = IQQMusicApi.Stub.asInterface(service);
            // Registration and queue draining wait 1000 ms after the binder arrives. If the
            // service disconnects inside that window, the pending run is cancelled.
            mHandler.postDelayed(mRegisterAndDrain, 1000);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            QLog.i(TAG, "Disconnected with QQMusic");
            // Must run before mQQmusicApi is nulled, because unRegisterEventListener needs the
            // proxy and only logs when it is null.
            unRegisterEventListener();
            mQQmusicApi = null;
            mHandler.removeCallbacks(mRegisterAndDrain);
        }
    };

    private IQQMusicApiEventListener mEventListener = new IQQMusicApiEventListener.Stub() {
        @Override
        public void onEvent(String what, final Bundle bundle) throws RemoteException {
            QLog.i(TAG, "EventListener event : " + what);
            if (what.equals("API_EVENT_PLAY_LIST_CHANGED")) {
                // 播放列表变化不做处理
            } else if (what.equals("API_EVENT_PLAY_SONG_CHANGED")) {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        onPlaySongChange(bundle);
                    }
                });
            } else if (what.equals("API_EVENT_PLAY_STATE_CHANGED")) {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        onPlayStatusChange(bundle);
                    }
                });

            }
        }
    };


    /**
     * 监听 切歌
     *
     * @param bundle
     */
    private void onPlaySongChange(Bundle bundle) {
        // The event Bundle carries the new song as a JSON string under "playSong".
        if (bundle == null) {
            QLog.e(TAG, "onPlaySongChange error : eventBundle is null");
            return;
        }
        String songjson = bundle.getString("playSong");
        if (songjson == null) {
            QLog.e(TAG, "onPlaySongChange error : song is null");
            return;
        }
        // A failed parse yields null; the title log is then skipped, but the null song is still
        // passed to the reporter.
        Data.Song song = JsonUtil.fromJson(songjson, Data.Song.class); //将json 在转化为bean
        if (song != null)
            QLog.d(TAG, "qqmusic play songname = " + song.getTitle());
        QQMusicReporter.report(song);
    }

    /**
     * 监听当前播放状态
     *
     * @param bundle
     */
    private void onPlayStatusChange(Bundle bundle) {
        if (bundle == null) {
            QLog.e(TAG, "onPlaySongChange error : eventBundle is null");
            return;
        }

        // Bundle.getInt returns 0 when "playState" is absent, so a missing state is reported as 0.
        int playState = bundle.getInt("playState");
        QLog.d(TAG, "onPlaySongChange status is " + playState);
        // Makes two more synchronous calls through needQQMusicDo. If either fails or the
        // connection has dropped, the reporter receives a null song or a time of 0.
        QQMusicReporter.report(getCurrentSong(), playState, getCurrTime());
    }


    /**
     * 链接QQMusic后执行任务队列中的任务
     */
    private void doTaskInQueue() {
        // Each loop pass reads one queued entry's name, params and callback with three take calls.
        while (mTaskQueue.hasTask()) {
            String name = mTaskQueue.takeNextName();
            Bundle params = mTaskQueue.takeNextParams();
            IQQMusicApiCallback callback = mTaskQueue.takeNextCallback();
            // Names listed in QQMusicApiDef.Asyn_Methods are replayed through executeAsync with
            // their stored callback. Any other name runs synchronously, and its Bundle, null on
            // any failure, is handed to the callback if one exists.
            if (QQMusicApiDef.Asyn_Methods.contains(name)) {
                needQQMusicAsynDo(name, params, callback); //异步调用
            } else {
                // Entries queued by needQQMusicDo carry a null callback, so their result is
                // dropped here and the original ClientExecuteCall is never invoked.
                Bundle result = needQQMusicDo(name, params, null);
                try {
                    if (callback != null) {
                        callback.onReturn(result);
                    }
                } catch (RemoteException e) {
                    e.printStackTrace();
                    QLog.e(TAG, "doTaskInQueue needQQMusicDo error : " + e.getMessage());
                }
            }
        }
    }

    /**
     * 连接QQ音乐
     */
    private void bindQQMusicService() {
        QLog.d(TAG, ":: bindQQMusicService ::");
        Intent intent = new Intent();
        // The explicit component plus action addresses the music app's API service directly;
        // BIND_AUTO_CREATE lets the bind create the service.
        ComponentName componentName = new ComponentName("com.tencent.qqmusic", "com.tencent.qqmusic.third.api.QQMusicApiService");
        intent.setAction("com.tencent.qqmusic.third.api.QQMusicApiService");
        intent.setComponent(componentName);
        // When bindService returns false, no connection callback arrives and queued tasks stay in
        // mTaskQueue until a later connection or verifyEnd drains them.
        boolean bind = mContext.bindService(intent, mQQConnection, Context.BIND_AUTO_CREATE);
        QLog.d(TAG, "bindQQMusicService result = " + bind);
        if (bind) {
            QLog.d(TAG, "bindQQMusicService result = " + bind);
        }
    }

    /**
     * 断开QQMusic 服务
     */
    private void unBindQQMusicService() {
        // Context.unbindService throws IllegalArgumentException if mQQConnection is not currently
        // bound, so call this only after a successful bind.
        mContext.unbindService(mQQConnection);
    }

    /**
     * 监听QQmusic 状态
     */
    private void registerEventListener() {
        QLog.d(TAG, "registerEventListener start ");
        try {
            // Subscribes only to the two events mEventListener acts on; play-list changes are
            // never requested.
            if (mQQmusicApi != null)
                mQQmusicApi.registerEventListener(Arrays.asList("API_EVENT_PLAY_STATE_CHANGED", "API_EVENT_PLAY_SONG_CHANGED"), mEventListener);
            else
                QLog.e(TAG, "registerEventListener mQQmusicApi is null");
        } catch (RemoteException e) {
            QLog.e(TAG, "registerEventListener error : " + e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * 取消监听QQMusic
     */
    private void unRegisterEventListener() {
        try {
            if (mQQmusicApi != null)
                mQQmusicApi.unregisterEventListener(Arrays.asList("API_EVENT_PLAY_LIST_CHANGED", "API_EVENT_PLAY_SONG_CHANGED", "API_EVENT_PLAY_STATE_CHANGED"), mEventListener);
            else
                QLog.e(TAG, "unRegisterEventListener mQQmusicApi is null");
        } catch (RemoteException e) {
            QLog.i(TAG, "unRegisterEventListener error : " + e.getMessage());
            e.printStackTrace();
        }
    }


    /**
     * 是否需要连接QQs服务
     */
    private boolean isNeedBindQQService() {
        // Only the proxy is checked, so the window between bindService and onServiceConnected
        // still counts as needing a bind.
        return mQQmusicApi == null;
    }


    /**
     * <-->业务代码块<-->
     */


    /**
     * 打开QQ音乐
     */
    public void openQQMusic() {
        // Synchronous call whose returned Bundle is ignored. While unbound, it only queues the
        // action and triggers a bind.
        needQQMusicDo(QQMusicApiDef.ACTIONS[12], null, null); //打开QQ音乐
    }

    /**
     * 处理播放的指令
     */
    public boolean handleQQMusicCASkill(int event, String inquiryText) {
        // Returns true for every recognised event code, even when the action later fails or is
        // queued; false only for unknown codes.
        switch (event) {
            case 700003: //resume
                resumeMusic();
                return true;
            case 700004: //pause
                pauseMusic();
                return true;
            case 700005: //playlast
                skipToPrevious();
                return true;
            case 700006: //playnext
                skipToNext();
                return true;
            case 700100: //stopmusic
                stopMusic();
                return true;
            case 700126: //收藏音乐或者取消收藏
                // inquiryText is read only for 700126, where it must be non-null; any other text
                // is ignored but still returns true.
                if (inquiryText.equals("收藏")) {
                    addToFavourite();
                } else if (inquiryText.equals("取消收藏")) {
                    moveFromFavourite();
                }
                return true;
            default:
                QLog.e(TAG, "CA 指令不支持");
                return false;
        }


    }

    /**
     * 播放
     */
    private void playMusic() {
        // needQQMusicDo passes the reply's "data" value to this callback only when the result code
        // is 0.
        needQQMusicDo(QQMusicApiDef.ACTIONS[3], null, new ClientExecuteCall() {
            @Override
            public void onExecute(Object res) {
                if (res != null) {
                    int code = (int) res;
                }
            }
        });
    }

    /**
     * 停止播放
     */
    private void stopMusic() {
        // Empty callback: the stop result is not inspected, and needQQMusicDo already logs
        // non-zero codes.
        needQQMusicDo(QQMusicApiDef.ACTIONS[4], null, new ClientExecuteCall() {
            @Override
            public void onExecute(Object res) {

            }
        });
    }

    /**
     * 暂停播放
     */
    private void pauseMusic() {
        needQQMusicDo(QQMusicApiDef.ACTIONS[5], null, new ClientExecuteCall() {
            @Override
            public void onExecute(Object res) {

            }
        });
    }

    /**
     * 恢复播放
     */
    private void resumeMusic() {
        needQQMusicDo(QQMusicApiDef.ACTIONS[6], null, new ClientExecuteCall() {
            @Override
            public void onExecute(Object res) {

            }
        });
    }

    /**
     * 下一首
     */
    private void skipToNext() {
        needQQMusicDo(QQMusicApiDef.ACTIONS[7], null, new ClientExecuteCall() {
            @Override
            public void onExecute(Object res) {

            }
        });
    }

    /**
     * 上一首
     */
    private void skipToPrevious() {
        needQQMusicDo(QQMusicApiDef.ACTIONS[8], null, new ClientExecuteCall() {
            @Override
            public void onExecute(Object res) {

            }
        });

    }

    /**
     * 取消收藏音乐
     */
    private void moveFromFavourite() {
        // getCurrentSong is synchronous. While unbound it returns null, so no removal is sent;
        // only the current-song query gets queued.
        Data.Song song = getCurrentSong();
        if (song != null) {
            ArrayList<String> mids = new ArrayList<>();
            String mid = song.getMid();
            mids.add(mid);
            Bundle bundle = new Bundle();
            bundle.putStringArrayList("midList", mids);
            // Uses the async path with the current song's mid wrapped in a one-element "midList".
            needQQMusicAsynDo(QQMusicApiDef.ACTIONS[11], bundle, new IQQMusicApiCallback.Stub() {
                @Override
                public void onReturn(Bundle bundle) throws RemoteException {
                    // Runs on a binder thread. commonOpen is called for every reply, but it only
                    // acts on codes 5 and 7.
                    int code = bundle.getInt("code");
                    commonOpen(bundle);
                    if (code != 0) {
                        String errorMsg = bundle.getString("error");
                        QLog.e(TAG, "moveFromFavourite error code =  :" + code + " errorMsg :" + errorMsg);
                    }
                }
            });
        }
    }

    /**
     * 收藏音乐
     */
    private void addToFavourite() {
        Data.Song song = getCurrentSong();
        if (song != null) {
            ArrayList<String> mids = new ArrayList<>();
            String mid = song.getMid();
            mids.add(mid);
            Bundle bundle = new Bundle();
            bundle.putStringArrayList("midList", mids);
            // Same request shape as moveFromFavourite, but commonOpen and the error log run only
            // for non-zero codes.
            needQQMusicAsynDo(QQMusicApiDef.ACTIONS[10], bundle, new IQQMusicApiCallback.Stub() {
                @Override
                public void onReturn(Bundle bundle) throws RemoteException {
                    int code = bundle.getInt("code");
                    if (code != 0) {
                        commonOpen(bundle);
                        String errorMsg = bundle.getString("error");
                        QLog.e(TAG, "addToFavourite error code =  :" + code + " errorMsg :" + errorMsg);
                    }
                }
            });
        }
    }

    /**
     * 获取当前播放的歌曲
     */
    private Data.Song getCurrentSong() {
        // Returns null when needQQMusicDo fails, is unbound or gets a non-zero code.
        Bundle res = needQQMusicDo(QQMusicApiDef.ACTIONS[13], null, null);
        if (res == null)
            return null;
        Object resSong = res.get("data");
        if (resSong == null) {
            QLog.e(TAG, "getCurrentSong error : song is null");
            return null;
        }
        // The cast requires the "data" value to be a String holding the song JSON, which JsonUtil
        // turns into a Data.Song.
        String songJson = (String) resSong;
        QLog.d(TAG, "getCurrentSong sonJson: " + songJson);
        return JsonUtil.fromJson(songJson, Data.Song.class);
    }


    /**
     * 获取当前音乐播放的进度
     *
     * @return
     */
    private long getCurrTime() {
        // Every failure path yields 0. A null reply returns 0 directly, and getLong also returns 0
        // when "data" is missing.
        Bundle res = needQQMusicDo(QQMusicApiDef.ACTIONS[16], null, null);
        if (res == null) {
            QLog.e(TAG, "getCurrTime error : res is null");
            return 0;
        }

        return res.getLong("data");
    }


    /**
     * 播放指定歌曲ID列表
     *
     * @param songidList
     */
    public void playSongId(ArrayList<String> songidList) {
        // Final so the re-queued task and the delayed retry both reuse the same parameter Bundle.
        final Bundle paramData = new Bundle();
        paramData.putStringArrayList("songIdList", songidList);
        needQQMusicAsynDo(QQMusicApiDef.ACTIONS[14], paramData, new IQQMusicApiCallback.Stub() {
            @Override
            public void onReturn(Bundle bundle) throws RemoteException {
                int resCode = bundle.getInt("code");
                QLog.e(TAG, "playSongId return resCode = " + resCode);
                // For code 5, commonOpen has already started rpc_verifyRequest. The request is
                // then re-queued with this same callback, so a successful verifyEnd replays it.
                commonOpen(bundle);
                if (resCode != 0) {
                    if (resCode == 5) {
                        mTaskQueue.putTask(QQMusicApiDef.ACTIONS[14], paramData, this); //播放请求加入到队列中去
                    } else {
                        String errMsg = bundle.getString("error");
                        QLog.e(TAG, "playSongId IQQMusicApiCallback error code = " + resCode + ", errorMsg :" + errMsg);
                        QLog.e(TAG, " Retry connected with QQMusic");
                        HandlerUtils.getMainHandler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                needQQMusicAsynDo(QQMusicApiDef.ACTIONS[14], paramData, new IQQMusicApiCallback.Stub() {
                                    @Override
                                    public void onReturn(Bundle bundle1) throws RemoteException {
                                        int resCode = bundle1.getInt("code");
                                        String errMsg = bundle1.getString("error");
                                        QLog.e(TAG, "playSongId二次调用resCode=" + resCode + ",errMsg=" + errMsg);
                                    }
                                });
                            }
                        }, 2000);

                    }
                }
            }
        });
    }


    public interface requestAuthCallback {
        void callback(String openId, String openToken, long expireIn);
    }

    /**
     * 请求三方授权 获取登录QQ音乐的token
     *
     * @param callback
     */
    public void requestAuth(final requestAuthCallback callback) {
        // The current time in milliseconds is encrypted by OpenIDHelper and sent as
        // "encryptString" to the authorisation action.
        String currentTimeMills = String.valueOf(System.currentTimeMillis());
        String qmEncryptString = OpenIDHelper.getEncryptString(currentTimeMills); //获取加密的内容
        final Bundle paramData = new Bundle();
        paramData.putString("encryptString", qmEncryptString);
        needQQMusicAsynDo(QQMusicApiDef.ACTIONS[20], paramData, new IQQMusicApiCallback.Stub() {
            @Override
            public void onReturn(Bundle bundle) throws RemoteException {
                int resCode = bundle.getInt("code");
                QLog.e(TAG, "requestAuth return resCode = " + resCode
                        + "qmEncryptString = " +
                        bundle.getString("encryptString"));
                commonOpen(bundle);
                // Code 5 re-queues the request with this callback after commonOpen has started
                // verification. Other non-zero codes end here, and the caller's callback is not
                // invoked.
                if (resCode != 0) {
                    if (resCode == 5) {
                        mTaskQueue.putTask(QQMusicApiDef.ACTIONS[20], paramData, this);
                    }
                } else {
                    // On success the reply's "encryptString" is decrypted into JSON carrying sign,
                    // nonce, openId, openToken and expireTime.
                    String qmdecrypt_content = OpenIDHelper.decryptQQMEncryptString(bundle.getString("encryptString")); //获取解密的内容
                    if (!TextUtils.isEmpty(qmdecrypt_content)) {
                        try {
                            JSONObject jsonObject = new JSONObject(qmdecrypt_content);
                            // The caller's callback fires only when checkQMSign accepts the sign
                            // and nonce. A failed check, empty decrypted text or a JSONException
                            // returns without calling it, so callback must be non-null only for
                            // the success path.
                            boolean isQmSign = OpenIDHelper.checkQMSign(jsonObject.getString("sign"), jsonObject.getString("nonce"));
                            if (isQmSign) {
                                String openId = jsonObject.getString("openId");
                                String openToken = jsonObject.getString("openToken");
                                long expireIn = jsonObject.getLong("expireTime");
                                callback.callback(openId, openToken, expireIn);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        });
    }

    /**
     * 异步调用QQMusic aidl接口
     */
    private void needQQMusicAsynDo(final String what, final Bundle param, @NonNull final IQQMusicApiCallback asyncCallback) {
        // Checks run in order: mode, install, connection, then the remote call. When mode is off,
        // the request is dropped and asyncCallback is never invoked.
        QLog.e(TAG, "needQQMusicAsynDo what = " + what);
        if (!isQQMusicMode()) { //判断音乐是否 开启QQ音乐模式
            return;
        }
        if (!isQQMusicIntall()) { //判断是否安装
            // Posted to the main handler so the toast and the download-page activity run on the
            // main thread, whichever thread called this.
            HandlerUtils.getMainHandler().post(new Runnable() {
                @Override
                public void run() {
                    ToastUtils.getInstance().show("请先安装QQ音乐");
                    Intent it = new Intent();
                    it.setAction(Intent.ACTION_VIEW);//查看网页
                    it.setData(Uri.parse("https://y.qq.com/m/download/index.html?autodown=0&channelId=10038459"));
                    it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    mContext.startActivity(it);
                }
            });
            return;
        }
        if (isNeedBindQQService())  //是否需要连接QQ音乐服务
        {
            // The request is queued only after keepQQMusicAlive's 1200 ms delay and before
            // bindService. The draining runnable runs at least 1000 ms after the connection, so
            // the entry is already present when it drains.
            keepQQMusicAlive(new ClientExecuteCall() {
                @Override
                public void onExecute(Object res) {
                    mTaskQueue.putTask(what, param, asyncCallback); //这里将这些请求放到数据栈中，等待连接之后依次执行
                    bindQQMusicService();
                }
            });
            return;
        }

        try {
            // The remote reply arrives later through asyncCallback; a RemoteException here is only
            // logged, and the callback is not invoked.
            if (mQQmusicApi != null)
                mQQmusicApi.executeAsync(what, param, asyncCallback);
            else
                QLog.e(TAG, "needQQMusicAsynDo mQQmusicApi is null");
        } catch (RemoteException e) {
            e.printStackTrace();
            QLog.e(TAG, "call name : " + what + " needQQMusicAsynDo RemoteException: " + e.getMessage());
        }
    }

    /**
     * 需要QQMusic返回结果的接口
     *
     * @param what
     * @param param
     * @return
     */
    private Bundle needQQMusicDo(final String what, final Bundle param, @Nullable final ClientExecuteCall call) {

        // Returns null when mode is off, the app is not installed, the service is unbound (the
        // request is queued without its call) or the reply code is non-zero. On success, call
        // receives "data" first, then the full Bundle is returned.
        QLog.e(TAG, "needQQMusicDo what = " + what);
        if (!isQQMusicMode()) { //判断音乐是否 开启QQ音乐模式
            return null;
        }
        // Unlike the async variant, the toast and activity start run directly on the calling
        // thread.
        if (!isQQMusicIntall()) { //判断是否安装
            ToastUtils.getInstance().show("请先安装QQ音乐");
            Intent it = new Intent();
            it.setAction(Intent.ACTION_VIEW);//查看网页
            it.setData(Uri.parse("http://y.qq.com/m/downqqmusic.html?channelId=10038459"));
            it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            mContext.startActivity(it);
            return null;
        }
        if (isNeedBindQQService())  //是否需要连接QQ音乐服务
        {
            keepQQMusicAlive(new ClientExecuteCall() {
                @Override
                public void onExecute(Object res) {
                    mTaskQueue.putTask(what, param, null); //这里将这些请求放到数据栈中，等待连接之后依次执行
                    bindQQMusicService();
                }
            });
            return null;
        }

        Bundle res = null;
        try {
            if (mQQmusicApi != null)
                res = mQQmusicApi.execute(what, param);
            else {
                QLog.e(TAG, "needQQMusicDo qqmusicapi is null");
                return null;

            }
            // Codes 5 and 7 start caller verification or account login, then bindService is called
            // again; the request itself still returns null below.
            int resCode = res.getInt("code");
            if (isQQMusicStatusIsWrong(resCode)) {
                if (resCode == 5) {
                    rpc_verifyRequest();
                } else if (resCode == 7) {
                    keepQQMusicLoginStatus();
                }
                bindQQMusicService();
            }
            if (resCode != 0) {
                String errMsg = res.getString("error");
                QLog.e(TAG, "call name : " + what + " needQQMusicDo error: errorCode = " + resCode + " errorMsg = " + errMsg);
                return null;
            }
            // "data" is read and handed to call only after the code-0 check, so callbacks never
            // see failed replies.
            Object data = res.get("data");
            if (call != null) {
                call.onExecute(data);
            }
        } catch (RemoteException e) {
            // If execute itself throws, res is still null and null is returned.
            e.printStackTrace();
        }
        return res;
    }

    public boolean isQQMusicMode() {
        // The preference defaults to true when unset, so the music path is used unless the flag is
        // explicitly stored as false.
        return PreferenceHelper.getInstance().getBooleanWithDefault("key_is_test_qqmusic", true);
    }

    /**
     * 查看手机内是否安装QQ音乐
     *
     * @return
     */
    private boolean isQQMusicIntall() {
        // The package manager is queried on every call; nothing is cached apart from updating the
        // public static flag.
        isMusicInstalled = PackageUtils.isAppInstalled(mContext, MUSIC_PACKAGE_NAME);
        return isMusicInstalled;
    }

    /**
     * 保持QQ音乐 账号的登录态
     */
    private void keepQQMusicLoginStatus() {
        // Asks the music app to log in, with a callback scheme for returning to this app; the
        // outcome is only logged, and a missing code logs as -1.
        Bundle bundle = CommonCmd.loginQQMusic(mContext, "xiaowei://xiaowei.virtualspeaker");
        int code = bundle.getInt("code", -1);
        String msg = bundle.getString("error", "");
        QLog.e("keepQQMusicLoginStatus code = ",  code + " ; error = " + msg);
    }

    /**
     * 启动QQ音乐进程，延时后执行回调
     *
     * @param doAfterOpen
     */

    private void keepQQMusicAlive(@Nullable final ClientExecuteCall doAfterOpen) {
        // The callback runs 1200 ms later on the main handler regardless of whether the process
        // start succeeded.
        CommonCmd.startQQMusicProcess(mContext, "com.tencent.xiaowei");
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (doAfterOpen != null){
                    doAfterOpen.onExecute(null);
                }
            }
        }, 1200);
    }

    /**
     * 通过scheme打开QQ音乐
     *
     * @param context
     * @param callbackUrl
     * @return
     */
    public static final Bundle openQQMusic(Context context, String callbackUrl) {
        // Returns a status Bundle: code 4 for a null context, 0 once startActivity returns, and 1
        // with the message for any exception.
        Bundle bundle = new Bundle();
        try {
            if (context == null) {
                bundle.putInt("code", 4);
                bundle.putString("error", "context is null");
                return bundle;
            }
            // The JSON is URL-encoded into the p parameter. For callbackUrl "abc", p becomes
            // %7B%22cmd%22%3A%22open%22%2C%22callbackurl%22%3A+%22abc%22%7D; the space after the
            // colon encodes as '+'.
            String url = "qqmusic://qq.com/other/aidl?p="
                    + URLEncoder.encode("{\"cmd\":\"open\",\"callbackurl\": \"" + callbackUrl + "\"}", "utf-8");
            Intent it = new Intent();
            it.setAction(Intent.ACTION_VIEW);
            it.setData(Uri.parse(url));
            it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(it);
            bundle.putInt("code", 0);
        } catch (Exception e) {
            bundle.putInt("code", 1);
            bundle.putString("error", "UnKnow Exception " + e.getMessage());
        }
        return bundle;
    }

    /**
     * Callback for needQQMusicDo, receiving the reply's "data" value on success; keepQQMusicAlive
     * invokes it with null.
     */
    interface ClientExecuteCall {
        void onExecute(Object res);
    }

    /**
     * 得到Bundle之后检查QQMusic的当前状态
     *
     * @return
     */
    private int commonOpen(Bundle bundle) {
        // A Bundle without "code" yields 0 and triggers nothing. The returned code, or -1 for a
        // null Bundle, is ignored by every caller shown.
        if (bundle != null) {
            int errorCode = bundle.getInt("code");
            switch (errorCode) {
                case 5:
                    rpc_verifyRequest();
                    break;
                case 7:
                    // Same login request as keepQQMusicLoginStatus, but here its result Bundle is
                    // discarded without logging.
                    CommonCmd.loginQQMusic(mContext, "xiaowei://xiaowei.virtualspeaker");
                    break;
                default:
                    break;
            }
            return errorCode;
        }
        return -1;
    }

    /**
     * 三方向QQ音乐发起请求
     * packagename : com.tencent.xiaowei
     */
    private void rpc_verifyRequest() {
        QLog.d(TAG, "rpc_verifyRequest");
        // The encrypted timestamp is sent with the package name and a return scheme. This method
        // does not wait for the outcome; verifyEnd is the entry point that receives it.
        String currentTimeMills = String.valueOf(System.currentTimeMillis());
        String qmEncryptString = OpenIDHelper.getEncryptString(currentTimeMills); //获取加密的内容
        CommonCmd.verifyCallerIdentity(mContext, "YOUR_APP_ID",
                "com.tencent.xiaowei",
                qmEncryptString, "xiaoweiqqmusic://");
    }


    /**
     * 签名认证成功回调方法
     *
     * @param success
     */
    public void verifyEnd(boolean success) {
        // Only success drains mTaskQueue. A failure leaves queued tasks in place until the next
        // connection or a later successful verification.
        QLog.d(TAG, "verifyEnd success = " + success);
        if (success) {
            doTaskInQueue();
        }
    }

    /**
     * QQMusic 是否需要进行三方认证或者登录
     *
     * @param code
     * @return
     */

    private boolean isQQMusicStatusIsWrong(int code) {
        // Used only by needQQMusicDo to decide whether to re-run verification or login and bind
        // again.
        return code == 5 || code == 7;
    }
}
