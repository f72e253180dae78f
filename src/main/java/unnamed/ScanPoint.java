/*
 * Immutable pair of float coordinates; both are final and are set only in the constructor.
 */
package unnamed;

/** 预览帧中的一个二维码定位点（像素坐标）。 */
public class ScanPoint {
    private final float x;
    private final float y;

    public ScanPoint(float x, float y) {
        this.x = x;
        this.y = y;
    }

    public float getX() {
        return x;
    }

    public float getY() {
        return y;
    }
}
