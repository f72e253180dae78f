/*
 * Draws a set of StoreHousePart segments as a pull-to-refresh header. The pull percent from
 * onUIPositionChange is stored in progress, and onDraw uses it to fly each part in from above with
 * rotation and growth, staggered by the part's index. While refreshing, a LoadingRunnable reposts
 * itself on this view and restarts each part's own animation in staggered batches. Meanwhile
 * onDraw applies those animations and keeps invalidating. Parts must be added to items before a
 * refresh starts, because the loop timing divides by their count.
 */
package com.tencent.iot.device.pulltorefresh.header;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Transformation;

import com.tencent.iot.device.pulltorefresh.PtrFrameLayout;

import java.util.ArrayList;

import unnamed.DensityUtil;
import unnamed.PtrIndicator;
import unnamed.PtrUIHandler;
import unnamed.StoreHousePart;

public class StoreHouseHeader extends View implements PtrUIHandler {
    /**
     * Drawn in list order. The index also sets when each part starts moving during the pull.
     */
    public ArrayList<StoreHousePart> items = new ArrayList<>();

    private int strokeWidth = -1;
    private float scale = 1;
    private int topOffset = -1;
    /**
     * Share of the pull range each part spends moving. The remaining 0.3 is spread across the
     * parts as start delays.
     */
    private float segmentRatio = 0.7f;
    private int centerX = -1;
    /**
     * Pull percent, capped at 1. It selects between the hidden, moving and fully drawn cases in
     * onDraw.
     */
    private float progress = 0;
    private int contentWidth = 0;
    private int contentHeight = 0;
    private int offsetX = 0;
    private int offsetY = 0;

    private float endScale = 0.4f;
    private float loopStartScale = 1f;
    private float loopEndScale = 0.4f;
    private int loadingAniDuration = 1000;
    private int loopDuration = 1000;
    private int itemDuration = 400;

    /**
     * Reused for every part's getTransformation call so no object is allocated per frame.
     */
    private Transformation transformation = new Transformation();

    private boolean refreshing = false;

    private LoadingRunnable loopRunner = new LoadingRunnable();
    private int pendingIndex = -1;

    public StoreHouseHeader(Context context) {
        super(context);
        init();
    }

    public StoreHouseHeader(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public StoreHouseHeader(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        DensityUtil.setContext(getContext());
        strokeWidth = DensityUtil.dp2px(1);
        topOffset = DensityUtil.dp2px(40);
        // Half the screen width as reported by DensityUtil. It is passed to each part when
        // progress is 0 and on reset.
        centerX = DensityUtil.screenWidth / 2;
    }

    private void setProgress(float progress) {
        this.progress = progress;
    }

    public int getLoadingAniDuration() {
        return loadingAniDuration;
    }

    public void setLoadingAniDuration(int loadingAniDuration) {
        this.loadingAniDuration = loadingAniDuration;
        // Setting the loading duration also sets the loop length, so with equal values one loop
        // covers all the parts once.
        loopDuration = loadingAniDuration;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Height is fixed to both 10 dp offsets (plus padding) plus the content height, and the
        // width follows the parent spec. The content is then centered horizontally using
        // contentWidth.
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(getTopOffset() + contentHeight + getBottomOffset(), MeasureSpec.EXACTLY));
        offsetX = (getMeasuredWidth() - contentWidth) / 2;
        offsetY = getTopOffset();
        topOffset = getTopOffset();
    }

    private int getTopOffset() {
        return getPaddingTop() + DensityUtil.dp2px(10);
    }

    private int getBottomOffset() {
        return getPaddingBottom() + DensityUtil.dp2px(10);
    }

    public float getScale() {
        return scale;
    }

    public void setScale(float scale) {
        this.scale = scale;
    }

    private void startLoading() {
        refreshing = true;
        // The runnable starts before invalidate, so the first refreshing draw already sees parts
        // that have been reconfigured.
        loopRunner.start();
        invalidate();
    }

    private void stopLoading() {
        refreshing = false;
        loopRunner.stop();
    }


    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Read once into a local so every part in this frame uses the same progress.
        float progress = this.progress;
        int saveCount = canvas.save();

