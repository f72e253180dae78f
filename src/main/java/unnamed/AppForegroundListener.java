/*
 * Tracks whether any activity of the app is started by counting starts against stops, and flips a
 * foreground flag on the first start and when the count returns to zero. When the package name
 * passed in matches the fixed one, each flip is sent as a broadcast through
 * CommonApplication.application. The flag is static and shared across instances, while each
 * instance keeps its own count.
 */
package unnamed;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;

import com.tencent.iot.base.CommonApplication;

public class AppForegroundListener implements Application.ActivityLifecycleCallbacks {

    private static final String APP_PACKAGE_NAME = "com.tencent.xiaowei";

    private static final String APP_NAME = "xiaoweiapp";

    /**
     * Activities started and not yet stopped; zero means the app is in the background.
     */
    private int resumedCount = 0;

    /**
     * Static, so every instance reads and writes the same flag, though each instance has its own
     * count.
     */
    private static boolean foreground = false;

    private String appName;


    public AppForegroundListener(String appName) {
        this.appName = appName;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

    }

    @Override
    public void onActivityResumed(Activity activity) {

    }

    /**
     * Counted on start, matching the decrement on stop, so a pause without a stop (a dialog or a
     * translucent screen on top) keeps the count balanced.
     */
    @Override
    public void onActivityStarted(Activity activity) {
        resumedCount++;
        // Only the first start after background broadcasts: opening a second activity on top takes
        // the count from 1 to 2 with the flag already true, so nothing is sent.
        if (!foreground) {
            foreground = true;

            if (APP_PACKAGE_NAME.equals(appName)) {
                sendForegroundBroadcast(foreground);
            }

        }
    }

    @Override
    public void onActivityPaused(Activity activity) {

    }

    @Override
    public void onActivityStopped(Activity activity) {
        resumedCount--;
        // With two started activities, the first stop takes the count from 2 to 1 and sends
        // nothing; the second takes it to 0 and reports background.
        if (resumedCount == 0) {
            foreground = false;
            if (APP_PACKAGE_NAME.equals(appName)) {
                sendForegroundBroadcast(foreground);
            }
        }
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }

    /**
     * The receiver gets the new state under app_foreground_status and the fixed APP_NAME under
     * app_foreground_name, not the name given to the constructor.
     */
    private static void sendForegroundBroadcast(boolean foreground) {
        Intent intent = new Intent("app_foreground_change");
        intent.putExtra("app_foreground_status", foreground);
        intent.putExtra("app_foreground_name", APP_NAME);
        CommonApplication.application.sendBroadcast(intent);
    }
}
