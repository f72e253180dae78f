package unnamed;

import android.app.Activity;
import android.content.Intent;

/**
 * Hooks driven by an Activity's lifecycle, result and permission callbacks. setCallback gives it a
 * UiCallback.
 */
public interface ActivityHook {
    void onActivityResult(int requestCode, int resultCode, Intent data);

    void onCreate(Activity context);

    void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults);

    void setCallback(UiCallback callback);

    void onPause();

    void onResume(Activity context);

    void onDestroy(Activity context);
}
