package unnamed;

import android.content.Context;
import android.content.Intent;

/**
 * Forwards a deep-link intent (xiaowei://device?..., xiaowei://xwapp) to IntentRouter.
 */
public class ActivityLauncher {
    public static void launch(Context context, Intent intent) {
        if (context == null || intent == null) {
            return;
        }
        IntentRouter.route(context, intent.getData(), intent.getExtras());
    }
}
