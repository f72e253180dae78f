/*
 * Hosts a web page in an AdvancedWebView inside a pull-to-refresh frame, with a configurable
 * action bar and a container where subclasses can add their own views. Lazy view creation inflates
 * the base layout once and binds its views. onShow then configures the web view, reads page flags
 * parsed from the URL, sets session cookies and loads the page from a local copy or the network.
 * It also wires refresh, retry and action bar clicks. onHide, called from onShow, resets the feed
 * repository and, when enabled, forwards pushed feed items to the page's JavaScript; the lifecycle
 * callbacks resume, pause, release and unregister, and subclasses supply the URL through
 * getPageUrl.
 */
package com.tencent.iot.fragments;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tencent.device.JNICallCenter.TencentIMEngine;
import com.tencent.device.QLog;
import com.tencent.iot.activities.MainActivity;
import com.tencent.iot.base.CommonApplication;
import com.tencent.iot.device.pulltorefresh.PtrFrameLayout;
import com.tencent.iot.device.pulltorefresh.util.PtrXWFrameLayout;
import com.tencent.iot.earphone.utils.HandlerUtils;
import com.tencent.iot.model.entity.AIItem;
import com.tencent.iot.view.AdvancedWebView;
import com.tencent.iot.view.CustomActionBar;
import com.tencent.iot.view.EmptyLoadingView;
import com.tencent.iot.view.MusicPlayBanner;
import com.tencent.iot.webviewclient.BaseWebviewClient;
import com.tencent.xiaowei.R;

import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.AIItemsDataSource;
import unnamed.AIItemsRepository;
import unnamed.DeviceCgiRequest;
import unnamed.CommonPresenter;
import unnamed.ParamSink;
import unnamed.PtrHandler;
import unnamed.RenewA2Listener;
import unnamed.RenewA2Presenter;
import unnamed.ResponseCallback;
import unnamed.WebResourceInterceptor;

public abstract class BaseWebFragment extends BaseFragment implements AdvancedWebView.Listener, RenewA2Listener {

    /**
     * Log tag used by most log calls in this class.
     */
    private String tag = "BaseWebFragment";

    /**
     * Stays null until the base layout is inflated, so inflateLayout uses it to tell a first
     * base-layout call from later ones.
     */
    private LinearLayout customViewContainer;
    private PtrXWFrameLayout pullRefreshLayout;// 下拉刷新
    private EmptyLoadingView emptyLoadingView;
    private MusicPlayBanner musicPlayBanner;// 播放条

    private WebResourceInterceptor webResourceManager;// 离线化资源管理器;
    private AIItemsRepository aiItemRepository;
    private AIItemsRepository.PushListener feedsPushListener;
    /**
     * These three flags stay false until onShow copies them from the parsed page URL.
     */
    private boolean pullToRefreshEnabled = false; // 是否开启下拉刷新
    private boolean useOfflineCache = false;
    private boolean feedsPushEnabled = false;

    protected AdvancedWebView webView;
    private LinearLayout bottomBar;
    protected LinearLayout topBanner;
    protected RelativeLayout netTipBanner;
    protected TextView netTipText;
    protected BaseWebviewClient webViewClient;
    /**
     * Empty or null means the left button steps back in web history; "$$nativeDefault$$" means a
     * native back press; any other value is opened in the web view.
     */
    protected String leftClickAction = null;
    protected String rightClickAction = null;
    protected CustomActionBar actionBar;
    /**
     * Set once in onShow from getPageUrl and reused for reloads, retries, cookies and resetLoaded.
     */
    private String currentUrl;

    protected String clientId;
    /**
     * Counts feed pushes since the last server fetch and wraps back to 0 at 3.
     */
    private int pushCount;

