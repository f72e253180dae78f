/*
 * Runs the app's main screen: a four-page pager of fragments switched from a bottom tab bar, with
 * a music play banner above it. Device, playback, earphone, network and permission events are
 * routed into these pages. onCreate builds the views, then handleIntent picks the starting page,
 * registers this activity with several singleton event sources, starts credential and token
 * refresh, and starts the background SDK. onRestart re-checks login credentials, and onDestroy
 * removes the listeners, pending task and receivers that were set up. Most callbacks fan out to
 * whichever fragment fields are non-null.
 */
package com.tencent.iot.activities;

import android.Manifest;
import android.annotation.TargetApi;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.tencent.device.JNICallCenter.TencentIMEngine;
import com.tencent.device.QLog;
import com.tencent.device.appsdk.TDAppsdk;
import com.tencent.device.info.TXAIAudioPlayInfo;
import com.tencent.device.info.TXAINewAudioPlayState;
import com.tencent.iot.activities.adapter.CommonPagerAdapter;
import com.tencent.iot.base.BaseActivity;
import com.tencent.iot.base.CommonApplication;
import com.tencent.iot.earphone.utils.HandlerUtils;
import com.tencent.iot.fragments.FeedFragment;
import com.tencent.iot.fragments.MusicListFragment;
import com.tencent.iot.fragments.OtherFragment;
import com.tencent.iot.fragments.SkillListFragment;
import com.tencent.iot.log.XWLog;
import com.tencent.iot.music.activity.MusicPlayerActivity;
import com.tencent.iot.music.activity.PlayerBaseTransitionActivity;
import com.tencent.iot.net.APN;
import com.tencent.iot.timer.ScheduleJobReceiver;
import com.tencent.iot.timer.job.RefreshWXTokenScheduleJob;
import com.tencent.iot.view.MainTabView;
import com.tencent.iot.view.MusicPlayBanner;
import com.tencent.iot.view.RemoveSwithAnimViewPager;
import com.tencent.xiaowei.R;
import com.tencent.xiaowei.ota.EarphoneOtaViewManager;
import com.tencent.xiaowei.util.VirSpakerDef;
import com.tencent.xiaowei.virtualspeaker.VirSpeakerIPCUtil;
import com.tencent.xiaoweitest.EarPhoneInfoInBle;

import java.util.List;

import unnamed.ActivityStackUtil;
import unnamed.BleLocPermListener;
import unnamed.BleLocPermPresenter;
import unnamed.CommonPresenter;
import unnamed.CurPlayDinManager;
import unnamed.DeviceEventListener;
import unnamed.DeviceEventManager;
import unnamed.DeviceStatusCallback;
import unnamed.DeviceStatusDispatcher;
import unnamed.EarphoneStatusListener;
import unnamed.FragmentCallback;
import unnamed.ListenerNotifier;
import unnamed.NetworkChangeMonitor;
import unnamed.NetworkDetector;
import unnamed.PlaybackListenerRegistry;
import unnamed.PlayStateNotifier;
import unnamed.PlayStateSyncListener;
import unnamed.PreferenceHelper;
import unnamed.PrefUtils;
import unnamed.RefreshA2Task;
import unnamed.ShortConnConfig;
import unnamed.TaskRunner;

