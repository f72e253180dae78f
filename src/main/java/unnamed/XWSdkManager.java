/*
 * Wraps the XWSDK voice client as a process-wide singleton. init2 stores the context and account,
 * then doInitSdk queries a license, logs in, initialises the SDK with the account, registers a
 * package-local broadcast receiver, installs a GPS callback and starts the record-data worker on a
 * single-thread executor. The initializing flag keeps a second init2 from starting another setup
 * until a login result or an online/offline event clears it. A wake-up broadcast arms a 20-second
 * stop-recording timeout, which the SDK's end-of-recording event cancels. Server responses from
 * onRequest are routed by app ID to intent, resource or slot handlers that drive the
 * VoiceCommandListener, and are then reported to StatisticsManager.
 */
package unnamed;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Pair;

import com.tencent.iot.R;
import com.tencent.iot.base.CommonApplication;
import com.tencent.iot.earphone.BlueVerifyManager;
import com.tencent.iot.earphone.EarPhoneCtrEngine;
import com.tencent.iot.earphone.statistics.StatisticsManager;
import com.tencent.iot.earphone.utils.DeviceUtil;
import com.tencent.iot.earphone.utils.HandlerUtils;
import com.tencent.iot.log.XWLog;
import com.tencent.xiaowei.info.XWAccountInfo;
import com.tencent.xiaowei.info.XWAppInfo;
import com.tencent.xiaowei.info.XWBinderInfo;
import com.tencent.xiaowei.info.XWLocationInfo;
import com.tencent.xiaowei.info.XWLoginInfo;
import com.tencent.xiaowei.info.XWLoginStatusInfo;
import com.tencent.xiaowei.info.XWResGroupInfo;
import com.tencent.xiaowei.info.XWResourceInfo;
import com.tencent.xiaowei.info.XWResponseInfo;
import com.tencent.xiaowei.info.XWTTSDataInfo;
import com.tencent.xiaowei.sdk.XWDeviceBaseManager;
import com.tencent.xiaowei.sdk.XWSDK;
import com.tencent.xiaowei.sdk.XWSDKJNI;
import com.tencent.xiaowei.util.Singleton;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as the SDK's audio-request and TTS listener, but doInitSdk registers it for those only
 * when debugMode is true.
 */
