/*
 * Hosts a JavaScript-enabled web page inside a native screen that adds a configurable title bar,
 * pull-to-refresh and a music play banner, and passes native events into the page. Intent extras
 * are read first: the target URL, cookies, device id and title bar JSON. The WebView is then
 * configured and loads the URL in one of three ways: from a local cache, as a POST carrying
 * URL-encoded account parameters for one fixed product URL, or as a plain GET. Play-state, C2C
 * message and feed-push callbacks are turned into JSON and handed to named JavaScript functions
 * through callJs or dispatchEvent. Title bar buttons and the back key either call page-supplied
 * callbacks or fall back to native navigation. The device status, device event and feed listeners
 * registered during setup are removed in onDestroy.
 */
package com.tencent.iot.activities;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebView;

import com.tencent.device.JNICallCenter.TencentIMEngine;
import com.tencent.device.QLog;
import com.tencent.device.appsdk.DeviceInfo;
import com.tencent.device.appsdk.TDAppsdk;
import com.tencent.device.appsdk.TDC2CMsgManager;
import com.tencent.device.info.TXAIAudioPlayInfo;
import com.tencent.device.info.TXAIC2CMsg;
import com.tencent.device.info.TXAINewAudioPlayState;
import com.tencent.iot.base.BaseActivity;
import com.tencent.iot.base.CommonApplication;
import com.tencent.iot.device.pulltorefresh.PtrClassicFrameLayout;
import com.tencent.iot.device.pulltorefresh.PtrFrameLayout;
import com.tencent.iot.earphone.utils.HandlerUtils;
import com.tencent.iot.music.activity.MusicPlayerActivity;
import com.tencent.iot.music.activity.PlayerBaseTransitionActivity;
import com.tencent.iot.utils.LoginUtil;
import com.tencent.iot.view.AdvancedWebView;
import com.tencent.iot.view.CustomActionBar;
import com.tencent.iot.view.EmptyLoadingView;
import com.tencent.iot.view.MusicPlayBanner;
import com.tencent.iot.webviewclient.BaseWebviewClient;
import com.tencent.xiaowei.R;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.AIItemsRepository;
import unnamed.CommonPresenter;
import unnamed.DeviceEventListener;
import unnamed.DeviceEventManager;
import unnamed.DeviceInfo2;
import unnamed.DeviceStatusCallback;
import unnamed.DeviceStatusDispatcher;
import unnamed.PtrHandler;
import unnamed.ResponseCallback;
import unnamed.WebResourceInterceptor;

/**
 * Acts as its own WebView listener (page finish, error, banner visibility, scale progress), device
 * status callback and device event listener, so the overrides below are driven by those sources.
 */
