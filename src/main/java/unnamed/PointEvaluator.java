/*
 * Interpolates both coordinates linearly: at fraction 0.25 from (0,0) to (100,40) it returns
 * (25,10), as a new PointPair on each call.
 */
package unnamed;

import android.animation.TypeEvaluator;

/** 在两点之间按比例线性插值，供 ValueAnimator.ofObject 使用。 */
public class PointEvaluator implements TypeEvaluator<PointPair> {
    @Override
    public PointPair evaluate(float fraction, PointPair start, PointPair end) {
        return new PointPair(start.getX() + fraction * (end.getX() - start.getX()),
                start.getY() + fraction * (end.getY() - start.getY()));
    }
}
