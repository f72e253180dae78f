/*
 * Immutable value object: both coordinates are final and are set only in the constructor.
 */
package unnamed;

/** 一个二维点 (x, y)。 */
public class PointPair {
    private final float x;
    private final float y;

    public PointPair(float x, float y) {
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
