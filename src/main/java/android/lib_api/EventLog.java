package android.lib_api;

/**
 * 用于打印总线日志
 */
public interface EventLog {
    /**
     * 打印日志
     * @param tag
     * @param msg
     */
    void e(String tag,String msg);
}
