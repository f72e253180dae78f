/*
 * Hosts the message feed page together with the speaker view, and keeps both in step with network,
 * online-status, playback, unread-count and presenter callbacks. Setup runs from onCreateViewLazy
 * in a fixed order: inflate the layout, then initViews, then initData, because initData reads
 * speakerView, which initViews looks up. initData registers this fragment as a playback listener
 * and an online-status callback, and onDestroy removes both. The APN callbacks flip
 * isNetworkConnected, which handleOnlineStatus later reads to pick the banner text.
 * hasPendingSysNotice records a system-notice visit that could not open yet, and
 * gotoSysNoticeIfPending opens it once the presenter or playback side allows it.
 */
package com.tencent.iot.fragments;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.Toast;

import com.tencent.device.JNICallCenter.TencentIMEngine;
import com.tencent.device.QLog;
import com.tencent.device.appsdk.TDAppsdk;
import com.tencent.iot.activities.BaseFragActivity;
import com.tencent.iot.activities.MainActivity;
import com.tencent.iot.base.CommonApplication;
import com.tencent.iot.earphone.utils.HandlerUtils;
import com.tencent.iot.net.APN;
import com.tencent.iot.view.CustomActionBar;
import com.tencent.iot.view.EarphoneBannerView;
import com.tencent.iot.view.XWSpeakerView;
import com.tencent.xiaowei.R;
import com.tencent.xiaowei.virtualspeaker.VirSpeakerIPCUtil;
import com.tencent.xiaoweitest.EarPhoneInfoInBle;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.AIItemsRepository;
import unnamed.CurPlayDinManager;
import unnamed.DeviceEventManager;
import unnamed.FeedCallback;
import unnamed.MainPresenter;
import unnamed.MediaPlayerManager;
import unnamed.NetworkDetector;
import unnamed.PlayStateSyncListener;
import unnamed.PlaybackListenerRegistry;
import unnamed.PreferenceHelper;
import unnamed.PrivacyUpdateDialog;
import unnamed.ResponseCallback;
import unnamed.ShortConnConfig;
import unnamed.CommonPresenter;

