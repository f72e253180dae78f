/*
 * Draws a filled circle behind its text as a badge and lets the user drag it off, with a sticky
 * trail that shrinks as the drag lengthens. A touch-down records where the finger sits inside the
 * view and the badge centre in screen coordinates. The first move hides this view and adds two
 * views to the Activity's decor view: a DragTrailView, which paints the anchored circle and the
 * trail, and a copy of the badge that follows the finger. On release, a trail whose circle has
 * shrunk to nothing plays a frame animation, notifies the OnDismissListener and hides this view;
 * otherwise the trail springs back and the badge reappears.
 */
package com.tencent.deviceandroidsdkdemo.widget.draggableIndicator;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.animation.OvershootInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import com.tencent.xiaowei.R;

import unnamed.PointEvaluator;
import unnamed.PointPair;

/**
 * Badge indicator that can be dragged away to dismiss it, drawing a sticky trail while dragged.
 */

public class DragIndicatorView extends TextView {

    /**
     * Called once per dismissal with this view and its ID, after the burst animation has started
     * and before this view is set to GONE.
     */
    public interface OnDismissListener {
        void onDismiss(DragIndicatorView view, String ID);
    }

    private ViewGroup rootView;
    private DragTrailView bubble;
    private DragIndicatorView floatingView;
    private static float defaultViscous = 0.15f;
    /**
     * Badge radius in pixels, set by drawBadge from the measured size. It stays 0 until non-empty
     * text has been drawn, and it is also the radius of the trail's moving end.
     */
    private int radius = 0;
    private float viscous = defaultViscous;
    /**
     * Badge centre in raw screen coordinates, taken on ACTION_DOWN and used as the trail's fixed
     * anchor.
     */
    private float centerX = 0;
    private float centerY = 0;
    private int spareX = 0;
    private int spareY = 0;
    /**
     * Finger position inside the view at touch-down. Subtracting it from raw coordinates gives the
     * top-left corner the floating copy should take.
     */
    private float touchOffsetX = 0;
    private float touchOffsetY = 0;
    /**
     * Static, so every instance paints its badge and trail in the same colour.
     */
    private static int bubbleColor = Color.RED;
    private ViewParent scrollableParent;
    private Paint paint;
    private OnDismissListener dismissListener;
    private String ID = "";
    public void setID(String id) {
        ID = id;
    }

    public String getID() {
        return ID;
    }

    public DragIndicatorView(Context context) {
        super(context);
        init(context);
    }

