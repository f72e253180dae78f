package unnamed;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

/** 共用的 OkHttpClient。 */
public class HttpClientFactory {
    private static OkHttpClient client;

    public static synchronized OkHttpClient getClient() {
        if (client == null) {
            client = new OkHttpClient.Builder()
                    .connectTimeout(15, TimeUnit.SECONDS)
                    .readTimeout(15, TimeUnit.SECONDS)
                    .build();
        }
        return client;
    }
}
