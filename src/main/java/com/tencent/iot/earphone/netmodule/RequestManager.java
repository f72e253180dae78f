/*
 * Sends HTTP requests asynchronously through one shared OkHttp client with 10-second connect and
 * read timeouts, and reports each result once to a callback on the main thread. When retry is set,
 * a failed attempt is repeated once. The repeat runs with retry set to false, so there are at most
 * two attempts.
 */
package com.tencent.iot.earphone.netmodule;

import android.text.TextUtils;

import com.tencent.iot.earphone.utils.HandlerUtils;
import com.tencent.iot.log.XWLog;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * 后台CGI请求：body非空时以表单POST发送("data=<json>")，否则GET；结果回到主线程
 */
public class RequestManager {

    private static final String TAG = "RequestManager";
    private static final MediaType FORM = MediaType.parse("application/x-www-form-urlencoded; charset=utf-8");
    private static RequestManager instance;
    private final OkHttpClient client = new OkHttpClient.Builder()
            .connectTimeout(10, TimeUnit.SECONDS).readTimeout(10, TimeUnit.SECONDS).build();

    /**
     * Creates the singleton lazily. The method is synchronized so that concurrent first calls
     * share one instance.
     */
    public static synchronized RequestManager getInstance() {
        if (instance == null) {
            instance = new RequestManager();
        }
        return instance;
    }

    public void sendRequest(String url, String body, NetRequstCallback callback) {
        sendRequest(url, body, false, callback);
    }

    /**
     * @param retry 失败时是否再试一次
     */
    public void sendRequest(final String url, final String body, final boolean retry, final NetRequstCallback callback) {
        Request.Builder builder = new Request.Builder().url(url);
        if (!TextUtils.isEmpty(body)) {
            // A null or empty body leaves the builder on its default GET.
            builder.post(RequestBody.create(FORM, body));
        }
        client.newCall(builder.build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                XWLog.e(TAG, "request fail: " + url + " " + e);
                if (retry) {
                    // Runs on OkHttp's callback thread. The repeat turns retry off, so failures
                    // cannot loop.
                    sendRequest(url, body, false, callback);
                } else {
                    deliver(callback, -1, "");
                }
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The body is read before close; a missing body is reported as an empty string.
                String text = response.body() == null ? "" : response.body().string();
                // Any 2xx status maps to 0; any other status, such as 404, is passed on together
                // with its body text.
                int code = response.isSuccessful() ? 0 : response.code();
                response.close();
                if (code != 0 && retry) {
                    sendRequest(url, body, false, callback);
                } else {
                    deliver(callback, code, text);
                }
            }
        });
    }

    private void deliver(final NetRequstCallback callback, final int code, final String response) {
        // A null callback drops the result silently.
        if (callback == null) {
            return;
        }
        HandlerUtils.getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                callback.onCallback(code, response);
            }
        });
    }
}
