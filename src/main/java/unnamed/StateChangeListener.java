package unnamed;

/**
 * 运行状态变化监听
 */

public interface StateChangeListener {
    /**
     * 运行状态变化监听
     *
     * @param state  运行状态
     * @param locked 是否处于锁屏中
     */
    void onStateChanged(int state, boolean locked);
}