public class MainActivity extends BaseActivity implements BleLocPermListener, DeviceStatusCallback,
        NetworkChangeMonitor.NetworkChangeListener, ListenerNotifier.Listener, EarphoneStatusListener, FragmentCallback, DeviceEventListener {

    private static final String TAG = "MainActivity";

    /**
     * Set in onCreate and returned by getInstance. It stays null until the first onCreate, and
     * checkStoragePermission uses it as its context.
     */
    private static MainActivity instance = null;

    private MainTabView xiaoweiTab, musicTab, skillTab, myTab;
    /**
     * Indexed by pager position in onPageSelected, so its order must match the order in which
     * initViews adds the fragments.
     */
    private String tabNames[] = {"feed", "music", "skill", "my"};

    /**
     * Starting page taken from the "selectPage" intent extra. initViews runs before handleIntent
     * in onCreate, so on first creation this is still 0 when the fragments are built.
     */
    private int selectedPage;
    private MusicPlayBanner musicPlayBanner;

    private RemoveSwithAnimViewPager mainViewPager;
    private CommonPagerAdapter pagerAdapter;
    private FeedFragment feedFragment;
    private MusicListFragment musicListFragment;
    private SkillListFragment skillListFragment;
    private OtherFragment otherFragment;

    private LinearLayout bottomBar;

    /**
     * lastClickTime, clickCount and clickThreshold drive the hidden voice toggle on the feed tab.
     * lastClickTime stays 0 until the first tap, so that tap only records a timestamp.
     */
    private long lastClickTime = 0;
    private int clickCount = 0;

    /**
     * Set while setMainUiVisible(false) is in effect. onPlayStateChanged returns early on it, so
     * the hidden banner is not updated.
     */
    private boolean musicBannerHidden = false;

    private int clickThreshold = 600;

    /**
     * playStateSyncTask is the delayed task posted by initSyncListeners. The two listeners are
     * kept so that each can be removed before it is replaced, and again in onDestroy.
     */
    private Runnable playStateSyncTask;
    private PlayStateSyncListener playStateSyncListener;
    private PlayStateSyncListener voiceToggleSyncListener;

    /**
     * Becomes true on the first window focus. It guards against registering scheduleJobReceiver
     * twice, and it decides whether onDestroy unregisters that receiver.
     */
    private boolean screenReceiverRegistered = false;
    private ScheduleJobReceiver scheduleJobReceiver = new ScheduleJobReceiver();

    private EarphoneOtaViewManager earphoneOtaViewManager;

    /**
     * Reset in onDestroy. initSdk checks it so the SDK is started at most once per instance while
     * this flag is true.
     */
    private boolean sdkStarted = false;//sdk启动状态, true表示sdk已启动，false表示sdk未启动

    private boolean scanBluetoothEnabled = true;

    public MainActivity() {
        // Read once when the activity is constructed, defaulting to true. Only
        // virtualServiceReceiver uses it, and only to decide whether to call earphonePlugIn.
        scanBluetoothEnabled = PreferenceHelper.getInstance().getBooleanWithDefault("key_is_scan_bluetooth", true);
    }

    public static MainActivity getInstance() {
        return instance;
    }

    /**
     * Positions outside 0..3 are ignored. For a valid position exactly one of the four tabs ends
     * up selected.
     */
    private void selectTab(int pos) {
        if (pos < 0 || pos > 3) {
            return;
        }

        xiaoweiTab.setTabSelected(MainTabView.SelectedTab.Feed, pos == 0);
        musicTab.setTabSelected(MainTabView.SelectedTab.Music, pos == 1);
        skillTab.setTabSelected(MainTabView.SelectedTab.Skill, pos == 2);
        myTab.setTabSelected(MainTabView.SelectedTab.My, pos == 3);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Assigned before checkStoragePermission, which passes instance as the context for the
        // permission check.
        instance = this;
        setContentView(R.layout.activity_main_);

        checkStoragePermission();

        // initViews must come before handleIntent, because handleIntent dereferences mainViewPager
        // and, through initSyncListeners, musicPlayBanner.
        initViews();

        handleIntent(getIntent());

        NetworkChangeMonitor.getInstance().addListener(this);

        earphoneOtaViewManager = new EarphoneOtaViewManager(this);
    }

    @Override
    protected void onRestart() {
        super.onRestart();

        // Decision table: an invalid long-lived credential leads to either a silent refresh with
        // RefreshA2Task, when isNotQQAccount and the session is alive, or a full reLoginOpenSdk. A
        // valid credential only forces re-login for isNotQQAccount users whose session is dead;
        // other users just reschedule the token refresh job.
        if (!CommonPresenter.getInstance().isA2LongValid()) {
            XWLog.e(TAG, "onRestart A2 expired");
            if (CommonPresenter.getInstance().isNotQQAccount()) {
                boolean isQQAccessTokenValid = CommonPresenter.getInstance().isSessionAlive();
                XWLog.e(TAG, "onRestart A2 expired isQQAccessTokenValid: " + isQQAccessTokenValid);
                if (!isQQAccessTokenValid) {
                    CommonPresenter.getInstance().reLoginOpenSdk();
                } else {
                    XWLog.e(TAG, "onRestart do login silence");
                    new RefreshA2Task().execute();
                }
            } else {
                CommonPresenter.getInstance().reLoginOpenSdk();
            }
        } else {
            XWLog.e(TAG, "onRestart A2 not expired");
            if (CommonPresenter.getInstance().isNotQQAccount()) {
                boolean isQQAccessTokenValid = CommonPresenter.getInstance().isSessionAlive();
                XWLog.e(TAG, "onRestart A2 not expired isQQAccessTokenValid: " + isQQAccessTokenValid);
                if (!isQQAccessTokenValid) {
                    CommonPresenter.getInstance().reLoginOpenSdk();
                }
            } else {
                XWLog.e(TAG, "refresh XW Token");
                RefreshWXTokenScheduleJob.getInstance().scheduleJob();
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        this.hideContentWithAnimation();

        CommonApplication.initDone = true;
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        handleIntent(intent);
    }

    private void checkStoragePermission() {
        // Only reports the missing read-storage permission through PlayStateNotifier; no
        // permission request is made here.
        if (ActivityCompat.checkSelfPermission(instance, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            PlayStateNotifier.getInstance().notifyState(true);
        }
    }

    private void handleIntent(Intent intent) {
        // Reset first so that a null intent, a missing extra or an exception while reading the
        // extra all land on page 0.
        selectedPage = 0;
        if (intent != null) {
            try {
                selectedPage = intent.getIntExtra("selectPage", 0);
            } catch (Exception e) {
                QLog.d(TAG, "exception", e);
            }
        }
        mainViewPager.setCurrentItem(selectedPage);
        // selectTab ignores values outside 0..3, so an out-of-range extra highlights no tab from
        // this call.
        selectTab(selectedPage);

        ListenerNotifier.getInstance().setListener(this);
        initSyncListeners();
        BleLocPermPresenter.getInstance().addListener(this);

        initSdk(true);
        registerVirtualServiceReceiver();
    }

    private void registerVirtualServiceReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("virtual_service_start");
        try {
            // Context.RECEIVER_EXPORTED is available from API 33; older versions use the
            // two-argument overload. Any failure is swallowed, which leaves the broadcast
            // unhandled.
            if (Build.VERSION.SDK_INT >= 33) CommonApplication.getAppContext().registerReceiver(virtualServiceReceiver, filter, Context.RECEIVER_EXPORTED);
            else CommonApplication.getAppContext().registerReceiver(virtualServiceReceiver, filter);
        } catch (Throwable t) {
        }
    }

    /**
     * Matches the action case-insensitively and ignores null intents. Earphone plug-in is
     * signalled only when scanBluetoothEnabled is true.
     */
    final BroadcastReceiver virtualServiceReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null) {
                return;
            }
            if ("virtual_service_start".equalsIgnoreCase(intent.getAction())) {
                if (scanBluetoothEnabled) {
                    VirSpeakerIPCUtil.getInstance().earphonePlugIn(MainActivity.this);
                }
            }
        }
    };

    /**
     * Can run more than once via onNewIntent. Any task still pending from a previous call is
     * cancelled, and when the new task fires it removes the previous listener before adding a new
     * one, so repeated calls do not stack listeners.
     */
    private void initSyncListeners() {
        DeviceEventManager.getInstance().addListener(this);
        DeviceStatusDispatcher.getInstance().addCallback(this);

        musicPlayBanner.setBannerVisible(false);
        if (playStateSyncTask != null) {
            HandlerUtils.getMainHandler().removeCallbacks(playStateSyncTask);
        }
        playStateSyncTask = new Runnable() {
            @Override
            public void run() {
                if (playStateSyncListener != null) {
                    DeviceEventManager.getInstance().removeListener(playStateSyncListener);
                }
                playStateSyncListener = new PlayStateSyncListener() {
                    @Override
                    public void onSyncPlayState() {
                        if (musicPlayBanner != null) {
                            musicPlayBanner.refreshPlayState();
                        }
                    }
                };
                DeviceEventManager.getInstance().addListener(playStateSyncListener);
            }
        };
        // After 2000 ms the task installs a listener that refreshes the banner's play state on
        // each sync. The banner stays hidden from the line above until then.
        HandlerUtils.getMainHandler().postDelayed(playStateSyncTask, 2000);
    }

    public void onClearContent() {
        clearContentViews();
    }

    @Override
    public void clearContentViews() {
        hideActionBar();
    }

    private void initViews() {
        musicPlayBanner = (MusicPlayBanner) findViewById(R.id.id_music_play_banner);

        bottomBar = (LinearLayout) findViewById(R.id.bottom_bar);

        mainViewPager = (RemoveSwithAnimViewPager) findViewById(R.id.vp_main);
        pagerAdapter = new CommonPagerAdapter(getSupportFragmentManager());
        // A limit of 4 is at least the page count, so all four fragments stay alive while
        // switching tabs.
        mainViewPager.setOffscreenPageLimit(4);
        mainViewPager.setPagingEnabled(false);
        // Each fragment gets true unless its index equals selectedPage. With selectedPage still 0
        // here, the feed fragment gets false and the other three get true.
        feedFragment = FeedFragment.newInstance(selectedPage != 0);
        pagerAdapter.addFragment(feedFragment);

        musicListFragment = MusicListFragment.newInstance(selectedPage != 1);
        pagerAdapter.addFragment(musicListFragment);

        skillListFragment = SkillListFragment.newInstance(selectedPage != 2);
        pagerAdapter.addFragment(skillListFragment);

        otherFragment = OtherFragment.newInstance(selectedPage != 3);
        pagerAdapter.addFragment(otherFragment);

        mainViewPager.setAdapter(pagerAdapter);

        xiaoweiTab = (MainTabView) findViewById(R.id.tab_view_xiaowei);
        musicTab = (MainTabView) findViewById(R.id.tab_view_music);
        skillTab = (MainTabView) findViewById(R.id.tab_view_skill);
        myTab = (MainTabView) findViewById(R.id.tab_view_my);

        xiaoweiTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The page switch happens on every tap; the counting below only adds the hidden
                // toggle.
                mainViewPager.setCurrentItem(0);

                // Rapid repeated taps on this tab toggle the voice switch
                if (lastClickTime > 0) {
                    long curTime = System.currentTimeMillis();
                    long interval = curTime - lastClickTime;
                    // The gap is measured from the previous tap, not the first one. Each tap
                    // within 200 ms adds one, and any slower tap resets the count to 0. With a
                    // threshold of 600, the toggle needs 601 taps in a row, each within 200 ms of
                    // the one before.
                    if (interval <= 200) {
                        clickCount++;
                        if (clickCount == clickThreshold) {
                            clickCount = 0;

                            // Flips the stored voice switch and then sets the current play target.
                            // Switching off stores -1; switching on stores the virtual speaker id,
                            // or -1 when that id is 0.
                            boolean isVoiceOpen = PreferenceHelper.getInstance().getBoolean("key_is_open_voice");
                            // 切换switch状态
                            PreferenceHelper.getInstance().putBoolean2("key_is_open_voice", !isVoiceOpen);
                            PlaybackListenerRegistry.getInstance().dispatchShow();
                            if (isVoiceOpen) {
                                CurPlayDinManager.getInstance().updateCurPlayDin(-1L);
                            } else {
                                // A virSpeakerDin of 0 is stored as -1, the same value used when
                                // voice is switched off.
                                long newDin = CommonApplication.virSpeakerDin == 0 ? -1L : CommonApplication.virSpeakerDin;
                                CurPlayDinManager.getInstance().updateCurPlayDin(newDin);
                            }
                            // Each completed toggle replaces the listener added by the previous
                            // one. onDestroy removes it.
                            if (voiceToggleSyncListener != null) {
                                DeviceEventManager.getInstance().removeListener(voiceToggleSyncListener);
                            }
                            voiceToggleSyncListener = new PlayStateSyncListener() {
                                @Override
                                public void onSyncPlayState() {
                                    refreshMusicBanner();
                                }
                            };
                            DeviceEventManager.getInstance().addListener(voiceToggleSyncListener);
                        }
                    } else {
                        clickCount = 0;
                    }
                }
                // Updated after every tap, including the one that completes the toggle. That tap
                // also resets clickCount to 0, so the next toggle needs another 600 quick taps.
                lastClickTime = System.currentTimeMillis();
            }
        });

        musicTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mainViewPager.setCurrentItem(1);
            }
        });

        skillTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mainViewPager.setCurrentItem(2);
            }
        });

        myTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mainViewPager.setCurrentItem(3);
            }
        });

        mainViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i2) {}

            @Override
            public void onPageScrollStateChanged(int i) {}

            @Override
            public void onPageSelected(int pos) {
                selectTab(pos);
                // pos comes from the pager, whose four pages keep it within tabNames' bounds.
                CommonApplication.reportDcStatistics("tabbar_click", tabNames[pos], null, null);
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Undoes the registrations made in onCreate and handleIntent, so the singletons stop
        // calling into this destroyed activity. The pending sync task is removed before it can add
        // a new listener.
        DeviceEventManager.getInstance().removeListener(this);

        if (playStateSyncTask != null) {
            HandlerUtils.getMainHandler().removeCallbacks(playStateSyncTask);
        }
        if (playStateSyncListener != null) {
            DeviceEventManager.getInstance().removeListener(playStateSyncListener);
        }
        if (voiceToggleSyncListener != null) {
            DeviceEventManager.getInstance().removeListener(voiceToggleSyncListener);
        }
        DeviceStatusDispatcher.getInstance().removeCallback(this);

        BleLocPermPresenter.getInstance().removeListener(this);
        VirSpeakerIPCUtil.getInstance().earphonePlugOff(true);

        // Passing null clears the token callback that initSdk installed, since that callback
        // belongs to this instance.
        TDAppsdk.registerShortConnectionTokenCallback(null);

        if (screenReceiverRegistered) {
            try {
                // Only attempted once registration has happened on window focus. Errors from
                // unregistering are ignored, as they are for virtualServiceReceiver below.
                CommonApplication.application.unregisterReceiver(scheduleJobReceiver);
            } catch (Throwable e) {}
        }

        sdkStarted = false;

        NetworkChangeMonitor.getInstance().removeListener(this);

        try {
            CommonApplication.application.unregisterReceiver(virtualServiceReceiver);
        } catch (Throwable t) {
        }
    }

    @Override
    public void onBackPressed() {
        // ActivityStackUtil gets first chance. Otherwise the home screen is launched instead of
        // finishing, so this activity stays alive in the background.
        if (ActivityStackUtil.handleBackPressed(this)) {
            return;
        }

        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addCategory(Intent.CATEGORY_HOME);
        startActivity(intent);
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // When the skill list is visible it gets the back key first. Returning true without
        // calling super keeps the default back handling from running.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (skillListFragment != null && skillListFragment.isUserVisible) {
                if (skillListFragment.onBackKey(keyCode, event)) {
                    return true;
                }

                return super.onKeyDown(keyCode, event);
            }

            return super.onKeyDown(keyCode, event);
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    /**
     * Hiding removes the banner and bottom bar and sets musicBannerHidden so play-state updates do
     * not bring the banner back. Showing clears the flag and refreshes the banner from the current
     * state.
     */
    public void setMainUiVisible(boolean visible) {
        if (musicPlayBanner != null) {
            if (!visible) {
                musicPlayBanner.setBannerVisible(false);
                musicBannerHidden = true;
            } else {
                musicBannerHidden = false;
                musicPlayBanner.refreshPlayState();
            }
        }

        if (bottomBar != null) {
            bottomBar.setVisibility(visible ? View.VISIBLE : View.GONE);
        }

        if (skillListFragment != null) {
            if (!visible) {
                skillListFragment.applyBannerPadding(true);
            } else {
                // Once visible again, the skill list only gets banner padding while it is not
                // expanded; while hidden it always gets it.
                skillListFragment.applyBannerPadding(!skillListFragment.isExpanded());
            }
        }
    }

    @Override
    public void onNotify() {
        QLog.e(TAG, 2, "finishSignal: ");
        // Triggered through ListenerNotifier, which handleIntent points at this activity.
        finish();
    }

    @Override
    public void onNetLost() {
        super.onNetLost();
        // Only the banner's play button reacts to losing the network; the fragments are left as
        // they are.
        if (musicPlayBanner != null)
            musicPlayBanner.disablePlayButton();
    }

    @Override
    public void onNetRestored() {
        super.onNetRestored();
        // Clearing the loaded flags on the feed, music and skill pages lets them reload after
        // reconnecting. The other page is not reset.
        if (feedFragment != null)
            feedFragment.resetLoaded();

        if (musicListFragment != null)
            musicListFragment.resetLoaded();

        if (skillListFragment != null) {
            skillListFragment.resetLoaded();
        }

        if (musicPlayBanner != null)
            musicPlayBanner.enablePlayButton();
    }

    /**
     * Does nothing when passed false. It is called with true from handleIntent and from
     * onNetworkConnected, so every step below can run more than once.
     */
    private void initSdk(boolean isInitSdk) {
        if (isInitSdk) {
            TDAppsdk.registerShortConnectionTokenCallback(new TDAppsdk.IShortConnectionTokenCallback() {
                @Override
                public void onConnectionTokenCallback(int expireTime) {
                    QLog.e(TAG, "short connection token expire time: " + expireTime);
                    // The token lifetime arrives in seconds and is stored as an absolute time in
                    // milliseconds. For example, 3600 received at time T is stored as T +
                    // 3,600,000.
                    long expireTM = System.currentTimeMillis() + expireTime * 1000;
                    PrefUtils.putLong3(CommonApplication.application, "short_conn_expire_time_key", expireTM);
                }
            });

            long tinyId = TDAppsdk.getSelfUin();
            boolean bShortConn = ShortConnConfig.getInstance().isShortConnAllowed(tinyId);
            QLog.e(TAG, "tinyid: " + tinyId + " ; bShortConn: " + bShortConn);
            // Short connections are only ever switched on here, never off, for ids that
            // ShortConnConfig allows.
            if (bShortConn) {
                TDAppsdk.setShortConnectionEnable(true);
            }

            new RefreshA2Task().execute();

            // Fetching user info and the device list goes through TaskRunner instead of running
            // inline in this method.
            TaskRunner.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    CommonPresenter.getInstance().fetchUserInfo();
                    TencentIMEngine.updateServerDeviceList();
                }
            });

            RefreshWXTokenScheduleJob.getInstance().scheduleJob();

            // 启动Xsdk
            if (NetworkDetector.isNetworkAvailable() && !sdkStarted) {
                // If the network is down at this point, onNetworkConnected calls initSdk again
                // later and the start happens then.
                VirSpeakerIPCUtil.getInstance().startXWSDKIfNeed();
                sdkStarted = true;
            }
        }
    }

    @Override
    public void onPlayStateChanged(TXAIAudioPlayInfo playInfo,TXAINewAudioPlayState playState, boolean changed) {
        if (musicBannerHidden) {
            return;
        }

        // The banner is updated for every state; opening the player screen is a separate, narrower
        // check below.
        musicPlayBanner.updateBanner(playInfo,playState);

        // The player screen opens only when both objects are non-null, the play state is 6, 1, 2
        // or 0, PlayerBaseTransitionActivity.active is set, and this activity is not in the
        // background.
        if (playState != null && playInfo != null && (playState.playState == 6 || playState.playState == 1 ||
                playState.playState == 2 || playState.playState == 0)
                && PlayerBaseTransitionActivity.active && !inBackground) {
            startActivity(new Intent(this, MusicPlayerActivity.class));
        }
    }

    @Override
    public void onPlayerStopped() {
        // 发送广播
        Intent intent = new Intent();
        // After the broadcast, the page paddings and margins are reset and the banner is
        // refreshed. onEarphoneStateChanged also calls this whenever the earphone is not
        // connected.
        intent.setAction("com.tencent.smartsound.ctrcmd.showmode");
        sendBroadcast(intent);

        if (feedFragment != null) {
            feedFragment.applyBannerPadding(true);
        }

        if (musicListFragment != null) {
            musicListFragment.applyBannerPadding(true);
        }

        if (skillListFragment != null) {
            skillListFragment.applyBannerPadding(true);
        }

        if (otherFragment != null) {
            otherFragment.adjustBottomMargin(true);
        }
        refreshMusicBanner();
    }

    @Override
    public void onCurrentDeviceChanged() {
        // Only the feed, music and skill pages learn the new user id; the other page is not
        // notified.
        if (feedFragment != null) {
            feedFragment.updateUserId();
        }

        if (musicListFragment != null) {
            musicListFragment.updateUserId();
        }

        if (skillListFragment != null) {
            skillListFragment.updateUserId();
        }
    }

    @Override
    public void onPlayStateUpdated(TXAIAudioPlayInfo playInfo, TXAINewAudioPlayState playState) {
        if (musicListFragment != null) {
            // Only the music list receives these updates; the banner is driven by
            // onPlayStateChanged instead.
            musicListFragment.sendPlayState(playInfo, playState);
        }
    }

    public void refreshMusicBanner() {
        if (musicPlayBanner == null) {
            return;
        }

        // The banner always re-reads the play state. The extra refreshBanner(true) runs only while
        // the music list page is visible.
        musicPlayBanner.refreshPlayState();

        if (musicListFragment != null && musicListFragment.isUserVisible) {
            musicPlayBanner.refreshBanner(true);
        }
    }

    @Override
    public void onStatusChanged() {
        refreshMusicBanner();
    }

    @Override
    public void onEarphoneStateChanged(int state, int substate, EarPhoneInfoInBle earphoneBleInfo) {

        if (otherFragment != null) {
            otherFragment.onEarPhoneConnChange(state, substate, earphoneBleInfo);
        }

        if (feedFragment != null) {
            feedFragment.showEarphoneBanner(state, substate, earphoneBleInfo);
        }

        if (musicPlayBanner != null) {
            musicPlayBanner.refreshPlayState();
        }

        // Any state other than connected is treated as playback having stopped.
        if (state != VirSpakerDef.EARSTAT_CONNED) {
            onPlayerStopped();
        }

        // The OTA version check runs on every state change, while the OTA dialog is only hidden
        // when there is no earphone or it has disconnected.
        earphoneOtaViewManager.checkBleOtaVersion(substate, earphoneBleInfo);

        if (state == VirSpakerDef.EARSTAT_NONE || state == VirSpakerDef.EARSTAT_DISCONNED) {
            earphoneOtaViewManager.hideBleOtaDialog();
        }
    }

    @Override
    @TargetApi(23)
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            // Request code 19 carries the location permission result. The outcome is saved in
            // preferences, and a denial or empty result also shows a toast.
            case 19:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    PreferenceHelper.getInstance().putBoolean2("key_is_last_loc_ungranted", false);
                    QLog.d(TAG, 2, "位置权限授权成功");
                } else {
                    PreferenceHelper.getInstance().putBoolean2("key_is_last_loc_ungranted", true);
                    Toast.makeText(this, getString(R.string.please_open_xw_location_permission), Toast.LENGTH_LONG).show();
                }
                break;
        }
        // Every result, whatever its request code, is forwarded to each fragment held by the
        // support fragment manager.
        List<Fragment> fragmentList = this.getSupportFragmentManager().getFragments();
        if (fragmentList != null) {
            for (Fragment fragment : fragmentList) {
                fragment.onRequestPermissionsResult(requestCode, permissions, grantResults);
            }
        }
    }

    @Override
    public void onScaleProgress(float f) {
        // Only the three pages with an action bar get the radius; the other page is skipped.
        if (feedFragment != null) {
            feedFragment.setActionBarRadius(f);
        }

        if (musicListFragment != null) {
            musicListFragment.setActionBarRadius(f);
        }

        if (skillListFragment != null) {
            skillListFragment.setActionBarRadius(f);
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        if (hasFocus) {
            // Registers only on the first focus gain. Later focus changes do nothing.
            if (!screenReceiverRegistered) {
                screenReceiverRegistered = true;
                registerScreenReceiver();
            }
        }
    }

    private void registerScreenReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("android.intent.action.SCREEN_ON");
        intentFilter.addAction("com.tencent.xiaowei.action.SCHEDULE_JOB");
        intentFilter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
        // Same API 33 split as in registerVirtualServiceReceiver, but without a try/catch, so a
        // failure here is not swallowed.
        if (Build.VERSION.SDK_INT >= 33) CommonApplication.application.registerReceiver(scheduleJobReceiver, intentFilter, Context.RECEIVER_EXPORTED);
        else CommonApplication.application.registerReceiver(scheduleJobReceiver, intentFilter);
    }

    @Override
    public void onNetworkConnected(APN newAPN) {

        // Repeats the whole initSdk sequence on each reconnect. Only the SDK start is guarded, by
        // sdkStarted.
        initSdk(true);

        if (feedFragment != null) {
            feedFragment.onApnConnected(newAPN);
        }

        if (otherFragment != null) {
            otherFragment.onApnChange(newAPN);
        }

        // Reconnection of the virtual device is requested only while the app is not in the
        // foreground.
        if (!CommonApplication.isForeground) {
            VirSpeakerIPCUtil.getInstance().virDeviceReconnectIfNeed();
        }
    }

    @Override
    public void onNetworkSwitched(APN srcAPN, APN newAPN) {
        // Switching networks does not call initSdk, unlike onNetworkConnected; it only notifies
        // the pages and reconnects the device when in the background.
        if (feedFragment != null) {
            feedFragment.onConnectivityChanged(srcAPN, newAPN);
        }

        if (otherFragment != null) {
            otherFragment.onApnSwitch(srcAPN, newAPN);
        }

        if (!CommonApplication.isForeground) {
            VirSpeakerIPCUtil.getInstance().virDeviceReconnectIfNeed();
        }
    }

    @Override
    public void onNetworkDisconnected(APN oldAPN) {
        // On disconnect only two pages are notified. Disabling the banner's play button is handled
        // separately in onNetLost.
        if (feedFragment != null) {
            feedFragment.onApnDisconnected(oldAPN);
        }

        if (otherFragment != null) {
            otherFragment.onApnDisconnect(oldAPN);
        }
    }
}
