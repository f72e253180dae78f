/*
 * Pull-to-refresh header that inflates a layout holding a logo view, sizes the logo by how far the
 * header is pulled, and spins it while refreshing. The logo's initial size, the container height
 * and the rotation animation are all set up by a one-shot global layout listener after the first
 * layout. Until that listener has run, startRotate does nothing because no animation exists yet.
 * Refresh begin and complete start and clear the rotation; reset and prepare only log.
 */
package com.tencent.iot.device.pulltorefresh.util;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.tencent.iot.device.pulltorefresh.PtrFrameLayout;
import com.tencent.xiaowei.R;

import unnamed.CubicBezierInterpolator;
import unnamed.PtrIndicator;
import unnamed.PtrUIHandler;
import unnamed.XWRotateAnimation;

/**
 * Pull-to-refresh header whose logo scales with the pull distance and rotates while refreshing.
 * {@link PtrUIHandler}
 */
public class PtrClassicXWHeader extends FrameLayout implements PtrUIHandler {

    /**
     * The constructor's context, kept for building the rotation animation.
     */
    private final Context appContext;
    private String logTag = "PtrClassicXWHeader";
    private RelativeLayout container;

    // bounds of the logo scale ratio
    private static float minScale = 0.1f;
    private static float maxScale = 1.0f;
    /**
     * Measured on the first layout and used as the full-size logo at ratio 1.
     */
    private int initLogoWidth;
    private int initLogoHeight;
    /**
     * Container height measured on the first layout. It is the pull distance at which the logo
     * reaches full size.
     */
    private int layoutHeight;
    private View rotateView;

    private XWRotateAnimation rotateAnimation;
    /**
     * One full turn takes 820 ms. From and to degrees below give 0 to 360.
     */
    private static int rotateDuration = 820;
    private int fromDegree = 0;
    private int toDegree = 360;

    public PtrClassicXWHeader(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        appContext = context;
        init(attrs);
    }

    public PtrClassicXWHeader(Context context) {
        this(context, null);
    }

    public PtrClassicXWHeader(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    protected void init(AttributeSet attrs) {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        // Inflating with this view as the root attaches the layout as a child, so findViewById on
        // the result searches this header.
        View header = inflater.inflate(R.layout.cube_ptr_xw_default_header, this);
        container = (RelativeLayout) header.findViewById(R.id.ptr_classic_xw_rl);
        rotateView = header.findViewById(R.id.ptr_classic_xw_rotate_view);
        // Must follow the lookup of rotateView, because the listener is registered on that view.
        getLogoViewInitSize();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    private void updateLogoSize(float ratio) {
        if (rotateView == null) return;
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) rotateView.getLayoutParams();
        // The ratio is clamped to the range 0.1 to 1, so the logo never vanishes at the start of a
        // pull and never exceeds its initial size.
        ratio = Math.max(ratio, minScale);
        ratio = Math.min(ratio, maxScale);
        // For example, with an initial width of 100 px, a layout height of 200 and a pull position
        // of 50, the ratio is 0.25 and the width is 25 px.
        int width = (int) (initLogoWidth * ratio);
        int height = (int) (initLogoHeight * ratio);
        // Skips setLayoutParams when the width has not changed, which avoids a relayout on every
        // small move.
        if (params.width == width) return;
        params.width = width;
        params.height = height;
        rotateView.setLayoutParams(params);
    }


    @Override
    public void onUIReset(PtrFrameLayout frame) {
        Log.e(logTag, "onUiReset");
    }

    @Override
    public void onUIRefreshPrepare(PtrFrameLayout frame) {
        Log.e(logTag, "onUIRefreshPrepare");
    }

    @Override
    public void onUIRefreshBegin(PtrFrameLayout frame) {
        Log.e(logTag, "onUIRefreshBegin");

        //旋转
        startRotate();
    }

    @Override
    public void onUIRefreshComplete(PtrFrameLayout frame) {
        Log.e(logTag, "onUIRefreshComplete");
        //旋转结束
        stopRotate();
    }

    @Override
    public void onUIPositionChange(PtrFrameLayout frame, boolean isUnderTouch, byte status, PtrIndicator ptrIndicator) {
        final int offsetToRefresh = frame.getOffsetToRefresh();
        final int currentPos = ptrIndicator.getCurrentPosY();
        final int lastPos = ptrIndicator.getLastPosY();
        // The logo scale follows the current pull offset relative to the container height.
        updateLogoSize(((float) currentPos) / layoutHeight);
    }

    private void getLogoViewInitSize() {
        // The sizes are only known after layout, so they are read in a listener rather than in
        // init.
        this.rotateView.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        if (Build.VERSION.SDK_INT < 16) {
                            // The listener removes itself first so it runs once. Before API 16
                            // only the older method name exists.
                            rotateView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                        } else {
                            rotateView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        }
                        initLogoHeight = rotateView.getMeasuredHeight();
                        initLogoWidth = rotateView.getMeasuredWidth();

                        layoutHeight = container.getMeasuredHeight();

                        // Created here because the pivot depends on the measured view size.
                        createRotateAnimation();
                        Log.e(logTag, "initLogoWidth: " + initLogoWidth + ", initLogoHeight: " + initLogoHeight +
                                ", mLayoutH: " + layoutHeight);
                    }
                });
    }


    private void startRotate() {
        // Does nothing if the first layout has not yet produced the animation.
        if (rotateView != null && rotateAnimation != null) {
            rotateView.startAnimation(rotateAnimation);
        }
    }

    private void createRotateAnimation() {
        float pivotX = rotateView.getWidth() / 2.0f;
        // The pivot is the bottom center of the logo view, so it turns about its base rather than
        // its middle.
        float pivotY = rotateView.getHeight();
        rotateAnimation = new XWRotateAnimation(appContext, fromDegree, toDegree, pivotX, pivotY, 1.0f, true);
        rotateAnimation.setDuration(rotateDuration);
        // Keeps the final rotation after the animation ends, until clearAnimation in stopRotate
        // removes it.
        rotateAnimation.setFillAfter(true);
        rotateAnimation.setRepeatMode(Animation.RESTART);  //重复循环
        // Combined with RESTART, the spin continues until stopRotate clears it.
        rotateAnimation.setRepeatCount(Animation.INFINITE);

        rotateAnimation.setInterpolator(new CubicBezierInterpolator(0.45, 0, 0.42, 0.99));
    }

    private void stopRotate() {
        if (rotateView != null) {
            // Removes the running animation and its fill, returning the logo to its unrotated
            // state.
            rotateView.clearAnimation();
        }
    }
}
