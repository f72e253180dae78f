/*
 * Application class that installs MultiDex and, at startup, registers the foreground listener, the
 * network receiver, preferences and the event log. It runs the rest of startup only once the
 * agreement is accepted: onCreate does it at once when the agreement is already recorded, and
 * initServices holds the same steps for later. Both paths queue shared tasks through
 * initProcessComponents. A non-main process then starts only its log task and returns; the main
 * process also fetches config, listens for play state and runs the queue. Public statics act as
 * app-wide state, and static helpers resolve device names, icon URLs and product ids and send
 * statistics.
 */
package com.tencent.iot.base;

import android.app.Application;
import android.content.Context;
import android.content.pm.PackageManager;
import android.lib_api.EventLog;
import android.lib_api.event.EventManager;
import android.os.Build;
import android.os.Handler;
import android.support.multidex.MultiDex;
import android.support.multidex.MultiDexApplication;
import android.text.TextUtils;

import com.tencent.device.JNICallCenter.TencentIMEngine;
import com.tencent.device.QLog;
import com.tencent.device.appsdk.DeviceInfo;
import com.tencent.device.appsdk.TDAIAudio;
import com.tencent.device.appsdk.TDAppsdk;
import com.tencent.device.appsdk.utils.InnerTypeConvertUtil;
import com.tencent.device.datadef.ProductInfo;
import com.tencent.device.info.TXAIAudioPlayInfo;
import com.tencent.device.info.TXAINewAudioPlayState;
import com.tencent.iot.device.data.DeviceModel;
import com.tencent.xiaowei.virtualspeaker.VirSpeakerIPCUtil;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;

import unnamed.AppForegroundListener;
import unnamed.CommonPresenter;
import unnamed.CountdownTimer;
import unnamed.FileManagerInitTask;
import unnamed.KeepLiveTask;
import unnamed.LogInitTask;
import unnamed.NetworkChangeMonitor;
import unnamed.NoOpTask;
import unnamed.PlayStateNotifier;
import unnamed.PreferenceHelper;
import unnamed.ShortConnConfig;
import unnamed.TaskManager;
import unnamed.TaskRunner;

/**
 * Implements StateListener so that onStateChanged can start file manager init once storage
 * permission is reported.
 */
public class CommonApplication extends MultiDexApplication implements PlayStateNotifier.StateListener {
    private static final String TAG = "CommonApplication";
    /**
     * Assigned at the start of onCreate; getAppContext and initProcessComponents dereference it,
     * so they throw NullPointerException if called before then.
     */
    public static CommonApplication application;

    /**
     * Cached by onCreate and reused by initServices, so both make the same main-process or
     * secondary-process decision.
     */
    private String processName;
    public static volatile boolean sdkReady = false;
    public static volatile boolean appVisible = false;
    public static volatile long curPlayDin = 0;
    private static Handler mainHandler = new Handler();
    public static boolean initDone = false;
    public static int sdkState = 0;
    public static boolean isNeedGoSysNotice = false;
    public static boolean isInnerUser = false;
    public static long virSpeakerDin = 0L;
    public static boolean isForeground = false;
    public static boolean netUnavailable = false;
    public static boolean sysNoticeReady = false;
    public static boolean earphoneEnabled = false;
    public static String headImgUrl = "";
    public static String nickName = "";
    public static boolean flagJ = false;
    public static boolean isVoiceOpen = false;
    public static int networkState = 0;
    public static String appVersion = "";
    /**
     * While VirSpeakerIPCUtil.mEarConned is set, getDeviceIconUrl swaps this id for the connected
     * earphone's id and getDeviceDisplayName returns the earphone's product name.
     */
    public static int earphoneProductId = 2100000206;
    /** Held only by this app (see the manifest); its receivers require it where the not-exported flag doesn't exist. */
    public static final String INNER_BROADCAST_PERMISSION = "com.tencent.xiaowei.permission.INNER_BROADCAST";

    public static boolean hasSdPermission = false;
    public static HashMap<Long, TXAIAudioPlayInfo> audioPlayInfoMap = new HashMap<>();
    public static HashMap<Long, TXAINewAudioPlayState> audioPlayStateMap = new HashMap<>();
    public static HashMap<Long, CountdownTimer> pendingDeviceMap = new HashMap<>();
    public static HashMap<Long, ArrayList<TXAIAudioPlayInfo>> audioPlayInfoListMap = new HashMap<>();
    /**
     * Volatile covers only the field reference, so replacing the whole map is visible across
     * threads; it adds no guarantee for puts into the existing map.
     */
    public static volatile HashMap<Long, String> deviceNameMap = new HashMap<>();
    public static String deviceTag;
    public static String deviceTagSecondary;

    @Override
    public void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Runs after super.attachBaseContext because install needs the base context, and before
        // onCreate touches classes that may sit in secondary dex files.
        MultiDex.install(this);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Set before anything else because initProcessComponents reads
        // application.getPackageManager().
        application = this;

        QLog.i(TAG, "onCreate");