public class LinkAccountWebActivity extends BaseActivity
        implements AdvancedWebView.Listener, DeviceStatusCallback, DeviceEventListener {

    private String TAG = "LinkAccountWebActivity";

    private AdvancedWebView webView;
    private CustomActionBar actionBar3;
    private EmptyLoadingView emptyLoadingView;
    private DeviceInfo deviceInfo;
    private AIItemsRepository feedsRepository;
    /**
     * Set only when feeds are enabled, and kept so that onDestroy can remove exactly this listener
     * from the shared repository.
     */
    private AIItemsRepository.PushListener feedsPushListener;
    private BaseWebviewClient webViewClient; //web自定义客户端
    private MusicPlayBanner musicPlayBanner;
    /**
     * Page callback names taken from the title bar JSON. An empty value selects the native default
     * action, and "$$nativeDefault$$" on the left one forces the native back path.
     */
    private String rightClickCallback;
    private String leftClickCallback;
    /**
     * Exit transition selector read from the intent, default 1; finish maps it to an animation.
     */
    private int animationType;
    private boolean needShowMusicBanner;
    private String linkUrl;
    /**
     * Serves a cached local copy of a URL when one exists; it is created in setupWebView and
     * reused by refreshContent.
     */
    private WebResourceInterceptor urlInterceptor;
    private String curDin = ""; //当前设备din

    /**
     * Cookies passed by the caller; when the list is non-empty it replaces the cookies that
     * loadCookies would build.
     */
    private ArrayList<String> openViewCookies = new ArrayList<>();

    private boolean hasPullRefresh = false; //是否有刷新功能
    private boolean isUrlPage = false; //是否 URL 拉页面
    private boolean feedsEnabled = false; //是否开启 aiitem 上报
    private PtrClassicFrameLayout ptrFrameLayout;

    /**
     * State for the hidden debug toggle: title taps closer than 200 ms to the previous tap are
     * counted, and the sixth counted tap flips debugMode.
     */
    private long lastTitleClickTime;
    private int titleClickCount;
    private boolean debugMode = false;

    private String pageCallbackName; /* 开发者实现的刷新回调JS方法*/
    private int leftBackMode = 0; /* 0、1-返回, 2-关闭, 3-刷新 */
    /**
     * Intent URL as read in clearContentViews; setTitleBar compares against it to keep the bar
     * hidden on one agreement page.
     */
    private String currentLinkUrl;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_link_account_web);
        // Views must be bound before init, because readIntentExtras already sets the music
        // banner's visibility.
        bindViews();
        init();
    }

    /**
     * Builds the form body that is POSTed to the product support URL. Every value is URL-encoded
     * so that '&', '=' or parentheses inside a value cannot split it or break parsing. For
     * example, "v1.11.101(1)" becomes "v1.11.101%281%29".
     */
    private String buildAccountParams() {
        LoginUtil.AccountInfo accountInfo = LoginUtil.getAccountInfo(this);
        String encodeOpenid = null;
        if (accountInfo != null) {
            try {
                encodeOpenid = URLEncoder.encode(accountInfo.mOpenID, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            // An empty encoded openid is only logged; the body is still built and sent.
            if (TextUtils.isEmpty(encodeOpenid)) {
                QLog.e(TAG, "The openid of AccountInfo is empty");
            }
        }

        String nickname = null;
        String avatar = null;
        String clientInfo = "Xiaowei-Android";
        String clientVersion = "v1.11.101(1)";
        String os = "Android";
        String osVersion = DeviceInfo2.osVersion;
        String device = DeviceInfo2.model;
        // customInfo is itself a query string. It is encoded as a whole below, so
        // "tinyid=5&din=7&device=X" travels as the single value
        // "tinyid%3D5%26din%3D7%26device%3DX".
        String customInfo = "tinyid=" + TencentIMEngine.getSelfUin() + "&din="  + CommonApplication.curPlayDin + "&device=" + device;
        try {
            nickname = URLEncoder.encode(CommonApplication.nickName, "UTF-8");
            avatar = URLEncoder.encode(CommonApplication.headImgUrl, "UTF-8");
            clientVersion = URLEncoder.encode("v1.11.101(1)", "UTF-8");
            clientInfo = URLEncoder.encode("Xiaowei-Android", "UTF-8");
            os = URLEncoder.encode("Android", "UTF-8");
            osVersion = URLEncoder.encode(osVersion, "UTF-8");
            customInfo = URLEncoder.encode(customInfo, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        String accountParams =  "nickname=" + nickname + "&avatar=" + avatar + "&openid=" + encodeOpenid
                + "&clientInfo=" + clientInfo + "&clientVersion=" + clientVersion + "&os=" + os
                + "&osVersion=" + osVersion + "&customInfo=" + customInfo;
        QLog.d(TAG, accountParams);
        return accountParams;
    }

    @Override
    public void clearContentViews() {
        currentLinkUrl = getIntent().getStringExtra("linkurl");
        if ("https://discovery.example/discovery/music/agreement/privacy-cloud".equals(currentLinkUrl)) {
            setActionBarLeftImage(R.drawable.ic_back_search, String.format("#%06X", 0x000000));
            setActionBarTitle(getString(R.string.about_secret), String.format("#%06X", 0x000000));
            setActionBarLeftClickListener(new CustomActionBar.OnLeftClickListener() {
                @Override
                public void onLeftClick(View view) {
                    finish();
                }
            });
        } else if ("https://service.example/app-service-agreement".equals(currentLinkUrl)) {
            setActionBarLeftImage(R.drawable.ic_back_search, String.format("#%06X", 0x000000));
            setActionBarTitle(getString(R.string.privacy_secret), String.format("#%06X", 0x000000));
            setActionBarLeftClickListener(new CustomActionBar.OnLeftClickListener() {
                @Override
                public void onLeftClick(View view) {
                    finish();
                }
            });
        } else if ("https://service.example/app-device-agreement".equals(currentLinkUrl)) {
            setActionBarLeftImage(R.drawable.ic_back_search, String.format("#%06X", 0x000000));
            setActionBarTitle(getString(R.string.device_bind_rule), String.format("#%06X", 0x000000));
            setActionBarLeftClickListener(new CustomActionBar.OnLeftClickListener() {
                @Override
                public void onLeftClick(View view) {
                    finish();
                }
            });
        } else if ("https://beian.miit.gov.cn/".equals(currentLinkUrl)) {
            setActionBarLeftImage(R.drawable.ic_close, String.format("#%06X", 0x000000));
            setActionBarTitle(getString(R.string.icp_info_title), String.format("#%06X", 0x000000));
            setActionBarLeftClickListener(new CustomActionBar.OnLeftClickListener() {
                @Override
                public void onLeftClick(View view) {
                    finish();
                }
            });
        } else {
            hideActionBar();
        }
    }

    /**
     * Order matters. readIntentExtras sets linkUrl and the cookies before setupWebView loads the
     * page. setupWebView creates webViewClient before setupServices and setupListeners use it.
     * registerFeedsListener depends on feedsEnabled, which comes from the intent.
     */
    private void init() {
        readIntentExtras();
        setupWebView();
        applyTitleBarFromIntent();
        registerC2CMsgListener();
        setupServices();
        setupListeners();
        registerFeedsListener();
    }

    /**
     * Registers only when the URL asked for feed pushes. Each push is wrapped as {"data": [...]},
     * or sent as an empty object when the list is null, and passed to the page's OnFeedsPushed;
     * the reply is ignored.
     */
    private void registerFeedsListener() {
        if (feedsEnabled) {
            feedsRepository = AIItemsRepository.getInstance();
            feedsRepository.addPushListener(feedsPushListener = new AIItemsRepository.PushListener() {
                @Override
                public void onPush(JSONArray feedsList) {
                    if (webViewClient != null) {
                        JSONObject retData = new JSONObject();
                        if (feedsList != null) {
                            try {
                                retData.put("data", feedsList);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                        QLog.e(TAG, 2, "aiitem push feeds to javascript");
                        webView.callJs("OnFeedsPushed", retData, new ResponseCallback() {
                            @Override
                            public void respond(Object object) {
                            }
                        });
                    }
                }
            });
        }
    }

    /**
     * Registers this activity with the two device singletons, which onDestroy undoes. After
     * refreshing the banner's play state, it tells the web client whether the banner is showing.
     */
    private void setupServices() {
        DeviceStatusDispatcher.getInstance().addCallback(this);
        DeviceEventManager.getInstance().addListener(this);
        updateActionBar();

        musicPlayBanner.refreshPlayState();
        if (webViewClient != null) {
            webViewClient.setNeedShowMusicBanner(musicPlayBanner.getVisibility() == View.VISIBLE);
        }
    }

    private void setupListeners() {
        // Retry reloads the original linkUrl using the same POST-or-GET choice as the first load.
        emptyLoadingView.setListener(new EmptyLoadingView.OnRetryListener() {
            @Override
            public void onRetry(View view) {
                QLog.e(TAG, 2, "empty view reloading");
                if (webView != null) {
                    if (isProductSupportUrl()) {
                        webView.postUrl(linkUrl, buildAccountParams().getBytes());
                    } else {
                        webView.loadUrl(linkUrl);
                    }
                }
            }
        });

        ptrFrameLayout.disableWhenHorizontalMove(true);
        ptrFrameLayout.setResistance(1.7f);
        ptrFrameLayout.setRatioOfHeaderHeightToRefresh(1.2f);
        ptrFrameLayout.setDurationToClose(200);
        ptrFrameLayout.setDurationToCloseHeader(1000);
        ptrFrameLayout.setPullToRefresh(false);
        ptrFrameLayout.setLastUpdateTimeRelateObject(this);
        ptrFrameLayout.setKeepHeaderWhenRefresh(true);
        // A pull only starts a refresh when checkCanDoRefresh agrees; the refresh itself is
        // handled by refreshContent.
        ptrFrameLayout.setPtrHandler(new PtrHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout ptrFrameLayout) {
                refreshContent();
            }

            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout ptrFrameLayout, View view, View view1) {
                return isAtTop();
            }
        });

        // Name of the refresh callback supplied by the page; onResume reads it again and
        // dispatches it.
        pageCallbackName = webViewClient.getOnRefresh();

        // Hands the client the objects it needs to act on native UI and state. curDin here is the
        // intent value, or the fallback chosen in readIntentExtras.
        webViewClient.setResourceInterceptor(urlInterceptor);
        webViewClient.setActivity(this);
        webViewClient.setDeviceInfo(deviceInfo);
        webViewClient.setActionBar(actionBar3);
        webViewClient.setCurDin(curDin);
        webViewClient.setFeedDataSource(AIItemsRepository.getInstance());

        actionBar3.setRightClickListener(new CustomActionBar.OnRightClickListener() {
            @Override
            public void onRightClick(View view) {
                /* 优先检查是否需要向 WebView 发送 RightClickCallback 事件 */
                if (!TextUtils.isEmpty(rightClickCallback)) {
                    if (webViewClient != null) {
                        webView.sendMessage(rightClickCallback);
                    }
                } else {
                    /* 若无需发送事件，默认关闭页面 */
                    finish();
                }
            }
        });
        // A page callback takes priority, and the sentinel "$$nativeDefault$$" means a plain
        // onBackPressed. Without a callback, leftBackMode, set from closeIconShow in setTitleBar,
        // picks the action: 0 or 1 go back, 2 closes, 3 reloads, and any other value does nothing.
        actionBar3.setLeftClickListener(new CustomActionBar.OnLeftClickListener() {
            @Override
            public void onLeftClick(View view) {
                /* 优先检查是否需要向 WebView 发送 LeftClickCallback 事件 */
                if (!TextUtils.isEmpty(leftClickCallback)) {
                    if ("$$nativeDefault$$".equals(leftClickCallback)) {
                        /* 特殊值，由 native 自行执行 onBack 行为 */
                        onBackPressed();
                    } else {
                        if (webViewClient != null) {
                            JSONArray jsonObject = new JSONArray();
                            // The event carries an empty argument array.
                            webView.dispatchEvent(leftClickCallback, jsonObject);//触发左按钮点击回调
                        }
                    }
                } else {
                    /* 若无需发送事件，则根据 leftBackMode 进行行为判断 */
                    if (leftBackMode == 0 || leftBackMode == 1) {
                        // WebView history is unwound before the activity is left; stopLoading
                        // first cancels any load still in progress.
                        if (webView != null && webView.canGoBack()) {
                            webView.stopLoading();
                            webView.goBack();
                        } else {
                            onBackPressed();
                        }
                    } else if (leftBackMode == 2) {
                        finish();
                    } else if (leftBackMode == 3) {
                        /* 执行刷新行为 */
                        if (isProductSupportUrl()) {
                            webView.postUrl(linkUrl, buildAccountParams().getBytes());
                        } else {
                            webView.loadUrl(linkUrl);
                        }
                    }
                }
            }
        });
        actionBar3.setTitleClickListener(new CustomActionBar.OnTitleClickListener() {
            @Override
            public void onTitleClick(View view) {
                // The first tap only records a time, because lastTitleClickTime starts at 0. So
                // seven quick taps give six counted taps and toggle the mode.
                if (lastTitleClickTime > 0 && System.currentTimeMillis() - lastTitleClickTime <= 200) {
                    titleClickCount++;

                    if (titleClickCount == 6) {
                        titleClickCount = 0;
                        debugMode = !debugMode;
                        /* 通知 webview 进行调试模式切换 */
                        JSONObject jsonObject = new JSONObject();
                        try {
                            // The page receives 1 or 0 rather than a boolean.
                            jsonObject.put("isDebugMode", debugMode ? 1 : 0);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        if (webView != null) {
                            webView.callJs("refreshFeedShowMode", jsonObject, new ResponseCallback() {
                                @Override
                                public void respond(Object retData) {
                                }
                            });
                        }
                    }
                }
                // Updated on every tap, so each gap is measured from the tap just before it.
                lastTitleClickTime = System.currentTimeMillis();
            }
        });
    }

    //注册c2c消息监听器
    private void registerC2CMsgListener() {
        // Each message is forwarded to the page's onReceiveC2CMsg as {din, businessName, msgBuf};
        // a null message is dropped.
        TDC2CMsgManager.setOnReceiveC2CMsgListener(new TDC2CMsgManager.OnReceiveC2CMsgListener() {
            @Override
            public void onReceiveC2CMsg(long din, TXAIC2CMsg txaic2CMsg) {
                if (txaic2CMsg == null) return;
                JSONObject retData = new JSONObject();
                try {
                    // The long din is sent as a string, so every digit survives even beyond
                    // JavaScript's exact-integer limit of 2^53.
                    retData.put("din", String.valueOf(din));
                    retData.put("businessName", txaic2CMsg.businessName);
                    // The raw bytes are decoded with the platform default charset.
                    retData.put("msgBuf", new String(txaic2CMsg.msgBuf));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                if (webView != null) {
                    webView.callJs("onReceiveC2CMsg", retData, new ResponseCallback() {
                        @Override
                        public void respond(Object retData) {
                            QLog.w(TAG, "onReceiveC2CMsg responded: " + retData);
                        }
                    });
                }
            }
        });
    }

    @Override
    public void onCurrentDeviceChanged() {
        // Replaces the din the web client received in setupListeners with the global current play
        // din.
        if (webViewClient != null) {
            webViewClient.setCurDin(String.valueOf(CommonApplication.curPlayDin));
        }

        updateActionBar();
    }

    /**
     * Reads the optional titleBar JSON extra. Missing keys fall back to a shown bar, hidden back
     * and close icons, a white background and black text and icons. For example,
     * {"backIconShow":1,"title":"T"} gives a visible bar titled T with a back icon, and
     * leftBackMode 0. Malformed JSON is logged and setTitleBar is not called.
     */
    private void applyTitleBarFromIntent() {
        Intent intent = getIntent();
        if (intent != null) {
            try {
                String titleBar = intent.getStringExtra("titleBar");
                if (!TextUtils.isEmpty(titleBar)) {
                    JSONObject titleBarJson = new JSONObject(titleBar);
                    int show = titleBarJson.optInt("show", 1);
                    int backVisible = titleBarJson.optInt("backIconShow", 0);
                    int closeVisible = titleBarJson.optInt("closeIconShow", 0);
                    String titleText = titleBarJson.optString("title");
                    String backText = titleBarJson.optString("backText");
                    String closeText = titleBarJson.optString("closeText");
                    String backIconCB = titleBarJson.optString("backIconCB");
                    String closeIconCB = titleBarJson.optString("closeIconCB");
                    String bgColor = titleBarJson.optString("bgColor", "#ffffff");
                    String titleColor = titleBarJson.optString("titleColor", "#000000");
                    String backIconColorStr = titleBarJson.optString("backIconColor", "#000000");
                    String closeIconColorStr = titleBarJson.optString("closeIconColor", "#000000");
                    boolean showTitleBar = show == 1;
                    boolean showLeftBack = backVisible == 1;
                    setTitleBar(showTitleBar, showLeftBack, closeVisible, bgColor, titleText,
                            titleColor, backText, closeText, backIconCB, closeIconCB, backIconColorStr, closeIconColorStr);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Runs before the WebView is configured, so linkUrl, the refresh flags and the cookies are all
     * ready when setupWebView performs the first load.
     */
    private void readIntentExtras() {
        Intent intent = getIntent();
        if (intent != null) {
            animationType = intent.getIntExtra("animationType", 1);
            needShowMusicBanner = intent.getBooleanExtra("needShowMusicBanner", false);
            musicPlayBanner.setVisibility(needShowMusicBanner ? View.VISIBLE : View.GONE);
            linkUrl = intent.getStringExtra("linkurl");

            // The three flags are parsed from linkUrl itself by CommonPresenter: whether to show
            // the refresh header, whether a refresh reloads the URL or calls into the page, and
            // whether to observe feed pushes.
            CommonPresenter.FeedUrlParams feedUrlParams = CommonPresenter.getInstance().parseFeedUrlParams(linkUrl);
            hasPullRefresh = feedUrlParams.needRefreshHeader;
            isUrlPage = feedUrlParams.forceReloadWhenRefresh;
            feedsEnabled = feedUrlParams.needObserveFeedPush;

            curDin = intent.getStringExtra("curDin");
            openViewCookies = intent.getStringArrayListExtra("openViewCookieList");
            if (openViewCookies == null) {
                openViewCookies = new ArrayList<>();
            }
            QLog.w(TAG, 2, "getIntent mCurDin : " + curDin);
            // Without a curDin extra, the global current play din is used instead.
            if (TextUtils.isEmpty(curDin)) {
                curDin = String.valueOf(CommonApplication.curPlayDin);
            }

            // Caller-supplied cookies take precedence. Otherwise loadCookies writes session
            // cookies, and only for its allowed domains.
            if (openViewCookies.size() > 0) {
                setCookies(linkUrl, openViewCookies);
            } else {
                loadCookies(this, linkUrl);
            }

            // Reading the parcel is guarded, so an unreadable DeviceInfo extra is logged instead
            // of failing onCreate.
            try {
                deviceInfo = intent.getParcelableExtra("DeviceInfo");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Offers two refresh styles. A URL page reloads linkUrl (local cache first, then POST or GET),
     * while a feed page asks its own script to refresh through OnFeedsPullRefresh. The header is
     * closed as soon as the reload or call has been started, not when loading ends.
     */
    private void refreshContent() {
        if (urlInterceptor == null || webView == null || ptrFrameLayout == null) return;
        if (isUrlPage) {
            if (urlInterceptor.hasLocalResource(linkUrl)) {
                urlInterceptor.loadLocalResource(linkUrl);
            } else {
                if (isProductSupportUrl()) {
                    webView.postUrl(linkUrl, buildAccountParams().getBytes());
                } else {
                    webView.loadUrl(linkUrl);
                }
            }
        } else {
            if (webViewClient != null) {
                JSONObject jsonObject = new JSONObject();
                webView.callJs("OnFeedsPullRefresh", jsonObject, new ResponseCallback() {
                    @Override
                    public void respond(Object retData) {
                    }
                });
            }
        }
        ptrFrameLayout.refreshComplete();
    }
    private boolean isAtTop() {
        if (!hasPullRefresh) return false;
        if (webView == null) return false;
        // Any scrollY at or below 0 counts as the top.
        return webView.getScrollY() <= 0;
    }

    /**
     * Only this exact URL is loaded by POST with account parameters and gets DOM storage; every
     * other URL is a plain GET. An empty linkUrl never matches.
     */
    public boolean isProductSupportUrl() {
        if (TextUtils.isEmpty(linkUrl)) {
            return false;
        }
        return linkUrl.equals("https://support.example/product/PRODUCT_ID");
    }

    /**
     * Configures the WebView and performs the first load at the end, once the client and the
     * interceptor are in place.
     */
    private void setupWebView() {
        webView.init(this, this);
        webView.setGeolocationEnabled(true);
        webView.setMixedContentAllowed(true);
        webView.setCookiesEnabled(true);
        webView.setVerticalScrollBarEnabled(false);
        webView.setHorizontalScrollBarEnabled(false);
        /* enable third party cookie */
        webView.setThirdPartyCookiesEnabled(true);
        webView.getSettings().setJavaScriptEnabled(true);

        // DOM storage is enabled only for the product support page.
        if (!TextUtils.isEmpty(linkUrl) && linkUrl.equals("https://support.example/product/PRODUCT_ID")) {
            webView.getSettings().setDomStorageEnabled(true);
        }
        // Remote content debugging is enabled only for debuggable builds on API 19 or later, where
        // the static call exists.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT
                && (getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
            /* enable webview debug */
            WebView.setWebContentsDebuggingEnabled(true);
        }
        // Asks ancestors such as the pull-to-refresh layout not to intercept the gesture.
        // Returning false leaves the event to the WebView's own handling.
        webView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                AdvancedWebView webView = (AdvancedWebView) v;
                webView.requestDisallowInterceptTouchEvent(true);
                return false;
            }
        });
        webView.addHeader("X-Requested-With", "XMLHttpRequest");
        // The client is attached before the interceptor is built and before the first load;
        // setupListeners and later callbacks then configure it further.
        webViewClient = new BaseWebviewClient(webView);
        webView.setWebViewClient(webViewClient);
        /* do intercept */
        urlInterceptor = new WebResourceInterceptor(getApplicationContext(), webView);
        /* load url after intercept callback prepared */
        if (urlInterceptor.hasLocalResource(linkUrl)) {
            /* intercept for resources cache */
            urlInterceptor.loadLocalResource(linkUrl);
        } else {
            if (isProductSupportUrl()) {
                webView.postUrl(linkUrl, buildAccountParams().getBytes());
            } else {
                webView.loadUrl(linkUrl);
            }
        }
    }

    /**
     * Always updates the banner. It also opens the full player when both state objects are
     * present, the play state is 0, 1, 2 or 6, PlayerBaseTransitionActivity.active is true and
     * this activity is not in the background.
     */
    @Override
    public void onPlayStateChanged(TXAIAudioPlayInfo txaiAudioPlayInfo, TXAINewAudioPlayState txaiCurrentPlayState, boolean forceShow) {
        if (musicPlayBanner != null) {
            musicPlayBanner.updateBanner(txaiAudioPlayInfo, txaiCurrentPlayState);
        }
        if (txaiCurrentPlayState != null && txaiAudioPlayInfo != null
                && (txaiCurrentPlayState.playState == 6
                || txaiCurrentPlayState.playState == 1
                || txaiCurrentPlayState.playState == 2
                || txaiCurrentPlayState.playState == 0)
                && PlayerBaseTransitionActivity.active && !inBackground) {
            startActivity(new Intent(this, MusicPlayerActivity.class));
        }
    }

    @Override
    public void onPlayerStopped() {
        // Broadcasts the showmode control action with no extras, which the log line describes as
        // stopping the music player screen, then refreshes the banner.
        Intent intent = new Intent();
        intent.setAction("com.tencent.smartsound.ctrcmd.showmode");
        sendBroadcast(intent);
        QLog.e(TAG, 2, "PlayStateChanged send broadcast stop musicplayer activity");
        if (musicPlayBanner != null) {
            musicPlayBanner.refreshPlayState();
        }
    }

    @Override
    public void onPlayStateUpdated(TXAIAudioPlayInfo txaiAudioPlayInfo, final TXAINewAudioPlayState txaiCurrentPlayState) {
        // A null state sends nothing. Otherwise the JSON is built and passed to playStateUpdated
        // inside a main-handler post, because WebView methods must be used on the UI thread.
        if (txaiCurrentPlayState != null) {
            HandlerUtils.getMainHandler().post(new Runnable() {
                @Override
                public void run() {
                    JSONObject jsonObject = new JSONObject();
                    try {
                        jsonObject.put("playId", txaiCurrentPlayState.playID);
                        jsonObject.put("playUrl", txaiCurrentPlayState.playUrl);
                        jsonObject.put("playState", txaiCurrentPlayState.playState);
                        jsonObject.put("playMode", txaiCurrentPlayState.playMode);
                        jsonObject.put("appName", txaiCurrentPlayState.appName);
                        jsonObject.put("appId", txaiCurrentPlayState.appID);
                        jsonObject.put("playOffset", txaiCurrentPlayState.playOffset);
                        // Taken from the global current play din rather than curDin.
                        jsonObject.put("din", CommonApplication.curPlayDin);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    webView.callJs("playStateUpdated", jsonObject, new ResponseCallback() {
                        @Override
                        public void respond(Object retData) {
                            QLog.w(TAG, 2, "playStateUpdated callback : " + retData);
                        }
                    });
                }
            });
        }
    }

    private void bindViews() {
        webView = findViewById(R.id.id_web);
        actionBar3 = findViewById(R.id.id_link_title);
        emptyLoadingView = findViewById(R.id.id_empty_loading_view);
        musicPlayBanner = findViewById(R.id.id_music_play_banner);
        ptrFrameLayout = findViewById(R.id.id_base_web_ptr);
    }

    /**
     * The exit transition is applied after super.finish: 0 uses translate_right_to_fade, 1 (the
     * default) uses no animation, and 2 uses translate_bottom_to_fade. Other values add no
     * override.
     */
    @Override
    public void finish() {
        super.finish();
        if (animationType == 0) {
            overridePendingTransition(0, R.anim.translate_right_to_fade);
        }
        if (animationType == 1) {
            overridePendingTransition(0, 0);
        }
        if (animationType == 2) {
            overridePendingTransition(0, R.anim.translate_bottom_to_fade);
        }
    }

    @Override
    public void onNetRestored() {
        super.onNetRestored();
        HandlerUtils.getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                if (webView != null) {
                    if (isProductSupportUrl()) {
                        webView.postUrl(linkUrl, buildAccountParams().getBytes());
                    } else {
                        webView.loadUrl(linkUrl);
                    }
                }
            }
        });

        if (musicPlayBanner != null) {
            musicPlayBanner.enablePlayButton();
        }
    }

    @Override
    public void onNetLost() {
        super.onNetLost();

        if (musicPlayBanner != null) {
            musicPlayBanner.disablePlayButton();
        }
    }

    @Override
    public void onResume() {
        // On every resume, the page's refresh callback, if it set one, is dispatched with empty
        // arguments so the page can update itself.
        super.onResume();
        hideContentWithAnimation();
        if (webView != null) {
            webView.onResume();
            pageCallbackName = webViewClient.getOnRefresh();
            if (webViewClient != null && !TextUtils.isEmpty(pageCallbackName)) {
                JSONArray jsonArray = new JSONArray();
                webView.dispatchEvent(pageCallbackName, jsonArray);
            }
        }

        if (musicPlayBanner != null) {
            musicPlayBanner.refreshPlayState();
            updateActionBar();
        }
    }

    private void updateActionBar() {
        if (actionBar3 == null) {
            return;
        }
    }

    @SuppressLint("NewApi")
    @Override
    public void onPause() {
        // Pauses the WebView together with the activity; onResume resumes it.
        super.onPause();
        webView.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (webView != null) {
            webView.release();
        }
        DeviceEventManager.getInstance().removeListener(this);
        DeviceStatusDispatcher.getInstance().removeCallback(this);
        if (feedsRepository != null) {
            feedsRepository.removePushListener(feedsPushListener);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // The WebView receives the result before the base class does.
        webView.onActivityResult(requestCode, resultCode, intent);
        super.onActivityResult(requestCode, resultCode, intent);
    }

    @Override
    public void onPageFinished(String url) {
        QLog.w(TAG, 2, "onPageFinished url: " + url);
        if (emptyLoadingView != null) {
            emptyLoadingView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onReceivedIcon(String url, Bitmap favicon) {

    }

    @Override
    public void onPageError(int status, String desc, String failedUrl) {
        QLog.e(TAG, 2, "onPageError url: " + failedUrl);
        if (emptyLoadingView != null) {
            emptyLoadingView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onBannerVisibilityChanged(boolean reset) {
        if (musicPlayBanner == null) return;
        if (musicPlayBanner.isBannerVisible()) {
            /* adjust bottom for look better */
            if (ptrFrameLayout != null) {
                if (reset) {
                    ptrFrameLayout.setPadding(0, 0, 0, musicPlayBanner.getMeasuredHeight());
                } else {
                    ptrFrameLayout.setPadding(0, 0, 0, 0);
                }
            }
        }
    }

    @Override
    public void onDownloadRequested(String url, String fileName, String mimeType, long contentLength, String contentDisposition, String userAgent) {

    }

    @Override
    public void onPageStarted(String requestCode) {

    }

    @Override
    public void onProgressChanged(int state) {

    }

    @Override
    public void onStatusChanged() {
        if (musicPlayBanner == null) {
            return;
        }
        musicPlayBanner.refreshPlayState();
    }

    @Override
    public void onScaleProgress(float progress) {
        if (actionBar3 != null) {
            actionBar3.setBgWithRoundCorner(progress);
        }
    }

    /**
     * Applies one title bar configuration and stores the callbacks used by the left and right
     * buttons and the back key. Colors go through Color.parseColor; an unparsable string is logged
     * and that one color is skipped. The callbacks and leftBackMode are stored even when the bar
     * is hidden, so the back key still honors them.
     */
    public void setTitleBar(boolean showTitleBar, boolean showLeftBack, int closeVisible,
                            String bgColor, String titleText, String titleColor,
                            String backText, String closeText, String backIconCB,
                            String closeIconCB, final String backIconColorStr, String closeIconColorStr) {
        try {
            actionBar3.setBgColor(Color.parseColor(bgColor));
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (!showTitleBar) {
            actionBar3.setVisibility(View.GONE);
        } else {
            // This agreement page keeps the bar hidden even when show is 1.
            if ("https://discovery.example/discovery/music/agreement/privacy-cloud".equals(currentLinkUrl)) {
                actionBar3.setVisibility(View.GONE);
            } else {
                actionBar3.setVisibility(View.VISIBLE);
            }
            // A hidden back button clears both texts and sets image 0.
            if (!showLeftBack) {
                actionBar3.setLeftText("");
                actionBar3.setLeftBtnText("");
                actionBar3.setLeftImg(0);
            } else {
                actionBar3.setLeftImg(R.drawable.ic_back_search);
                actionBar3.setLeftBtnText(backText);
                try {
                    int bgTipColor = Color.parseColor(backIconColorStr);
                    actionBar3.setLeftImgBgColor(bgTipColor);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // Close text wins over the close icon. With no text and closeVisible 0, the right side
            // is cleared.
            if (!TextUtils.isEmpty(closeText)) {
                actionBar3.setRightText(closeText);
                actionBar3.setRightImg(0);
            } else {
                if (closeVisible == 0) {
                    actionBar3.setRightText("");
                    actionBar3.setRightImg(0);
                } else {
                    actionBar3.setRightImg(R.drawable.ic_close);
                    try {
                        int bgTipColor = Color.parseColor(closeIconColorStr);
                        actionBar3.setRightImgBgColor(bgTipColor);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
            actionBar3.setTitle(titleText);
            try {
                actionBar3.setTitleColor(Color.parseColor(titleColor));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // closeVisible also becomes leftBackMode. For example, closeIconShow 2 with no backIconCB
        // makes the left button finish the page, and 3 makes it reload linkUrl.
        leftBackMode = closeVisible;
        this.leftClickCallback = backIconCB;
        this.rightClickCallback = closeIconCB;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        /* 优先通知 webview 是否处理了返回事件 */
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (!TextUtils.isEmpty(leftClickCallback)) {
                if ("$$nativeDefault$$".equals(leftClickCallback)) {
                    /* 直接走原生流程 */
                    return super.onKeyDown(keyCode, event);
                } else {
                    if (webViewClient != null) {
                        JSONArray jsonArray = new JSONArray();
                        webView.dispatchEvent(leftClickCallback, jsonArray);
                    }
                    // Returning true stops the default back handling, so the page alone decides
                    // what happens.
                    return true;
                }
            } else {
                if (webView != null && webView.canGoBack()) {
                    webView.stopLoading();
                    webView.goBack();
                    return true;
                }
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Writes three cookies, A2 as lowercase hex, tinyId and appId, each scoped to path /. This
     * happens only when the URL's host lies in one of the two allowed domains; any other or empty
     * URL gets none. After syncing, the stored cookie string is logged with its middle third
     * masked.
     */
    private void loadCookies(Context context, String url) {
        if (TextUtils.isEmpty(url)
                || (!isHostInDomain(url, "cloud.example") && !isHostInDomain(url, "service.example"))) {
            return;
        }

        CookieSyncManager.createInstance(context);
        CookieManager cookieManager = CookieManager.getInstance();//让CookieManager管理WebView的Cookie
        cookieManager.setAcceptCookie(true);//true表示允许接收Cookie
        long a2 = TencentIMEngine.getSelfUin();
        byte[] b2 = TencentIMEngine.getA2();
        String appId = TDAppsdk.getAppId();
        String a2Cookie = "A2=" + bytesToHex(b2) + "; path=/";
        String b2Cookie = "tinyId=" + a2 + "; path=/";
        String appIdCookie = "appId=" + appId + "; path=/";
        String[] cookieValues = new String[] {a2Cookie, b2Cookie, appIdCookie};
        for (String cookieValue : cookieValues) {
            cookieManager.setCookie(url, cookieValue);//setCookie(cookieUrl,cookieValue)第一个参数是要携带Cookie的URL，第二个参数是要携带的Cookie值。
        }
        CookieSyncManager.getInstance().sync();

        String newCookie = cookieManager.getCookie(url);
        QLog.w(TAG, 2, "newCookie: " + CommonPresenter.getInstance().maskMiddleThird(newCookie) + ", mWebUrl: " + url);
    }

    /**
     * Writes each caller-given cookie string as-is for url, without the domain check that
     * loadCookies applies, then syncs and logs the masked result.
     */
    private void setCookies(final String url, final ArrayList<String> cookieList) {
        CookieSyncManager.createInstance(this);
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);//true表示允许接收Cookie

        for (String cookie : cookieList) {
            cookieManager.setCookie(url, cookie);//setCookie(cookieUrl,cookieValue)第一个参数是要携带Cookie的URL，第二个参数是要携带的Cookie值。
        }
        CookieSyncManager.getInstance().sync();

        String newCookie = cookieManager.getCookie(url);
        QLog.w(TAG, 2, "newCookie: " + CommonPresenter.getInstance().maskMiddleThird(newCookie) + ", mWebUrl: " + url);
    }

    /**
     * Matches the host exactly or as a subdomain at a dot boundary: for domain d, the hosts d and
     * x.d match but xd does not. Lowercasing with Locale.ROOT keeps the comparison
     * case-insensitive without locale-specific case rules.
     */
    private boolean isHostInDomain(String url, String domain) {
        // Any URL containing a backslash is rejected outright, since URL parsers can disagree
        // about where such a host ends.
        if (url.indexOf('\\') >= 0) {
            return false;
        }
        String host = Uri.parse(url).getHost();
        // URLs with no parsable host never match.
        if (TextUtils.isEmpty(host)) {
            return false;
        }
        host = host.toLowerCase(Locale.ROOT);
        return host.equals(domain) || host.endsWith("." + domain);
    }

    /**
     * Produces two lowercase hex digits per byte. A negative byte formats as its unsigned value,
     * so -1 gives "ff" and 10 gives "0a".
     */
    private String bytesToHex(byte[] bytes) {
        StringBuilder hex = new StringBuilder();
        for (byte b : bytes) {
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }
}
