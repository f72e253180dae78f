/*
 * Keeps the screen on from the moment the helper is built; pause clears the flag, and nothing here
 * sets it again.
 */
package unnamed;

import android.app.Activity;
import android.view.WindowManager;

/** 扫码页面的辅助：扫码期间保持屏幕常亮，拿到结果后 pause 取消常亮。 */
public class QrCaptureHelper {
    private final Activity activity;

    public QrCaptureHelper(Activity activity) {
        this.activity = activity;
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    public void pause() {
        activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }
}
