/*
 * Sends one synchronous OkHttp call through the shared client and returns the whole body as a
 * string. Both public methods only build the request and hand it to execute, which returns null
 * for a non-2xx status, a missing body or an IOException.
 */
package unnamed;

import android.text.TextUtils;

import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * 阻塞式 HTTP 请求（在后台线程调用）：返回响应正文，失败或非 2xx 时返回 null。
 */
public class NetRequestUtils {
    private static final MediaType FORM = MediaType.parse("application/x-www-form-urlencoded; charset=utf-8");

    /** request 为查询串（a=1&amp;b=2），可为空。 */
    public static String get(String url, String request) {
        if (!TextUtils.isEmpty(request)) {
            // Example: a url ending in /list?x=1 with request a=1 becomes /list?x=1&a=1; a url
            // without ? gets ?a=1.
            url = url + (url.contains("?") ? "&" : "?") + request;
        }
        return execute(new Request.Builder().url(url).get().build());
    }

    /** request 为表单正文（a=1&amp;b=2）。 */
    public static String post(String url, String request) {
        RequestBody body = RequestBody.create(FORM, request == null ? "" : request);
        return execute(new Request.Builder().url(url).post(body).build());
    }

    private static String execute(Request request) {
        // try-with-resources closes the response, and with it the body, on every path.
        try (Response response = HttpClientFactory.getClient().newCall(request).execute()) {
            if (!response.isSuccessful() || response.body() == null) {
                return null;
            }
            return response.body().string();
        } catch (IOException | IllegalArgumentException e) {
            return null;
        }
    }
}
