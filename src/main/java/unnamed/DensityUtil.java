package unnamed;

import android.content.Context;
import android.util.DisplayMetrics;

/**
 * Screen metrics kept after setContext: density for dp2px and the screen width in pixels.
 */
public class DensityUtil {
    public static float density = 1f;
    public static int screenWidth;
    public static int screenHeight;

    public static void setContext(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        density = dm.density;
        screenWidth = dm.widthPixels;
        screenHeight = dm.heightPixels;
    }

    public static int dp2px(float dp) {
        return (int) (dp * density + 0.5f);
    }
}
