package unnamed;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;

/**
 * Back handling over the fragment back stack, and a check that a fragment can touch its views.
 */
public class ActivityStackUtil {
    /** Pops the top fragment of the back stack; false when there is none, so the caller goes on. */
    public static boolean handleBackPressed(Activity activity) {
        if (activity instanceof FragmentActivity) {
            FragmentManager fm = ((FragmentActivity) activity).getSupportFragmentManager();
            if (fm.getBackStackEntryCount() > 0 && !fm.isStateSaved()) {
                fm.popBackStack();
                return true;
            }
        }
        return false;
    }

    public static boolean isFragmentReady(Fragment fragment) {
        Activity activity = fragment.getActivity();
        return fragment.isAdded() && !fragment.isDetached() && activity != null && !activity.isFinishing();
    }
}
