package unnamed;

import android.content.Context;

/**
 * dp to pixel conversion by the screen density.
 */
public class DisplayUtils {
    public static int dpToPx(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
