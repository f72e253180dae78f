package unnamed;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.tencent.device.JNICallCenter.TencentIMEngine;
import com.tencent.device.QLog;
import com.tencent.device.appsdk.TDAppsdk;

/**
 * Process-wide singleton. init and release bracket the time a view is attached, and release must
 * run to unregister the admin-unbind listener.
 */
public class MainPresenter {
    private String tag = "MainPresenter";

    private static MainPresenter instance = new MainPresenter();

    private FeedCallback mainView;

    private Context appContext;

    private PrivacyUpdateChecker networkMonitor;

    private MainPresenter() {
    }

    private TDAppsdk.IAdminUnBindListener adminUnBindListener = new TDAppsdk.IAdminUnBindListener() {
        @Override
        public void onAdminUnBind(long din, int result, String errInfo) {
            if (mainView != null) {
                mainView.onFeedReload();
            }
        }
    };


    private PrivacyUpdateChecker.PrivacyUpdateListener networkListener = new PrivacyUpdateChecker.PrivacyUpdateListener() {
        @Override
        public void onUpdateAvailable() {
            // Update notices are forwarded only after the agreement is done.
            if (CommonPresenter.getInstance().isAgreementDone()) {
                mainView.showPrivacyDialog();
            }
        }
    };

    private Handler mainHandler = new Handler(Looper.getMainLooper());

    public static MainPresenter getInstance() {
        return instance;
    }

    public void init(FeedCallback mainView, Context context) {
        this.mainView = mainView;
        // Keeps only the application context, so the singleton does not hold on to an activity.
        this.appContext = context.getApplicationContext();
        TDAppsdk.registerAdminUnBindChange(adminUnBindListener);
        networkMonitor = new PrivacyUpdateChecker(networkListener);
        networkMonitor.checkUpdate();
    }

    /**
     * Detaches the view and the listeners that init registered. The checker field is nulled, so a
     * second call skips it.
     */
    public void release() {
        if (networkMonitor != null) {
            networkMonitor.clearListener();
            networkMonitor = null;
        }
        mainView = null;
        TDAppsdk.unRegisterAdminUnBindChange(adminUnBindListener);
    }

    public void loadUnreadCount() {
        SysNoticeLocalDataSource.getInstance().countUnread(new SysNoticeLocalDataSource.UnreadCountCallback() {
            @Override
            public void onCount(int count) {
                Log.e(tag, "unReadSysNoticeCount : " + count);
                if (mainView != null) {
                    mainView.onUnreadCountChanged(count);
                }
            }
        });
    }

    public void unbindMultiAccountDevice() {
        TencentIMEngine.unBindMultiAccoundDevice();
    }

    public void migrateMultiAccountDevices() {
        // The first-run flag is written before the fetch starts, so the migration runs once while
        // the flag stays stored, even if the fetch fails.
        if ("1.11.101".startsWith("1.1") && !PreferenceHelper.getInstance().getBoolean("key_is_not_first_in")) {
            PreferenceHelper.getInstance().putBoolean2("key_is_not_first_in", true);
            TDAppsdk.fetchMultiAccountDevice(new TDAppsdk.IMultiAccountDeviceCallback() {
                @Override
                public void onComplete(int deviceCount, int errCode) {
                    QLog.d(tag, 2, "deviceCount: " + deviceCount + ", errCode: " + errCode);
                    // Only a successful fetch with at least one device reaches the view, and that
                    // view call is posted to the main thread.
                    if (errCode == 0 && deviceCount > 0) {
                        if (mainView != null) {
                            mainHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    mainView.showVersionIncompatibleDialog();
                                }
                            });
                        }
                    }
                }
            });
        }
    }
}