        int count = items.size();
        for (int i = 0; i < count; i++) {
            canvas.save();
            StoreHousePart part = items.get(i);
            float startX = offsetX + part.origin.x;
            float startY = offsetY + part.origin.y;
            if (refreshing) {
                // While refreshing, each part's own animation state is sampled at the view's
                // drawing time, and the part is drawn at its resting origin.
                part.getTransformation(getDrawingTime(), transformation);
                canvas.translate(startX, startY);
            } else {
                // At zero pull, no part is drawn at all. Each part only gets its center X reset.
                if (progress == 0) {
                    part.setCenterX(centerX);
                    continue;
                }

                // Start delay for part i. With 10 parts and ratio 0.7, part 5 gets factor = 0.3 ×
                // 5 / 10 = 0.15.
                float factor = (1f - segmentRatio) * i / count;
                // The right-hand side equals segmentRatio + factor, the point where this part's
                // movement ends. For part 5 in the example above, it is fully drawn once progress
                // ≥ 0.85.
                if (progress == 1.0f || progress >= 1 - (1 - segmentRatio - factor)) {
                    // full draw
                    canvas.translate(startX, startY);
                    part.setScale(endScale);
                } else {
                    // parts whose turn has not come yet are drawn at zero scale
                    float itemProgress = 0;
                    if (progress > factor) {
                        // Local progress of this part, from 0 to 1. With factor 0.15 and progress
                        // 0.5, it is (0.5 − 0.15) / 0.7 = 0.5.
                        itemProgress = Math.min(1f, (progress - factor) / segmentRatio);
                    }
                    float itemX = part.width;
                    itemX = itemX * (1 - itemProgress) + startX;
                    float itemY = startY + (-topOffset * (1 - itemProgress));
                    Matrix matrix = new Matrix();
                    // Rotation is applied first, then scaling, then translation, so the part spins
                    // and grows about its own origin before being moved. At itemProgress 0.5 it is
                    // turned 180° and drawn at half size, shifted right by half its width and up
                    // by half of topOffset.
                    matrix.postRotate(360 * itemProgress);
                    matrix.postScale(itemProgress, itemProgress);
                    matrix.postTranslate(itemX, itemY);
                    part.setScale(endScale * itemProgress);
                    canvas.concat(matrix);
                }
            }
            part.draw(canvas);
            canvas.restore();
        }

        if (refreshing) {
            // Requests the next frame for as long as the refresh lasts, so the part animations
            // keep advancing.
            invalidate();
        }
        canvas.restoreToCount(saveCount);
    }

    @Override
    public void onUIReset(PtrFrameLayout frame) {
        stopLoading();
        // Returns the parts to the screen-center X so the next pull starts from a consistent
        // state.
        for (int i = 0; i < items.size(); i++) {
            items.get(i).setCenterX(centerX);
        }
    }

    @Override
    public void onUIRefreshPrepare(PtrFrameLayout frame) {

    }

    @Override
    public void onUIRefreshBegin(PtrFrameLayout frame) {
        startLoading();
    }

    @Override
    public void onUIRefreshComplete(PtrFrameLayout frame) {
        stopLoading();
    }

    @Override
    public void onUIPositionChange(PtrFrameLayout frame, boolean isUnderTouch, byte status, PtrIndicator ptrIndicator) {
        // Only the stored progress changes here. All geometry is worked out in the next onDraw.
        setProgress(Math.min(1, ptrIndicator.getPercent()));
        invalidate();
    }

    class LoadingRunnable implements Runnable {

        private int tick = 0;
        private int cycleLength = 0;
        private int batchCount = 0;
        private int frameDelay = 0;
        private boolean running = true;

        private LoadingRunnable() {
        }

        private void start() {
            running = true;
            tick = 0;
            // Time between ticks. With 20 parts and 1000 ms, frameDelay is 50 ms, cycleLength is
            // 1000 / 50 = 20 ticks, and batchCount is 20 / 20 + 1 = 2.
            frameDelay = loadingAniDuration / items.size();
            cycleLength = loopDuration / frameDelay;
            batchCount = items.size() / cycleLength + 1;
            // The first tick runs synchronously. After that, ticks arrive through postDelayed.
            run();
        }

        @Override
        public void run() {
            // In each tick, one part per batch is restarted, at positions ctick, ctick +
            // cycleLength, and so on.
            final int ctick = tick % cycleLength;
            for (int i = 0; i < batchCount; i++) {
                int index = i * cycleLength + ctick;
                // Skips indices the loop has not yet reached. For example, on tick 3 with
                // cycleLength 20, index 23 is skipped, so the parts light up in order during the
                // first pass.
                if (index <= tick) {
                    // Wraps the index onto the list, so later passes revisit the same parts.
                    int pos = index % items.size();
                    StoreHousePart part = items.get(pos);
                    part.setFillAfter(false);
                    part.setFillEnabled(true);
                    part.setFillBefore(false);
                    part.setDuration(itemDuration);
                    part.setLoopScale(loopStartScale, loopEndScale);
                }
            }
            tick++;

            // Checking the flag after the work lets stop() end the chain even if a tick is already
            // running.
            if (running) {
                postDelayed(this, frameDelay);
            }
        }

        private void stop() {
            running = false;
            // Also drops any tick that is already queued, so no further reposting happens after
            // stop.
            removeCallbacks(this);
        }
    }
}
