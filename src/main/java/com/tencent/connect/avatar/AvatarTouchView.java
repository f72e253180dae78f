/*
 * An ImageView that lets the user drag and pinch-zoom a bitmap inside a target rectangle, then
 * snaps it back so the image keeps covering that rectangle at an allowed scale. setViewRect runs
 * fitImage once a bitmap is present; fitImage covers and centers the rect and sets the scale
 * limits. onTouchEvent rebuilds matrix from savedMatrix on every move. On release, restoreBounds
 * clamps the scale or the translation, plays a 300 ms animation and then calls itself again, so a
 * scale correction can be followed by a position correction.
 */
package com.tencent.connect.avatar;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;

public class AvatarTouchView extends ImageView {

    final String tag = "TouchView";

    private Bitmap bitmap;
    
    // Matrix related.
    private Matrix matrix = new Matrix();
    /**
     * Snapshot taken at gesture start; each move rebuilds matrix from it, so drag and zoom deltas
     * are measured from the start and never pile up.
     */
    private Matrix savedMatrix = new Matrix();

    // Touch mode.
    private static final int NONE = 0;
    private static final int DRAG = 1;
    private static final int ZOOM = 2;
    /**
     * DRAG after the first finger goes down, ZOOM once a second finger lands more than 10 px away,
     * NONE after any finger lifts.
     */
    private int touchMode = NONE;

    // The touch point of ACTION_DOWN.
    private PointF downPoint = new PointF();
    // The center of zoom.
    private PointF midPoint = new PointF();
    // This value is the distance of two touch points when only at ACTION_POINTER_DOWN
    private float lastDistance = 1f;

    /**
     * Both limits stay 1 until fitImage derives them from the bitmap and the rect.
     */
    private float maxScale = 1f;
    private float minScale = 1f;
    /**
     * Correction factor chosen by restoreBounds to bring the scale back into the
     * minScale..maxScale range.
     */
    private float resetScale = 0f;

    /**
     * While true, onTouchEvent swallows events so a snap-back animation is not disturbed; a
     * background thread clears it.
     */
    private boolean animating = false;
    /**
     * Translation fitImage computes to center the scaled bitmap in the rect.
     */
    private float offsetX;
    private float offsetY;

    /**
     * Set on every touch event that arrives while no animation is running.
     */
    public boolean touched = false;
    private Rect viewRect;

    public AvatarTouchView(Context context) {
        super(context);
        // Starts as the view's drawing rect; callers replace it through setViewRect.
        viewRect = new Rect();
        this.getDrawingRect(viewRect);
        init();
    }

    @Override
    public void setImageBitmap(Bitmap bm) {
        // No fitting happens here; fitImage runs only from setViewRect, so the bitmap must be set
        // before the rect.
        super.setImageBitmap(bm);
        bitmap = bm;

        if(null != bitmap){
            bitmap = bm;
        }
    }

    private void init() {
    }

    /**
     * Calculate the distance of two touch points
     */
    private float spacing(MotionEvent event) {
        // Incomplete touch
        if (event.getPointerCount() < 2)
            return 0;

        // Euclidean distance between the first two pointers, e.g. (0,0) and (30,40) give 50.
        float x = event.getX(0) - event.getX(1);
        float y = event.getY(0) - event.getY(1);
        return (float) Math.sqrt(x * x + y * y);
    }

    /**
     * Used for caller, to set the rect for AvatarTouchView.
     */
    public void setViewRect(Rect rect) {
        // The rect is stored as given, so later changes to the caller's Rect object affect the
        // bounds.
        this.viewRect = rect;

        if (null != bitmap) {
            fitImage();
        }
    }