public class FeedFragment extends BaseWebFragment implements TDAppsdk.IOnlineStatusCallback,
        PlaybackListenerRegistry.PlaybackListener, FeedCallback {
    private static final String TAG = "FeedFragment";

    private XWSpeakerView speakerView;
    private EarphoneBannerView earphoneBanner;
    /**
     * Created in initData and set to null in onDestroy, so showPrivacyDialog posts only between
     * those two points.
     */
    Handler handler;
    // 判断是否存在未处理的设备系统通知事件
    private boolean hasPendingSysNotice = false;

    /**
     * lastClickTime and clickCount track quick bursts of title taps for the debug toggle in
     * initData.
     */
    private long lastClickTime;
    private int clickCount;
    /**
     * Sent to the page as 1 or 0 each time six quick clicks flip it.
     */
    private boolean isDebugMode = false;

    /**
     * Starts true and is changed only by onApnConnected and onApnDisconnected; handleOnlineStatus
     * uses it to pick between the two banner messages.
     */
    private boolean isNetworkConnected = true;

    public static FeedFragment newInstance(boolean isLazyLoad) {
        Bundle bundle = new Bundle();
        // The lazy-load flag travels in the arguments Bundle under this key, so it is restored
        // with the fragment's arguments.
        bundle.putBoolean("intent_boolean_lazyLoad", isLazyLoad);
        FeedFragment feedFragment = new FeedFragment();
        feedFragment.setArguments(bundle);
        return feedFragment;
    }

    @Override
    protected void onCreateViewLazy(Bundle savedInstanceState) {
        super.onCreateViewLazy(savedInstanceState);

        inflateLayout(R.layout.fragment_main);
        initViews();
        initData();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only request code 102 is handled here. A grant only logs, while a denial or an empty
        // result shows the microphone-permission toast.
        if (requestCode == 102) {
            if (grantResults != null && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                QLog.i(TAG, 2, "授权成功, 在audioInitSuc后中执行wakeup音箱");
            } else {
                Toast.makeText(baseActivity, getString(R.string.please_open_xw_mic_permission), Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * 初始化数据
     */
    private void initData() {
        // new Handler() binds to the looper of the calling thread, so Runnables posted through it
        // run on that thread.
        handler = new Handler();
        PlaybackListenerRegistry.getInstance().addListener(this);
        loadFirstHistoryData();
        // The presenter gets this fragment and the application context; onDestroyView calls its
        // release.
        MainPresenter.getInstance().init(FeedFragment.this, appContext);
        MainPresenter.getInstance().migrateMultiAccountDevices();

        // findView returns null when no root view was set, so every speakerView use is guarded.
        if (speakerView != null) {
            speakerView.setActivity(baseActivity);
            speakerView.refreshVoiceOpenState();
            speakerView.registerReceiver();
        }

        actionBar.setTitle("消息");

        actionBar.setRightImg(R.drawable.ic_sys_notice);
        actionBar.setRightClickListener(new CustomActionBar.OnRightClickListener() {
            @Override
            public void onRightClick(View view) {
                Intent intent = new Intent(baseActivity, BaseFragActivity.class);
                intent.putExtra("title", "系统通知");
                intent.putExtra("fragType", 2);
                startActivity(intent);
            }
        });
        // 短时间内连续点击标题6次切换调试模式
        actionBar.setTitleClickListener(new CustomActionBar.OnTitleClickListener() {
            @Override
            public void onTitleClick(View title) {
                // A click counts only if it comes within 200 ms of the previous one. The first tap
                // only records the time, so six counted clicks take seven taps. A slow tap
                // resets clickCount, so only a consecutive quick burst counts.
                if (lastClickTime > 0 && (System.currentTimeMillis() - lastClickTime) <= 200) {
                    clickCount++;

                    if (clickCount == 6) {
                        clickCount = 0;
                        isDebugMode = !isDebugMode;
                        // After the first toggle from false the page receives {"isDebugMode":1},
                        // and the empty callback ignores any reply.
                        JSONObject obj = new JSONObject();
                        try {
                            obj.put("isDebugMode", isDebugMode ? 1 : 0);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        if (webView != null) {
                            webView.callJs("refreshFeedShowMode", obj, new ResponseCallback() {
                                @Override
                                public void respond(Object arg0) {
                                }
                            });
                        }
                    }
                } else {
                    clickCount = 0;
                }
                // The time is updated on every tap, slow or quick, so the next tap is always
                // measured against the latest one.
                lastClickTime = System.currentTimeMillis();
            }
        });

        // Both application flags are cleared before opening so the notice opens only once. If the
        // notice is not ready yet, the request moves to hasPendingSysNotice and waits for
        // gotoSysNoticeIfPending.
        if (CommonApplication.isNeedGoSysNotice) {
            if (CommonApplication.sysNoticeReady) {
                CommonApplication.isNeedGoSysNotice = false;
                CommonApplication.sysNoticeReady = false;
                Intent intent = new Intent(baseActivity, BaseFragActivity.class);
                intent.putExtra("title", "系统通知");
                intent.putExtra("fragType", 2);
                startActivity(intent);
            } else {
                hasPendingSysNotice = true;
            }
        }

        // 注册网络状态回调
        TDAppsdk.registerOnlineStatusChange(this);
    }

    /**
     * 初始化View
     */
    private void initViews() {
        speakerView = (XWSpeakerView) findView(R.id.feed_xw_speaker_view);

        // 点击网络提示跳转到系统设置
        netTipBanner.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = null;
                // Above API level 10 the tip opens the general settings screen. On level 10 and
                // below it opens wireless settings.
                if (Build.VERSION.SDK_INT > 10) {
                    intent = new Intent(android.provider.Settings.ACTION_SETTINGS);
                } else {
                    intent = new Intent(android.provider.Settings.ACTION_WIRELESS_SETTINGS);
                }
                startActivity(intent);
            }
        });
    }

    @Override
    public void onUserVisible() {
        super.onUserVisible();
        if (speakerView != null) {
            speakerView.refreshVoiceOpenState();
            VirSpeakerIPCUtil.getInstance().startXWSDKIfNeed();
        }
        // The config is fetched only while the network is up and no config has been loaded, so
        // later visible events do not fetch it again.
        if (NetworkDetector.isNetworkAvailable() && !ShortConnConfig.getInstance().isConfigLoaded()) {
            ShortConnConfig.getInstance().fetchConfig();
        }

        CommonPresenter.getInstance().register();
    }

    @Override
    public void onResume() {
        super.onResume();
        MainPresenter.getInstance().loadUnreadCount();

        // The banner is only shown here. Hiding it is left to onApnConnected and
        // handleOnlineStatus.
        if (!NetworkDetector.isNetworkAvailable()) {
            showNetworkBanner(getResources().getString(R.string.net_not_work));
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Once handler is null, showPrivacyDialog returns without posting.
        if (handler != null) {
            handler = null;
        }
        releaseSpeakerView();
        MediaPlayerManager.getInstance().release();
        // 注销网络状态回调
        TDAppsdk.unRegisterOnlineStatusChange(this);
        PlaybackListenerRegistry.getInstance().removeListener(this);
    }

    @Override
    public boolean isFragmentReady() {
        // The result is whatever dismissWave returns.
        return speakerView.dismissWave();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        MainPresenter.getInstance().release();
    }

    private void loadFirstHistoryData() {
        QLog.e(TAG, 2, "AIItem loadFirstHistoryData");
        // Nothing is requested when the repository instance is null.
        if (AIItemsRepository.getInstance() != null) {
            AIItemsRepository.getInstance().getFirstItems(0, 20, 0);
        }
    }

    @Override
    public void onHide() {

    }

    @Override
    public void onShow() {
        if (speakerView != null) {
            speakerView.refreshVoiceOpenState();
        }
    }

    @Override
    public void onPlayingChanged(boolean isPlaying) {
        if (speakerView != null) {
            // The playing flag passes straight through as the enabled state, and the server device
            // list is refreshed on every change.
            speakerView.updateSpeakButtonEnabled(isPlaying);
        }

        TencentIMEngine.updateServerDeviceList();
    }

    @Override
    public void onBusyChanged(boolean busy) {
        // The busy value is used as the go flag, so a pending notice opens only when busy is true.
        gotoSysNoticeIfPending(busy);
    }

    @Override
    public void gotoSysNoticeIfPending(boolean isNeedGotoSysNotice) {
        QLog.w(TAG, "isNeedGotoSysNotice : " + isNeedGotoSysNotice + ", mIsHasPendingSysNoticeEvent: " + hasPendingSysNotice);

        // The flag is cleared before the activity starts, so repeated calls open one screen per
        // pending event.
        if (hasPendingSysNotice && isNeedGotoSysNotice) {
            hasPendingSysNotice = false;
            Intent sysNoticeIntent = new Intent(baseActivity, BaseFragActivity.class);
            sysNoticeIntent.putExtra("title", "系统通知");
            sysNoticeIntent.putExtra("fragType", 2);
            startActivity(sysNoticeIntent);
        }
    }

    @Override
    public void onUnreadCountChanged(int unreadCount) {
        if (actionBar != null) {
            actionBar.setRightImgRedPointNum(unreadCount);
        }

        if (baseActivity != null) {
            // A count of zero or below clears the badge instead of setting it, while the action
            // bar red point always gets the raw count.
            if (unreadCount > 0) {
                baseActivity.setBadgeCount(unreadCount);
            } else {
                baseActivity.clearBadge();
            }
        }
    }

    @Override
    public void onFeedReload() {
        if (webView != null) {
            QLog.w(TAG, "reloadWebview");
            // Loads the same address that getPageUrl returns.
            webView.loadUrl("https://assistant.example/media/feeds.html?needRefreshHeader=true&needObserveFeedPush=true");
        }
    }

    /**
     * 显示多账号虚拟音箱不兼容提示框
     */
    @Override
    public void showVersionIncompatibleDialog() {
        // Both the cancel button and a back-key cancel write false to the first-in key, while
        // confirming only unbinds the devices and leaves the key as it is.
        baseActivity.showCancelableDialog(
                "检测到当前版本与绑定设备的旧版本不兼容，需要解绑设备后重新绑定，是否解绑？",
                "取消",
                "确定",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // 更新标记
                        PreferenceHelper.getInstance().putBoolean2("key_is_not_first_in", false);
                    }
                },
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // 解绑已绑定设备
                        MainPresenter.getInstance().unbindMultiAccountDevice();
                    }
                },
                new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        // 更新标记
                        PreferenceHelper.getInstance().putBoolean2("key_is_not_first_in", false);
                    }
                });
    }

    /**
     * 展示隐私协议弹窗
     */
    @Override
    public void showPrivacyDialog() {
        if (handler == null) return;
        // Posting to the handler runs the dialog on the thread that created it in initData.
        handler.post(new Runnable() {
            @Override
            public void run() {
                PrivacyUpdateDialog.showPrivacyDialog(baseActivity);
            }
        });
    }

    /**
     * destroy后释放资源
     */
    private void releaseSpeakerView() {
        if (speakerView != null) {
            speakerView.unregisterReceiver();
        }
    }

    /**
     * 展示网络错误Banner
     */
    private void showNetworkBanner(String msg) {
        // topBanner is always made visible, and the text is reset even when the tip is already
        // showing, so the message can change between the two strings.
        topBanner.setVisibility(View.VISIBLE);
        if (netTipBanner.getVisibility() == View.GONE) {
            netTipBanner.setVisibility(View.VISIBLE);
        }
        netTipText.setText(msg);
    }

    /**
     * 隐藏网络错误message
     */
    private void hideNetworkBanner() {
        // Only the network tip is hidden. topBanner stays visible, and it may also hold the
        // earphone banner.
        if (netTipBanner.getVisibility() == View.VISIBLE) {
            netTipBanner.setVisibility(View.GONE);
        }
    }

    public void onApnConnected(APN apn) {
        QLog.e(TAG, "onConnected apn: " + apn.ordinal());
        isNetworkConnected = true;

        // 网络连接成功后隐藏之前显示的网络异常banner
        hideNetworkBanner();

        // After reconnecting, the server is pinged straight away.
        TDAppsdk.pingServer();
    }

    public void onApnDisconnected(APN apn) {
        QLog.e(TAG, "onDisconnected apn: " + apn.ordinal());
        isNetworkConnected = false;
        try {
            // getResources throws when the fragment is not attached to an activity, and the catch
            // then just skips the banner.
            showNetworkBanner(getResources().getString(R.string.net_not_work));
        } catch (Exception e) {
            // do nothing
        }
    }

    public void onConnectivityChanged(APN apn1, APN apn2) {
        QLog.e(TAG, "onConnectivityChanged apn1: " + apn1.ordinal() + " to apn2: " + apn2.ordinal());
        TDAppsdk.pingServer();

        // Only a switch onto WIFI from another type reloads the history, 500 ms later. For
        // example, mobile to WIFI reloads, but WIFI to WIFI does not.
        if (apn1 != APN.WIFI && apn2 == APN.WIFI) {
            HandlerUtils.getHandler("").postDelayed(new Runnable() {
                public void run() {
                    loadFirstHistoryData();
                }
            }, 500);
        }

        // Short connections are enabled only when the type really changed, the new type is not
        // NO_NETWORK, and the config allows it for this user. For example, WIFI to NO_NETWORK
        // skips this.
        if (apn1 != apn2 && apn2 != APN.NO_NETWORK && ShortConnConfig.getInstance().isShortConnAllowed(TDAppsdk.getSelfUin())) {
            TDAppsdk.setShortConnectionEnable(true);
        }
    }

    @Override
    public void onOnlineStatus(final int oldStatus, final int newStatus) {
        QLog.e(TAG, "onOnlineStatus oldStatus: " + oldStatus + " ; newStatus: " + newStatus);

        // The work is posted to the main handler because it touches views, and any Throwable
        // thrown there is dropped.
        HandlerUtils.getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                try {
                    handleOnlineStatus(newStatus);
                } catch (Throwable e) {
                }
            }
        });
    }

    /**
     * 处理网络状态
     */
    private void handleOnlineStatus(int newStatus) {
        // Status 21 shows the banner. If the device is still connected (isNetworkConnected true),
        // net_not_well is shown; after onApnDisconnected, net_not_work is shown. Any other status
        // hides the tip and may enable short connections.
        if (newStatus == 21) {
            if (isNetworkConnected) {
                showNetworkBanner(getResources().getString(R.string.net_not_well));
            } else {
                showNetworkBanner(getResources().getString(R.string.net_not_work));
            }
        } else {
            hideNetworkBanner();

            if (ShortConnConfig.getInstance().isShortConnAllowed(TDAppsdk.getSelfUin())) {
                TDAppsdk.setShortConnectionEnable(true);
            }
        }

        // Status 11 also runs the voice steps when the stored voice preference is on. It
        // dispatches show, resets the current play id to -1 and adds a sync listener that
        // refreshes the music banner.
        if (newStatus == 11) {
            boolean isOpenVoice = PreferenceHelper.getInstance().getBoolean("key_is_open_voice");
            QLog.e(TAG, "isOpenVoice: " + isOpenVoice);
            if (isOpenVoice) {
                PlaybackListenerRegistry.getInstance().dispatchShow();
                CurPlayDinManager.getInstance().updateCurPlayDin(-1);
                DeviceEventManager.getInstance().addSyncListener(new PlayStateSyncListener() {
                    @Override
                    public void onSyncPlayState() {
                        // 尝试同步播放状态
                        MainActivity.getInstance().refreshMusicBanner();
                    }
                });
            }
        }
    }

    @Override
    protected String getPageUrl() {
        return "https://assistant.example/media/feeds.html?needRefreshHeader=true&needObserveFeedPush=true";
    }

    /**
     * 耳机连接状态
     */
    public void showEarphoneBanner(int status, int event, EarPhoneInfoInBle earPhone) {
        // The banner is created and added to topBanner only on the first call. Later calls only
        // update its connection state through setConnState.
        if (earphoneBanner == null) {
            earphoneBanner = new EarphoneBannerView(MainActivity.getInstance());
            if (topBanner != null) {
                topBanner.addView(earphoneBanner);
                topBanner.setVisibility(View.VISIBLE);
            }
        }
        earphoneBanner.setConnState(status, VirSpeakerIPCUtil.mEarProdName);

        if (speakerView != null) {
            speakerView.refreshVoiceOpenState();
        }
    }
}