public class XWSdkManager
        implements XWSDK.AudioRequestListener, XWSDK.OnReceiveTTSDataListener,
        ForegroundBroadcaster.ForegroundStateCallback {


    /**
     * Static so that the static initCacheHelper can release the previous recorder before it
     * creates the next one.
     */
    private static AudioRecorder sdkHelper;

    /**
     * Scratch buffers shared by every dispatchResources call. They are cleared at the start of
     * each call, so they only hold the latest response's data.
     */
    private List<String> textList = new ArrayList<>();
    private List<String> voiceIdList = new ArrayList<>();
    private List<Pair<String, String>> resourceList = new ArrayList<>();
    /**
     * Builds the instance on the first getInstance call; the private constructor below means no
     * other code can create a second one.
     */
    private static final Singleton<XWSdkManager> instanceHolder = new Singleton<XWSdkManager>() {
        @Override
        public XWSdkManager createInstance() {
            return new XWSdkManager();
        }
    };

    private XWSdkManager() {
    }

    public static XWSdkManager getInstance() {
        return instanceHolder.getInstance();
    }

    /**
     * Passed unchanged to the SDK as loginInfo.srvPubKey when doInitSdk logs in.
     */
    private String srvPubKey = "044253269CF8A847A0C6F92089529340CB7FB712AE3F912B466DD8ACD0B0150C22D12134BA92DBC309D025B940F5532FFE";

    private XWAccountInfo accountInfo;
    /**
     * Holds the account name cut or padded to 16 characters by normalizeSerial; it is used both
     * for the license query and as the login serial number.
     */
    private String serialNumber;
    /**
     * Filled asynchronously by the license-query callback and may be empty; onOnline later reports
     * it to the status listener.
     */
    private String license;

    /**
     * 接收唤醒和关闭录音事件的检测类
     */
    private RecordEventReceiver recordReceiver;
    private AudioManager audioManager;
    private LocationManager locationManager;
    /**
     * Survives between GPS callbacks. When neither provider returns a fix, the previously stored
     * location is reported again.
     */
    private Location lastLocation;
    /**
     * Given in seconds and multiplied by 1000 for postDelayed, so the default 20 becomes 20000 ms.
     */
    private static long requestTimeoutSec = 20L;
    private VoiceCommandListener voiceListener;
    private SdkEventListener sdkStatusListener;
    /**
     * Only one timeout is kept. Each wake-up removes the pending one before posting a new one.
     */
    private RequestTimeoutRunnable timeoutRunnable;
    /**
     * When true, a successful login pushes the account info and the audio/TTS listeners are
     * registered; when false, initCacheHelper creates the AudioRecorder instead.
     */
    public static boolean debugMode = DebugFlags.DEBUG;
    /**
     * Remains "" if the package lookup in init2 fails.
     */
    public static String appVersion = "";

    public void setSdkStatusListener(SdkEventListener listener) {
        this.sdkStatusListener = listener;
    }

    /**
     * Order matters: appContext must be set before normalizeSerial runs, because an empty account
     * name makes it generate a GUID from appContext.
     */
    public void init2(Context context, XWAccountInfo accountInfo) {
        appContext = context;
        locationManager = (LocationManager) context.getSystemService(Context.
                LOCATION_SERVICE);
        this.accountInfo = accountInfo;
        this.serialNumber = normalizeSerial(accountInfo.account);
        // Installed before doInitSdk, so the online/offline callbacks already exist when login
        // starts.
        registerOnlineStatusListener();
        DeviceUtil.genDeviceGuid(context);
        audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        try {
            appVersion = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // A repeated init2 still replaces the context, account and serial, but it starts no new
        // license query or login while one is in progress.
        if (!initializing) {
            doInitSdk();
        }
    }

    private String logTag = "XWSdkManager";
    public boolean loggedIn = false;
    private boolean sdkReady = false;
    private boolean loginPending = false;
    /**
     * Set by doInitSdk; cleared by onLogin whatever its result, and by onOnline and onOffline.
     */
    private boolean initializing = false;

    public static Context appContext;
    /**
     * Single thread, so the record-data worker runs off the caller's thread.
     */
    private ExecutorService executor = Executors.newSingleThreadExecutor();

    /**
     * Everything after the license query runs inside its callback, so the login, the SDK init, the
     * receiver and the listeners are all set up only once a license answer (possibly empty)
     * arrives.
     */
    private void doInitSdk() {
        XWLog.d(this.logTag, "doInitSDK sn: " + this.serialNumber);
        this.initializing = true;
        BlueVerifyManager.getInstance(appContext).queryLicense(
                serialNumber, new BlueVerifyManager.GetLicenseCallback() {
            @Override
            public void onLicense(String license) {
                XWSdkManager.this.license = license;
                // An empty license is only logged; login still goes ahead with it.
                if (TextUtils.isEmpty(XWSdkManager.this.license)) {
                    XWLog.e(XWSdkManager.this.logTag, "veri license is null!!!");
                }
                XWLoginInfo loginInfo = new XWLoginInfo();
                loginInfo.deviceName = appContext.getResources().getString(R.string.app_name);
                loginInfo.license = XWSdkManager.this.license;
                loginInfo.serialNumber = XWSdkManager.this.serialNumber;
                loginInfo.srvPubKey = XWSdkManager.this.srvPubKey;
                loginInfo.productId = 2_100_000_206L;
                loginInfo.productVersion = 1;
                loginInfo.networkType = 1;
                loginInfo.runMode = 0;
                loginInfo.sysPath = appContext.getCacheDir().getAbsolutePath();
                loginInfo.sysCapacity = 1024000;
                loginInfo.appPath = appContext.getCacheDir().getAbsolutePath();
                loginInfo.appCapacity = 1024000;
                // All three storage areas use the cache directory; temporary files go into a
                // subfolder of it. Each capacity is 1024000.
                loginInfo.tmpPath = appContext.getCacheDir().getAbsolutePath() + "/tencent/device/file/";
                loginInfo.tmpCapacity = 1024000;
                // Apart from onLogin and onBinderListChange, these callbacks only log the error
                // code.
                XWSDK.getInstance().login(appContext.getApplicationContext(), loginInfo, new XWSDK.OnXWLoginListener() {
                    @Override
                    public void onCheckParam(int errorCode, String errorMsg) {
                        XWLog.e(XWSdkManager.this.logTag, "onCheckParam error: " + errorCode);
                    }

                    @Override
                    public void onConnectedServer(int errorCode) {
                        XWLog.e(XWSdkManager.this.logTag, "onConnectedServer error: " + errorCode);
                    }

                    @Override
                    public void onRegister(int errorCode, int state, long value) {
                        XWLog.e(XWSdkManager.this.logTag, "onRegister error: " + errorCode);
                    }

                    @Override
                    public void onLogin(int errorCode, String errorMsg) {
                        XWLog.e(XWSdkManager.this.logTag, "onLogin error: " + errorCode);
                        // Only code 0 marks the manager as logged in. The status listener receives
                        // every code, and initializing is cleared even after a failure, so init2
                        // can try again.
                        if (errorCode == 0) {
                            XWSdkManager.this.loggedIn = true;
                            if (debugMode) {
                                updateAccountInfo(accountInfo);
                            }
                        }
                        if (XWSdkManager.this.sdkStatusListener != null) {
                            XWSdkManager.this.sdkStatusListener.onLoginComplete(errorCode);
                        }
                        initializing = false;
                    }

                    @Override
                    public void onBinderListChange(int errorCode, ArrayList<XWBinderInfo> binderList) {
                        // Forwards the binder list even when errorCode is non-zero, so the
                        // listener has to check the code itself.
                        if (XWSdkManager.this.sdkStatusListener != null) {
                            XWSdkManager.this.sdkStatusListener.onBinderListChange(errorCode, binderList);
                        }
                        int size = 0;
                        if (errorCode == 0) {
                            size = binderList.size();
                        }
                    }
                });
                // Runs straight after the login request is issued, without waiting for onLogin.
                initSdkWithAccount(appContext.getApplicationContext(),accountInfo);
                // After the first call the receiver is kept, so repeated setups register it only
                // once.
                registerRecordReceiver(appContext.getApplicationContext());
                if(debugMode) {
                    XWSDK.getInstance().setAudioRequestListener(XWSdkManager.this);
                    XWSDK.getInstance().setOnReceiveTTSDataListener(XWSdkManager.this);
                }
                // The SDK pulls a location through this callback whenever it needs one; a false
                // flag with zero coordinates means no location.
                XWSDK.getInstance().setGpsCallback(new XWSDK.GpsListener() {
                    @Override
                    public XWLocationInfo onGpsCallback() {
                        // Without coarse location permission the SDK is told no location is
                        // available.
                        if (appContext.checkSelfPermission(
                                Manifest.permission.ACCESS_COARSE_LOCATION)
                                != PackageManager.PERMISSION_GRANTED) {
                            return new XWLocationInfo(false, 0, 0, "");
                        } else {
                            // The network provider is consulted whenever coarse permission is
                            // held.
                            Location l = locationManager.getLastKnownLocation(
                                    LocationManager.NETWORK_PROVIDER);
                            // The GPS provider needs fine location; with approximate only it is skipped.
                            Location g = appContext.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION)
                                    != PackageManager.PERMISSION_GRANTED ? null
                                    : locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
                            if (l != null && g != null) {
                                // The smaller accuracy radius wins, and the network fix wins a
                                // tie. For example, network 30 m against GPS 10 m stores the GPS
                                // fix.
                                if (l.getAccuracy() <= g.getAccuracy()) {
                                    lastLocation = l;
                                } else {
                                    lastLocation = g;
                                }
                            } else if (l != null || g != null) {
                                lastLocation = l != null ? l : g;
                            }
                            if (lastLocation == null) {
                                return new XWLocationInfo(
                                        false, 0, 0, "");
                            } else {
                                // Longitude is passed before latitude in this constructor.
                                return new XWLocationInfo(
                                        true, lastLocation.getLongitude(),
                                        lastLocation.getLatitude(), "");
                            }
                        }
                    }
                });

                // The same RecordDataManager instance is flagged running and then handed to the
                // single-thread executor.
                RecordDataManager.getInstance(appContext).setRunning(true);
                executor.execute(RecordDataManager.getInstance(appContext));
                if(!debugMode) {
                    initCacheHelper(appContext);
                }
            }
        });
    }



    /**
     * Marks the manager logged in at once, before the SDK replies. The reply is only logged, and
     * the account info is also stored in the SDK.
     */
    public void updateAccountInfo(XWAccountInfo info) {
        loggedIn = true;
        XWLoginStatusInfo statusInfo = new XWLoginStatusInfo();
        statusInfo.type = info.type;
        statusInfo.appID = info.appid;
        statusInfo.openID = info.account;
        statusInfo.accessToken = info.token;
        XWSDK.getInstance().setLoginStatus(statusInfo, new XWSDK.RequestListener() {
            @Override
            public boolean onRequest(int errorCode, XWResponseInfo responseInfo, byte[] bytes) {
                XWLog.d(XWSdkManager.this.logTag, "updateXWAccountInfo success");
                return false;
            }
        });
        XWSDK.getInstance().setXWAccountInfo(info);
    }

    /**
     * Releasing first means each call leaves exactly one live AudioRecorder, built on the
     * application context.
     */
    public static void initCacheHelper(Context context) {
        if (sdkHelper != null) {
            sdkHelper.release();
            sdkHelper = null;
        }
        sdkHelper = new AudioRecorder(context.getApplicationContext());
    }

    /**
     * Always uses the application context, whatever context is passed in.
     */
    private void initSdkWithAccount(Context applicationContext, XWAccountInfo xwAccountInfo) {
        XWSDK.getInstance().init(applicationContext.getApplicationContext(), xwAccountInfo);
    }

    public void reconnectDevice() {
        XWDeviceBaseManager.deviceReconnect();
    }

    /**
     * Both callbacks clear initializing. onOnline also reads the device's din from the native
     * layer and reports it together with the serial and license.
     */
    private void registerOnlineStatusListener() {
        XWSDK.getInstance().setOnXWOnlineStatusListener(new XWSDK.OnXWOnlineStatusListener() {
            @Override
            public void onOnline() {
                initializing = false;
                long din = XWSDKJNI.getSelfDin();
                XWLog.e(logTag, "onOnlineSuccess din: " + din);
                if (sdkStatusListener != null) {
                    sdkStatusListener.onOnlineSuccess(din, XWSdkManager.this.serialNumber, license);
                }
            }

            @Override
            public void onOffline() {
                initializing = false;
                XWLog.e(logTag, "onOfflineSuccess error: ");
                if (sdkStatusListener != null) {
                    sdkStatusListener.onOfflineSuccess();
                }
            }
        });
    }

    /**
     * An existing receiver short-circuits the call. From Android 13 it is registered as not
     * exported; on older releases it is protected by the app's inner broadcast permission.
     */
    private void registerRecordReceiver(Context context) {
        if (recordReceiver != null) {
            return;
        }
        recordReceiver = new RecordEventReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("action_def_msg_stop_record");
        intentFilter.addAction("action_def_msg_wakeup");
        intentFilter.addAction("action_def_msg_noise_changed");
        intentFilter.addAction("app_foreground_change");
        intentFilter.addAction("app_stop_ble_connect");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            context.registerReceiver(recordReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            context.registerReceiver(recordReceiver, intentFilter, CommonApplication.INNER_BROADCAST_PERMISSION, null);
        }
    }

    /**
     * Handles stop-record, wake-up and noise-change broadcasts, but only those stamped with this
     * app's own package name.
     */
    class RecordEventReceiver extends BroadcastReceiver {

        private RecordEventReceiver() {
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (TextUtils.isEmpty(action)) {
                return;
            }
            String localtag = context.getPackageName();
            String remoteTag = intent.getStringExtra("packageName");
            XWLog.e(logTag, "vir device record " + action + " ; " + remoteTag + "; " + localtag);
            // sendBroadcast2 puts the package name in the "packageName" extra, so this check lets
            // the app's own broadcasts through and drops those with a missing or different name.
            if (localtag.equalsIgnoreCase(remoteTag)) {
                switch (intent.getAction()) {
                    case "action_def_msg_stop_record":
                        // Without the cancel extra the broadcast is ignored.
                        // RequestTimeoutRunnable's stop broadcast has no such extra, so it cancels
                        // nothing here.
                        if (intent.getBooleanExtra("extra_key_def_cancel_request", false)) {
                            XWSDK.getInstance().requestCancel("");
                            sendBroadcast2("XW_RECORD_STOP", null);
                            XWLog.d("XWSdkManager", "EXTRA_KEY_DEF_CANCEL_REQ is true requestCancel");
                        }
                        break;
                    case "action_def_msg_wakeup":
                        // A repeated wake-up restarts the countdown instead of stacking a second
                        // timeout.
                        if (timeoutRunnable != null) {
                            HandlerUtils.getMainHandler().removeCallbacks(timeoutRunnable);
                        }
                        timeoutRunnable = new RequestTimeoutRunnable();
                        HandlerUtils.getMainHandler().postDelayed(timeoutRunnable, requestTimeoutSec * 1000);
                        break;
                    case "action_def_msg_noise_changed":
                        // Uses -1 when the extra is missing, and that value is still forwarded.
                        float maxVolumeChange = intent.getFloatExtra(
                                "extra_key_def_msg_noise_changed", -1);
                        if (sdkStatusListener != null) {
                            sdkStatusListener.onRecordVolumeChange(maxVolumeChange);
                        }
                        break;
                }
            }
        }
    }

    /**
     * Fires requestTimeoutSec after a wake-up unless onRequest event 3 removes it first. It tells
     * the listener that recording stopped and broadcasts a stop-record action.
     */
    class RequestTimeoutRunnable implements Runnable {

        public RequestTimeoutRunnable() {
        }

        @Override
        public void run() {
            XWLog.d(logTag, "RequestTimeoutRunnable voiceId: ");
            if (sdkStatusListener != null) {
                sdkStatusListener.onStopRecord();
            }
            sendBroadcast2("action_def_msg_stop_record", null);
        }
    }

    /**
     * Passes every TTS chunk to TtsDataManager; returning true tells the SDK the data was taken.
     */
    @Override
    public boolean onReceive(String req, XWTTSDataInfo ttsDataInfo) {
        TtsDataManager.getInstance().onTtsData(ttsDataInfo);
        return true;
    }

    /**
     * Events 3, 4 and 5 are handled; event 1 and any other value do nothing. The method always
     * returns true.
     */
    @Override
    public boolean onRequest(String voiceId, int event, XWResponseInfo responseInfo, byte[] bytes) {
        XWLog.d(logTag, "onRequest event: "  + event );
        switch (event){
            case 1:
                break;
            case 3:
                // recording finished
                HandlerUtils.getMainHandler().removeCallbacks(timeoutRunnable);
                if (sdkStatusListener != null) {
                    sdkStatusListener.onStopRecord();
                }
                sendBroadcast2("action_def_msg_stop_record", null);
                break;
            case 5:
                // server response
                dispatchResponse(voiceId, responseInfo, "");
                break;
            case 4:
                // recognition progress report
                String stateStr = new String(bytes);
                try {
                    JSONObject json = new JSONObject(stateStr);
                    String reportState = json.getString("event");
                    if(reportState.compareToIgnoreCase("Recognize") == 0) {
                        String regText = json.getString("text");
                        if(sdkStatusListener != null) {
                            sdkStatusListener.onTextRecoginze(regText);
                        }
                    }
                    else if(reportState.compareToIgnoreCase("RecognizeEnd") == 0) {

                    }
                }
                catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
        }
        return true;
    }

    /**
     * 收到服务器回包
     */
    private void dispatchResponse(String voiceId, XWResponseInfo responseInfo, String requestText) {
        // The checks run in a fixed order and the first match wins. A null response or app info
        // makes isAppIdEmpty true, so the method returns before reporting statistics; any unknown
        // non-empty ID gets the unsupported reply.
        String rspStr = responseInfo == null ? "" : responseInfo.toString();
        XWLog.d(logTag, "doDealRsp: " + rspStr);
        if (isAppIdAlpha(responseInfo)) {
            dispatchIntent(responseInfo);
        } else if (isSpecialAppOne(responseInfo)) {
            dispatchResources(voiceId, requestText, responseInfo);
        } else if (isAppIdFfff(responseInfo)) {
            dispatchResources(voiceId, requestText, responseInfo);
        } else if (isAppIdThirtyEight(responseInfo)) {
            dispatchSlots(voiceId, requestText, responseInfo);
        } else if (isAppIdEmpty(responseInfo)) {
            return;
        } else if (isSpecialAppZero(responseInfo)) {
            dispatchResources(voiceId, requestText, responseInfo);
        } else {
            if (voiceListener != null) {
                voiceListener.onText("暂不支持哦");
            }
        }

        // Any exception while building the statistics record, such as a null appInfo, is caught
        // and printed, so reporting never disturbs the dispatch above.
        try {
            EarPhoneCtrEngine.EarPhoneInfoInBle infoInBle = EarPhoneCtrEngine.getInstance(appContext).getEarPhoneInfo();
            // Without BLE earphone info, the pid falls back to the same number used as
            // loginInfo.productId, and the MAC falls back to the normalized account serial.
            int pid = infoInBle == null ? 2100000206 : infoInBle.pidInBle;
            String mac = infoInBle == null ?
                    getInstance().normalizeSerial(accountInfo.account) : infoInBle.btMacAddrInBle;
            String question = responseInfo.requestText;
            String appName = responseInfo.appInfo.name;
            String appId = responseInfo.appInfo.ID;
            String intentName = responseInfo.appInfo.name;
            StatisticsManager.behaviorStatistics("earphone_query_content",
                    "answer=" + responseInfo.toString() + "$voiceId=" + voiceId,
                    "pid=" + pid + "$mac=" + mac,
                    "question=" + question + "$appName=" + appName + "$appId=" + appId + "$intentName=" + intentName);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads only intentName from the JSON in responseData and passes it with null slots. Malformed
     * JSON is printed and no callback is made.
     */
    private void dispatchIntent(XWResponseInfo responseInfo) {
        try {
            String intentStr = responseInfo.responseData;
            JSONObject intentObj = new JSONObject(intentStr);
            String intentName = intentObj.optString("intentName");
            if (voiceListener != null) {
                voiceListener.onIntent(intentName, null);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Sorts every resource of every non-null group by format: 2 holds text content, 0 holds voice
     * IDs, and 5 holds (ID, content) control pairs. Other formats are dropped.
     */
    private void dispatchResources(String voiceId, String question, XWResponseInfo responseInfo) {
        textList.clear();
        voiceIdList.clear();
        resourceList.clear();
        XWResGroupInfo[] resGroup = responseInfo.resources;
        if (resGroup == null) return;
        int groupNum = resGroup.length;
        if (groupNum > 0) {
            for (int i = 0; i < groupNum; i++) {
                if (resGroup[i] == null || resGroup[i].resources == null) continue;
                XWResourceInfo[] resource = resGroup[i].resources;
                int resNum = resource.length;
                if (resNum > 0) {
                    for (int j = 0; j < resNum; j++) {
                        int format = resource[j].format;
                        if (format == 2) {
                            textList.add(resource[j].content);
                        } else if (format == 0) {
                            voiceIdList.add(resource[j].ID);
                        } else if (format == 5) {
                            resourceList.add(new Pair<>(resource[j].ID, resource[j].content));
                        }
                    }
                }
            }
            // Only the first text is spoken, even when several groups carry text.
            if (textList.size() > 0) {
                if (voiceListener != null) {
                    voiceListener.onText(textList.get(0));
                }
            }
            if (voiceIdList.size() > 0) {
                if (voiceListener != null) {
                    // All collected voice IDs go out in one call, together with the question,
                    // which dispatchResponse passes as "".
                    voiceListener.onVoiceIds(question, voiceIdList);
                }
            }
            if (resourceList.size() > 0) {
                if (voiceListener != null) {
                    // Only the first control pair is acted on. Its ID string is compared with
                    // fixed numeric IDs, each tied to one listener callback.
                    Pair<String, String> pair = resourceList.get(0);
                    if (String.valueOf(700004).equals(pair.first)) {
                        voiceListener.onPause();
                    } else if (String.valueOf(700003).equals(pair.first)) {
                        voiceListener.onResume();
                    } else if (String.valueOf(700100).equals(pair.first)) {
                        voiceListener.onStop();
                    } else if (String.valueOf(700005).equals(pair.first)) {
                        voiceListener.onNext();
                    } else if (String.valueOf(700006).equals(pair.first)) {
                        voiceListener.onPrevious();
                    } else if (String.valueOf(700101).equals(pair.first)) {
                        try {
                            float value = Float.parseFloat(pair.second);
                            // Values above 1 are read as percentages and values up to 1 as
                            // fractions, so "30" gives 30, "0.5" gives 50 and "1" gives 100. Parse
                            // failures are ignored.
                            if (value > 1) {
                                voiceListener.onSetVolume((int) value);
                            } else {
                                voiceListener.onSetVolume((int) (value * 100));
                            }
                        } catch (Exception e) {

                        }

                    } else if (String.valueOf(700001).equals(pair.first)) {
                        int max = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
                        int cur = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
                        // Steps up ten points from the current music volume. For example, cur 9 of
                        // max 15 gives 60, then 70; the result is capped at 100.
                        int v = (int) (cur / (float) max * 100) + 10;
                        voiceListener.onSetVolume((v >= 100 ? 100 : v));

                    } else if (String.valueOf(700002).equals(pair.first)) {
                        int max = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
                        int cur = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
                        // Steps down ten points in the same way; cur 1 of max 15 gives 6, then -4,
                        // which is floored to 0.
                        int v = (int) (cur / (float) max * 100) - 10;
                        voiceListener.onSetVolume((v <= 0 ? 0 : v));
                    } else if (String.valueOf(700153).equals(pair.first)) {
                        voiceListener.onStop();
                    } else if (String.valueOf(700137).equals(pair.first)) {
                        voiceListener.onCloseAlarm();
                    } else if (String.valueOf(700104).equals(pair.first)) {
                        voiceListener.onFavorite();
                    } else if (String.valueOf(700103).equals(pair.first)) {
                        voiceListener.onCancelFavorite();
                    } else if (String.valueOf(700113).equals(pair.first)) {
                        voiceListener.onRank();
                    } else if (!TextUtils.isEmpty(pair.first)) {
                        voiceListener.onText("暂不支持哦");
                    }
                }
            }
        }
    }

    /**
     * Expects responseData to be JSON with intentName and a slots array of key/value objects. An
     * empty payload or intent name returns without a callback, and a repeated key keeps the last
     * value.
     */
    private void dispatchSlots(String voiceId, String question, XWResponseInfo responseInfo) {
        String slotStr = responseInfo.responseData;
        if (TextUtils.isEmpty(slotStr)) {
            return;
        }
        try {
            JSONObject parentObj = new JSONObject(slotStr);
            String intentName = parentObj.optString("intentName");
            if (TextUtils.isEmpty(intentName)) {
                return;
            }
            HashMap<String, String> slotMap = new HashMap<>();
            JSONArray slotObj = parentObj.optJSONArray("slots");
            if (slotObj != null) {
                int size = slotObj.length();
                for (int i = 0; i < size; i++) {
                    JSONObject obj = slotObj.optJSONObject(i);
                    if (obj != null) {
                        String key = obj.optString("key");
                        if (!TextUtils.isEmpty(key)) {
                            // Keys ending in "norm" are cut at the first underscore, so
                            // "singer_norm" is stored as "singer".
                            if (key.endsWith("norm")) {
                                key = key.substring(0, key.indexOf("_"));
                            }
                            slotMap.put(key, obj.optString("value"));
                        }
                    }
                }
            }
            if (voiceListener != null) {
                voiceListener.onIntent(intentName, slotMap);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * This and the four ID matchers below return false for a null response or null app info, and
     * otherwise compare the app ID with one fixed string.
     */
    public boolean isSpecialAppOne(XWResponseInfo responseInfo) {
        if (responseInfo == null) {
            return false;
        }
        XWAppInfo appInfo = responseInfo.appInfo;
        if (appInfo == null) {
            return false;
        }
        String appId = appInfo.ID;
        return "8dab4796-fa37-4114-0011-7637fa2b0001".equals(appId);
    }

    public boolean isSpecialAppZero(XWResponseInfo responseInfo) {
        if (responseInfo == null) {
            return false;
        }
        XWAppInfo appInfo = responseInfo.appInfo;
        if (appInfo == null) {
            return false;
        }
        String appId = appInfo.ID;
        return appId.equals("8dab4796-fa37-4114-0000-7637fa2b0000");
    }

    /**
     * Unlike the other matchers, it returns true for a null response or app info, so
     * dispatchResponse drops such responses silently.
     */
    public boolean isAppIdEmpty(XWResponseInfo responseInfo) {
        if (responseInfo == null) {
            return true;
        }
        XWAppInfo appInfo = responseInfo.appInfo;
        if (appInfo == null) {
            return true;
        }
        String appId = appInfo.ID;
        return TextUtils.isEmpty(appId);
    }

    public boolean isAppIdAlpha(XWResponseInfo responseInfo) {
        if (responseInfo == null) {
            return false;
        }
        XWAppInfo appInfo = responseInfo.appInfo;
        if (appInfo == null) {
            return false;
        }
        String appId = appInfo.ID;
        return "8dab4796-fa37-1441-5905-6e40f6713006".equals(appId);
    }

    public boolean isAppIdThirtyEight(XWResponseInfo responseInfo) {
        if (responseInfo == null) {
            return false;
        }
        XWAppInfo appInfo = responseInfo.appInfo;
        if (appInfo == null) {
            return false;
        }
        String appId = appInfo.ID;
        return "8dab4796-fa37-4114-0038-7637fa2b0001".equals(appId);
    }

    public boolean isAppIdFfff(XWResponseInfo responseInfo) {
        if (responseInfo == null) {
            return false;
        }
        XWAppInfo appInfo = responseInfo.appInfo;
        if (appInfo == null) {
            return false;
        }
        String appId = appInfo.ID;
        return "8dab4796-fa37-4114-ffff-ffffffffffff".equals(appId);
    }

    /**
     * Forces the serial to 16 characters: longer values keep their last 16, shorter ones are
     * right-padded with '0' ("abc" becomes "abc" plus thirteen zeros), and an empty value is first
     * replaced by a generated device GUID.
     */
    public String normalizeSerial(String sn) {
        if (TextUtils.isEmpty(sn)) {
            sn = DeviceUtil.genDeviceGuid(appContext);
        }
        if (!TextUtils.isEmpty(sn)) {
            if (sn.length() > 16) {
                sn = sn.substring(sn.length() - 16);
            } else if (sn.length() == 16) {

            } else {
                int size = 16 - sn.length();
                if (size > 0) {
                    StringBuilder builder = new StringBuilder(sn);
                    for (int i = 0; i < size; i++) {
                        builder.append("0");
                    }
                    sn = builder.toString();
                } else {
                    sn = "";
                }
            }
        } else {
            sn = "";
        }
        return sn;
    }

    /**
     * Stamps the app's package name so that RecordEventReceiver accepts the broadcast; any extras
     * in the bundle are added on top. Send failures are logged, not thrown, and appContext must
     * already be set by init2.
     */
    public static void sendBroadcast2(String action, Bundle bundle) {
        Intent intent2 = new Intent(action);
        intent2.putExtra("packageName", appContext.getPackageName());
        if (bundle != null) {
            intent2.putExtras(bundle);
        }
        try {
            appContext.getApplicationContext().sendBroadcast(intent2);
        } catch (Throwable t) {
            XWLog.e("XWSdkManager", "sdkSendBroadcast: " + t.getMessage());
        }
    }

}
