/*
 * Connects a web page running in a BridgeWebView to native screens, stored preferences and the
 * device SDKs. The constructor registers many named JavaScript handlers. Each handler parses a
 * JSON string payload, calls an SDK, an activity or the preference store, and usually answers
 * through its ResponseCallback after posting to the main thread. Setters inject the host activity,
 * fragment, device, current din, action bar and feed repository. Handlers read these fields only
 * when a message arrives, so they should be set before the page starts sending messages. The
 * overridden WebViewClient methods filter navigation, hand resource loads to an optional
 * interceptor and cancel loads on SSL errors. The playback handlers report outcomes through
 * notifyPlayStatus, which shares the VIP dialog field with showPayGuideView.
 */
package com.tencent.iot.webviewclient;

import android.Manifest;
import android.content.Intent;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Parcelable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.widget.Toast;

import com.tencent.device.JNICallCenter.TencentIMEngine;
import com.tencent.device.QLog;
import com.tencent.device.appsdk.DataPoint;
import com.tencent.device.appsdk.DeviceInfo;
import com.tencent.device.appsdk.TDAIAudio;
import com.tencent.device.appsdk.TDAppsdk;
import com.tencent.device.appsdk.TDC2CMsgManager;
import com.tencent.device.datadef.ProductInfo;
import com.tencent.device.info.TXAIAudioPlayInfo;
import com.tencent.device.info.TXAIC2CMsg;
import com.tencent.device.info.TXAINewAudioPlayState;
import com.tencent.device.info.TXMusicConfInfo;
import com.tencent.device.info.TXNewAIAudioAlarmInfo;
import com.tencent.iot.activities.DecoderActivity;
import com.tencent.iot.activities.LinkAccountWebActivity;
import com.tencent.iot.activities.MainActivity;
import com.tencent.iot.activities.SoundDetailActivity;
import com.tencent.iot.base.BaseActivity;
import com.tencent.iot.base.CommonApplication;
import com.tencent.iot.earphone.utils.HandlerUtils;
import com.tencent.iot.fragments.BaseWebFragment;
import com.tencent.iot.fragments.FeedFragment;
import com.tencent.iot.jsbridge.BridgeWebView;
import com.tencent.iot.model.entity.AIItem;
import com.tencent.iot.utils.LoginUtil;
import com.tencent.iot.view.CustomActionBar;
import com.tencent.xiaowei.R;
import com.tencent.xiaowei.wxapi.WXEntryActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.AIItemsDataSource;
import unnamed.AIItemsRepository;
import unnamed.AiFeedJsonConverter;
import unnamed.BridgeWebViewClient;
import unnamed.DeviceCgiRequest;
import unnamed.CommonPresenter;
import unnamed.DialogFactory;
import unnamed.MessageHandler;
import unnamed.MusicUrlConstants;
import unnamed.PermissionDialog;
import unnamed.PreferenceHelper;
import unnamed.ResponseCallback;
import unnamed.TokenManager;
import unnamed.TokenManagerImpl;
import unnamed.ToastUtils;
import unnamed.VipDialog;
import unnamed.WebResourceInterceptor;

public class BaseWebviewClient extends BridgeWebViewClient {
    /**
     * Log tag used by every QLog and Log call in this class, including those inside the anonymous
     * handlers and callbacks.
     */
    private String logTag = "BaseWebviewClient";
    /**
     * Read only by the openView handler for target 0. When true, every page it opens gets the
     * needShowMusicBanner extra, whatever URL this webview currently shows.
     */
    private boolean isNeedShowMusicBanner = false;
    /**
     * Collects every cookie string built by data:setCookie for the life of this client. openView
     * passes the whole list to each page it launches. Nothing here removes entries, so repeated
     * setCookie calls keep adding to the list.
     */
    private ArrayList<String> cookieList = new ArrayList<String>();
    /**
     * Wall-clock time in milliseconds of the last accepted openView call. openView uses it to drop
     * calls that arrive less than 600 ms apart.
     */
    private long lastOpenViewTime = 0;
    /**
     * Replaced on every accepted openView with that payload's onRefresh value. optString yields an
     * empty string when the key is absent. The host reads it back through getOnRefresh.
     */
    private String onRefresh;
    /**
     * Async source of feed items for loadFeedArray and the recount after delFeedsRecord. While it
     * is null, loadFeedArray returns without ever answering the page.
     */
    private AIItemsRepository feedDataSource;
    /**
     * When set, it fully replaces the default behaviour of shouldInterceptRequest for every
     * resource URL.
     */
    private WebResourceInterceptor resourceInterceptor;
    /**
     * Host activity used to start screens, show dialogs and read account and network info.
     * openNative, qrCodeScan and showDisclaimerAlert use it without a null check, so it must be
     * set before those messages can arrive.
     */
    private BaseActivity activity;
    /**
     * Only used when it is a BaseWebFragment, to restyle its action bar or refresh it after an
     * account rebind.
     */
    private Fragment fragment;
    /**
     * Read only by queryOTAUpdate. While it is null, that handler answers at once with err_code
     * -1.
     */
    private DeviceInfo deviceInfo;
    /**
     * Decimal string form of the device id that the alarm handlers parse on each call. The action
     * bar drop list in setAlarmTitleBarRight can replace it with the selected device's din.
     */
    private String curDin;
    private  CustomActionBar actionBar;
    /**
     * Lazily built no-VIP dialog, shared by notifyPlayStatus and showPayGuideView. Statuses that
     * should not prompt set it to null, so the next prompting status builds a new one.
     */
    private VipDialog dialog;

    /**
     * Returns whatever the most recent accepted openView stored, or null if openView has never
     * run.
     */
    public String getOnRefresh() {
        return onRefresh;
    }

    public void setOnRefresh(String onRefresh) {
        this.onRefresh = onRefresh;
    }

    /**
     * Sticky flag. Once set true, it stays in effect for all later openView target 0 launches
     * until the host sets it false again.
     */
    public void setNeedShowMusicBanner(boolean needShowMusicBanner) {
        isNeedShowMusicBanner = needShowMusicBanner;
    }

    /**
     * May be swapped at any time. Handlers read the field when a message arrives, not when they
     * are registered.
     */
    public void setFeedDataSource(AIItemsRepository feedDataSource) {
        this.feedDataSource = feedDataSource;
    }

    public void setResourceInterceptor(WebResourceInterceptor resourceInterceptor) {
        this.resourceInterceptor = resourceInterceptor;
    }

    /**
     * Several handlers branch on its runtime type: MainActivity for setBottomBar,
     * LinkAccountWebActivity for title bars and closing after a rebind.
     */
    public void setActivity(BaseActivity activity) {
        this.activity = activity;
    }

    public void setFragment(Fragment fragment) {
        this.fragment = fragment;
    }

    public void setDeviceInfo(DeviceInfo deviceInfo) {
        this.deviceInfo = deviceInfo;
    }

    /**
     * Must parse as a long for getAlarmList, deleteAlarm and updateAlarm to do anything. Those
     * handlers return without responding when the parse fails, and a null value also fails.
     */
    public void setCurDin(String curDin) {
        this.curDin = curDin;
    }

    /**
     * Only setAlarmTitleBarRight uses it. While it is null, that handler returns before showing
     * the device drop list.
     */
    public void setActionBar(CustomActionBar actionBar) {
        this.actionBar = actionBar;
    }

