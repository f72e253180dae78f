/*
 * Asks a remote config endpoint for privacy data, stores the returned data through
 * CommonPresenter, and tells a listener when the remote updateCode is newer than the local version
 * code. checkUpdate runs asynchronously, so the listener is called on OkHttp's callback thread;
 * clearListener lets a caller stop receiving the notice.
 */
package unnamed;

import android.util.Log;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class PrivacyUpdateChecker {

    private final OkHttpClient httpClient = HttpClientFactory.getClient();
    private PrivacyUpdateListener listener;

    public interface PrivacyUpdateListener {

        void onUpdateAvailable();
    }

    public PrivacyUpdateChecker(PrivacyUpdateListener listener) {
        this.listener = listener;
    }

    public void checkUpdate() {
        Request request = new Request.Builder()
                .url("https://api.example/api/config?key=cloud_xw_android_privacy_data")
                .get()
                .build();

        // Network failures are ignored, so no callback happens when the request cannot complete.
        httpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {

            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // A non-2xx response closes the body and throws from the callback, so neither the
                // stored data nor the listener is touched.
                if (!response.isSuccessful()) {
                    response.close();
                    throw new IOException("Unexpected code " + response);
                } else {

                    try {

                        String content = response.body().string();

                        JSONObject resp = new JSONObject(content);

                        long code = resp.getLong("code");

                        if (code == 0) {
                            // The data field holds JSON as a string, so it is parsed a second
                            // time. It is stored before the version check, whether or not an
                            // update notice follows.
                            JSONObject obj = new JSONObject(resp.getString("data"));

                            CommonPresenter.getInstance().setPrivacyData(obj.toString());

                            int codeNum = obj.getInt("updateCode");
                            int currentUpdateCode = CommonPresenter.getInstance().getVersionCode();
                            Log.d("UpdatePrivacyManager", currentUpdateCode + " ************** ");
                            // Example: a remote updateCode of 5 against a local value of 4
                            // triggers the notice; equal or lower values do nothing.
                            if (codeNum > currentUpdateCode) {
                                notifyUpdateNeeded();
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    private void notifyUpdateNeeded() {
        if (listener == null) {
            return;
        }
        listener.onUpdateAvailable();
    }

    public void clearListener() {
        listener = null;
    }
}
