/*
 * Plain mutable holder; none of the stored values is range-checked.
 */
package unnamed;

/**
 * 下拉刷新的位置记录：当前/上次的下拉距离与头部高度，供各个头部按比例绘制。
 */
public class PtrIndicator {
    private int currentPosY;
    private int lastPosY;
    private int headerHeight;

    public void setCurrentPos(int current) {
        // Keeps the previous value: setCurrentPos(40) followed by setCurrentPos(70) leaves last at
        // 40 and current at 70.
        lastPosY = currentPosY;
        currentPosY = current;
    }

    public void setHeaderHeight(int height) {
        headerHeight = height;
    }

    public int getCurrentPosY() {
        return currentPosY;
    }

    public int getLastPosY() {
        return lastPosY;
    }

    public int getHeaderHeight() {
        return headerHeight;
    }

    /** 下拉距离占头部高度的比例；头部高度未知时为 0。 */
    public float getPercent() {
        // A position of 60 over a header of 120 gives 0.5; pulling past the header gives values
        // above 1.
        return headerHeight == 0 ? 0 : currentPosY * 1f / headerHeight;
    }
}
