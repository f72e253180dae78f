/*
 * Lazily creates one shared model that subscribes itself to device-change events when it is
 * constructed. On each device change it launches the bind intent parked in
 * JumpActivity.pendingIntent, if there is one, and then clears that field so the same intent is
 * not launched twice. clearInstance drops the shared reference, so the next getInstance call
 * builds and registers a fresh model.
 */
package unnamed;

import com.tencent.device.QLog;
import com.tencent.iot.activities.JumpActivity;
import com.tencent.iot.base.CommonApplication;

public class JumpAndGuideModel implements DeviceChangeListener {
    private String TAG = "JumpAndGuideModel";
    private static volatile JumpAndGuideModel instance;

    private JumpAndGuideModel() {
        DeviceEventManager.getInstance().addListener(this);
    }

    public static JumpAndGuideModel getInstance() {
        if (instance == null) {
            // The volatile field and the second null check under the lock keep two threads from
            // each building a model.
            synchronized (JumpAndGuideModel.class) {
                if (instance == null) {
                    instance = new JumpAndGuideModel();
                }
            }
        }
        return instance;
    }

    public void checkPendingBindIntent() {
        if (JumpActivity.pendingIntent != null) {
            QLog.e(TAG, 2, "checkIfNeedGotoPendingBindIntent main JumpActivity<<<>>>");
            ActivityLauncher.launch(CommonApplication.getAppContext(), JumpActivity.pendingIntent);
            JumpActivity.pendingIntent = null;
        }
    }

    @Override
    public void onDeviceChange(boolean hashSoundBox) {
        QLog.w(TAG, "onDeviceChange2JumpAndGuide hasSoundDevice: " + hashSoundBox);
        checkPendingBindIntent();
    }

    public void reset() {
    }


    public static void clearInstance() {
        instance = null;
    }
}
