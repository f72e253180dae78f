/*
 * Extends BridgeWebView with page-event callbacks, extra request headers, cookie and content
 * settings, and a file chooser. init must be called to install the chrome client and download
 * listener that feed the Listener. setWebViewClient wraps any client so page start, finish and
 * error also reach the Listener. loadFailed is set by errors, cleared by the next page start, and
 * read by onPageFinished and shouldReloadOnVisible. The host activity must forward
 * onActivityResult so a pending file-chooser callback gets its answer.
 */
package com.tencent.iot.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.util.AttributeSet;
import android.webkit.CookieManager;
import android.webkit.DownloadListener;
import android.webkit.HttpAuthHandler;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.tencent.iot.jsbridge.BridgeWebView;

import org.json.JSONArray;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

import unnamed.ParamSink;
import unnamed.ResponseCallback;

/**
 * 带JS桥的WebView：页面事件回调Listener，附加请求头，Cookie设置，文件选择
 */
public class AdvancedWebView extends BridgeWebView {
    /**
     * Marks the picker result in onActivityResult; the host must pass this request code through
     * unchanged.
     */
    private static final int REQUEST_CODE_FILE_PICKER = 51426;

    public interface Listener {
        void onPageStarted(String url);

        void onPageFinished(String url);

        void onPageError(int errorCode, String description, String failingUrl);

        void onDownloadRequested(String url, String suggestedFilename, String mimeType, long contentLength, String contentDisposition, String userAgent);

        void onProgressChanged(int progress);

        void onReceivedIcon(String url, Bitmap icon);

        void onBannerVisibilityChanged(boolean visible);
    }

    /**
     * Held weakly so the view does not keep the activity alive; once the activity is gone, the
     * chooser declines requests.
     */
    private WeakReference<Activity> activityRef;
    private Listener listener;
    /**
     * Sent with every loadUrl call except javascript: URLs.
     */
    private final Map<String, String> httpHeaders = new HashMap<String, String>();
    /**
     * At most one chooser request is pending at a time.
     */
    private ValueCallback<Uri[]> fileUploadCallback;
    /**
     * True from a load error until the next onPageStarted.
     */
    private boolean loadFailed = false;

    public AdvancedWebView(Context context) {
        super(context);
    }

    public AdvancedWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void init(Activity activity, Listener listener) {
        this.activityRef = new WeakReference<Activity>(activity);
        this.listener = listener;
        getSettings().setDomStorageEnabled(true);
        setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                if (AdvancedWebView.this.listener != null) {
                    AdvancedWebView.this.listener.onProgressChanged(newProgress);
                }
            }

            @Override
            public void onReceivedIcon(WebView view, Bitmap icon) {
                if (AdvancedWebView.this.listener != null) {
                    AdvancedWebView.this.listener.onReceivedIcon(view.getUrl(), icon);
                }
            }