    /**
     * Used for calculate the current scale center.(Just the focus).
     * @param centerPiont The output of scale center.
     */
    private void computeCenter(PointF centerPiont) {
    	// Picks a zoom focus that splits the rect in proportion to how far the image overhangs
    	// each side: rect 0..300 with 100 px hanging off the left and 200 px off the right gives x
    	// = 300*100/300 = 100.
    	if(null == bitmap){
    		return;
    	}
    	
        float[] ff = new float[9];
        matrix.getValues(ff);//Get the current scale of matrix
        
        float tx = ff[Matrix.MTRANS_X];
        float ty = ff[Matrix.MTRANS_Y];
        float scaleX = ff[Matrix.MSCALE_X];

        float width = bitmap.getWidth();
        float height = bitmap.getHeight();
        
        float actualWidth = width * scaleX;
        // The X scale is used for height too, since every scale applied here is uniform.
        float actualHeight = height * scaleX;
        
        float distanceLeft = viewRect.left - tx;
        // Overhangs at or below 1 become 1, so the sum is never zero and an edge that sits flush
        // keeps the focus close to it.
        if(distanceLeft <= 1.0){
        	distanceLeft = 1.0f;
        }
        
        float distanceRight = (tx + actualWidth - viewRect.right);
        if(distanceRight <= 1.0){
        	distanceRight = 1.0f;
        }
        float sumX = distanceLeft + distanceRight;

        float x = (viewRect.width() * distanceLeft) / sumX + viewRect.left;

        float distanceTop = viewRect.top - ty;
        float distanceBottom = (ty + actualHeight - viewRect.bottom);
        if(distanceBottom <= 1.0){
        	distanceBottom = 1.0f;
        }
        if(distanceTop <= 1.0){
        	distanceTop = 1.0f;
        }
        float sumY = distanceTop + distanceBottom;
        
        float y = (viewRect.height() * distanceTop) / sumY + viewRect.top;

        centerPiont.set(x, y);
    }

