/*
 * Reads and writes int and long values in the app's default SharedPreferences. putLong3 uses
 * commit, which writes to disk synchronously and blocks the calling thread until it finishes.
 */
package unnamed;

import android.content.Context;
import android.preference.PreferenceManager;

public class PrefUtils {

    public static int getInt2(Context context, String key, int defaultValue) {
        return PreferenceManager.getDefaultSharedPreferences(context).getInt(key, defaultValue);
    }

    public static void putLong3(Context context, String key, long value) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putLong(key, value).commit();
    }

    public static long getLong2(Context context, String key, long defaultValue) {
        return PreferenceManager.getDefaultSharedPreferences(context).getLong(key, defaultValue);
    }
}
