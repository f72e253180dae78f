package unnamed;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;
import android.view.animation.Animation;
import android.view.animation.Transformation;

import java.util.Random;

/**
 * One stroke of the StoreHouse pull-to-refresh logo. origin is the stroke's middle point; the
 * stroke is drawn relative to it. width is the horizontal offset the stroke flies in from while the
 * header is pulled. As an Animation it fades between the two loop alphas while refreshing.
 */
public class StoreHousePart extends Animation {
    public PointF origin;
    public float width;
    private final PointF start;
    private final PointF end;
    private final Paint paint = new Paint();
    private float fromScale = 1f;
    private float toScale = 0.4f;

    public StoreHousePart(PointF startPoint, PointF endPoint, int color, int lineWidth) {
        origin = new PointF((startPoint.x + endPoint.x) / 2, (startPoint.y + endPoint.y) / 2);
        start = new PointF(startPoint.x - origin.x, startPoint.y - origin.y);
        end = new PointF(endPoint.x - origin.x, endPoint.y - origin.y);
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(color);
        paint.setStrokeWidth(lineWidth);
    }

    /** Picks a new random fly-in offset within [-range/2, range/2]. */
    public void setCenterX(float range) {
        width = range <= 0 ? 0 : (new Random().nextFloat() - 0.5f) * range;
    }

    /** Stroke opacity, 0..1. */
    public void setScale(float scale) {
        paint.setAlpha((int) (Math.max(0f, Math.min(1f, scale)) * 255));
    }

    /** Starts one fade from one opacity to the other. */
    public void setLoopScale(float from, float to) {
        fromScale = from;
        toScale = to;
        start();
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        setScale(fromScale + (toScale - fromScale) * interpolatedTime);
    }

    public void draw(Canvas canvas) {
        canvas.drawLine(start.x, start.y, end.x, end.y, paint);
    }
}
