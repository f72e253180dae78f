/*
 * Wraps System.currentTimeMillis so callers read wall-clock milliseconds through one method.
 */
package unnamed;

public class TimeUtil {

    public static long getCurrentTimeMillis() {
        return System.currentTimeMillis();
    }

}