        // Can be null below API 28 when reflection fails; see the process checks below.
        processName = getProcessName();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            registerActivityLifecycleCallbacks(new AppForegroundListener(processName));
        }
        NetworkChangeMonitor.getInstance().registerReceiver(this);

        PreferenceHelper.getInstance().init(this);
        // WelcomeActivity reads the stored account through CommonPresenter before any consent.
        CommonPresenter.getInstance().setContext(this);

        EventManager.getInstance().init(this);
        EventManager.getInstance().setEventLog(new EventLog() {
            // 使用日志
            @Override
            public void e(String tag, String log) {
                QLog.e(tag, log);
            }
        });

        //已通过欢迎页面[授权协议]
        if(CommonPresenter.getInstance().isAgreementDone()) {
            // Without a recorded agreement, onCreate stops after the event log setup, and none of
            // the tasks or config fetches below happen.
            initProcessComponents(processName);

            // A null or empty processName fails both checks, so it skips the config fetch and the
            // early return and falls through to the main-process steps.
            if(!TextUtils.isEmpty(processName) && getPackageName().equals(processName)) {
                ShortConnConfig.getInstance().fetchConfig();
            }
            // Secondary processes run only their own log task directly and return, so the tasks
            // queued by initProcessComponents are never run there by runAll.
            if(!TextUtils.isEmpty(processName) && !getPackageName().equals(processName)) {
                LogInitTask logInitTask = new LogInitTask(processName);
                TaskRunner.getInstance().execute(logInitTask);
                return;
            }
            PlayStateNotifier.getInstance().setListener(this);
            FileManagerInitTask fileManagerInitTask = new FileManagerInitTask();
            TaskManager.getInstance().enqueue(fileManagerInitTask);
            // Runs the queued tasks, including the NoOpTask, LogInitTask and KeepLiveTask enqueued
            // by initProcessComponents.
            TaskManager.getInstance().runAll();
        }
    }

    //已通过[授权协议]
    public void initServices() {
        // Same steps as the agreement branch of onCreate, plus binding the virtual speaker
        // service; the binding comes before the process check, so it runs in every process.
        initProcessComponents(processName);
        VirSpeakerIPCUtil.getInstance().bindVirSpeakerServeIfNeed();
        if(!TextUtils.isEmpty(processName) && getPackageName().equals(processName)) {
            ShortConnConfig.getInstance().fetchConfig();
        }
        if(!TextUtils.isEmpty(processName) && !getPackageName().equals(processName)) {
            LogInitTask logInitTask = new LogInitTask(processName);
            TaskRunner.getInstance().execute(logInitTask);
            return;
        }
        PlayStateNotifier.getInstance().setListener(this);
        FileManagerInitTask fileManagerInitTask = new FileManagerInitTask();
        TaskManager.getInstance().enqueue(fileManagerInitTask);
        TaskManager.getInstance().runAll();
    }


    /**
     * Only enqueues tasks; they run when the main-process path calls runAll. It also fills
     * appVersion, which reportDcStatistics appends.
     */
    private void initProcessComponents(String processName) {
        TaskManager.getInstance().enqueue(new NoOpTask());
        LogInitTask logInitTask = new LogInitTask(processName);
        TaskManager.getInstance().enqueue(logInitTask);

        CommonPresenter.getInstance().setContext(this);

        KeepLiveTask keepLiveTask = new KeepLiveTask();
        TaskManager.getInstance().enqueue(keepLiveTask);
        try {
            // On NameNotFoundException appVersion keeps its value, which starts as "", and reports
            // then leave out the appVer part.
            CommonApplication.appVersion = application.getPackageManager().
                    getPackageInfo(application.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onStateChanged(boolean hasPermission) {
        QLog.e(TAG, 2, "SDPermissionSuc,hasSDPermission:" + hasPermission);
        // Starts file manager init on TaskRunner, outside the TaskManager queue, only for a grant
        // while hasSdPermission is false; this method does not change that flag.
        if (hasPermission && !hasSdPermission) {
            FileManagerInitTask fileManagerInitTask = new FileManagerInitTask();
            TaskRunner.getInstance().execute(fileManagerInitTask);
        }
    }

    /**
     * Empty or "0" returns "", and a non-numeric id makes Integer.parseInt throw
     * NumberFormatException. Example: "12345678" has no product-info icon, stays unpadded and
     * starts with "1", so it gets the first template with segments 12/34/56/78. Shorter ids such
     * as "1234" become "000000001234" and always take the second template.
     */
    public static String getDeviceIconUrl(String productId) {
        if(TextUtils.isEmpty(productId) || "0".equals(productId)) return "";

        // 耳机图片特殊处理
        if (VirSpeakerIPCUtil.mEarConned) {
            if(productId.equals(String.valueOf(earphoneProductId))) {
                productId = VirSpeakerIPCUtil.mEarPid + "";
            }
        }

        String deviceIconUrl = "";
        // An icon URL from product info takes priority over both templates.
        ProductInfo pi = TencentIMEngine.getProductInfo(Integer.parseInt(productId));
        if (pi != null && !TextUtils.isEmpty(pi.deviceIconUrl)) {
            return pi.deviceIconUrl;
        }

        String productIdStr = productId;
        // The padding gives every id shorter than 8 digits a leading zero, which decides the
        // branch below.
        if(productId.length() < 8){
            productIdStr = "00000000" + productId;
        }
        if(productIdStr.startsWith("1")){
            String temp = productIdStr.substring(productIdStr.length() - 8);
            deviceIconUrl =String.format("http://icons.example/open/device_icon/%s/%s/%s/%s/%s.png",
                    temp.substring(0,2), temp.substring(2, 4), temp.substring(4, 6), temp.substring(6, 8), productId);
        }else{
            deviceIconUrl = String.format("https://images.example/xiao_wei/0/%s/0", productId);
        }

        return deviceIconUrl;
    }

    public static String getProcessName() {
        // API 28 and up use the public method; older versions fall back to reflection on
        // ActivityThread.currentProcessName.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            return Application.getProcessName();
        }
        try {
            Class<?> clazz = Class.forName("android.app.ActivityThread", false, Application.class.getClassLoader());
            Method method = clazz.getDeclaredMethod("currentProcessName", new Class<?>[0]);
            method.setAccessible(true);
            Object result = method.invoke(null, new Object[0]);
            if (result instanceof String) {
                return  (String) result;
            }
        } catch (Throwable e) {
        }
        // Reached when reflection throws or the result is not a String.
        return null;
    }


    public static Context getAppContext() {
        return application.getApplicationContext();
    }

    public static String getDeviceDisplayName(DeviceModel deviceModel) {
        // Returns the first non-empty of the remark name and the name, or "" for null or when both are empty.
        return deviceModel == null  ? "" : !TextUtils.isEmpty(deviceModel.getRemarkName()) ? deviceModel.getRemarkName() :
                !TextUtils.isEmpty(deviceModel.getName()) ? deviceModel.getName() :  "";
    }

    /**
     * Precedence: the connected earphone's product name, then the remark, then the product-info
     * device name, then the device name, then "".
     */
    public static String getDeviceDisplayName(DeviceInfo deviceInfo) {
        if (deviceInfo == null) {
            return "";
        }
        // 耳机已连接时使用耳机产品名
        if (deviceInfo.productId == earphoneProductId && VirSpeakerIPCUtil.mEarConned) {
            return VirSpeakerIPCUtil.mEarProdName;
        }
        if (!TextUtils.isEmpty(deviceInfo.remark)) {
            return deviceInfo.remark;
        }
        ProductInfo pi = TencentIMEngine.getProductInfo(deviceInfo.productId);
        if (pi != null && !TextUtils.isEmpty(pi.deviceName)) {
            return pi.deviceName;
        }
        return !TextUtils.isEmpty(deviceInfo.name) ? deviceInfo.name : "";
    }

    public static void reportDcStatistics(final String eventID, final String result, final String info1,
                                          final String appReserve) {
        // The report string is built and sent inside a Runnable handed to TaskRunner, not in the
        // caller's code.
        TaskRunner.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                // Example: result "ok", empty info1, appReserve "x", appVersion "1.0" and SDK 30
                // give "result=ok&info2=x$appVer=1.0$sysVer=30". An empty result makes the string
                // start with "&".
                StringBuilder datei = new StringBuilder();
                if(!TextUtils.isEmpty(result)) {
                    datei.append("result=").append(result);
                }
                if(!TextUtils.isEmpty(info1)) {
                    datei.append("&info1=").append(info1);
                }
                datei.append("&info2=");
                if(!TextUtils.isEmpty(appReserve)) {
                    datei.append(appReserve). append("$");
                }
                if(!TextUtils.isEmpty(appVersion)) {
                    datei.append("appVer=").append(appVersion);
                }
                datei.append("$").append("sysVer=").append(String.valueOf(Build.VERSION.SDK_INT));
                TDAIAudio.statisticsPoint("dc02321", eventID,  datei.toString());
            }
        });
    }

    public static DeviceInfo getDeviceInfoByDin(long din) {
        return InnerTypeConvertUtil.convert(TencentIMEngine.getDeviceInfoByDin(din));
    }

    public static String getDeviceNameByDin(long din) {
        // Same lookup as getDeviceInfoByDin, then the DeviceInfo display-name rules.
        DeviceInfo deviceInfo = InnerTypeConvertUtil.convert(TencentIMEngine.getDeviceInfoByDin(din));
        return CommonApplication.getDeviceDisplayName(deviceInfo);
    }

    public static int getProductIdForDevice(long din) {
        // Reads from TDAppsdk rather than TencentIMEngine and returns 0 when it has no info;
        // otherwise the id goes through VirSpeakerIPCUtil.updatePidIfEarphoConn.
        DeviceInfo di = TDAppsdk.getDeviceInfo(din);
        if (di == null) {
            return 0;
        }
        return VirSpeakerIPCUtil.updatePidIfEarphoConn(di.productId);
    }
}
