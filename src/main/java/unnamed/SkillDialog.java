/*
 * Shows a status popup that moves between loading, success and failure states, changing its
 * background, text and icon, and can close itself after a delay. setContentView must run first: it
 * binds the views, creates a main-looper handler and wires the close button. Delayed closes are
 * posted on that handler, and showLoading clears every pending one, so starting a new load cancels
 * a scheduled close. Success passes Y and failure passes N to
 * CommonApplication.reportDcStatistics.
 */
package unnamed;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.accessibility.AccessibilityEvent;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tencent.iot.base.CommonApplication;
import com.tencent.xiaowei.R;

public class SkillDialog extends Dialog {

    private ImageView dismissButton;
    private TextView textView;
    private Context context;
    private RelativeLayout rootLayout;
    private ImageView rotateImage;
    private Handler handler;

    public SkillDialog(Context context, int themeResId) {
        super(context, themeResId);
        this.context = context;
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        rootLayout = (RelativeLayout)findViewById(R.id.skill_root_rl);
        rotateImage = (ImageView)findViewById(R.id.skill_rotate_img);
        dismissButton = (ImageView)findViewById(R.id.skill_dismiss_btn);
        textView = (TextView)findViewById(R.id.skill_text);
        handler = new Handler(Looper.getMainLooper());
        setupClickListeners();
    }

    private void setupClickListeners() {
        dismissButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    if (isShowing()) {
                        dismiss();
                    }
                } catch (Exception exception) {

                }
            }
        });
    }

    /**
     * 显示加载动画
     * @param message
     */
    public void showLoading(String message) {
        // Drops pending delayed dismisses, so a success or failure shown earlier with a timed
        // close no longer closes the dialog during this load.
        handler.removeCallbacksAndMessages(null);
        rootLayout.setBackgroundResource(R.drawable.skill_new_bg_blue_round_corner);
        textView.setText(message);
        Animation progressAnimation = AnimationUtils.loadAnimation(context, R.anim.rotate_anti_clock);
        // setFillAfter keeps the image at the animation's final transform once the animation ends.
        progressAnimation.setFillAfter(true);
        rotateImage.setImageResource(R.drawable.skill_rotate);
        rotateImage.startAnimation(progressAnimation);
    }

    /**
     * 显示成功
     * @param message
     */
    public void showSuccess(String message) {
        rootLayout.setBackgroundResource(R.drawable.skill_new_bg_blue_round_corner);
        textView.setText(message);
        // The spinning animation is stopped before the icon is swapped to the success image.
        rotateImage.clearAnimation();
        rotateImage.setImageResource(R.drawable.skill_success);
        // Unlike showLoading, this leaves any pending delayed dismiss queued.
        CommonApplication.reportDcStatistics("device_popMenu", "3", "Y", null);
    }

    /**
     * 显示成功，然后延时关闭
     * @param message
     * @param delayMillis
     */
    public void showSuccessThenDismiss (String message, long delayMillis) {
        showSuccess(message);
        // Runs on the main looper after delayMillis unless showLoading removes it first; it closes
        // the dialog whenever the dialog is showing at that moment; otherwise the isShowing check
        // makes it a no-op.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    if (isShowing()) {
                        dismiss();
                    }
                } catch (Exception exception) {

                }
            }
        }, delayMillis);
    }

    /**
     * 显示失败
     * @param message
     */
    public void showFailure(String message) {
        rootLayout.setBackgroundResource(R.drawable.skill_new_bg_red_round_corner);
        textView.setText(message);
        rotateImage.setImageResource(R.drawable.skill_fail);
        rotateImage.clearAnimation();
        CommonApplication.reportDcStatistics("device_popMenu", "3", "N", null);
    }

    /**
     * 显示失败，然后延时关闭
     * @param message
     * @param delayMillis
     */
    public void showFailureThenDismiss (String message, long delayMillis) {
        // Each call posts its own runnable and earlier ones stay queued until showLoading clears
        // them. The earliest deadline therefore closes the dialog, and later runnables find it not
        // showing.
        showFailure(message);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    if (isShowing()) {
                        dismiss();
                    }
                } catch (Exception exception) {

                }
            }
        }, delayMillis);
    }

    /**
     * 显示失败，然后根据默认的延时时间关闭
     * @param message
     */
    public void showFailureBriefly(String message) {
        // Uses a fixed delay of 2000 ms.
        showFailureThenDismiss(message, 2000);
    }

    @Override
    public void dismiss() {
        try {
            super.dismiss();
        } catch (Exception exception) {

        } finally {
            // Runs in finally, so the registry hears of the dismissal even when super.dismiss
            // throws.
            DialogRegistry.onDialogDismissed(this);
        }
    }

    @Override
    public boolean dispatchPopulateAccessibilityEvent(AccessibilityEvent event) {
        int eventType = event.getEventType();
        if (eventType == AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED) {
            // When the window state changes, a hint string is appended to the event's spoken text.
            event.getText().add(getContext().getString(R.string.content_desc_dialog_hint));
        }
        super.dispatchPopulateAccessibilityEvent(event);
        // The event is reported as a plain Dialog, and false is returned whatever super returned.
        event.setClassName(Dialog.class.getName());
        return false;

    }
}