    /**
     * Has no effect before the base layout is inflated, because webView is still null.
     */
    public void setJsHandler(ParamSink handler) {
        if (webView != null) {
            webView.setJsHandler(handler);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        QLog.w(tag, 2, "onCreate: " + this);
    }

    @Override
    protected void onCreateViewLazy(Bundle savedInstanceState) {
        super.onCreateViewLazy(savedInstanceState);
        QLog.w(tag, 2, "onCreateViewLazy: " + this);
        try {
            // Any failure while inflating is only printed, leaving the fragment without bound
            // views.
            inflateLayout(R.layout.fragment_base_web);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void inflateLayout(int layoutId) {
        try {
            // The first call with the base layout inflates it, binds views and runs onShow; a
            // repeated base-layout call does nothing. Any other id is inflated and appended
            // full-size to the custom container, which needs the base layout to exist first.
            if (customViewContainer == null && R.layout.fragment_base_web == layoutId) {
                super.inflateLayout(layoutId);
                customViewContainer = (LinearLayout) findView(R.id.id_custom_add_view);
                customViewContainer.removeAllViews();
                actionBar = (CustomActionBar) findView(R.id.id_base_web_title);
                pullRefreshLayout = (PtrXWFrameLayout) findView(R.id.id_base_web_ptr);
                webView = (AdvancedWebView) findView(R.id.id_base_web_view);
                emptyLoadingView = (EmptyLoadingView) findView(R.id.id_base_empty_loading_view);
                // The banner and bottom bar are looked up on the host activity, not in this
                // fragment's view, so they are null when the activity lacks them.
                musicPlayBanner = (MusicPlayBanner) baseActivity.findViewById(R.id.id_music_play_banner);
                bottomBar = (LinearLayout) baseActivity.findViewById(R.id.bottom_bar);
                topBanner = (LinearLayout) findView(R.id.top_banner);
                netTipBanner = (RelativeLayout) findView(R.id.nettip_banner);
                netTipText = (TextView) findView(R.id.nettip_text);
                // onShow dereferences the views bound above, so it must run after them.
                onShow();
            } else if (layoutId != R.layout.fragment_base_web) {
                // Inflated with the app context and no parent, so the layout params are supplied
                // when it is added.
                View childView = LayoutInflater.from(CommonApplication.getAppContext()).inflate(layoutId, null);
                customViewContainer.addView(childView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    protected LinearLayout getCustomViewContainer() {
        return customViewContainer;
    }

    /**
     * A subclass returning false turns setActionBarTitleAndStyle into a no-op.
     */
    protected boolean isActionBarAvailable() {
        return true;
    }

    protected boolean isScrolledToTop() {
        // Refresh is allowed only when the URL flags enabled pull-to-refresh and the page sits at
        // its top (scrollY <= 0); the PtrHandler below asks this before refreshing.
        if (!pullToRefreshEnabled) {
            return false;
        }
        if (null == webView) {
            return false;
        }
        return webView.getScrollY() <= 0;
    }

    protected void reloadPage() {
        if (null == webResourceManager || null == webView || null == pullRefreshLayout) {
            return;
        }
        // With the offline-cache flag set and the bottom bar visible, the page is reloaded from a
        // local copy when one exists, else from the network. Otherwise the page is asked to
        // refresh itself through OnFeedsPullRefresh with empty params, and the response is
        // ignored.
        if (useOfflineCache && bottomBar.getVisibility() == View.VISIBLE) {
            if (webResourceManager.hasLocalResource(currentUrl)) {
                webResourceManager.loadLocalResource(currentUrl);
            } else {
                webView.loadUrl(currentUrl);
            }
        } else {
            JSONObject params = new JSONObject();
            webView.callJs("OnFeedsPullRefresh", params, new ResponseCallback() {
                @Override
                public void respond(Object result) {
                }
            });
        }
        // Refresh is marked complete immediately rather than after the page finishes; the 820 ms
        // minimum loading time set in onShow governs how long the header stays.
        pullRefreshLayout.refreshComplete();
    }

    private void onShow() {
        webView.init(getActivity(), this);
        webView.setGeolocationEnabled(false);
        webView.setMixedContentAllowed(true);
        webView.setCookiesEnabled(true);
        webView.setThirdPartyCookiesEnabled(true);
        webView.getSettings().setJavaScriptEnabled(true);
        // Remote debugging of web contents is turned on only on API 19 and above, and only when
        // the app is built debuggable.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT
                && (getActivity().getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
            WebView.setWebContentsDebuggingEnabled(true);
        }
        currentUrl = getPageUrl();
        // The URL is parsed once; the three flags read from it stay as set here for the rest of
        // the fragment's life.
        CommonPresenter.FeedUrlParams feedUrlParams = CommonPresenter.getInstance().parseFeedUrlParams(currentUrl);
        pullToRefreshEnabled = feedUrlParams.needRefreshHeader;
        useOfflineCache = feedUrlParams.forceReloadWhenRefresh;
        feedsPushEnabled = feedUrlParams.needObserveFeedPush;
        // Cookies are written before the first load, and the renew listener registered next
        // rewrites them whenever onRenewA2 fires.
        setWebCookies(context, currentUrl);
        RenewA2Presenter.getInstance().addListener(this);
        //X-Requested-With 用于让后台识别这是一个ajax请求
        webView.addHeader("X-Requested-With", "XMLHttpRequest");
        webViewClient = new BaseWebviewClient(webView);
        webView.setWebViewClient(webViewClient);
        // 垂直滚动条不显示
        webView.setVerticalScrollBarEnabled(false);
        // 水平滚动条不显示
        webView.setHorizontalScrollBarEnabled(false);
        webResourceManager = new WebResourceInterceptor(getHostActivity(), webView);
        // A locally stored copy of the page is preferred over a network load.
        if (webResourceManager.hasLocalResource(currentUrl)) {
            webResourceManager.loadLocalResource(currentUrl);
        } else {
            webView.loadUrl(currentUrl);
        }
        // Pull tuning: resistance 1.7, release past 1.2 times the header height to refresh, close
        // animations of 200 and 400 ms, and 820 ms minimum loading. setPullToRefresh(false)
        // refreshes on release rather than while pulling, and the header is kept visible during
        // the refresh.
        pullRefreshLayout.disableWhenHorizontalMove(true);
        pullRefreshLayout.setResistance(1.7f);
        pullRefreshLayout.setRatioOfHeaderHeightToRefresh(1.2f);
        pullRefreshLayout.setDurationToClose(200);
        pullRefreshLayout.setDurationToCloseHeader(400);
        pullRefreshLayout.setLoadingMinTime(820);
        pullRefreshLayout.setPullToRefresh(false);
        pullRefreshLayout.setKeepHeaderWhenRefresh(true);
        pullRefreshLayout.setPtrHandler(new PtrHandler() {

            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                return isScrolledToTop();
            }

            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                reloadPage();
            }

        });
        // Retry loads currentUrl straight from the network, skipping the local-resource check.
        emptyLoadingView.setListener(new EmptyLoadingView.OnRetryListener() {
            @Override
            public void onRetry(View view) {
                QLog.e(tag, 2, "empty view reloading");
                if (webView != null) {
                    webView.loadUrl(currentUrl);
                }
            }
        });
        // onHide must run before setFeedDataSource below, because it assigns aiItemRepository.
        onHide();
        // Captures the client's onRefresh value right after the client is created.
        clientId = webViewClient.getOnRefresh();
        webViewClient.setResourceInterceptor(webResourceManager);
        webViewClient.setActivity(baseActivity);
        webViewClient.setFragment(this);
        webViewClient.setActionBar(actionBar);
        webViewClient.setCurDin(String.valueOf(CommonApplication.curPlayDin));
        webViewClient.setFeedDataSource(aiItemRepository);

        actionBar.setRightClickListener(new CustomActionBar.OnRightClickListener() {
            @Override
            public void onRightClick(View view) {
                // A stored right action is opened in the web view; without one, the host activity
                // is closed unless it is MainActivity.
                if (!TextUtils.isEmpty(rightClickAction)) {
                    if (webView != null) {
                        webView.openUrl(rightClickAction);
                    }
                } else {
                    if (baseActivity != null && !(baseActivity instanceof MainActivity)) {
                        baseActivity.finish();
                    }
                }
            }
        });
        actionBar.setLeftClickListener(new CustomActionBar.OnLeftClickListener() {
            @Override
            public void onLeftClick(View view) {
                // The sentinel check comes before the generic open, so "$$nativeDefault$$" is
                // never loaded as a URL.
                if (!TextUtils.isEmpty(leftClickAction)) {
                    if ("$$nativeDefault$$".equals(leftClickAction)) {
                        if (baseActivity != null) {
                            baseActivity.onBackPressed();
                        }
                    } else if (webView != null) {
                        webView.openUrl(leftClickAction);
                    }
                } else {
                    // With no left action, the button does nothing when there is no web history to
                    // return to.
                    if (webView != null && webView.canGoBack()) {
                        webView.stopLoading();
                        webView.goBack();
                    }
                }
            }
        });
    }

    @Override
    public void onRenewA2() {
        QLog.w(tag, "base web fragment onRenewA2");
        setWebCookies(context, currentUrl);
    }

    public void updateUserId() {
        // Does nothing before onShow, since webViewClient is still null.
        if (webViewClient != null) {
            webViewClient.setCurDin(String.valueOf(CommonApplication.curPlayDin));
        }
    }

    /**
     * Takes the repository instance and clears every item in it before deciding whether to observe
     * pushes.
     */
    private void onHide() {
        QLog.w(tag, 2, "new AIItemRepository");
        aiItemRepository = AIItemsRepository.getInstance();
        aiItemRepository.clearAllItems();
        if (feedsPushEnabled) {
            // The previous listener is removed first, so repeated calls leave at most one listener
            // from this fragment; on the first call the field is still null.
            aiItemRepository.removePushListener(feedsPushListener);
            aiItemRepository.addPushListener(feedsPushListener = new AIItemsRepository.PushListener() {
                @Override
                public void onPush(JSONArray items) {
                    if (webViewClient != null) {
                        // Items are sent to the page as {"data": items}; a null array sends an
                        // empty object.
                        JSONObject params = new JSONObject();
                        if (null != items) {
                            try {
                                params.put("data", items);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                        webView.callJs("OnFeedsPushed", params, new ResponseCallback() {
                            @Override
                            public void respond(Object result) {
                            }
                        });
                        // Every third push triggers a server sync. For example, pushes 1 and 2
                        // only reach the page, while push 3 resets the count to 0, drops items
                        // older than a timestamp and fetches from that timestamp with 20 and 0 as
                        // paging arguments. The fetch results are only logged.
                        pushCount++;
                        if (pushCount == 3) {
                            QLog.i("Feed", 2, "BaseWebFragment in PUSH_COUNT_WHEN_NEED_FETCH_SERVER");
                            pushCount = 0;
                            aiItemRepository.removeItemsOlderThan(new AIItemsDataSource.TimestampCallback() {
                                @Override
                                public void onTimestamp(long timestamp) {
                                    aiItemRepository.fetchItems(timestamp, 20, 0, new AIItemsDataSource.FetchCallback() {
                                        @Override
                                        public void onItemsLoaded(long timestamp, int pageIndex, int pageSize, List<AIItem> items) {
                                            QLog.w("Feed", 2, "in PUSH_COUNT_WHEN_NEED_FETCH_SERVER, we do nothing when itemloaded");
                                        }

                                        @Override
                                        public void onNoData() {
                                            QLog.w("Feed", 2, "in PUSH_COUNT_WHEN_NEED_FETCH_SERVER, we do nothing when onDataNotAvailable");
                                        }
                                    });
                                }
                            });
                        }
                    }
                }
            });
        }
    }

    public void setActionBarTitleAndStyle(boolean show, boolean showLeftBtn, boolean showRightBtn, String bgColor, String title, String txtColor,
                             String leftBtnText, String rightBtnText, String leftClkAction, String rightClkAction, String leftBtnBgColor, String rightBtnBgColor) {
        // Colors go through Color.parseColor; a null or malformed string throws, is caught, and
        // leaves that color unchanged.
        if (!isActionBarAvailable()) {
            return;
        }
        try {
            actionBar.setBgColor(Color.parseColor(bgColor));
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The background color is applied and the click actions are stored even when the bar is
        // hidden.
        if (!show) {
            actionBar.setVisibility(View.GONE);
        } else {
            actionBar.setVisibility(View.VISIBLE);
            // A hidden left button loses its text and image; a shown one gets the back icon plus
            // the given text and background color.
            if (!showLeftBtn) {
                actionBar.setLeftText("");
                actionBar.setLeftBtnText("");
                actionBar.setLeftImg(0);
            } else {
                actionBar.setLeftImg(R.drawable.ic_back_search);
                actionBar.setLeftBtnText(leftBtnText);
                try {
                    actionBar.setLeftImgBgColor(Color.parseColor(leftBtnBgColor));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // Non-empty right text wins over showRightBtn. For example, text "Done" with
            // showRightBtn false still shows "Done" with no image, while empty text and
            // showRightBtn true shows the close icon.
            if (!TextUtils.isEmpty(rightBtnText)) {
                actionBar.setRightText(rightBtnText);
                actionBar.setRightImg(0);
            } else {
                if (!showRightBtn) {
                    actionBar.setRightText("");
                    actionBar.setRightImg(0);
                } else {
                    actionBar.setRightImg(R.drawable.ic_close);
                    try {
                        actionBar.setRightImgBgColor(Color.parseColor(rightBtnBgColor));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
            actionBar.setTitle(title);
            try {
                actionBar.setTitleColor(Color.parseColor(txtColor));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Stored last, so later clicks follow these values even if the styling above failed.
        leftClickAction = leftClkAction;
        rightClickAction = rightClkAction;
    }

    @Override
    public void onPageStarted(String url) {
    }

    /**
     * Hiding the empty view here and showing it in onPageError means a failed load leaves the
     * retry view up until a later load finishes.
     */
    @Override
    public void onPageFinished(String url) {
        QLog.w(tag, 2, "onPageFinished url: " + url + "<<<>>> " + this);
        if (null != emptyLoadingView) {
            emptyLoadingView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onPageError(int errorCode, String description, String failingUrl) {
        QLog.e(tag, 2, "onPageError url: " + failingUrl + "<<<>>> " + this);
        if (null != emptyLoadingView) {
            emptyLoadingView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onDownloadRequested(String url, String suggestedFilename, String mimeType, long contentLength, String contentDisposition, String userAgent) {
    }

    @Override
    public void onProgressChanged(int progress) {
    }

    @Override
    public void onReceivedIcon(String url, Bitmap icon) {

    }

    @Override
    public void onBannerVisibilityChanged(boolean visible) {
        applyBannerPadding(!visible);
    }

    /**
     * Returns handleBack's result, or false when no web view is bound.
     */
    public boolean canWebViewGoBack() {
        if (null != webView) {
            return webView.handleBack();
        }
        return false;
    }

    /** 播放条是否显示在页面下方 */
    public boolean isExpanded() {
        return musicPlayBanner != null && musicPlayBanner.isBannerVisible();
    }

    public void applyBannerPadding(boolean includesBottomNav) {
        if (null != pullRefreshLayout) {
            // Bottom padding equals the banner's measured height only when includesBottomNav is
            // false and the banner exists and is visible; otherwise it is 0. For example, a
            // visible 150 px banner with includesBottomNav false gives 150 px of bottom padding.
            if (includesBottomNav || (musicPlayBanner == null || !musicPlayBanner.isBannerVisible())) {
                pullRefreshLayout.setPadding(0, 0, 0, 0);
            } else {
                pullRefreshLayout.setPadding(0, 0, 0, musicPlayBanner.getMeasuredHeight());
            }
        }
    }

    private void setWebCookies(Context context, String url) {
        // The host is taken from currentUrl, while the cookies are written for the url argument.
        String host = TextUtils.isEmpty(currentUrl) ? null : Uri.parse(currentUrl).getHost();
        // Cookies are written only for hosts in the two listed domains or their subdomains.
        if (!TextUtils.isEmpty(host) && (isHostInDomain(host, "service-a.example") || isHostInDomain(host, "service-b.example"))) {
            CookieSyncManager.createInstance(context);
            CookieManager cookieManager = CookieManager.getInstance();
            //开启cookie
            cookieManager.setAcceptCookie(true);
            long uin = TencentIMEngine.getSelfUin();
            byte[] a2 = TencentIMEngine.getA2();
            // The account check in CommonPresenter selects which app id goes into the appId
            // cookie.
            String appid = "YOUR_DEFAULT_APP_ID";
            if (CommonPresenter.getInstance().isNotQQAccount()) {
                appid = "YOUR_ALT_APP_ID";
            }
            // Three cookies, each with path "/": A2 as a hex string, tinyId carrying the self uin,
            // and appId; sync then flushes them for the web view.
            String a2Str = "A2=" + DeviceCgiRequest.bytesToHex(a2) + "; path=/";
            String uinStr = "tinyId=" + uin + "; path=/";
            String appIdStr = "appId=" + appid + "; path=/";
            cookieManager.setCookie(url, a2Str);
            cookieManager.setCookie(url, uinStr);
            cookieManager.setCookie(url, appIdStr);
            CookieSyncManager.getInstance().sync();
            // the cookie holds the A2 ticket, so its value is not logged
            QLog.w(tag, 2, "newCookie set, url: " + url + ",this: " + this);
        }
    }

    private static boolean isHostInDomain(String host, String domain) {
        // Lowercases the host and accepts an exact match or a dot-separated suffix. For example,
        // "m.service-a.example" matches, but "xservice-a.example" does not.
        String h = host.toLowerCase(Locale.ROOT);
        return h.equals(domain) || h.endsWith("." + domain);
    }

    @SuppressLint("NewApi")
    @Override
    public void onResume() {
        super.onResume();
        QLog.w(tag, "onResume: " + this);
        if (webView != null) {
            webView.onResume();
            // Returning to the fragment dispatches the client's onRefresh event with an empty
            // array, but only when that event name is non-empty.
            if (null != webViewClient && !TextUtils.isEmpty(webViewClient.getOnRefresh())) {
                JSONArray object = new JSONArray();
                webView.dispatchEvent(webViewClient.getOnRefresh(), object);
            }
        }
    }

    @SuppressLint("NewApi")
    @Override
    public void onPause() {
        super.onPause();
        QLog.w(tag, "onPause: " + this);
        if (webView != null) {
            webView.onPause();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        QLog.w(tag, "onDestroy: " + this);
        // Releases the web view and interceptor, then unregisters from both the renew presenter
        // and the feed repository so neither calls back into a destroyed fragment.
        if (null != webView) {
            webView.release();
        }
        if (null != webResourceManager) {
            webResourceManager.release();
        }
        RenewA2Presenter.getInstance().removeListener(this);
        if (null != aiItemRepository) {
            aiItemRepository.removePushListener(feedsPushListener);
        }
    }

    @Override
    public void onDestroyView() {
        QLog.w(tag, "onDestroy: " + this);
        // Child views are cleared before super tears down the view hierarchy.
        if (null != customViewContainer) {
            customViewContainer.removeAllViews();
        }
        if (null != webView) {
            webView.removeAllViews();
        }
        super.onDestroyView();
    }

    @Override
    public void onUserVisible() {
        QLog.w(tag, 2, "onVisible: " + this);
        super.onUserVisible();
        if (webView != null) {
            webView.invalidate();
            // Reloads from a fresh getPageUrl rather than currentUrl, and only when the web view
            // reports it needs reloading.
            if (webView.shouldReloadOnVisible()) {
                webView.loadUrl(getPageUrl());
            }
        }
    }

    @Override
    public void onUserInvisible() {
        QLog.w(tag, 2, "onDismiss: " + this);
        super.onUserInvisible();
    }

    @Override
    public void resetLoaded() {
        super.resetLoaded();
        if (webView != null) {
            // The reload is posted to the main handler, so it runs on the main thread whichever
            // thread calls resetLoaded.
            HandlerUtils.getMainHandler().post(new Runnable() {
                @Override
                public void run() {
                    webView.loadUrl(currentUrl);
                }
            });
        }
    }

    /**
     * Read in onShow, where its query values set the pull-refresh, offline-cache and feed-push
     * flags, and again in onUserVisible.
     */
    protected abstract String getPageUrl();

    public void setActionBarRadius(float rad) {
        // Ignored until the action bar has been bound.
        if (actionBar != null) {
            actionBar.setBgWithRoundCorner(rad);
        }
    }
}
