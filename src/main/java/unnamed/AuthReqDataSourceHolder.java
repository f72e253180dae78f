/*
 * Holds a static instance slot that clearInstance empties by setting it to null.
 */
package unnamed;

public class AuthReqDataSourceHolder {
    private static AuthReqDataSourceHolder instance;
    private static String TAG = "AuthReqLocalDataSource";

    public static void clearInstance() {
        instance = null;
    }
}