    public DragIndicatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public DragIndicatorView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        setGravity(Gravity.CENTER);
        paint = new Paint();
        paint.setColor(bubbleColor);
        paint.setAntiAlias(true);
        Context base = context;
        // Unwraps ContextWrapper layers until an Activity or a context that is not a wrapper is
        // reached.
        while (base instanceof ContextWrapper && !(base instanceof Activity)) {
            base = ((ContextWrapper) base).getBaseContext();
        }
        if (base instanceof Activity) {
            // rootView is set only when the context is or wraps an Activity. The trail, floating
            // copy and dismiss animation are all added to this decor view.
            rootView = (ViewGroup) ((Activity) base).getWindow().getDecorView();
        }
    }

    @Override
    public void setBackgroundResource(int resid) {
        // All three background setters only log. The badge's look comes from the circle that
        // drawBadge paints.
        warnBackgroundUnsupported();
    }

    @Override
    public void setBackground(Drawable background) {
        warnBackgroundUnsupported();
    }

    @Override
    public void setBackgroundColor(int color) {
        warnBackgroundUnsupported();
    }

    private void warnBackgroundUnsupported() {
        Log.e("error", "This drag indicator view can not set custom background");
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The circle is painted before super.onDraw so that the text is drawn on top of it.
        drawBadge(canvas);
        super.onDraw(canvas);
    }

    private void drawBadge(Canvas canvas) {
        // Nothing is painted for empty text, and radius keeps its previous value. For a 40x30 view
        // the radius is min(40, 30) >> 1 = 15, centred at (20, 15).
        if (!getText().toString().isEmpty()) {
            radius = Math.min(getMeasuredWidth(), getMeasuredHeight()) >> 1;
            canvas.drawCircle(getWidth() >> 1, getHeight() >> 1, radius, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN: {
                // The parent lookup runs once and is then cached. Asking the parent not to
                // intercept stops a containing view from taking over the drag.
                if (scrollableParent == null) {
                    scrollableParent = getScrollableParent();
                }
                if (scrollableParent != null) {
                    scrollableParent.requestDisallowInterceptTouchEvent(true);
                }
                touchOffsetX = event.getX();
                touchOffsetY = event.getY();
                // getRawX minus getX is the view's left edge on screen, and half the width is
                // added to that. For example, raw 300, local 10 and width 40 give a centre of 310.
                centerX = event.getRawX() - touchOffsetX + (getWidth() >> 1);
                centerY = event.getRawY() - touchOffsetY + (getHeight() >> 1);
                break;
            }
            case MotionEvent.ACTION_MOVE: {
                // Only the first move after a touch-down finds this view VISIBLE, so the trail and
                // the floating copy are created once per drag.
                if (getVisibility() == View.VISIBLE) {
                    setVisibility(View.INVISIBLE);
                    bubble = new DragTrailView(getContext());
                    bubble.setGeometry(centerX, centerY, radius, DragIndicatorView.this.getWidth(), DragIndicatorView.this.getHeight());
                    rootView.addView(bubble);
                    floatingView = DragIndicatorView.this.cloneView();
                    // The copy reuses this view's layout params, so it keeps the same size in the
                    // decor view.
                    rootView.addView(floatingView, getLayoutParams());
                }
                if (floatingView != null) {
                    floatingView.setX(event.getRawX() - touchOffsetX);
                    floatingView.setY(event.getRawY() - touchOffsetY);
                    floatingView.invalidate();
                }
                if (bubble != null) {
                    // The trail receives the copy's top-left corner and works out the moving
                    // centre itself by adding half the view size.
                    bubble.updateFingerPosition(event.getRawX() - touchOffsetX, event.getRawY() - touchOffsetY);
                }
                break;
            }

            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL: {
                // A radius of 0 means the last update passed the cut-off in updateBubble, so the
                // release counts as a dismissal. The burst is centred on the finger's raw
                // position.
                if (bubble != null && bubble.radius <= 0f) {
                    playDismissAnimation(event.getRawX(), event.getRawY());
                    rootView.removeView(bubble);
                    bubble = null;//reset
                    if (floatingView != null) {
                        rootView.removeView(floatingView);
                        floatingView = null;
                    }
                } else if (bubble != null && bubble.distance > 1f) {
                    bubble.animateRestore();//restore
                } else {
                    // No trail exists, or it has barely moved, so the helper views are removed at
                    // once and this view is shown again.
                    restoreViews();
                }
                if (scrollableParent != null) {
                    scrollableParent.requestDisallowInterceptTouchEvent(false);
                }
                break;
            }
            default:
                break;
        }
        return true;
    }

    private void restoreViews() {
        if (floatingView != null) {
            rootView.removeView(floatingView);
        }
        if (bubble != null) {
            rootView.removeView(bubble);
        }
        setVisibility(View.VISIBLE);
    }

    /**
     * Returns the first parent that is a ViewGroup. It returns null when there is no parent, or
     * when the parent is not a View, in which case the cast throws and the exception is caught.
     */
    private ViewGroup getScrollableParent() {
        View view = this;
        while (true) {
            try {
                view = (View) view.getParent();
            } catch (Exception e) {
                return null;
            }
            if (view == null) {
                return null;
            }
            if (view instanceof ViewGroup) {
                ViewGroup vp = (ViewGroup) view;
                return vp;
            }
        }
    }

    protected void playDismissAnimation(final float x, final float y) {
        // The frame animation must be an AnimationDrawable, since the drawable is cast to one
        // below.
        final ImageView badge = new ImageView(getContext());
        badge.setImageResource(R.drawable.clean_anim);
        rootView.addView(badge, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        // The measured size is only known after layout, so centring on (x, y) is posted to the
        // badge's queue.
        badge.post(new Runnable() {

            @Override
            public void run() {
                badge.setX(x - (badge.getMeasuredWidth() >> 1));
                badge.setY(y - (badge.getMeasuredHeight() >> 1));
            }
        });

        AnimationDrawable d = (AnimationDrawable) badge.getDrawable();
        int frames = d.getNumberOfFrames();
        int duration = 0;
        // Sums every frame's duration; 5 frames of 50 ms give 250 ms, so the badge is removed at
        // 270 ms.
        for (int i = 0; i < frames; i++) {
            duration += d.getDuration(i);
        }
        d.start();
        postDelayed(new Runnable() {
            @Override
            public void run() {
                rootView.removeView(badge);
            }
        }, 20 + duration);
        if (dismissListener != null) {
            dismissListener.onDismiss(DragIndicatorView.this, getID());
        }
        DragIndicatorView.this.setVisibility(GONE);
    }

    protected DragIndicatorView cloneView() {
        // Copies text, text colours, pixel text size, gravity and padding into a new badge. The
        // size is set in pixels so it is not scaled a second time.
        DragIndicatorView copy = new DragIndicatorView(getContext());
        copy.setText(DragIndicatorView.this.getText());
        copy.setTextColor(DragIndicatorView.this.getTextColors());
        copy.setTextSize(TypedValue.COMPLEX_UNIT_PX, getTextSize());
        copy.setGravity(getGravity());
        copy.setPadding(getPaddingLeft(), getPaddingTop(), getPaddingRight(), getPaddingBottom());
        copy.setEnabled(false);
        return copy;
    }

    /**
     * Overlay in the decor view that paints, with the outer view's paint, the anchored circle and
     * the trail joining it to the moving badge. It also moves the outer floatingView, and it uses
     * the outer radius for the moving end.
     */
    final class DragTrailView extends View {
        public float viewWidth;
        public float viewHeight;
        /**
         * The anchor is the fixed starting centre, the target is the floating copy's top-left
         * corner, and centerX/centerY are the moving centre.
         */
        public float anchorX;
        public float anchorY;
        public float targetX;
        public float targetY;
        float centerX;
        float centerY;
        /**
         * Current radius of the anchored circle. It drops to 0 once the drag passes the cut-off,
         * after which nothing is drawn.
         */
        public float radius;
        private Path path = new Path();
        boolean released = false;
        /**
         * Length from the anchor to the moving centre at the last update, set to 0 once the circle
         * vanishes.
         */
        float distance = 0;
        float startDistance = 0;
        ValueAnimator restoreAnimator;

        public DragTrailView(Context context) {
            super(context);
            released = false;
        }

        public void setGeometry(float anchorX, float anchorY, float radius, float viewWidth, float viewHeight) {
            this.anchorX = anchorX;
            this.anchorY = anchorY;
            this.targetX = anchorX;
            this.targetY = anchorY;
            this.radius = radius;
            this.viewWidth = viewWidth;
            this.viewHeight = viewHeight;
        }

        @Override
        protected void onDraw(Canvas canvas) {
            if (radius > 0) {
                canvas.drawPath(path, paint);
                canvas.drawCircle(anchorX, anchorY, radius, paint);
            }
        }

        public void updateFingerPosition(float centerX, float centerY) {
            this.targetX = centerX;
            this.targetY = centerY;
            this.updateBubble(targetX + viewWidth / 2f, targetY + viewHeight / 2f);
        }

        // Shrinks the anchored circle with distance and rebuilds the trail path between both circles
        private void updateBubble(float targetCenterX, float targetCenterY) {
            this.centerX = targetCenterX;
            this.centerY = targetCenterY;

            float spareX = 0;
            float spareY = 0;
            // When the target is above the anchor the vector is flipped, so spareY is never
            // negative and acos below yields the drag line's angle in the range 0 to π.
            if (targetCenterY >= this.anchorY) {
                spareX = targetCenterX - this.anchorX;
                spareY = targetCenterY - this.anchorY;
            } else {
                spareX = this.anchorX - targetCenterX;
                spareY = this.anchorY - targetCenterY;
            }
            distance = (float) Math.sqrt(spareX * spareX + spareY * spareY);
            // With an outer radius of 20 and viscous 0.15, a 100 px drag leaves 5 px. The cut-off
            // is 20 * 0.2 = 4 px, which is crossed past about 107 px.
            radius = DragIndicatorView.this.radius - viscous * distance;
            if (radius < DragIndicatorView.this.radius * 0.2f) {
                radius = 0f;
            }
            if (this.radius > 0f) {
                // Adding π/2 gives the direction perpendicular to the drag line, and adding π more
                // gives the opposite side. A straight-down drag has spareX 0 and acos = π/2, so
                // the angles are π and 2π, placing the edge points left and right of each centre.
                double tan = Math.acos(spareX / distance);
                double tanDegree = Math.PI / 2d + tan;
                double tanDegree2 = Math.PI + tanDegree;
                float x1 = (float) (this.anchorX + this.radius * Math.cos(tanDegree));
                float y1 = (float) (this.anchorY + this.radius * Math.sin(tanDegree));
                float x2 = (float) (this.anchorX + this.radius * Math.cos(tanDegree2));
                float y2 = (float) (this.anchorY + this.radius * Math.sin(tanDegree2));
                // The moving end keeps the full outer radius, so only the anchored end thins as
                // the drag lengthens.
                float x3 = (float) (targetCenterX + DragIndicatorView.this.radius * Math.cos(tanDegree));
                float y3 = (float) (targetCenterY + DragIndicatorView.this.radius * Math.sin(tanDegree));
                float x4 = (float) (targetCenterX + DragIndicatorView.this.radius * Math.cos(tanDegree2));
                float y4 = (float) (targetCenterY + DragIndicatorView.this.radius * Math.sin(tanDegree2));

                // Both curves bend through the midpoint between the two centres, so the trail
                // narrows toward its middle.
                float ctrlX = (this.anchorX + targetCenterX) / 2;
                float ctrlY = (this.anchorY + targetCenterY) / 2;
                this.path.reset();
                // The path is a line across the anchor circle, a curve to the moving circle, a
                // line across that circle, and a curve back to the start.
                this.path.moveTo(x1, y1);
                this.path.lineTo(x2, y2);
                this.path.quadTo(ctrlX, ctrlY, x4, y4);
                this.path.lineTo(x3, y3);
                this.path.quadTo(ctrlX, ctrlY, x1, y1);
                this.path.close();

                // Keeps the copy centred on the moving point, which matters during the restore
                // animation when no touch event moves it.
                if (floatingView != null) {
                    floatingView.setX(this.centerX - this.viewWidth / 2f);
                    floatingView.setY(this.centerY - this.viewHeight / 2f);
                }
            } else {
                this.distance = 0f;

            }
            this.invalidate();
        }

        /**
         * Moves the moving centre from its last position back to the anchor over 120 ms through
         * updateBubble, cancelling any earlier restore first. When the animation ends,
         * restoreViews removes the overlay and the copy and shows the badge.
         */
        public void animateRestore() {
            this.released = true;
            this.startDistance = this.distance;
            if (this.restoreAnimator != null) {
                this.restoreAnimator.cancel();
            }
            this.restoreAnimator = ValueAnimator.ofObject(new PointEvaluator(),
                    new PointPair(this.centerX, this.centerY),
                    new PointPair(this.anchorX, this.anchorY));

            this.restoreAnimator.setDuration(120);
            restoreAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    PointPair point = (PointPair) animation.getAnimatedValue();
                    updateBubble(point.getX(), point.getY());
                }
            });
            restoreAnimator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    restoreViews();
                }
            });
            // A tension of 5 carries the point past the anchor before it settles, which gives the
            // spring-back.
            restoreAnimator.setInterpolator(new OvershootInterpolator(5f));
            restoreAnimator.start();

            this.postInvalidate();
        }

    }

    public float getViscous() {
        return viscous;
    }

    /**
     * Larger values shrink the anchored circle faster, so a shorter drag dismisses the badge. With
     * 0 and a nonzero badge radius, the circle never reaches the cut-off.
     */
    public void setViscous(float viscous) {
        this.viscous = viscous;
    }

    public void setOnDismissAction(OnDismissListener actionListener) {
        this.dismissListener = actionListener;
    }
}