            @Override
            public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> callback, FileChooserParams params) {
                Activity act = activityRef == null ? null : activityRef.get();
                if (act == null) {
                    // Returning false lets WebView apply its default handling instead of waiting
                    // for a result.
                    return false;
                }
                // An older pending request is answered with null before being replaced, so no
                // callback is left without a value.
                if (fileUploadCallback != null) {
                    fileUploadCallback.onReceiveValue(null);
                }
                fileUploadCallback = callback;
                // Asks for any openable content type.
                Intent i = new Intent(Intent.ACTION_GET_CONTENT).addCategory(Intent.CATEGORY_OPENABLE).setType("*/*");
                act.startActivityForResult(Intent.createChooser(i, null), REQUEST_CODE_FILE_PICKER);
                return true;
            }
        });
        setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimeType, long contentLength) {
                if (AdvancedWebView.this.listener != null) {
                    // Derives a file name from the URL, content disposition and MIME type.
                    String name = android.webkit.URLUtil.guessFileName(url, contentDisposition, mimeType);
                    AdvancedWebView.this.listener.onDownloadRequested(url, name, mimeType, contentLength, contentDisposition, userAgent);
                }
            }
        });
    }

    /** 把页面事件转给Listener，其余交给传入的client */
    @Override
    public void setWebViewClient(final WebViewClient client) {
        // client must be non-null, because every override calls it directly. Callbacks not
        // overridden here use the base WebViewClient defaults, not the passed client.
        super.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                // Each new load starts out unfailed.
                loadFailed = false;
                if (listener != null) listener.onPageStarted(url);
                client.onPageStarted(view, url, favicon);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                // Suppresses the Listener's finish event after an error in the same load; the
                // wrapped client still receives it.
                if (listener != null && !loadFailed) listener.onPageFinished(url);
                client.onPageFinished(view, url);
            }

            @Override
            @SuppressWarnings("deprecation")
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                loadFailed = true;
                if (listener != null) listener.onPageError(errorCode, description, failingUrl);
                client.onReceivedError(view, errorCode, description, failingUrl);
            }

            @Override
            @SuppressWarnings("deprecation")
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Both overloads are forwarded so the passed client decides on every API level.
                return client.shouldOverrideUrlLoading(view, url);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                return client.shouldOverrideUrlLoading(view, request);
            }

            @Override
            @SuppressWarnings("deprecation")
            public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
                return client.shouldInterceptRequest(view, url);
            }

            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
                return client.shouldInterceptRequest(view, request);
            }

            @Override
            public void onLoadResource(WebView view, String url) {
                client.onLoadResource(view, url);
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                client.onReceivedSslError(view, handler, error);
            }

            @Override
            public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
                client.onReceivedHttpError(view, request, errorResponse);
            }

            @Override
            public void onReceivedHttpAuthRequest(WebView view, HttpAuthHandler handler, String host, String realm) {
                client.onReceivedHttpAuthRequest(view, handler, host, realm);
            }
        });
    }

    public void addHeader(String name, String value) {
        httpHeaders.put(name, value);
    }

    @Override
    public void loadUrl(String url) {
        // javascript: URLs and an empty header map use the plain overload; all other URLs carry
        // the stored headers.
        if (httpHeaders.isEmpty() || url.startsWith("javascript:")) {
            super.loadUrl(url);
        } else {
            super.loadUrl(url, httpHeaders);
        }
    }

    public void openUrl(String url) {
        loadUrl(url);
    }

    public void setGeolocationEnabled(boolean enabled) {
        getSettings().setGeolocationEnabled(enabled);
    }

    public void setMixedContentAllowed(boolean allowed) {
        // setMixedContentMode exists only from API 21; earlier versions ignore this call.
        if (Build.VERSION.SDK_INT >= 21) {
            getSettings().setMixedContentMode(allowed ? WebSettings.MIXED_CONTENT_ALWAYS_ALLOW : WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        }
    }

    public void setCookiesEnabled(boolean enabled) {
        // CookieManager is process-wide, so this affects every WebView in the app.
        CookieManager.getInstance().setAcceptCookie(enabled);
    }

    public void setThirdPartyCookiesEnabled(boolean enabled) {
        if (Build.VERSION.SDK_INT >= 21) {
            // Applies to this WebView only, and only on API 21 and later.
            CookieManager.getInstance().setAcceptThirdPartyCookies(this, enabled);
        }
    }

    /** 调用js方法 */
    public void callJs(String name, Object data, ResponseCallback callback) {
        // Sends through the bridge's sendMessage; the callback receives the reply.
        sendMessage(name, data, callback);
    }

    /** 向js派发事件 */
    public void dispatchEvent(String name, JSONArray data) {
        sendMessage(name, data);
    }

    /** 接收js发来的每条消息 */
    public void setJsHandler(ParamSink handler) {
        // Registers the sink with the bridge as a listener.
        addListener(handler);
    }

    /** 上次加载失败时，重新可见需要重新加载 */
    public boolean shouldReloadOnVisible() {
        return loadFailed;
    }

    /** 能后退则后退并返回true */
    public boolean handleBack() {
        if (canGoBack()) {
            goBack();
            return true;
        }
        return false;
    }

    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Other request codes are ignored, as is a result that arrives with no pending callback.
        if (requestCode == REQUEST_CODE_FILE_PICKER && fileUploadCallback != null) {
            Uri[] result = null;
            // Cancelled picks and results without data deliver null; otherwise a single Uri is
            // delivered.
            if (resultCode == Activity.RESULT_OK && intent != null && intent.getData() != null) {
                result = new Uri[]{intent.getData()};
            }
            fileUploadCallback.onReceiveValue(result);
            // Cleared so a later chooser request does not answer this one again.
            fileUploadCallback = null;
        }
    }

    public void release() {
        // The Listener is dropped before the chrome client is removed, so late callbacks reach
        // nothing. destroy runs last, and the view cannot be used afterwards.
        stopLoading();
        listener = null;
        setWebChromeClient(null);
        destroy();
    }
}
