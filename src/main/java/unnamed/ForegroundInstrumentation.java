/*
 * An Instrumentation subclass that tracks whether any of the app's activities is visible and tells
 * a listener when that changes.
 */
package unnamed;

import android.app.Activity;
import android.app.Instrumentation;

public class ForegroundInstrumentation extends Instrumentation {
    private Instrumentation base;
    private int resumedCount = 0;
    private boolean foreground = false;

    private ForegroundListener listener;

    public interface ForegroundListener{
        void onForegroundChanged(boolean foreground);
    }

    public ForegroundInstrumentation(Instrumentation base) {
        this.base = base;
    }

    @Override
    public void callActivityOnStart(Activity activity) {
        super.callActivityOnStart(activity);
        // The count rises on every start and falls on every stop, whatever the resume state.
        resumedCount++;
    }

    @Override
    public void callActivityOnResume(Activity activity) {
        super.callActivityOnResume(activity);
        // True is reported only on the transition, so resuming a second activity while already in
        // the foreground sends nothing.
        if(!foreground){
            foreground = true;
            if(listener != null) {
                listener.onForegroundChanged(true);
            }
        }
    }

    @Override
    public void callActivityOnStop(Activity activity) {
        super.callActivityOnStop(activity);
        resumedCount--;
        // False is reported only when the last started activity stops. For example, with A and B
        // started the count is 2; A stopping leaves 1 and nothing is sent; B stopping leaves 0 and
        // false is reported.
        if(resumedCount == 0) {
            foreground = false;
            if(listener != null) {
                listener.onForegroundChanged(foreground);
            }
        }
    }



    public void setListener(ForegroundListener listener) {
        this.listener = listener;
    }


}
