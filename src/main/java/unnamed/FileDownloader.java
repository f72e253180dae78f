/*
 * Downloads one URL to a file with OkHttp and reports progress and outcome through a
 * DownloadCallback. configure must set the URL, target directory, file name and callback before
 * startDownload. startDownload hands doDownload to a single worker thread, which only enqueues the
 * request, so the body is read and the file is written on OkHttp's callback thread. The last
 * enqueued call is kept so cancel can stop it.
 */
package unnamed;

import com.tencent.device.QLog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class FileDownloader {

    private DownloadCallback listener;

    private OkHttpClient httpClient =
            new OkHttpClient.Builder().readTimeout(20, TimeUnit.SECONDS)
                    .connectTimeout(20, TimeUnit.SECONDS)
                    .build();

    private String saveDir;

    private String fileName;

    private String url;

    /**
     * With one worker thread, downloads started one after another are enqueued in submission
     * order, though the transfers themselves run on OkHttp threads.
     */
    private ExecutorService executor = Executors.newSingleThreadExecutor();

    /**
     * Holds the most recent call; it is null until the first doDownload runs, so a cancel before
     * then does nothing.
     */
    private Call call;

    public void configure(String downloadUrl, String saveDir, String fileName, DownloadCallback callback) {
        this.url = downloadUrl;
        this.saveDir = saveDir;
        this.fileName = fileName;
        this.listener = callback;
    }

    public void startDownload() {
        executor.submit(new Runnable() {
            @Override
            public void run() {
                doDownload();
            }
        });
    }

    /**
     * Reads url, saveDir, fileName and listener when it runs, so a configure call between
     * startDownload and this point changes what is downloaded.
     */
    private void doDownload() {

        if (listener != null) {
            listener.onProgress(0);
        }

        Request request = new Request.Builder().url(url).build();
        call = httpClient.newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                if (listener != null) {
                    listener.onFailure();
                }
            }

            @Override
            public void onResponse(Call call, Response response) {
                InputStream in = null;
                FileOutputStream out = null;
                try {

                    in = response.body().byteStream();
                    if (!response.isSuccessful()) {
                        throw new IOException("unexpected status " + response.code());
                    }
                    long contentLen = response.body().contentLength();
                    QLog.d("FileDownloadManager", "fileUrl: " + url + " ; content length: " + contentLen);
                    byte[] block = new byte[2048];
                    int reads;
                    long totalRead = 0;

                    File file = new File(saveDir, fileName);
                    file.createNewFile();
                    out = new FileOutputStream(file);
                    while ((reads = in.read(block)) != -1) {
                        out.write(block, 0, reads);
                        totalRead += reads;
                        // Percentage of bytes read so far over the declared length, e.g. 1024 of
                        // 4096 bytes gives 25.
                        int progress = (int) ((totalRead * 1.0f / contentLen) * 100);
                        if (listener != null) {
                            listener.onProgress(progress);
                        }
                    }
                    out.flush();

                    if (listener != null) {
                        // Success needs the byte count to match the declared Content-Length
                        // exactly; a shorter or longer body reports failure even though the file
                        // was written.
                        if (totalRead == contentLen) {
                            listener.onSuccess();
                        } else {
                            listener.onFailure();
                        }
                    }

                } catch (Exception e) {
                    if (listener != null) {
                        listener.onFailure();
                    }
                    QLog.e("FileDownloadManager", "download failed " + e.getMessage());
                } finally {
                    if (in != null) {
                        try {
                            in.close();
                        } catch (IOException e) {

                        }
                    }
                    if (out != null) {
                        try {
                            out.close();
                        } catch (IOException e) {

                        }
                    }
                }
            }
        });
    }

    /**
     * Only the latest call is cancelled, and any partly written file is left on disk.
     */
    public void cancel() {
        if (call != null) {
            call.cancel();
        }
    }

    public interface DownloadCallback {
        void onSuccess();

        void onProgress(int progress);

        void onFailure();
    }
}
