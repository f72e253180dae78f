/*
 * Maps a URL to a file under files/webres, keyed by host and then path, and uses that file in
 * place of the network. loadLocalResource loads a whole page from the file, and interceptRequest
 * answers a single request with it. Both go through localFile, which returns null when no regular
 * file matches, so callers fall back to normal loading.
 */
package unnamed;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.webkit.MimeTypeMap;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;

/**
 * 网页离线资源：页面与其资源若已缓存在本地目录 files/webres/&lt;host&gt;/&lt;path&gt;，
 * 则直接用本地文件，否则照常走网络。
 */
public class WebResourceInterceptor {
    private final File root;
    private WebView webView;

    public WebResourceInterceptor(Context context, WebView webView) {
        this.root = new File(context.getFilesDir(), "webres");
        this.webView = webView;
    }

    private File localFile(String url) {
        if (TextUtils.isEmpty(url)) return null;
        Uri uri = Uri.parse(url);
        if (uri.getHost() == null) return null;
        String path = uri.getPath();
        if (TextUtils.isEmpty(path) || path.endsWith("/")) {
            path = (path == null ? "/" : path) + "index.html";
        }
        File file = new File(new File(root, uri.getHost()), path);
        try {
            // Comparing canonical paths against the root prefix rejects a URL whose '..' segments
            // would lead outside root.
            String base = root.getCanonicalPath() + File.separator;
            if (!file.getCanonicalPath().startsWith(base)) return null;
        } catch (IOException e) {
            return null;
        }
        return file.isFile() ? file : null;
    }

    public boolean hasLocalResource(String url) {
        return localFile(url) != null;
    }

    /** 用本地缓存的页面内容加载该地址（相对资源仍按原地址解析）。 */
    public void loadLocalResource(String url) {
        File file = localFile(url);
        if (file == null || webView == null) return;
        StringBuilder html = new StringBuilder();
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(file), "UTF-8"))) {
            String line;
            while ((line = reader.readLine()) != null) {
                // Lines are rejoined with '\n', so line endings are normalized and the content
                // always ends with a newline.
                html.append(line).append('\n');
            }
        } catch (Exception e) {
            // Any read failure falls back to loading the URL normally.
            webView.loadUrl(url);
            return;
        }
        webView.loadDataWithBaseURL(url, html.toString(), "text/html", "UTF-8", url);
    }

    /** 供 WebViewClient.shouldInterceptRequest 使用；无本地文件时返回 null，由网络加载。 */
    public WebResourceResponse interceptRequest(String url) {
        File file = localFile(url);
        if (file == null) return null;
        String ext = MimeTypeMap.getFileExtensionFromUrl(file.getName());
        // Unknown extensions give null here, and those files are served as text/html.
        String mime = MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext);
        try {
            return new WebResourceResponse(mime == null ? "text/html" : mime, "UTF-8", new FileInputStream(file));
        } catch (FileNotFoundException e) {
            return null;
        }
    }

    public void release() {
        // After this, loadLocalResource returns without loading anything; interceptRequest does
        // not use the WebView and keeps working.
        webView = null;
    }
}
