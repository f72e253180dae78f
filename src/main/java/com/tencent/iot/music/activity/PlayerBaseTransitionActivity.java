/*
 * Shows the music player layout in a window pinned to the bottom of the screen and sized to 95% of
 * the real display height. On API 27 (O_MR1) and later it also installs shared-element and enter
 * transitions, then fades out and hides a mask view once those transitions should have finished.
 * onCreate must bind the views first, then size the window, then set up transitions, because the
 * transition step uses cardMask. A back press or a finished slide clears the static active flag.
 * It then either fades the container and runs the default back handling, or finishes with a custom
 * exit animation on older versions.
 */
package com.tencent.iot.music.activity;

import android.graphics.Point;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.transition.Transition;
import android.transition.TransitionInflater;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.RelativeLayout;

import com.tencent.iot.base.BaseActivity;
import com.tencent.iot.earphone.utils.HandlerUtils;
import com.tencent.iot.view.MusicRspSlideRelativeLayout;
import com.tencent.xiaowei.R;

public class PlayerBaseTransitionActivity extends BaseActivity {
    /**
     * Set true in onCreate and false in onBackPressed and onDestroy.
     */
    public static boolean active = false;

    private MusicRspSlideRelativeLayout slideLayout;
    private RelativeLayout playContainer;
    private View cardMask;
    @Override
    public void clearContentViews() {
        // Overrides the base hook so that only the action bar is hidden here; the content view is
        // set later in onCreate.
        hideActionBar();
    }
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        active = true;
        // Must run before startScaleUpAnimation, which dereferences cardMask and would throw a
        // NullPointerException if the views were not yet bound.
        startScaleDownAnimation();
        adjustWindowHeight();
        startScaleUpAnimation();
    }
    private void startScaleDownAnimation() {
        // Besides setting the layout, this binds the three views used later and routes a finished
        // slide to onBackPressed, so a slide leaves through the same exit path as the back key.
        setContentView(R.layout.activity_music_player);
        cardMask = findViewById(R.id.id_card_mask);
        slideLayout = findViewById(R.id.id_rsp_slide_rl);
        playContainer = findViewById(R.id.activity_play_container);
        //滑动结束后，做一些事情，比如finish
        slideLayout.setMusicCallback(new MusicRspSlideRelativeLayout.SlideCallback() {
            @Override
            public void onSlide() {
                onBackPressed();
            }
        });
    }
    private void startScaleUpAnimation() {
        // Below API 27 no transitions are installed and cardMask keeps its layout visibility; the
        // exit then uses the window animation in onBackPressed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
            cardMask.setVisibility(View.VISIBLE);
            Transition selfTransition = TransitionInflater.from(this).inflateTransition(R.transition.share_ele_change_bounds);
            Transition selfTransitionBack = TransitionInflater.from(this).inflateTransition(R.transition.share_ele_change_bounds_back);
            Transition playLayoutTransition = TransitionInflater.from(this).inflateTransition(R.transition.music_card_fade_in);
            getWindow().setSharedElementEnterTransition(selfTransition);
            getWindow().setSharedElementExitTransition(selfTransitionBack);
            getWindow().setEnterTransition(playLayoutTransition);
            schedulePostEnterAnimations();
        }
    }
    private void schedulePostEnterAnimations() {
        // The fade starts after the bounds duration plus the card fade duration plus 50 ms; for
        // example, 300 + 200 + 50 gives 550 ms.
        HandlerUtils.getMainHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                fadeOutMask();
            }
        }, getResources().getInteger(R.integer.share_ele_change_bounds_dur) + getResources().getInteger(R.integer.music_card_fade_dur) + 50);
        // Runs later, after the fade-out duration as well, so the mask ends up invisible even if
        // the animator's end action never runs (end actions are skipped on cancel).
        HandlerUtils.getMainHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                cardMask.setVisibility(View.INVISIBLE);
            }
        }, getResources().getInteger(R.integer.share_ele_change_bounds_dur) + getResources().getInteger(R.integer.music_card_fade_dur) + getResources().getInteger(R.integer.share_ele_music_card_fade_out_dur) + 50);
    }
    private void revealContainer() {
        fadeOutContainer();
    }
    private void fadeOutMask() {
        // Fades only down to 0.2 alpha; the end action then hides the view completely.
        cardMask.animate().alpha(0.2f)
                .setInterpolator(new AccelerateDecelerateInterpolator())
                .setDuration(getResources().getInteger(R.integer.share_ele_music_card_fade_out_dur))
                .withEndAction(new Runnable() {
                    @Override
                    public void run() {
                        cardMask.setVisibility(View.INVISIBLE);
                    }
                })
                .start();
    }
    private void fadeOutContainer() {
        // Makes the mask visible again and fades the container by -1 alpha relative to its current
        // value, so a fully opaque container reaches 0 over the shared-element bounds duration.
        cardMask.setVisibility(View.VISIBLE);
        playContainer.animate().alphaBy(-1f).setInterpolator(new AccelerateDecelerateInterpolator())
                .setDuration(getResources().getInteger(R.integer.share_ele_change_bounds_dur))
                .start();
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        // finish 不一定经过 onBackPressed，销毁时也清除标记
        active = false;
    }

    @Override
    public void onBackPressed() {
        // Cleared before anything else so the flag is false even if the default back handling
        // throws.
        active=false;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1){
            revealContainer();
            try {
                // Any IllegalStateException from the default back handling is swallowed so the
                // back press does not crash the activity.
                super.onBackPressed();
            } catch (IllegalStateException e) {
            }
        } else{
            super.finish();
            // 0 means the next screen gets no enter animation; only the custom exit animation
            // plays.
            overridePendingTransition(0, R.anim.music_translate_bottom_to_fade);
        }

    }
    private void adjustWindowHeight() {
        Window window = getWindow();
        window.setGravity(Gravity.BOTTOM);
        //获得window窗口的属性
        WindowManager.LayoutParams lp = window.getAttributes();
        int realHeight = 0;
        Point point = new Point();
        try {
            Display display = getWindowManager().getDefaultDisplay();
            // getRealSize includes system decorations such as the navigation bar;
            // NoSuchMethodError is caught so platforms without it fall back to getMetrics below.
            display.getRealSize(point);
            realHeight = point.y;
        } catch (NoSuchMethodError ex) {
            Log.i("error","it can't work");
            realHeight = 0;
        }
        // Also covers a real size that reports 0; heightPixels may exclude decorations, so the
        // window can come out shorter.
        if (realHeight == 0) {
            DisplayMetrics dm = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(dm);
            realHeight = dm.heightPixels;
        }
        // For example, a real height of 1920 gives lp.height 1824; with bottom gravity this leaves
        // a gap at the top.
        lp.height = (int) (realHeight * 0.95);
        window.setAttributes(lp);
    }
}