    /**
     * The superclass must receive the webview before registerHandler is called on it. Every
     * handler below is bound once here for the lifetime of this client and reads the injected
     * fields at message time.
     */
    public BaseWebviewClient(BridgeWebView webView) {
        super(webView);
        // loadFeedArray takes count, timestamp and type (default 1) and answers {"data":[...]}.
        // Missing count or timestamp read as 0 through optInt and optLong.
        webView.registerHandler("loadFeedArray", new MessageHandler() {
            @Override
            public void handle(Object data, final ResponseCallback responseCallback) {
                if (data instanceof String) {
                    try {
                        JSONObject obj = new JSONObject((String) data);
                        final int getNum = (new JSONObject((String) data)).optInt("count");
                        final long startCookie = (new JSONObject((String) data)).optLong("timestamp");
                        final int type = obj.optInt("type", 1);
                        QLog.d(logTag, 2, "aiitem loadFeedArray getNum: " + getNum
                                + ", timestamp: " + startCookie + ",type: " + type);

                        // Without a repository the page's callback is never invoked. The return
                        // here skips the fetch and any response.
                        if (feedDataSource == null) {
                            return;
                        }

                        // The fetch is asynchronous and ends in exactly one of onItemsLoaded or
                        // onNoData. Both answer with the same {"data":array} shape, so the page
                        // needs only one code path.
                        feedDataSource.fetchItems(startCookie, getNum, type, new AIItemsDataSource.FetchCallback() {
                            @Override
                            public void onItemsLoaded(long startCookie, int direction, int type, List<AIItem> items) {
                                // AiFeedJsonConverter turns the loaded items into the JSON array
                                // the page expects. The response is sent on whatever thread the
                                // repository calls back on.
                                JSONArray array = AiFeedJsonConverter.aiItemsToJson(items);
                                JSONObject result = new JSONObject();
                                try {
                                    result.put("data", array);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }

                                if (responseCallback != null) {
                                    QLog.e(logTag, 2, "aiitem getItems from loadFeedArray,javascript array length: " + array.length());
                                    responseCallback.respond(result);
                                }
                            }

                            @Override
                            public void onNoData() {
                                // No data is reported as an empty array rather than an error. For
                                // example, a fetch past the oldest item yields {"data":[]}.
                                JSONArray array = new JSONArray();
                                JSONObject result = new JSONObject();
                                try {
                                    result.put("data", array);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                if (responseCallback != null) {
                                    QLog.e(logTag, 2, "aiitem getItems from loadHistoryFeedArray,javascript, no data<<<>>>");
                                    responseCallback.respond(result);
                                }
                            }
                        });

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });

        // delFeedsRecord deletes feed records for one device from a given timestamp. It answers
        // {"errCode":code} on the main thread once the SDK reports back.
        webView.registerHandler("delFeedsRecord", new MessageHandler() {
            @Override
            public void handle(Object data, final ResponseCallback responseCallback) {
                if (data instanceof String) {
                    JSONObject obj;
                    try {
                        obj = new JSONObject((String) data);
                        // The din arrives as a decimal string. A value such as "abc" fails
                        // Long.parseLong, and the handler returns without any response.
                        String dinStr = obj.optString("din");
                        final long dinLong;
                        try {
                            dinLong = Long.parseLong(dinStr);
                        } catch (NumberFormatException e) {
                            e.printStackTrace();
                            return;
                        }
                        final long cookie = obj.optLong("timestamp");

                        // The SDK result may come back on a non-UI thread, so building and sending
                        // the reply is posted to the main handler.
                        TDAppsdk.delFeedsRecord(dinLong, cookie, new TDAppsdk.IDelFeedsRecordCallback() {
                            @Override
                            public void onResult(final int errCode) {
                                HandlerUtils.getMainHandler().post(new Runnable() {
                                    @Override
                                    public void run() {
                                        JSONObject result = new JSONObject();
                                        // Only a successful delete (errCode 0) triggers a recount
                                        // of items in the range, with no callback. If the
                                        // repository is null at that moment, the runnable returns
                                        // before any response is built.
                                        if (errCode == 0) {
                                            if (feedDataSource == null) {
                                                return;
                                            }
                                            feedDataSource.countItemsInRange(dinLong, cookie, null);
                                        }
                                        try {
                                            // Non-zero SDK codes are passed through unchanged, so
                                            // the page sees the SDK's own failure value.
                                            result.put("errCode", errCode);
                                        } catch (JSONException e) {

                                        }

                                        if (responseCallback != null) {
                                            responseCallback.respond(result);
                                        }
                                    }
                                });
                            }
                        });
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });

        // openView opens a URL in one of three ways chosen by target. 0 starts a new
        // LinkAccountWebActivity, 1 reloads this webview in place, and 2 hands the URL to an
        // external app through ACTION_VIEW.
        webView.registerHandler("openView", new MessageHandler() {
            @Override
            public void handle(Object data, final ResponseCallback responseCallback) {
                if (data instanceof String) {
                    // Debounce: calls at t=1000 and t=1400 differ by 400 < 600, so the second is
                    // dropped silently with no response. A call at t=1700 differs by 700 and is
                    // accepted. Math.abs also treats a backwards clock jump as close.
                    if (Math.abs(lastOpenViewTime - System.currentTimeMillis()) < 600)
                        return;
                    // The timestamp is stored before parsing, so even a malformed payload blocks
                    // any openView for the next 600 ms.
                    lastOpenViewTime = System.currentTimeMillis();

                    try {
                        JSONObject obj = new JSONObject((String) data);

                        String url = obj.optString("url");
                        int target = obj.optInt("target");
                        int animation = obj.optInt("animation");
                        String onRefresh = obj.optString("onRefresh");
                        setOnRefresh(onRefresh);

                        // A missing titleBar becomes an empty object so every field below falls
                        // back to its default. The bar is shown with a white background, black
                        // title and icons, and the back and close icons hidden.
                        JSONObject titleBar = obj.optJSONObject("titleBar");
                        if (titleBar == null) {
                            titleBar = new JSONObject();
                        }

                        boolean show = titleBar.optInt("show", 1) == 1;
                        String title = titleBar.optString("title");
                        String closeText = titleBar.optString("closeText");
                        String backText = titleBar.optString("backText");
                        String backIconCB = titleBar.optString("backIconCB");
                        String closeIconCB = titleBar.optString("closeIconCB");
                        String bgColor = titleBar.optString("bgColor", "#ffffff");
                        String titleColor = titleBar.optString("titleColor", "#000000");
                        boolean backIconShow = titleBar.optInt("backIconShow", 0) == 1;
                        // The close flag is kept as an int as well because
                        // LinkAccountWebActivity.setTitleBar takes the int, while
                        // BaseWebFragment.setActionBarTitleAndStyle takes the boolean.
                        int closeIconShowInt = titleBar.optInt("closeIconShow", 0);
                        boolean closeIconShow = closeIconShowInt == 1;
                        String backIconColor = titleBar.optString("backIconColor", "#000000");
                        String closeIconColor = titleBar.optString("closeIconColor", "#000000");

                        // Without an activity no target branch runs and the page gets no response,
                        // even for target 1, which would not have needed the activity.
                        if (activity == null) {
                            return;
                        }

                        // Target 0 builds an intent carrying the URL, title bar JSON, animation
                        // type, current din and the accumulated cookie list for the new page.
                        if (target == 0) {
                            Intent intent = new Intent(activity, LinkAccountWebActivity.class);
                            intent.putExtra("linkurl", url);
                            // The banner extra is added when this webview currently shows that
                            // exact music index URL, or when the sticky flag is set.
                            if ("https://music.example/music/index.html?needRefreshHeader=true&forceReloadWhenRefresh=true".equals(webView.getUrl())
                                    || isNeedShowMusicBanner) {
                                intent.putExtra("needShowMusicBanner", true);
                            }

                            // URLs starting with MusicUrlConstants.MUSIC_URL_PREFIX are routed to
                            // CommonPresenter.openLinkAccountWeb instead of the prepared intent.
                            // The return also skips the final respond(null).
                            if (!TextUtils.isEmpty(url) && url.startsWith(MusicUrlConstants.MUSIC_URL_PREFIX)) {
                                QLog.i(logTag, "open a music fei url!");
                                CommonPresenter.getInstance().openLinkAccountWeb(activity, url, title);
                                return;
                            }

                            intent.putExtra("animationType", animation);
                            intent.putExtra("titleBar", titleBar.toString());
                            intent.putExtra("curDin", curDin);
                            // The cookie list travels as an ArrayList extra, so the new page gets
                            // every cookie set so far through this client, not only the latest
                            // one.
                            intent.putExtra("openViewCookieList", cookieList);
                            activity.startActivity(intent);

                            // Animation 0 slides in from the right, 1 disables the transition, and
                            // 2 slides up from the bottom. Any other value leaves the system
                            // default transition.
                            if (animation == 0) {
                                activity
                                        .overridePendingTransition(R.anim.translate_right_to_left, R.anim.translate_stable);
                            } else if (animation == 1) {
                                activity
                                        .overridePendingTransition(0, 0);
                            } else if (animation == 2) {
                                activity
                                        .overridePendingTransition(R.anim.translate_bottom_to_up, R.anim.translate_stable);
                            }
                        }

                        // Target 1 touches the WebView and views, which must happen on the UI
                        // thread, so the load and restyle are posted to the main handler. The URL
                        // and style values are captured as locals.
                        if (target == 1) {
                            HandlerUtils.getMainHandler().post(new Runnable() {
                                @Override
                                public void run() {
                                    if (webView != null) {
                                        webView.loadUrl(url);
                                    }
                                    // Both the fragment and the activity are updated when each
                                    // matches its type, so a LinkAccountWebActivity hosting a
                                    // BaseWebFragment gets both title bars restyled.
                                    if (fragment != null && fragment instanceof BaseWebFragment) {
                                        ((BaseWebFragment) fragment).setActionBarTitleAndStyle(show, backIconShow, closeIconShow, bgColor,
                                                title, titleColor, backText, closeText, backIconCB, closeIconCB, backIconColor, closeIconColor);
                                    }

                                    if (activity instanceof LinkAccountWebActivity) {
                                        ((LinkAccountWebActivity) activity).setTitleBar(show, backIconShow, closeIconShowInt, bgColor,
                                                title, titleColor, backText, closeText, backIconCB, closeIconCB, backIconColor, closeIconColor);
                                    }
                                }
                            });
                        }

                        // Target 2 opens the URL with ACTION_VIEW from the activity. The system
                        // decides which installed app handles it.
                        if (target == 2) {
                            Intent intent = new Intent(Intent.ACTION_VIEW);
                            intent.setData(Uri.parse(url));
                            activity.startActivity(intent);
                        }

                        // Reached for target 0 (except the music prefix path), 1, 2 and any other
                        // target value. Other target values open nothing but are still
                        // acknowledged with a null response.
                        if (responseCallback != null) {
                            responseCallback.respond(null);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });

        // openNative acts only on key "TargetSpeaker" with an extendBuf holding a numeric din.
        // Every other key, and every failure, returns without answering the page.
        webView.registerHandler("openNative", new MessageHandler() {
            @Override
            public void handle(Object data, ResponseCallback responseCallback) {
                if (data instanceof String) {
                    try {
                        JSONObject obj = new JSONObject((String) data);

                        String key = obj.optString("key");
                        JSONObject extendBuf = obj.optJSONObject("extendBuf");

                        if (TextUtils.isEmpty(key)) {
                            return;
                        }

                        if ("TargetSpeaker".equals(key)) {
                            if (extendBuf == null) {
                                return;
                            }

                            String deviceDinString = extendBuf.optString("din");
                            if (TextUtils.isEmpty(deviceDinString)) {
                                return;
                            }

                            try {
                                // Number parse errors and any exception thrown while starting the
                                // detail screen fall into the broad catch and are only logged.
                                long deviceDin = Long.parseLong(deviceDinString);

                                // The device is looked up in the application-wide registry by din,
                                // not taken from this client's deviceInfo field, so any known
                                // device can be opened.
                                DeviceInfo deviceInfo = CommonApplication.getDeviceInfoByDin(deviceDin);
                                if (deviceInfo == null) {
                                    QLog.e(logTag, "openNative, but cannot find this device!");
                                    return;
                                }

                                Intent intent = new Intent(activity, SoundDetailActivity.class);
                                // The cast picks the Parcelable overload of putExtra, so
                                // SoundDetailActivity must read the device back as a Parcelable.
                                intent.putExtra("device", (Parcelable) deviceInfo);
                                // The statistics event is reported before the screen starts, so it
                                // is counted even if startActivity then throws.
                                CommonApplication.reportDcStatistics("device_detail", "show",
                                        String.valueOf(deviceInfo.din), "sound");
                                activity.startActivity(intent);
                            } catch (Exception e) {
                                QLog.e(logTag, "openNative failed: " + e);
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });

        // setTitleBar reads the same style fields as openView's titleBar, but from the top level
        // of the payload, and applies them on the main thread. It never answers the page.
        webView.registerHandler("setTitleBar", new MessageHandler() {
            @Override
            public void handle(Object data, ResponseCallback responseCallback) {
                if (data instanceof String) {
                    try {
                        JSONObject obj = new JSONObject((String) data);

                        final boolean show = obj.optInt("show", 1) == 1;
                        final String title = obj.optString("title");
                        final String backText = obj.optString("backText");
                        final String closeText = obj.optString("closeText");
                        final String backIconCB = obj.optString("backIconCB");
                        final String closeIconCB = obj.optString("closeIconCB");
                        final String bgColor = obj.optString("bgColor", "#ffffff");
                        final String titleColor = obj.optString("titleColor", "#000000");
                        final boolean backIconShow = obj.optInt("backIconShow", 0) == 1;
                        final int closeIconShowInt = obj.optInt("closeIconShow", 0);
                        final boolean closeIconShow = closeIconShowInt == 1;
                        final String backIconColor = obj.optString("backIconColor", "#000000");
                        final String closeIconColor = obj.optString("closeIconColor", "#000000");

                        HandlerUtils.getMainHandler().post(new Runnable() {
                            @Override
                            public void run() {
                                if (fragment != null && fragment instanceof BaseWebFragment) {
                                    // A FeedFragment keeps its own title bar. The runnable returns
                                    // here, which also skips the activity branch below for that
                                    // call.
                                    if(fragment instanceof FeedFragment){
                                        return;
                                    }
                                    ((BaseWebFragment) fragment).setActionBarTitleAndStyle(show, backIconShow, closeIconShow, bgColor,
                                            title, titleColor, backText, closeText, backIconCB, closeIconCB, backIconColor, closeIconColor);
                                }

                                if (activity instanceof LinkAccountWebActivity) {
                                    ((LinkAccountWebActivity) activity).setTitleBar(show, backIconShow, closeIconShowInt, bgColor,
                                            title, titleColor, backText, closeText, backIconCB, closeIconCB, backIconColor, closeIconColor);
                                }
                            }
                        });
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });

        // statisticsPoint forwards compassName, event and param to TDAIAudio.statisticsPoint
        // unchanged and sends no response.
        webView.registerHandler("statisticsPoint", new MessageHandler() {
            @Override
            public void handle(Object data, ResponseCallback responseCallback) {
                if (data instanceof String) {
                    try {
                        JSONObject obj = new JSONObject((String) data);

                        String compassName = obj.optString("compassName");
                        String event = obj.optString("event");
                        String param = obj.optString("param");

                        TDAIAudio.statisticsPoint(compassName, event, param);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });

        // getLoginInfo returns login type, union id, tiny id, numeric app id and the hex form of
        // the A2 bytes. It only runs when isOwnPage accepts the current URL. Other pages get no
        // response at all.
        webView.registerHandler("getLoginInfo", new MessageHandler() {

            @Override
            public void handle(Object data, final ResponseCallback responseCallback) {
                if (!isOwnPage()) {
                    return;
                }

                final LoginUtil.AccountInfo accountInfo = LoginUtil.getAccountInfo(activity);

                // An account type of 1 maps to login_type 1, and every other type maps to 2.
                final int loginType = accountInfo.mAccountType == 1 ? 1 : 2;
                final String appId = TDAppsdk.getAppId();
                // The raw A2 bytes are turned into a hex string with DeviceCgiRequest.bytesToHex
                // so they fit in the JSON reply.
                final String a2Key = DeviceCgiRequest.bytesToHex(TencentIMEngine.getA2());
                final String tinyId = String.valueOf(TencentIMEngine.getSelfUin());

                // The app id string is parsed to an int. Any failure, including a non-numeric or
                // null id, leaves 0, so the page receives appId 0 rather than an error.
                int appId_int = 0;
                try{
                    appId_int = Integer.valueOf(appId);
                }catch (Throwable ignored){
                }
                // A final copy is needed because the anonymous Runnable can only capture
                // effectively final locals, and appId_int is reassigned above.
                final int appId_int1=appId_int;
                HandlerUtils.getMainHandler().post(new Runnable() {

                    @Override
                    public void run() {
                        JSONObject result = new JSONObject();
                        try {
                            result.put("login_type", loginType);
                            result.put("union_id", accountInfo.mUnionid);
                            result.put("tinyId", tinyId);
                            result.put("appId", appId_int1);
                            result.put("A2Key", a2Key);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        if (responseCallback != null) {
                            responseCallback.respond(result);
                        }
                    }
                });
            }
        });

        // getDeviceList answers {"devices":[...]} with din, remark, sn, pid, iconUrl, onlineStatus
        // and productType for each listed device.
        webView.registerHandler("getDeviceList", new MessageHandler() {
            @Override
            public void handle(Object data, final ResponseCallback responseCallback) {
                // The server list is fetched on the calling thread. Only the filtering and JSON
                // building run later on the main thread.
                final com.tencent.device.datadef.DeviceInfo[] deviceInfos = TencentIMEngine.getServerDeviceList();
                HandlerUtils.getMainHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        JSONObject result = new JSONObject();
                        JSONArray array = new JSONArray();
                        try {
                            for (int i = 0; i < deviceInfos.length; i++) {
                                // Devices of CommonApplication.earphoneProductId are excluded.
                                // Devices whose product info cannot be found are skipped too, so
                                // the reply can be shorter than the server list.
                                if(deviceInfos[i].productId == CommonApplication.earphoneProductId){
                                    continue;
                                }
                                ProductInfo info = TencentIMEngine.getProductInfo(deviceInfos[i].productId);
                                if (info == null) {
                                    continue;
                                }
                                JSONObject obj = new JSONObject();
                                obj.put("din", String.valueOf(deviceInfos[i].din));
                                // The remark falls back in order: remark, then name, then the
                                // product's deviceName, then "". For example, remark "" and name
                                // "Kitchen" gives "Kitchen", and both empty with no product name
                                // gives "".
                                if (TextUtils.isEmpty(deviceInfos[i].remark) && TextUtils.isEmpty(deviceInfos[i].name)) {
                                    String deviceName = TDAppsdk.getProductInfo(deviceInfos[i].productId).deviceName;
                                    if (TextUtils.isEmpty(deviceName)) {
                                        deviceName = "";
                                    }
                                    obj.put("remark", deviceName);
                                } else {
                                    if (TextUtils.isEmpty(deviceInfos[i].remark)) {
                                        obj.put("remark", deviceInfos[i].name);
                                    } else {
                                        obj.put("remark", deviceInfos[i].remark);
                                    }
                                }
                                obj.put("sn", deviceInfos[i].serialNum);
                                obj.put("pid", deviceInfos[i].productId);
                                obj.put("iconUrl", info.deviceIconUrl);
                                // userStatus is passed through raw as onlineStatus.
                                // playAndShowPlayer and showPayGuideView treat the value 20 as the
                                // offline case.
                                obj.put("onlineStatus", deviceInfos[i].userStatus);
                                obj.put("productType", deviceInfos[i].productType);
                                array.put(obj);
                            }
                            result.put("devices", array);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        if (responseCallback != null) {
                            responseCallback.respond(result);
                        }
                    }
                });
            }
        });

        // setBottomBar shows or hides the main UI of a MainActivity host. show defaults to 0, so a
        // payload without it hides the bar. Other host types ignore the call, and no response is
        // sent.
        webView.registerHandler("setBottomBar", new MessageHandler() {

            @Override
            public void handle(Object data, ResponseCallback responseCallback) {
                if (data instanceof String) {
                    try {
                        final boolean show = (new JSONObject((String) data)).optInt("show", 0) == 1;
                        if (null != activity && activity instanceof MainActivity) {
                            HandlerUtils.getMainHandler().post(new Runnable() {

                                @Override
                                public void run() {
                                    ((MainActivity) activity).setMainUiVisible(show);
                                }
                            });
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });

        // sendAIVocCmd forwards cmd with requestProto and responseProto, re-serialized to JSON
        // text, to the SDK. Both arrays are required, and a missing one is only logged with no
        // response.
        webView.registerHandler("sendAIVocCmd", new MessageHandler() {
            @Override
            public void handle(Object data, ResponseCallback responseCallback) {
                if (data instanceof String) {
                    JSONObject obj;
                    try {
                        obj = new JSONObject((String) data);
                        final int cmd = obj.optInt("cmd");
                        JSONArray requestProto = obj.optJSONArray("requestProto");
                        JSONArray responseProto = obj.optJSONArray("responseProto");
                        if (requestProto == null || responseProto == null) {
                            QLog.e(logTag, "sendAIVocCmd missing requestProto or responseProto");
                            return;
                        }

                        TDAppsdk.sendAIVocCmd(cmd, requestProto.toString(), responseProto.toString(),
                                new TDAppsdk.ISendAIVocCmdCallback() {
                                    @Override
                                    public void onResult(int iResult, int iCmdType, String szErrMsg,
                                                         String szResponseFieldList) {

                                        final int errCode = iResult;
                                        final String errMsg = szErrMsg;
                                        final String responseFields = szResponseFieldList;

                                        // The SDK callback thread is not assumed to be the UI
                                        // thread, so the reply is built and sent from the main
                                        // handler.
                                        HandlerUtils.getMainHandler().post(new Runnable() {
                                            @Override
                                            public void run() {
                                                JSONObject result = new JSONObject();
                                                try {
                                                    JSONArray array;
                                                    // The SDK returns the response fields as JSON text.
                                                    // An empty string becomes []. Malformed text throws
                                                    // before any put, so the page receives {} with no
                                                    // errCode.
                                                    if (!TextUtils.isEmpty(responseFields)) {
                                                        array = new JSONArray(responseFields);
                                                    } else {
                                                        array = new JSONArray();
                                                    }
                                                    result.put("errCode", errCode);
                                                    result.put("errMsg", errMsg);
                                                    result.put("responseFields", array);
                                                } catch (JSONException e) {
                                                    e.printStackTrace();
                                                }
                                                if (responseCallback != null) {
                                                    responseCallback.respond(result);
                                                }
                                            }
                                        });

                                    }
                                });
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });

        // getPlayState answers with the cached state of the device currently playing. When
        // curPlayDin is 0 or the map has no entry for it, the reply is an empty object.
        webView.registerHandler("getPlayState", new MessageHandler() {
            @Override
            public void handle(Object data, final ResponseCallback responseCallback) {
                final JSONObject result = new JSONObject();
                if (CommonApplication.curPlayDin != 0) {
                    // audioPlayStateMap is keyed by din, and only the entry for
                    // CommonApplication.curPlayDin is reported.
                    TXAINewAudioPlayState playState = CommonApplication.audioPlayStateMap.get(CommonApplication.curPlayDin);
                    if (playState != null) {
                        try {
                            result.put("playId", playState.playID);
                            result.put("playUrl", playState.playUrl);
                            result.put("playState", playState.playState);
                            result.put("playMode", playState.playMode);
                            result.put("appName", playState.appName);
                            result.put("appId", playState.appID);
                            result.put("playOffset", playState.playOffset);
                            result.put("din", CommonApplication.curPlayDin);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
                // The result is complete before posting. Posting only moves the respond call onto
                // the main thread, so every answer arrives there.
                HandlerUtils.getMainHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        if (responseCallback != null) {
                            responseCallback.respond(result);
                        }
                    }
                });
            }

        });

        // getFavorateSongs requests a play list for curPlayDin using a fresh play state with fixed
        // appName and appID. Each returned item is mapped to a song object under playInfos.
        webView.registerHandler("getFavorateSongs", new MessageHandler() {

            @Override
            public void handle(Object data, final ResponseCallback responseCallback) {
                final TXAINewAudioPlayState playState = new TXAINewAudioPlayState();
                playState.appName = "音乐";
                playState.appID = "8dab4796-fa37-4114-0011-7637fa2b0001";
                final JSONObject resultJson = new JSONObject();
                final JSONArray songs = new JSONArray();
                TDAIAudio.getPlayList(CommonApplication.curPlayDin, 3,
                        "", playState, false, new TDAIAudio.IGetPlayListCallback() {
                            @Override
                            public void onResult(int errCode, String errMesaage, TXAIAudioPlayInfo[] infos, boolean hasMore) {
                                // A null info array still produces a reply: {"errCode":...,
                                // "errMsg":..., "playInfos":[]}.
                                if (infos != null) {
                                    for (TXAIAudioPlayInfo info : infos) {
                                        JSONObject song = new JSONObject();
                                        try {
                                            song.put("name", info.songName);
                                            song.put("singer", info.singer);
                                            song.put("summary", info.summary);
                                            song.put("picUrl", info.cover);
                                            song.put("playUrl", info.url);
                                            song.put("playId", info.playId);
                                            song.put("keeped", info.keeped);
                                            song.put("duration", info.duration);
                                            // Every song from this list is reported as playable.
                                            // playAndShowPlayer reads the same playable key when
                                            // the page sends songs back.
                                            song.put("playable", true);
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                        songs.put(song);
                                    }
                                }
                                try {
                                    resultJson.put("errCode", errCode);
                                    resultJson.put("errMsg", errMesaage);
                                    resultJson.put("playInfos", songs);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                HandlerUtils.getMainHandler().post(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (responseCallback != null) {
                                            responseCallback.respond(resultJson);
                                        }
                                    }
                                });

                            }
                        });
            }
        });


        // checkCurrentPayState answers {"isVip":1|0}. When there is no playing device or the
        // earphone is disconnected, notifyPlayStatus answers with isVip 0 and the no-device toast,
        // without querying.
        webView.registerHandler("checkCurrentPayState", new MessageHandler() {

            @Override
            public void handle(Object data, final ResponseCallback responseCallback) {
                if (CommonApplication.curPlayDin == 0 ||
                        CommonPresenter.getInstance().isEarphoneDisconnected(CommonApplication.curPlayDin)) {
                    notifyPlayStatus(PlayAndShowPlayerStatus.VIP_NO_DEV, responseCallback);
                    return;
                }

                final TXAINewAudioPlayState playState = new TXAINewAudioPlayState();
                playState.appName = "音乐";
                playState.appID = "8dab4796-fa37-4114-0011-7637fa2b0001";
                TDAIAudio.getPlayList(CommonApplication.curPlayDin, 3,
                        "", playState, false, new TDAIAudio.IGetPlayListCallback() {

                            @Override
                            public void onResult(int errCode, String errMesaage, TXAIAudioPlayInfo[] infos, boolean hasMore) {
                                // VIP_RES is one shared enum constant, so its code is global
                                // state. Holding the class lock across setCode and
                                // notifyPlayStatus keeps another callback from changing the code
                                // before it is read. notifyPlayStatus reads it synchronously,
                                // before posting.
                                synchronized (PlayAndShowPlayerStatus.class) {
                                    // For example, errCode 0 gives {"isVip":1} and clears the
                                    // dialog, while errCode 1010 gives {"isVip":0} and shows the
                                    // no-VIP dialog.
                                    PlayAndShowPlayerStatus status = PlayAndShowPlayerStatus.VIP_RES;
                                    status.setCode(errCode);
                                    notifyPlayStatus(status, responseCallback);
                                }
                            }
                        });
            }
        });

        // playAndShowPlayer parses a song list, checks that the playing device exists and is
        // online, then starts playback with the first playable song. The outcome is reported
        // through notifyPlayStatus.
        webView.registerHandler("playAndShowPlayer", new MessageHandler() {
            @Override
            public void handle(Object data, final ResponseCallback responseCallback) {
                if (data instanceof String) {
                    JSONObject obj = null;
                    try {
                        obj = new JSONObject((String) data);
                        int type = obj.optInt("type", 1);
                        String appName = obj.optString("appName");
                        // playList is JSON array text embedded as a string. If it fails to parse,
                        // the catch leaves the lists as filled so far, possibly empty, and
                        // playback is still attempted.
                        String playList = obj.optString("playList");
                        final ArrayList<String> playIdList = new ArrayList<String>();
                        final ArrayList<TXAIAudioPlayInfo> songList = new ArrayList<TXAIAudioPlayInfo>();
                        try {
                            final JSONArray songListArray = new JSONArray(playList);
                            int total = songListArray.length();
                            for (int i = 0; i < total; i++) {
                                TXAIAudioPlayInfo playInfo = new TXAIAudioPlayInfo();
                                JSONObject playObj = songListArray.getJSONObject(i);
                                // playable defaults to 1, so entries without the key are kept. For
                                // [{playId:a},{playId:b,playable:0},{playId:c}], playIdList
                                // becomes [a,c] and a is the first song.
                                boolean playable = playObj.optInt("playable", 1) == 1;
                                if (playable) {
                                    String playId = playObj.optString("playId");
                                    playIdList.add(playId);
                                    playInfo.playId = playId;
                                    playInfo.singer = playObj.optString("singer");
                                    playInfo.songName = playObj.optString("name");
                                    playInfo.cover = playObj.optString("picUrl");
                                    songList.add(playInfo);
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        QLog.w(logTag, 2, "playAndShowPlayer typye: " + type
                                + ", playList: " + playList);

                        // The checks run in order. No din or a disconnected earphone gives NO_DEV,
                        // a din missing from the registry gives NO_DEV, and userStatus 20 gives
                        // OFFLINE. Each answers through notifyPlayStatus and skips playback.
                        if (CommonApplication.curPlayDin == 0 ||
                                CommonPresenter.getInstance().isEarphoneDisconnected(CommonApplication.curPlayDin)) {
                            notifyPlayStatus(PlayAndShowPlayerStatus.NO_DEV, responseCallback);
                            return;
                        }

                        long did = CommonApplication.curPlayDin;
                        DeviceInfo deviceInfo = CommonApplication.getDeviceInfoByDin(did);
                        if (deviceInfo == null) {
                            notifyPlayStatus(PlayAndShowPlayerStatus.NO_DEV, responseCallback);
                            return;
                        } else {
                            if (deviceInfo.userStatus == 20) {
                                notifyPlayStatus(PlayAndShowPlayerStatus.OFFLINE, responseCallback);
                                return;
                            }
                        }

                        // 以列表第一首作为起播歌曲
                        final TXAIAudioPlayInfo playInfo = songList.isEmpty() ? new TXAIAudioPlayInfo() : songList.get(0);
                        // An empty song list still passes an empty TXAIAudioPlayInfo as the
                        // starting song, together with an empty id list.
                        final TXAINewAudioPlayState playState = new TXAINewAudioPlayState();

                        // Type 1 overrides appName and sets its appID. Type 2 sets a different
                        // appID but keeps the page's appName. Any other type leaves appID unset.
                        if (type == 1) {
                            appName = "音乐";
                            playState.appID = "8dab4796-fa37-4114-0011-7637fa2b0001";
                        } else if (type == 2) {
                            playState.appID = "8dab4796-fa37-4114-0024-7637fa2b0001";
                        }

                        playState.appName = appName;

                        TDAIAudio.play(did, playIdList, 3, 0, playInfo
                                , playState, new TDAIAudio.IPlayCallback() {
                                    @Override
                                    public void onResult(int errCode, String errMessage) {
                                        PlayAndShowPlayerStatus status;
                                        synchronized (PlayAndShowPlayerStatus.class) {
                                            // SDK code 1010 maps to NO_VIP, which answers errCode
                                            // -1 and shows the dialog. Any other code maps to
                                            // PLAY_RES carrying that code, for example 0 gives
                                            // {"errCode":0,"errMsg":""}.
                                            if (errCode == 1010) {
                                                status = PlayAndShowPlayerStatus.NO_VIP;
                                            } else {
                                                status = PlayAndShowPlayerStatus.PLAY_RES;
                                                status.setCode(errCode);
                                            }
                                            notifyPlayStatus(status, responseCallback);
                                        }
                                        QLog.w(logTag, "play with pre play id errCode: "
                                                + errCode + ", errMsg: " + errMessage);
                                        if (errCode == 0) {
                                            if (activity != null) {
                                            }
                                        }
                                    }
                                });


                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });


        // getNetType answers {"netType":...} from the activity's network type. Without an activity
        // nothing is sent.
        webView.registerHandler("getNetType", new MessageHandler() {
            @Override
            public void handle(Object data, final ResponseCallback responseCallback) {
                QLog.w(logTag, 2, "getNetType");
                if (activity != null) {
                    final String netType = activity.getNetworkType();
                    final JSONObject result = new JSONObject();
                    try {
                        result.put("netType", netType);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    HandlerUtils.getMainHandler().post(new Runnable() {
                        @Override
                        public void run() {
                            if (responseCallback != null) {
                                responseCallback.respond(result);
                            }
                        }
                    });
                }
            }
        });

        // closeView finishes the host activity on the main thread. It never answers, since the
        // page is going away.
        webView.registerHandler("closeView", new MessageHandler() {
            @Override
            public void handle(Object data, ResponseCallback responseCallback) {
                HandlerUtils.getMainHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        if (activity != null) {
                            activity.finish();
                        }
                    }
                });
            }
        });

        // showToast needs non-empty text and a positive time. A missing time reads as NaN through
        // optDouble, NaN > 0 is false, so nothing is shown.
        webView.registerHandler("showToast", new MessageHandler() {
            @Override
            public void handle(Object data, ResponseCallback responseCallback) {
                if (data instanceof String) {
                    JSONObject obj = null;
                    try {
                        obj = new JSONObject((String) data);
                        final String text = obj.optString("text");
                        final double time = obj.optDouble("time");
                        if (!TextUtils.isEmpty(text) && time > 0) {
                            HandlerUtils.getMainHandler().post(new Runnable() {
                                @Override
                                public void run() {
                                    ToastUtils.getInstance().showShort(text, time);
                                }
                            });
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });

        // sendC2CMsg sends msgBuf to the device given by a decimal din string. It answers
        // {"din":"...","errCode":n} once the SDK reports back.
        webView.registerHandler("sendC2CMsg", new MessageHandler() {
            @Override
            public void handle(Object data, final ResponseCallback responseCallback) {
                if (data instanceof String) {
                    JSONObject obj = null;
                    try {
                        obj = new JSONObject((String) data);
                        String din = obj.optString("din");
                        long toDin = 0;
                        try {
                            toDin = Long.parseLong(din);
                        } catch (NumberFormatException e) {
                            e.printStackTrace();
                            Log.e(logTag, "sendC2CMsg din is not a long int, return");
                            return;
                        }
                        String businessName = obj.optString("businessName");
                        String msgBuf = obj.optString("msgBuf");

                        TXAIC2CMsg msg = new TXAIC2CMsg();
                        msg.businessName = businessName;
                        // getBytes() with no argument encodes using the platform default charset,
                        // so the receiver must decode with the same charset.
                        msg.msgBuf = msgBuf.getBytes();

                        // The reply echoes the din from the SDK callback, as a string so large ids
                        // keep full precision in JavaScript.
                        TDC2CMsgManager.sendC2CMsg(toDin, msg, new TDC2CMsgManager.OnSendC2CMsgListener() {
                            @Override
                            public void onResult(long toDin, int errCode) {
                                QLog.w(logTag, 2, "sendC2CMsg onResult to: "
                                        + toDin + ", errCode: " + errCode);
                                final JSONObject result = new JSONObject();
                                try {
                                    result.put("din", String.valueOf(toDin));
                                    result.put("errCode", errCode);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                HandlerUtils.getMainHandler().post(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (responseCallback != null) {
                                            responseCallback.respond(result);
                                        }
                                    }
                                });
                            }
                        });
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });

        // queryOTAUpdate checks for a firmware update for this client's deviceInfo. The null case
        // answers synchronously, while the success path answers from the main thread.
        webView.registerHandler("queryOTAUpdate", new MessageHandler() {
            @Override
            public void handle(Object data, ResponseCallback responseCallback) {
                if (deviceInfo == null) {
                    QLog.e(logTag, 2, "queryOTAUpdate mDeviceInfo is null!");
                    if (responseCallback != null) {
                        JSONObject obj = new JSONObject();
                        try {
                            obj.put("err_code", -1);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        responseCallback.respond(obj);
                    }
                    return;
                }

                // The current version is captured before the query, so cur_version reports the
                // version at request time next to the SDK's target_version.
                final int productVer = deviceInfo.productVer;
                TDAppsdk.queryOTAUpdate(deviceInfo, 1, new TDAppsdk.IQueryOTAUpdateCallback() {
                    @Override
                    public void onResult(final int errCode, final int productID, final String serialNum, final int queryCode, final String otaTitle, final String otaDesc, final String otaPrompt, final int targetVer, final long packageSize, String noUseParam) {
                        final JSONObject obj = new JSONObject();
                        try {
                            obj.put("err_code", errCode);
                            obj.put("product_id", productID);
                            obj.put("ser_num", serialNum);
                            obj.put("query_result", queryCode);
                            obj.put("title", otaTitle);
                            obj.put("desc", otaDesc);
                            obj.put("tip", otaPrompt);
                            obj.put("target_version", targetVer);
                            obj.put("cur_version", productVer);
                            obj.put("pkg_size", packageSize);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        HandlerUtils.getMainHandler().post(new Runnable() {
                            @Override
                            public void run() {
                                if (responseCallback != null) {
                                    responseCallback.respond(obj);
                                }
                            }
                        });
                    }
                });
            }
        });

        // sendDataPointMsg sends one data point to a device. It can answer twice through the same
        // callback: an ack with is_ack 1 and the returned points, and a completion with is_ack 0
        // and err_code.
        webView.registerHandler("sendDataPointMsg", new MessageHandler() {
            @Override
            public void handle(Object data, final ResponseCallback responseCallback) {
                if (data instanceof String) {
                    JSONObject obj = null;
                    try {
                        obj = new JSONObject((String) data);
                        String din = obj.optString("din");
                        long dinLong;
                        try {
                            // Long.valueOf parses like parseLong here. A non-numeric din returns
                            // without response.
                            dinLong = Long.valueOf(din);
                        } catch (NumberFormatException e) {
                            e.printStackTrace();
                            return;
                        }
                        int id = obj.optInt("datapoint_id");
                        String value = obj.optString("datapoint_value");
                        int retCode = obj.optInt("datapoint_retCode");
                        int seq = obj.optInt("datapoint_seq");

                        DataPoint dataPoint = new DataPoint();
                        dataPoint.id = id;
                        dataPoint.value = value;
                        dataPoint.retCode = retCode;
                        dataPoint.seq = seq;

                        boolean ackResponse = false;
                        // Only an is_ack value of exactly 1 requests an acknowledgement. Missing
                        // or any other value sends without one.
                        if (obj.optInt("is_ack") == 1) {
                            ackResponse = true;
                        }

                        // Defaults apply when the page omits them: msg_life_time 30 and channel 1.
                        int msgLifeTime = obj.optInt("msg_life_time", 30);
                        int channel = obj.optInt("channel", 1);

                        QLog.w(logTag, 2, "sendDataPoint din: " + dinLong
                                + ", dataPoint id: " + id
                                + ", value: " + value
                                + ", retCode: " + retCode
                                + ", seq: " + seq
                                + ", isWithACK " + ackResponse
                                + ", msgLifeTime: " + msgLifeTime
                                + ", channel: " + channel);

                        TDAppsdk.sendDataPointMsg(dinLong, dataPoint, ackResponse, msgLifeTime, channel,
                                new TDAppsdk.IDataPointSendCallback() {
                                    @Override
                                    public void onAck(long cookie, long fromClientId, DataPoint[] dataPointArray) {
                                        // An ack without a point array is ignored, so the page
                                        // only hears the completion for that send.
                                        if (dataPointArray != null) {
                                            QLog.w(logTag, 2, "sendDataPoint onAck, cookie: " + cookie
                                                    + ",fromClient: " + fromClientId
                                                    + ", dataPointArray size: " + dataPointArray.length);

                                            final JSONObject obj = new JSONObject();
                                            try {
                                                JSONArray responseDataPointArray = new JSONArray();
                                                for (int i = 0; i < dataPointArray.length; i++) {
                                                    JSONObject dataPointObj = new JSONObject();
                                                    dataPointObj.put("datapoint_id", dataPointArray[i].id);
                                                    dataPointObj.put("datapoint_value", dataPointArray[i].value);
                                                    dataPointObj.put("datapoint_retCode", dataPointArray[i].retCode);
                                                    dataPointObj.put("datapoint_seq", dataPointArray[i].seq);
                                                    // Indexed puts keep the reply array in the same
                                                    // order as the acknowledged points.
                                                    responseDataPointArray.put(i, dataPointObj);
                                                }
                                                obj.put("data", responseDataPointArray);
                                                obj.put("from_client", String.valueOf(fromClientId));
                                                obj.put("is_ack", 1);
                                            } catch (JSONException e) {
                                                e.printStackTrace();
                                            }

                                            HandlerUtils.getMainHandler().post(new Runnable() {
                                                @Override
                                                public void run() {
                                                    if (responseCallback != null) {
                                                        responseCallback.respond(obj);
                                                    }
                                                }
                                            });
                                        }
                                    }

                                    @Override
                                    public void onComplete(long cookie, int error) {
                                        // The completion reply always carries is_ack 0, so the
                                        // page can tell it apart from an ack reply on the same
                                        // callback.
                                        QLog.w(logTag, 2, "sendDataPoint onComplete cookkie: " + cookie + ", error: " + error);
                                        final JSONObject result = new JSONObject();
                                        try {
                                            result.put("err_code", error);
                                            result.put("is_ack", 0);
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                        HandlerUtils.getMainHandler().post(new Runnable() {
                                            @Override
                                            public void run() {
                                                if (responseCallback != null) {
                                                    responseCallback.respond(result);
                                                }
                                            }
                                        });
                                    }
                                }
                        );
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });

        // data:writeWebviewData stores a string under a key derived from host, path and key in
        // PreferenceHelper. The reply goes back through webView.sendMessage to the handler named
        // in "callback", not through responseCallback.
        webView.registerHandler("data:writeWebviewData", new MessageHandler() {
            @Override
            public void handle(Object data, ResponseCallback responseCallback) {
                if (data instanceof String) {
                    JSONObject obj = null;
                    try {
                        obj = new JSONObject((String) data);
                        try {
                            // param is itself JSON text nested inside the payload, so it is parsed
                            // a second time. A bad param is caught here and nothing is written or
                            // sent.
                            JSONObject param = new JSONObject(obj.optString("param"));
                            String callId = param.optString("callid");
                            String host = param.optString("host");
                            String path = param.optString("path");
                            String key = param.optString("key");
                            String value = param.optString("data");
                            QLog.w(logTag, 2, "writeWebviewData callid: " + callId
                                    + ", host: " + host
                                    + ", path: " + path
                                    + ", key: " + key + ", value:" + value);

                            // The three parts are joined without separators. For example, host
                            // "a.example", path "/x" and key "k" are stored under "a.example/xk",
                            // and read and delete build the same key.
                            key = host + path + key;
                            PreferenceHelper.getInstance().putString2(key, value);

                            final String callBack = obj.optString("callback");
                            if (callBack != null) {
                                final JSONObject callBackObj = new JSONObject();
                                final JSONObject rspObj = new JSONObject();
                                // ret is always 0 once this point is reached. Parse failures above
                                // send nothing at all instead of a non-zero ret.
                                callBackObj.put("ret", 0);
                                rspObj.put("callid", callId);
                                callBackObj.put("response", rspObj);
                                QLog.w(logTag, 2, " writeWebviewData rsp jo: " + callBackObj.toString());
                                HandlerUtils.getMainHandler().post(new Runnable() {
                                    @Override
                                    public void run() {
                                        // sendMessage runs on the main thread because it drives
                                        // the WebView.
                                        webView.sendMessage(callBack, callBackObj);
                                    }
                                });
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });

        // data:readWebviewData looks up the same host+path+key combination written by
        // writeWebviewData. It returns the stored string as response.data, tagged with the
        // caller's callid.
        webView.registerHandler("data:readWebviewData", new MessageHandler() {
            @Override
            public void handle(Object data, ResponseCallback responseCallback) {
                if (data instanceof String) {
                    JSONObject obj = null;
                    try {
                        obj = new JSONObject((String) data);
                        JSONObject param = new JSONObject(obj.optString("param"));
                        String callId = param.optString("callid");
                        String host = param.optString("host");
                        String path = param.optString("path");
                        String key = param.optString("key");
                        QLog.w(logTag, 2, "readWebviewData callid: " + callId
                                + ", host: " + host
                                + ", path: " + path
                                + ", key: " + key);

                        key = host + path + key;
                        // The value read here goes straight into rspObj, with no check for a
                        // missing key.
                        String resultstr = PreferenceHelper.getInstance().getString(key);

                        final String callBack = obj.optString("callback");
                        if (callBack != null) {
                            final JSONObject callBackObj = new JSONObject();
                            final JSONObject rspObj = new JSONObject();
                            callBackObj.put("ret", 0);
                            rspObj.put("callid", callId);
                            rspObj.put("data", resultstr);
                            callBackObj.put("response", rspObj);
                            QLog.w(logTag, 2, " readWebviewData rsp jo: " + callBackObj.toString());
                            HandlerUtils.getMainHandler().post(new Runnable() {
                                @Override
                                public void run() {
                                    webView.sendMessage(callBack, callBackObj);
                                }
                            });
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });

        // data:deleteWebviewData removes the combined key with remove2 and replies with ret 0 and
        // the callid through the named callback.
        webView.registerHandler("data:deleteWebviewData", new MessageHandler() {
            @Override
            public void handle(Object data, ResponseCallback responseCallback) {
                if (data instanceof String) {
                    JSONObject obj = null;
                    try {
                        obj = new JSONObject((String) data);
                        JSONObject param = new JSONObject(obj.optString("param"));
                        String callId = param.optString("callid");
                        String host = param.optString("host");
                        String path = param.optString("path");
                        String key = param.optString("key");
                        QLog.w(logTag, 2, "deleteWebviewData callid: " + callId
                                + ", host: " + host
                                + ", path: " + path
                                + ", key: " + key);

                        key = host + path + key;
                        PreferenceHelper.getInstance().remove2(key);

                        final String callBack = obj.optString("callback");
                        if (callBack != null) {
                            final JSONObject callBackObj = new JSONObject();
                            final JSONObject rspObj = new JSONObject();
                            callBackObj.put("ret", 0);
                            rspObj.put("callid", callId);
                            callBackObj.put("response", rspObj);
                            QLog.w(logTag, 2, " deleteWebviewData rsp jo: " + callBackObj.toString());
                            HandlerUtils.getMainHandler().post(new Runnable() {
                                @Override
                                public void run() {
                                    webView.sendMessage(callBack, callBackObj);
                                }
                            });
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });

        // getAlarmList lists alarms for the device in curDin. It answers
        // {"result":code,"alarms":[...],"pid":...} from the main thread.
        webView.registerHandler("getAlarmList", new MessageHandler() {
            @Override
            public void handle(Object data, final ResponseCallback responseCallback) {
                long din = 0;
                try {
                    // A null or non-numeric curDin is caught and the handler returns without
                    // answering.
                    din = Long.parseLong(curDin);
                    QLog.w(logTag, 2, "getAlarmList din: " + din);
                } catch (Exception e) {
                    e.printStackTrace();
                    return;
                }

                TDAIAudio.getAlarmList(din, new TDAIAudio.IOnGetAlarmListCallback() {
                    @Override
                    public void onResult(int errCode, long did,
                                         ArrayList<TXNewAIAudioAlarmInfo> alarmsInfoList) {
                        final JSONObject result = new JSONObject();
                        // Each alarm's clockInfoJson is kept as a string, so "alarms" is an array
                        // of JSON texts, not parsed objects.
                        ArrayList<String> clockInfo = new ArrayList<String>();
                        try {
                            result.put("result", errCode);
                            if (alarmsInfoList != null) {
                                for (int i = 0; i < alarmsInfoList.size(); i++) {
                                    clockInfo.add(alarmsInfoList.get(i).clockInfoJson);
                                    QLog.w(logTag, 2, "getAlarmList alarmsInfoList[ " + i + "] = "
                                            + alarmsInfoList.get(i).clockInfoJson);
                                }
                            }

                            result.put("alarms", new JSONArray(clockInfo));

                            // pid is looked up for the did returned by the SDK, which may differ
                            // from the requested din if curDin changed meanwhile.
                            result.put("pid", CommonApplication.getProductIdForDevice(did));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        HandlerUtils.getMainHandler().post(new Runnable() {
                            @Override
                            public void run() {
                                if (responseCallback != null) {
                                    responseCallback.respond(result);
                                }
                            }
                        });
                    }
                });
            }
        });

        // deleteAlarm passes the whole payload, re-serialized, as the clock info for curDin.
        // curDin is parsed first, so an invalid curDin ignores the payload entirely.
        webView.registerHandler("deleteAlarm", new MessageHandler() {
            @Override
            public void handle(Object data, final ResponseCallback responseCallback) {
                long din = 0;
                try {
                    din = Long.parseLong(curDin);
                } catch (Exception e) {
                    e.printStackTrace();
                    return;
                }

                if (data instanceof String) {
                    try {
                        JSONObject obj = new JSONObject((String) data);
                        String clockInfo;
                        clockInfo = obj.toString();

                        QLog.w(logTag, 2, "deleteAlarm receive clockInfo: " + clockInfo);
                        // The SDK callback's extra values (mad, did, clockID, productid) are not
                        // forwarded. The page only receives {"result":res}.
                        TDAIAudio.deleteAlarm(din, new TXNewAIAudioAlarmInfo(din, clockInfo),
                                new TDAIAudio.IOnEditAlarmCallback() {
                                    @Override
                                    public void onResult(int res,
                                                         String mad,
                                                         long did,
                                                         long clockID,
                                                         int productid) {
                                        final JSONObject result = new JSONObject();
                                        try {
                                            result.put("result", res);
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                        HandlerUtils.getMainHandler().post(new Runnable() {
                                            @Override
                                            public void run() {
                                                if (responseCallback != null) {
                                                    responseCallback.respond(result);
                                                }
                                            }
                                        });
                                    }
                                });
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });

        // updateAlarm mirrors deleteAlarm: the same curDin precondition, the whole payload as
        // clock info, and a {"result":res} reply.
        webView.registerHandler("updateAlarm", new MessageHandler() {
            @Override
            public void handle(Object data, final ResponseCallback responseCallback) {
                long din = 0;
                try {
                    din = Long.parseLong(curDin);
                } catch (Exception e) {
                    e.printStackTrace();
                    return;
                }

                if (data instanceof String) {
                    try {

                        JSONObject obj = new JSONObject((String) data);

                        String clockInfo;
                        clockInfo = obj.toString();

                        QLog.w(logTag, 2, "updateAlarm receive clockInfo: " + clockInfo);
                        TDAIAudio.updateAlarm(din, new TXNewAIAudioAlarmInfo(din, clockInfo),
                                new TDAIAudio.IOnEditAlarmCallback() {
                                    @Override
                                    public void onResult(int res,
                                                         String mad,
                                                         long did,
                                                         long clockID,
                                                         int productid) {
                                        final JSONObject result = new JSONObject();
                                        try {
                                            result.put("result", res);
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                        HandlerUtils.getMainHandler().post(new Runnable() {
                                            @Override
                                            public void run() {
                                                if (responseCallback != null) {
                                                    responseCallback.respond(result);
                                                }
                                            }
                                        });
                                    }
                                });
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });

        // getDeviceLocation answers {"result":res} and adds poiName, poiAdd, latitude and
        // longitude only when res is 0.
        webView.registerHandler("getDeviceLocation", new MessageHandler() {
            @Override
            public void handle(Object data, ResponseCallback responseCallback) {
                if (data instanceof String) {
                    String din = "";
                    try {
                        din = (new JSONObject((String) data)).optString("din");
                        final long didNb;
                        try {
                            // A non-numeric din returns without any response.
                            didNb = Long.parseLong(din);
                        } catch (Exception e) {
                            e.printStackTrace();
                            return;
                        }

                        TDAppsdk.getDeviceLocation(didNb,
                                new TDAppsdk.IGetDeviceLocationCallback() {
                                    @Override
                                    public void onResult(int res, long did,
                                                         String poiName, String poiAdd,
                                                         String latitude, String longitude) {
                                        final JSONObject result = new JSONObject();
                                        try {
                                            result.put("result", res);
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }

                                        if (res == 0) {
                                            QLog.w(logTag, 2, "getDeviceLoc din: "
                                                    + did
                                                    + ", poiName: " + poiName
                                                    + ", poiAdd: " + poiAdd
                                                    + ", latitude: " + latitude
                                                    + ", longitude: " + longitude);
                                            try {
                                                result.put("poiName", poiName);
                                                result.put("poiAdd", poiAdd);
                                                result.put("latitude", latitude);
                                                result.put("longitude", longitude);
                                            } catch (JSONException e) {
                                                e.printStackTrace();
                                            }

                                        }

                                        HandlerUtils.getMainHandler().post(new Runnable() {
                                            @Override
                                            public void run() {
                                                if (responseCallback != null) {
                                                    responseCallback.respond(result);
                                                }
                                            }
                                        });
                                    }
                                });
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });

        // setDeviceLocation logs the raw values before parsing the din, so a bad din is still
        // logged, then dropped without a response.
        webView.registerHandler("setDeviceLocation", new MessageHandler() {
            @Override
            public void handle(Object data, final ResponseCallback responseCallback) {
                if (data instanceof String) {
                    JSONObject obj = null;
                    try {
                        obj = new JSONObject((String) data);
                        String din = obj.optString("din");

                        String poiName = obj.optString("poiName");
                        String poiAdd = obj.optString("poiAdd");
                        String latitude = obj.optString("latitude");
                        String longitude = obj.optString("longitude");

                        QLog.w(logTag, 2, "setDeviceLocation js din:  " + din + ", poiName: " + poiName + ", poiAdd: " + poiAdd
                                + ", latitude: " + latitude + ", longitude: " + longitude);

                        long dinLong;
                        try {
                            dinLong = Long.parseLong(din);
                        } catch (NumberFormatException e) {
                            e.printStackTrace();
                            return;
                        }

                        // Location values are passed as the strings the page sent. The reply is
                        // {"result":res} from the main thread.
                        TDAppsdk.setDeviceLocation(dinLong, poiName, poiAdd, latitude, longitude, new TDAppsdk.ISetDeviceLocationCallback() {
                            @Override
                            public void onResult(int res, long did) {
                                final JSONObject result = new JSONObject();
                                try {
                                    result.put("result", res);
                                    QLog.w(logTag, 2, "setDeviceLocation res : " + res);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                HandlerUtils.getMainHandler().post(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (responseCallback != null) {
                                            responseCallback.respond(result);
                                        }
                                    }
                                });
                            }
                        });
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });

        // music:getConfiguration answers with errCode, errorMsg and a payInfos array of
        // {payContent, appId}. A null list gives an empty array.
        webView.registerHandler("music:getConfiguration", new MessageHandler() {
            @Override
            public void handle(Object data, final ResponseCallback responseCallback) {
                TDAppsdk.getPidMusicConf(new TDAppsdk.IGetPidMusicConfCallback() {
                    @Override
                    public void onGetPidMusicConf(int errCode, String errorMsg, ArrayList<TXMusicConfInfo> payInfos) {
                        final JSONObject result = new JSONObject();
                        JSONArray array = new JSONArray();
                        try {
                            result.put("errCode", errCode);
                            result.put("errorMsg", errorMsg);
                            if (payInfos != null) {
                                for (int i = 0; i < payInfos.size(); i++) {
                                    JSONObject obj = new JSONObject();
                                    obj.put("payContent", payInfos.get(i).payContent);
                                    obj.put("appId", payInfos.get(i).appId);
                                    array.put(i, obj);
                                }
                            }
                            result.put("payInfos", array);
                            QLog.w(logTag, 2, "getPidMusicConf js jo: " + result.toString());
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        HandlerUtils.getMainHandler().post(new Runnable() {
                            @Override
                            public void run() {
                                if (responseCallback != null) {
                                    responseCallback.respond(result);
                                }
                            }
                        });
                    }
                });
            }
        });

        // music:getAuthentication first fetches a token, then requests a music key with it. It is
        // limited to pages accepted by isOwnPage and answers with credentials in one of two
        // shapes.
        webView.registerHandler("music:getAuthentication", new MessageHandler() {
            @Override
            public void handle(Object data, final ResponseCallback responseCallback) {
                if (!isOwnPage()) {
                    return;
                }
                // The app id is chosen by CommonPresenter's account-type check, once per call. The
                // same check decides the reply shape later.
                final String appid = CommonPresenter.getInstance().isNotQQAccount() ? "YOUR_QQ_APP_ID" : WXEntryActivity.APP_ID;
                // One-element arrays let the anonymous callback write values that later code
                // reads, since captured locals must be effectively final.
                final String[] openId = {""};
                final String[] accessToken = {""};
                TokenManager.getInstance().fetchToken(new TokenManagerImpl.TokenCallback() {
                    @Override
                    public void onTokenResult(int errcode, String openId_, String accessToken_, String refreshToken, int expiredTime, long updateTime, String errorMsg) {
                        // If the token fetch fails, the stored account's open id and access token
                        // are used instead. If no account is stored either, both stay "".
                        if (errcode == 0) {
                            openId[0] = openId_;
                            accessToken[0] = accessToken_;
                        } else {
                            LoginUtil.AccountInfo account = LoginUtil.getAccountInfo(activity);
                            if (account != null) {
                                openId[0] = account.mOpenID;
                                accessToken[0] = account.mAccessToken;
                            }
                        }
                        // The key request uses whichever id and token pair was settled above. Its
                        // reply is built inside this nested callback.
                        TDAppsdk.getQQMusicKey(appid, openId[0], accessToken[0], new TDAppsdk.IGetQQMusicKeyCallback() {
                            @Override
                            public void onGetQQMusicKey(int errorCode, String errorMsg, long music_id, String music_key) {
                                final JSONObject result = new JSONObject();
                                try {
                                    result.put("errCode", errorCode);
                                    result.put("errorMsg", errorMsg);
                                    // Type 1 replies carry music_id and music_key, and type 2
                                    // replies carry uin and skey built from the same two values.
                                    // Both add nickName, iconUrl, appid, openid and access_token.
                                    if (!CommonPresenter.getInstance().isNotQQAccount()) {
                                        result.put("type", 1);
                                        result.put("music_id", String.valueOf(music_id));
                                        result.put("music_key", music_key);
                                        result.put("nickName", CommonApplication.nickName);
                                        result.put("iconUrl", CommonApplication.headImgUrl);
                                        result.put("appid", appid);
                                        result.put("openid", openId[0]);
                                        result.put("access_token", accessToken[0]);
                                    } else {
                                        result.put("type", 2);
                                        result.put("uin", String.valueOf(music_id));
                                        result.put("skey", music_key);
                                        result.put("nickName", CommonApplication.nickName);
                                        result.put("iconUrl", CommonApplication.headImgUrl);
                                        result.put("appid", appid);
                                        result.put("openid", openId[0]);
                                        result.put("access_token", accessToken[0]);
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                HandlerUtils.getMainHandler().post(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (responseCallback != null) {
                                            responseCallback.respond(result);
                                        }
                                    }
                                });
                            }
                        });
                    }
                });
            }
        });

        // getAuthentication is limited to pages accepted by isOwnPage. It answers errCode 0 with
        // pid, sn, license, appid, openid, accesstoken and login_type 1 or 2. A failed token fetch
        // falls back to stored account values and still reports errCode 0.
        webView.registerHandler("getAuthentication", new MessageHandler() {
            @Override
            public void handle(Object data, final ResponseCallback responseCallback) {
                if (!isOwnPage()) {
                    return;
                }
                final String appid = CommonPresenter.getInstance().isNotQQAccount() ? "YOUR_QQ_APP_ID" : WXEntryActivity.APP_ID;
                final String[] openId = {""};
                final String[] accessToken = {""};
                TokenManager.getInstance().fetchToken(new TokenManagerImpl.TokenCallback() {
                    @Override
                    public void onTokenResult(int errcode, String openId_, String accessToken_, String refreshToken, int expiredTime, long updateTime, String errorMsg) {
                        if (errcode == 0) {
                            openId[0] = openId_;
                            accessToken[0] = accessToken_;
                        } else {
                            LoginUtil.AccountInfo account = LoginUtil.getAccountInfo(activity);
                            if (account != null) {
                                openId[0] = account.mOpenID;
                                accessToken[0] = account.mAccessToken;
                            }
                        }
                        final JSONObject result = new JSONObject();
                        try {
                            result.put("errCode", 0);
                            result.put("pid", CommonApplication.earphoneProductId);
                            result.put("sn", CommonApplication.deviceTag);
                            result.put("license", CommonApplication.deviceTagSecondary);
                            result.put("appid", appid);
                            result.put("openid", openId[0]);
                            result.put("accesstoken", accessToken[0]);
                            result.put("pid", CommonApplication.earphoneProductId);
                            result.put("sn", CommonApplication.deviceTag);
                            result.put("license", CommonApplication.deviceTagSecondary);
                            if (!CommonPresenter.getInstance().isNotQQAccount()) {
                                result.put("login_type", 1);
                            } else {
                                result.put("login_type", 2);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        HandlerUtils.getMainHandler().post(new Runnable() {
                            @Override
                            public void run() {
                                if (responseCallback != null) {
                                    responseCallback.respond(result);
                                }
                            }
                        });
                    }
                });
            }
        });

        // Returns the bound account for pages accepted by isOwnPage. pid, sn and license are
        // always included, and the appid, openid and accesstoken are added only when the SDK
        // reports the binding as valid. login_type is always 3.
        webView.registerHandler("getBindedQQMusicAccount", new MessageHandler() {
            @Override
            public void handle(Object data, final ResponseCallback responseCallback) {
                if (!isOwnPage()) {
                    return;
                }
                TDAppsdk.GetBindQQMusicInfo(new TDAppsdk.IGetBindQQMusicInfoCallback() {
                    @Override
                    public void onGetBindQQMusicInfoCallback(boolean valid, String appid,
                                                             String openid, String accessToken,
                                                             String pfKey,
                                                             String QQMusicUin, boolean isPiggybackInfoBinded,
                                                             String license, String snInfo) {
                        final JSONObject result = new JSONObject();
                        try {
                            result.put("errCode", 0);
                            result.put("pid", CommonApplication.earphoneProductId);
                            result.put("sn", CommonApplication.deviceTag);
                            result.put("license", CommonApplication.deviceTagSecondary);
                            if (valid) {
                                result.put("appid", appid);
                                result.put("openid", openid);
                                result.put("accesstoken", accessToken);
                            }

                            result.put("pid", CommonApplication.earphoneProductId);
                            result.put("sn", CommonApplication.deviceTag);
                            result.put("license", CommonApplication.deviceTagSecondary);
                            result.put("login_type", 3);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        HandlerUtils.getMainHandler().post(new Runnable() {
                            @Override
                            public void run() {
                                if (responseCallback != null) {
                                    responseCallback.respond(result);
                                }
                            }
                        });
                    }
                });
            }
        });

        // Re-binds the music account with fixed arguments. On error_code 0 it either closes a
        // LinkAccountWebActivity host or refreshes a BaseWebFragment. It never answers the page.
        webView.registerHandler("onQQMusicAccountExpired", new MessageHandler() {
            @Override
            public void handle(Object data, final ResponseCallback responseCallback) {
                TDAppsdk.BindQQMusicInfo("106", "", "", new TDAppsdk.IBindQQMusicInfoCallback() {
                    @Override
                    public void onBindQQMusicInfoCallback(int errCode, int error_code, String error_msg) {
                        if (error_code == 0) {
                            HandlerUtils.getMainHandler().post(new Runnable() {
                                @Override
                                public void run() {
                                    if (activity instanceof LinkAccountWebActivity) {
                                        activity.finish();
                                    } else if (fragment instanceof BaseWebFragment) {
                                        ((BaseWebFragment) fragment).onUserVisible();
                                    }
                                }
                            });
                        }
                    }
                });
            }
        });

        // data:setCookie formats a cookie line and stores it in cookieList for later openView
        // launches. For example, name "sid", value "abc", domain ".a.example" and path "/" give
        // "sid=abc; domain=.a.example; path=/".
        webView.registerHandler("data:setCookie", new MessageHandler() {
            @Override
            public void handle(Object data, final ResponseCallback responseCallback) {
                if (data instanceof String) {
                    String name;
                    String value;
                    String domain;
                    String path;
                    String openViewCookieStr;
                    JSONObject obj = null;
                    try {
                        obj = new JSONObject((String) data);
                        name = obj.optString("name");
                        value = obj.optString("value");
                        domain = obj.optString("domain");
                        path = obj.optString("path");

                        openViewCookieStr = String.format("%1$s=%2$s; domain=%3$s; path=%4$s", name, value, domain, path);
                        // The value and the full cookie line are passed through maskMiddleThird
                        // before logging, so the log never holds them unmasked.
                        QLog.w(logTag, 2, "setCookie js name:  " + name + ", value: " + CommonPresenter.getInstance().maskMiddleThird(value) + ", domain: " + domain
                                + ", path: " + path + ", openViewCookieStr: " + CommonPresenter.getInstance().maskMiddleThird(openViewCookieStr));

                        // The cookie is only remembered for forwarding to new pages. Nothing here
                        // applies it to the current webview.
                        cookieList.add(openViewCookieStr);

                        int errCode = -1;

                        if (!TextUtils.isEmpty(openViewCookieStr)) {
                            errCode = 0;
                        }
                        final int errCodeFinal = errCode;

                        HandlerUtils.getMainHandler().post(new Runnable() {
                            @Override
                            public void run() {
                                JSONObject result = new JSONObject();
                                try {
                                    result.put("errCode", errCodeFinal);
                                    result.put("errMsg", "");
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                if (responseCallback != null) {
                                    responseCallback.respond(result);
                                }
                            }
                        });

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }
            }
        });

        // setAlarmTitleBarRight shows the action bar's device drop list when showDeviceDropList is
        // 1. A malformed payload leaves obj null and returns. It never answers the page.
        webView.registerHandler("setAlarmTitleBarRight", new MessageHandler() {
            @Override
            public void handle(Object data, ResponseCallback responseCallback) {
                if (data instanceof String) {
                    JSONObject obj = null;
                    try {
                        obj = new JSONObject((String) data);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    boolean isNeedShowDropList = false;
                    if (obj != null && obj.optInt("showDeviceDropList") == 1) {
                        isNeedShowDropList = true;
                    }

                    if (!isNeedShowDropList) {
                        return;
                    }

                    QLog.w(logTag, 2, "setAlarmTitleBarRight isNeedShowDropList true");

                    if (actionBar == null) {
                        return;
                    }

                    HandlerUtils.getMainHandler().post(new Runnable() {
                        @Override
                        public void run() {
                            actionBar.setVisibility(View.VISIBLE);
                            // An unparseable curDin leaves curDid at 0, which is then looked up
                            // and used as the bound device.
                            long did = 0;
                            long curDid = 0;
                            try {
                                curDid = Long.valueOf(curDin);
                            } catch (Exception e) {
                            }

                            DeviceInfo curDeviceInfo = CommonApplication.getDeviceInfoByDin(curDid);
                            // 当前设备与本产品相同时，选第一个其他产品的设备
                            if (curDeviceInfo != null && curDeviceInfo.productId == CommonApplication.earphoneProductId) {
                                DeviceInfo[] deviceInfos = TDAppsdk.getServerDeviceList();
                                for (DeviceInfo d : deviceInfos) {
                                    if (d.productId != CommonApplication.earphoneProductId) {
                                        did = d.din;
                                        break;
                                    }
                                }
                            } else {
                                did = curDid;
                            }

                            actionBar.bindDevice(did, new CustomActionBar.OnDeviceSelectedListener() {
                                @Override
                                public void onDeviceSelected(DeviceInfo deviceInfo) {
                                    if (deviceInfo != null) {
                                        // Choosing a device replaces curDin, so later
                                        // getAlarmList, deleteAlarm and updateAlarm calls target
                                        // it. The page is then told to refresh through its
                                        // refreshAlarmList handler.
                                        curDin = String.valueOf(deviceInfo.din);
                                        QLog.e(logTag, 2, "onDeviceInfoChanged mCurDin : " + curDin);

                                        HandlerUtils.getMainHandler().post(new Runnable() {
                                            @Override
                                            public void run() {
                                                final JSONObject obj = new JSONObject();
                                                webView.sendMessage("refreshAlarmList", obj, new ResponseCallback() {
                                                    @Override
                                                    public void respond(Object data) {
                                                        QLog.w(logTag, 2, "refreshAlarmList callback : " + data);
                                                    }
                                                });
                                            }
                                        });
                                    }
                                }
                            });
                        }
                    });
                }
            }
        });


        // showDisclaimerAlert shows the disclaimer dialog on the main thread and answers with the
        // number 1, not a JSON object, when it closes.
        webView.registerHandler("showDisclaimerAlert", new MessageHandler() {
            @Override
            public void handle(Object o, final ResponseCallback responseCallback) {

                HandlerUtils.getMainHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        Log.d("AdvancedWebView", "showDisclaimerAlert... ...");
                        PermissionDialog.showPermissionDialog(activity,
                                activity.getString(R.string.disclaimers), activity.getString(R.string.disclaimers_info),
                                new PermissionDialog.PermissionCallback() {
                                    @Override
                                    public void onClose() {
                                        if (responseCallback != null) {
                                            responseCallback.respond(1);
                                        }
                                    }
                                });
                    }
                });
            }
        });


        // qrCodeScan opens the in-app scanner for pid 0 and otherwise asks the SDK to scan by
        // serial number for that pid. Neither path answers the page.
        webView.registerHandler("qrCodeScan", new MessageHandler() {
            @Override
            public void handle(Object data, final ResponseCallback responseCallback) {
                if (data instanceof String) {
                    JSONObject obj = null;
                    try {
                        obj = new JSONObject((String) data);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    if (obj == null) {
                        return;
                    }

                    int pid = obj.optInt("pid");

                    if (pid == 0) {
                        boolean isLastCameraUngranted = PreferenceHelper.getInstance().getBoolean("key_is_last_camera_ungranted");
                        // A false rationale result alone can also mean the permission was never
                        // asked. Combined with the stored earlier denial it marks a denial that
                        // the system will not prompt for again, so the user is sent to settings by
                        // toast.
                        boolean shouldShowRationale = ActivityCompat.shouldShowRequestPermissionRationale(
                                activity, Manifest.permission.CAMERA);
                        if (isLastCameraUngranted && !shouldShowRationale) {
                            Toast.makeText(activity, "请在设置中打开示例助理相机权限",
                                    Toast.LENGTH_LONG).show();
                            return;
                        }
                        // 跳转到扫描二维码的页面
                        Intent intent = new Intent(activity, DecoderActivity.class);
                        activity.startActivity(intent);
                    } else {
                        // A non-zero pid goes straight to the SDK with empty extra strings.
                        TDAppsdk.scanDeviceBySN(pid, "", "");
                    }
                }
            }
        });

        // showPayGuideView repeats the playback device checks on the main thread. It shows the
        // no-device or offline toast, or else the shared no-VIP dialog, and never answers.
        webView.registerHandler("showPayGuideView", new MessageHandler() {
            @Override
            public void handle(Object data, ResponseCallback responseCallback) {
                HandlerUtils.getMainHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        if (CommonApplication.curPlayDin == 0 ||
                                CommonPresenter.getInstance().isEarphoneDisconnected(CommonApplication.curPlayDin)) {
                            ToastUtils.getInstance().show(CommonApplication.getAppContext()
                                    .getString(R.string.music_play_error_no_dev));
                            return;
                        } else {
                            DeviceInfo deviceInfo = CommonApplication.getDeviceInfoByDin(CommonApplication.curPlayDin);
                            if (deviceInfo != null && deviceInfo.userStatus == 20) {
                                ToastUtils.getInstance().show(CommonApplication.getAppContext()
                                        .getString(R.string.music_play_error_no_net));
                                return;
                            }
                        }

                        // The dialog is built once and reused until notifyPlayStatus clears the
                        // field, and it is only shown when not already visible.
                        if (dialog == null) {
                            dialog = DialogFactory.createNoVipDialog(activity);
                        }

                        if (!dialog.isShowing()) {
                            dialog.show();
                        }
                    }
                });
            }
        });
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        // open app schemes such as mqqapi: with the matching installed app
        if (!url.startsWith("http://") && !url.startsWith("https://")) {
            if (url.startsWith("mqqapi:") || url.startsWith("weixin:") || url.startsWith("qqmusic:")
                    || url.startsWith("androidqqmusic:") || url.startsWith("tmast:")) {

                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                // When no installed app resolves the intent, only a toast is shown on the main
                // thread. The method still returns true so the WebView does not try to load the
                // scheme itself.
                if (intent.resolveActivity(CommonApplication.getAppContext().getPackageManager()) == null) {
                    HandlerUtils.getMainHandler().post(new Runnable() {
                        @Override
                        public void run() {
                            // 应用未安装
                            Toast.makeText(CommonApplication.getAppContext(), "应用未安装", Toast.LENGTH_SHORT).show();
                        }
                    });
                } else {
                    // Without an activity the resolved intent is dropped silently.
                    if (activity != null) {
                        activity.startActivity(intent);
                    }
                }
                return true;
            } else if (url.startsWith("yy://")) {
                return super.shouldOverrideUrlLoading(view, url);
            }
            // Any other non-http scheme, such as an unknown app link, is consumed without opening
            // anything.
            return true;
        }
        return super.shouldOverrideUrlLoading(view, url);
    }

    @Override
    public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
        // Once an interceptor is set, its result is returned as is. A null result lets the WebView
        // load the URL normally, per the WebViewClient contract.
        if (resourceInterceptor != null) {
            return resourceInterceptor.interceptRequest(url);
        }

        return super.shouldInterceptRequest(view, url);
    }

    /**
     * Every SSL error cancels the load, so a page with a bad certificate fails to load instead of
     * continuing.
     */
    @Override
    public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
        handler.cancel();
    }

    /** The session and account tokens go only to the product's own pages, on its .example hosts. */
    private boolean isOwnPage() {
        String host = webView.getUrl() == null ? null : Uri.parse(webView.getUrl()).getHost();
        return host != null && host.toLowerCase(Locale.ROOT).endsWith(".example");
    }

    /**
     * 状态通知
     */
    private void notifyPlayStatus(PlayAndShowPlayerStatus code, final ResponseCallback responseCallback) {
        // A null status produces no toast, no dialog and no response.
        if (code == null) {
            return;
        }

        String toast = "";

        final JSONObject result = new JSONObject();

        // -1 stays the reported code for OFFLINE, NO_DEV and NO_VIP. Only PLAY_RES and VIP_RES
        // replace it with their stored codes.
        int errCode = -1;
        switch (code) {

            case OFFLINE:
                toast = CommonApplication.getAppContext().getString(R.string.music_play_error_no_net);
                // Clearing the field drops the reference only. A dialog already showing is not
                // dismissed, and the next NO_VIP or failed VIP_RES builds a new one.
                dialog = null;
                break;
            case NO_DEV:
            case VIP_NO_DEV:
                toast = CommonApplication.getAppContext().getString(R.string.music_play_error_no_dev);
                dialog = null;
                break;
            case NO_VIP:
                // NO_VIP sets no toast, so with a null activity it ends with no dialog, no toast
                // and only the errCode -1 reply.
                if (activity != null) {
                    if (dialog == null) {
                        dialog = DialogFactory.createNoVipDialog(activity);
                    }
                }
                break;
            case PLAY_RES:
                errCode = PlayAndShowPlayerStatus.PLAY_RES.getCode();
                // The toast text is looked up by code. If the map has no entry, toast becomes
                // null, which TextUtils.isEmpty treats as empty, so no toast is shown.
                toast = CommonPresenter.errorMessages.get(errCode);
                dialog = null;
                break;
            case VIP_RES:
                errCode = PlayAndShowPlayerStatus.VIP_RES.getCode();
                // A non-zero VIP code means no VIP rights, so the dialog is prepared. Code 0
                // clears it so nothing prompts.
                if (errCode != 0) {
                    if (dialog == null) {
                        dialog = DialogFactory.createNoVipDialog(activity);
                    }
                } else {
                    dialog = null;
                }
                break;
            default:
                break;
        }

        try {
            // Two reply shapes: VIP_NO_DEV and VIP_RES send {"isVip":1|0}, with VIP_NO_DEV always
            // 0 since errCode stays -1. Every other status sends {"errCode":n,"errMsg":""}.
            if (code == PlayAndShowPlayerStatus.VIP_NO_DEV || code == PlayAndShowPlayerStatus.VIP_RES) {
                result.put("isVip", errCode == 0 ? 1 : 0);
            } else {
                result.put("errCode", errCode);
                result.put("errMsg", "");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        final String toastFinal = toast;

        // The toast, dialog and reply run on the main thread. The dialog field is read when the
        // runnable runs, so a change made by another call before then decides what is shown.
        HandlerUtils.getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                if (!TextUtils.isEmpty(toastFinal)) {
                    ToastUtils.getInstance().show(toastFinal);
                }
                // The dialog is only shown if not already visible, so repeated failures do not
                // stack dialogs.
                if (dialog != null && !dialog.isShowing()) {
                    dialog.show();
                }
                if (responseCallback != null) {
                    responseCallback.respond(result);
                }
            }
        });
    }

    /**
     * Outcome kinds for playback and VIP checks. Each constant is a single shared instance, so the
     * mutable code is global per constant and callers set it under the class lock.
     */
    public enum PlayAndShowPlayerStatus {
        NO_DEV,
        OFFLINE,
        NO_VIP,
        PLAY_RES,
        VIP_NO_DEV,
        VIP_RES;

        /**
         * Only PLAY_RES and VIP_RES have their code set and read. The other constants keep the
         * default 0, which notifyPlayStatus never reads.
         */
        public int code;

        public int getCode() {
            return code;
        }

        public void setCode(int code) {
            this.code = code;
        }
    }

}
