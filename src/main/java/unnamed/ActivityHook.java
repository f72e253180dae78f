package unnamed;

import android.app.Activity;
import android.content.Intent;

/**
 * The login screens' controller: the three logins, and the hooks driven by an Activity's result,
 * permission and lifecycle callbacks. setCallback gives it a UiCallback.
 */
public interface ActivityHook {
    void onActivityResult(int requestCode, int resultCode, Intent data);

    void loginWithWX(Activity context);

    void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults);

    void setCallback(UiCallback callback);

    void onPause();

    void loginWithQQ(Activity context);

    void loginWithStoredAccount(Activity context);
}
