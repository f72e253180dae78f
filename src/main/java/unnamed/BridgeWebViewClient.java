package unnamed;

import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.tencent.iot.jsbridge.BridgeWebView;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.List;

/**
 * WebViewClient of a BridgeWebView: catches the bridge's yy:// URLs, injects the page-side bridge
 * when a page has loaded and then sends the messages queued before it.
 */
public class BridgeWebViewClient extends WebViewClient {
    protected BridgeWebView webView;

    public BridgeWebViewClient(BridgeWebView webView) {
        this.webView = webView;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        try {
            url = URLDecoder.decode(url.replace("+", "%2B"), "UTF-8");
        } catch (UnsupportedEncodingException | IllegalArgumentException e) {
            // keep the raw url
        }
        if (url.startsWith(BridgeUtil.RETURN_DATA)) {
            webView.handleCallback(url);
            return true;
        } else if (url.startsWith(BridgeUtil.OVERRIDE_SCHEMA)) {
            webView.fetchQueueFromJs();
            return true;
        }
        return super.shouldOverrideUrlLoading(view, url);
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        view.loadUrl(BridgeUtil.BRIDGE_JS);
        List<BridgeMessage> startup = webView.getStartupMessage();
        if (startup != null) {
            webView.setStartupMessage(null);
            for (BridgeMessage message : startup) {
                webView.sendToJavaScript(message);
            }
        }
    }
}
