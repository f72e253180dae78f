/*
 * Sends GET requests on TaskRunner's pool. Each request builds a new OkHttpClient whose
 * RetryInterceptor makes up to five attempts until a 2xx arrives. getAsync hands the live response
 * to the callback on the worker thread. getAsyncOnMainThread and getWithParams first read the
 * whole body into memory through buffered and then post the result to the main handler. A non-2xx
 * final response, including the synthetic 503 returned when every attempt throws, reaches callers
 * as onFailure.
 */
package unnamed;

import com.tencent.device.QLog;
import com.tencent.iot.earphone.utils.HandlerUtils;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Protocol;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

public class RetryHttpClient {
    private String logTag = "RetryAsyncNetUtil";

    public interface HttpCallback {
        void onSuccess(Response response);

        void onFailure(String url);
    }

    public void getAsync(final String url, final HttpCallback callback) {
        // Runs off the caller's thread, and callbacks fire on that worker thread. When all
        // retries fail, onFailure is called once, below.
        TaskRunner.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                OkHttpClient client = new OkHttpClient.Builder()
                        .addInterceptor(new RetryInterceptor(5, null))
                        .build();

                Request request = new Request.Builder().url(url).build();
                try {
                    Response response = client.newCall(request).execute();
                    if (null != callback && response != null) {
                        if (response.isSuccessful()) {
                            // The response is still open at this point. onSuccess owns it and must
                            // close it or read its body to the end.
                            callback.onSuccess(response);
                        } else {
                            response.close();
                            callback.onFailure(request.url().toString());
                        }
                    } else if (response != null) {
                        response.close();
                    }
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Success and non-2xx results are posted to the main thread.
     */
    public void getAsyncOnMainThread(final String url, final HttpCallback callback) {
        TaskRunner.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                OkHttpClient client = new OkHttpClient.Builder()
                        .addInterceptor(new RetryInterceptor(5, null))
                        .build();
                final Request request = new Request.Builder().url(url).build();
                try {
                    // The body is read here on the worker thread. The posted runnable then only
                    // touches in-memory bytes on the main thread.
                    final Response response = buffered(client.newCall(request).execute());
                    if (null != callback) {
                        HandlerUtils.getMainHandler().post(new Runnable() {
                            @Override
                            public void run() {
                                if (response != null) {
                                    if (response.isSuccessful()) {
                                        callback.onSuccess(response);
                                    } else {
                                        callback.onFailure(request.url().toString());
                                    }
                                }
                            }
                        });
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    public void getWithParams(final String url, final String params, final HttpCallback callback) {
        TaskRunner.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                OkHttpClient client = new OkHttpClient.Builder()
                        .addInterceptor(new RetryInterceptor(5, null))
                        .build();
                // params is appended unchanged after a "?" separator. For example, path p with
                // params a=1&b=2 becomes p?a=1&b=2.
                final Request request = new Request.Builder().url(url + "?" + params).build();
                try {
                    final Response response = buffered(client.newCall(request).execute());
                    if (null != callback) {
                        HandlerUtils.getMainHandler().post(new Runnable() {
                            @Override
                            public void run() {
                                if (response != null) {
                                    if (response.isSuccessful()) {
                                        callback.onSuccess(response);
                                    } else {
                                        callback.onFailure(request.url().toString());
                                    }
                                }
                            }
                        });
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * body.bytes() reads to the end and closes the original body, which frees the connection. It
     * throws IOException if the read fails, and the callers catch that.
     */
    private Response buffered(Response response) throws IOException {
        ResponseBody body = response.body();
        if (body == null) {
            return response;
        }
        return response.newBuilder().body(ResponseBody.create(body.contentType(), body.bytes())).build();
    }

    /**
     * An application interceptor that calls chain.proceed again until a 2xx arrives or retryCount
     * attempts are used. With a count of 5, four 500s followed by a 200 return the 200. Five 500s
     * return the fifth.
     */
    class RetryInterceptor implements Interceptor {

        private int retryCount;
        private HttpCallback callback;
        public RetryInterceptor(int retryCount, HttpCallback callback) {
            this.retryCount = retryCount;
            this.callback = callback;
        }

        @Override
        public Response intercept(Chain chain) {
            Request request = chain.request();
            Response response = null;
            boolean sucess = false;
            int i = 0;
            while (!sucess && i < retryCount) {
                QLog.e(logTag, "Request retryCount - " + i);
                try {
                    // A failed response still holds its connection; it is closed before the next
                    // attempt, since OkHttp refuses a new request while it is open.
                    if (response != null && response.body() != null) {
                        response.close();
                    }
                    response = chain.proceed(request);
                    // A null from proceed is replaced by a bodiless 503. isSuccessful is then
                    // false and the loop tries again.
                    if (response == null) {
                        response = new Response.Builder().request(request).protocol(Protocol.HTTP_1_1).code(503)
                                .message("unavailable").build();
                    }
                    sucess = response.isSuccessful();
                } catch (IOException e) {
                    // An attempt that throws still uses up one of the tries, because i is
                    // incremented after the catch.
                    QLog.e(logTag, "intercept retryCount - " + i);
                    e.printStackTrace();
                }
                i++;
            }

            // If every attempt threw, a synthetic 503 with an empty body is returned. Callers then
            // see an unsuccessful response instead of an exception.
            if (response == null) {
                response = new Response.Builder().request(request).protocol(Protocol.HTTP_1_1).code(503)
                        .message("unavailable").body(ResponseBody.create(null, "")).build();
            }

            // When all tries fail, onFailure is posted to the main thread, but only if a callback
            // was passed to the constructor.
            if (!sucess && i >= retryCount) {
                if (null != callback) {
                    final String url = request.url().toString();
                    HandlerUtils.getMainHandler().post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onFailure(url);
                        }
                    });
                }
            }
            return response;
        }
    }
}
