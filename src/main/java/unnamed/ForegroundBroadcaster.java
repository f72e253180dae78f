/*
 * A process-wide singleton, created lazily under a class lock, that announces this app's
 * foreground state by broadcast. It also hands out Messengers backed by one main-thread Handler.
 * Its context comes from CommonApplication when the instance is first created.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Messenger;

import com.tencent.iot.base.CommonApplication;

public class ForegroundBroadcaster {
    private Context context;
    private ForegroundStateCallback listener;
    private static ForegroundBroadcaster instance;
    private boolean foreground = false;
    private Handler handler = new Handler(Looper.getMainLooper());
    private Messenger messenger;
    private Messenger replyMessenger;
    private ForegroundBroadcaster() {
        context = CommonApplication.getAppContext();
    }

    public static synchronized ForegroundBroadcaster getInstance() {
        if (instance == null) {
            instance = new ForegroundBroadcaster();
        }
        return instance;
    }

    public Messenger getMessenger() {
        if (messenger == null) {
            // The messenger is created on first request; both getters wrap the same main-looper
            // handler, so messages sent to either arrive on the main thread.
            messenger = new Messenger(handler);
        }
        return messenger;
    }

    public Messenger getReplyMessenger() {
        if (replyMessenger == null) {
            replyMessenger = new Messenger(handler);
        }
        return replyMessenger;
    }

    public void sendForegroundChange(boolean foreground) {
        // Each broadcast carries this package's name, the new foreground flag and a fixed app
        // name.
        Intent intent = new Intent("app_foreground_change");
        intent.putExtra("packageName", context.getPackageName());
        intent.putExtra("app_foreground_status", foreground);
        intent.putExtra("app_foreground_name", "musicapp");
        context.sendBroadcast(intent);

    }


    public void setListener(ForegroundStateCallback listener) {
        this.listener = listener;
    }

    public interface ForegroundStateCallback {

    }

}