    @Override
    public boolean onTouchEvent(android.view.MotionEvent event) {
        if (animating) {
            return true;
        }

        // ACTION_MASK strips the pointer index, so secondary-pointer events match the case labels.
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
        // Only ACTION_DOWN.
        case MotionEvent.ACTION_DOWN:
            // Starts from the image's current matrix so a new gesture continues where the last one
            // ended.
            matrix.set(this.getImageMatrix());
            savedMatrix.set(matrix);
            downPoint.set(event.getX(), event.getY());
            touchMode = DRAG;
            break;
        // Two points out of the first ACTION_POINTER_DOWN.
        case MotionEvent.ACTION_POINTER_DOWN:
            // The zoom only begins if the fingers are over 10 px apart, which keeps the later
            // distance ratio from blowing up.
            lastDistance = spacing(event);
            // When Second point press.
            if (lastDistance > 10f) {
                savedMatrix.set(matrix);
                // The focus comes from the image overhang, not the midpoint between the fingers,
                // and is fixed for the whole gesture.
                computeCenter(midPoint);
                touchMode = ZOOM;
            }
            break;
        case MotionEvent.ACTION_UP:
        case MotionEvent.ACTION_POINTER_UP:
            // Any lifted finger ends the gesture; a finger still down does nothing until the next
            // ACTION_DOWN.
            restoreBounds();
            touchMode = NONE;
            break;
        // Move events, which are constantly sent when dragging and zooming.
        case MotionEvent.ACTION_MOVE:
            if (touchMode == DRAG) {
                // Moving
                matrix.set(savedMatrix);
                // Offset from the down point, applied on top of the saved matrix.
                float dx = event.getX() - downPoint.x;
                float dy = event.getY() - downPoint.y;
                matrix.postTranslate(dx, dy);
                this.setImageMatrix(matrix);
            } else if (touchMode == ZOOM) {
                // Zooming
                matrix.set(matrix);
                float newDistance = spacing(event);
                if (newDistance > 10f) {
                    matrix.set(savedMatrix);
                    // E.g. fingers that started 100 px apart and are now 150 px apart scale the
                    // saved matrix by 1.5 about midPoint.
                    float scale = newDistance / lastDistance;
                    matrix.postScale(scale, scale, midPoint.x, midPoint.y);
                }
                this.setImageMatrix(matrix);
            }
            break;
        default:
            break;

        }
        touched = true;
        return true;
    }
    
    /**
     * Used for calculate the current border binding.
     */
    private void restoreBounds() {
        if(null == bitmap){
            return;
        }
                
        float width = viewRect.width();
        float height = viewRect.height();
        float[] ff = new float[9];
        matrix.getValues(ff);
        float tx = ff[Matrix.MTRANS_X];
        float ty = ff[Matrix.MTRANS_Y];

        Animation anim = null;
        float scale = ff[Matrix.MSCALE_X];
        // In max scale, jump back to max scale
        if (scale > maxScale) {
            // Scale 4 with a maximum of 2 gives resetScale 0.5; the shrunk matrix is set at once,
            // and the animation runs from 2x back to 1x, so the image appears to shrink from its
            // old size.
            resetScale = maxScale / scale;
            matrix.postScale(resetScale, resetScale, midPoint.x, midPoint.y);
            this.setImageMatrix(matrix);
            anim = new ScaleAnimation(1 / resetScale, 1, 1 / resetScale, 1, midPoint.x, midPoint.y);
        } // In min scale ,if this smaller than the min scale, jump back to min scale.
        else if (scale < minScale) {
            // Here the matrix is updated but not set on the view; the animation enlarges the
            // current image by resetScale instead.
            resetScale = minScale / scale;
            matrix.postScale(resetScale, resetScale, midPoint.x, midPoint.y);
            anim = new ScaleAnimation(1, resetScale, 1, resetScale, midPoint.x, midPoint.y);
        }
        else {
            float actualWidth = scale * bitmap.getWidth();
            float actualHeight = scale * bitmap.getHeight();
        	
            float distanceLeft = viewRect.left - tx;
            float distanceTop = viewRect.top - ty;

            // In larger bitmap zoom mode.
            boolean changed = false;
            // If image scale width > screen width, bound left.
            if (distanceLeft < 0) {
                tx = viewRect.left;
                changed = true;
            }

            // If image scale height > screen height, bound top.
            if (distanceTop < 0) {
                ty = viewRect.top;
                changed = true;
            }
            
            // How far the image reaches below the rect top; e.g. height 400, image 500,
            // distanceTop 200 gives 300, so ty becomes top - 100 and the bottom edges line up.
            float distanceBottom = actualHeight - distanceTop;
            // Bound right.
            if ((actualWidth - distanceLeft) < width) { 
                tx = viewRect.left - (actualWidth - width);
                changed = true;
            }
            // Bound bottom.
            if (distanceBottom < height) {
                ty = viewRect.top - (actualHeight - height);
                changed = true;
            }
            
            float fromX=0,fromY=0,toX=0,toY=0;
            if (changed) {
                // The view is already at the new position, so the animation starts from the old
                // offset and ends at zero, which shows the image sliding into place.
                fromX = ff[Matrix.MTRANS_X] - tx;
                fromY = ff[Matrix.MTRANS_Y] - ty;

                toX = 0;
                toY = 0;

                ff[Matrix.MTRANS_X] = tx;
                ff[Matrix.MTRANS_Y] = ty;
                matrix.setValues(ff);
                
                this.setImageMatrix(matrix);

                anim = new TranslateAnimation(fromX, toX, fromY, toY);
            }else{
                this.setImageMatrix(matrix);
            }
        }

        // A background thread sleeps as long as the animation lasts, then posts clearAnimation and
        // a second restoreBounds to the UI thread, and clears animating after posting.
        if (null != anim) {
            animating = true;
            anim.setDuration(300);
            this.startAnimation(anim);

            new Thread(new Runnable() {
                public void run() {
                    try {
                        Thread.sleep(300);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }

                    post(new Runnable() {
                        public void run() {
                            clearAnimation();        
                            restoreBounds();
                        }
                    });

                    animating = false;
                }
            }).start();
        }
    }

    private void fitImage() {
        if (null == bitmap) {
            return;
        }

        float[] ff = new float[9];
        matrix.getValues(ff);

        // The larger ratio makes the image cover the rect in both directions: rect 300x300 and
        // bitmap 600x400 give max(0.5, 0.75) = 0.75, so the image is 450x300 and offsetX = left -
        // 75.
        float scale = Math.max(viewRect.width() / (float) bitmap.getWidth(),
                viewRect.height() / (float) bitmap.getHeight());

        offsetX = viewRect.left - ((scale * bitmap.getWidth()) - viewRect.width()) / 2;
        offsetY = viewRect.top - ((scale * bitmap.getHeight()) - viewRect.height()) / 2;

        ff[Matrix.MTRANS_X] = offsetX;
        ff[Matrix.MTRANS_Y] = offsetY;

        ff[Matrix.MSCALE_Y] = scale;
        ff[Matrix.MSCALE_X] = scale;

        matrix.setValues(ff);
        
        // Caps the scaled image at 2048 px on its limiting side (600x400 gives about 3.41); if
        // that is below the cover scale, the maximum is raised so the allowed range is never
        // empty.
        maxScale = Math.min(2048 / (float)bitmap.getWidth(), 2048 / (float)bitmap.getHeight());
        minScale = scale;
        
        if(maxScale < minScale){
        	maxScale = minScale;
        }
        
        this.setImageMatrix(matrix);
    }
}
