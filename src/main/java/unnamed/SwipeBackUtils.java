/*
 * Does nothing for a null activity; otherwise switches that activity's window to translucent.
 */
package unnamed;

import android.app.Activity;

/** 侧滑返回：拖动前把窗口设为透明，露出下面的页面。 */
public class SwipeBackUtils {
    public static void prepareForSwipe(Activity activity) {
        if (activity != null) {
            activity.setTranslucent(true);
        }
    }
}
