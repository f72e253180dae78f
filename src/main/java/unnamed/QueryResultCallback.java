/*
 * Callback that reports a keep request's error code, the resulting keep flag and an error message.
 */
package unnamed;

public interface QueryResultCallback {

    /**
     * @param errorCode 0成功
     */
    void onQueryResult(int errorCode, boolean isKeep, String errMsg);
}
