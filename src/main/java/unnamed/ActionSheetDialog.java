/*
 * Bottom sheet dialog with a title and OK and cancel buttons, which slides in and out with
 * animations and can be dragged downward. The constructor first inflates the layout and pins the
 * window to the bottom edge at full width. It then loads the animations and binds the buttons, and
 * this order matters because those steps use the inflated views. Dismissal has two phases: dismiss
 * only starts the hide animation, and the animation's end callback closes the window. The
 * dismissing flag stops that animation from being restarted while it runs. Button clicks are
 * reported through an ActionListener that the caller sets.
 */
package unnamed;

import android.app.Dialog;
import android.content.Context;
import android.support.annotation.NonNull;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.TextView;

import com.tencent.device.QLog;
import com.tencent.xiaowei.R;

public class ActionSheetDialog extends Dialog {
    private static String TAG = "ActionSheetUtil";
    private TextView titleView;
    private Button cancelButton;
    private Button okButton;
    private ActionListener listener;
    private View contentView;
    private Animation showAnimation;
    private Animation hideAnimation;
    /**
     * True from the start of the hide animation until the window has closed, so repeated dismiss
     * calls in that span are ignored.
     */
    private boolean dismissing;

    /**
     * Touch position at ACTION_DOWN in view coordinates, which drag distances are measured from;
     * the raw pair below is only logged.
     */
    private float downX;
    private float downY;
    private float rawDownX;
    private float rawDownY;
    private float moveX;
    private float moveY;

    /**
     * Window attributes read once in the constructor and changed in place while dragging; null if
     * the dialog had no window.
     */
    private WindowManager.LayoutParams windowParams;

    public interface ActionListener {
        void onOk();
        void onCancel();
    }

    public ActionSheetDialog(@NonNull Context context) {
        super(context, R.style.ActionSheetDialog);
        initViews(context);
        if (getWindow() != null) {
            windowParams = getWindow().getAttributes();
            windowParams.gravity = Gravity.BOTTOM;
            windowParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
            // Height is in pixels, so the sheet's physical size differs with screen density.
            windowParams.height = 500;

            QLog.e(TAG, 2, "param x: " + windowParams.x + ", param y: " + windowParams.y);
        }
        initAnimations(context);
        bindClickListeners();
    }

    private void bindClickListeners() {
        //Click Listeners
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    listener.onCancel();
                }
                // Calls the overridden dismiss, so closing is animated; the isShowing check skips
                // it when the dialog is not on screen.
                if (isShowing()) {
                    dismiss();
                }
            }
        });

        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // OK only notifies the listener; closing the dialog is left to the listener.
                if (listener != null) {
                    listener.onOk();
                }
            }
        });
        // Lets the back key cancel the dialog.
        setCancelable(true);
    }

    public void setActionListener(ActionListener listener) {
        this.listener = listener;
    }

    @Override
    public void setTitle(CharSequence title) {
        // Writes to the layout's title view, not the window title that Dialog.setTitle would set.
        titleView.setText(title);
    }

    private void initAnimations(Context context) {
        //Init Anim
        showAnimation = AnimationUtils.loadAnimation(context, R.anim.translate_up);
        hideAnimation = AnimationUtils.loadAnimation(context, R.anim.translate_down);
        hideAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The window is only closed here, once the slide-down has finished.
                dismissImmediately();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
    }

    private void initViews(Context context) {
        contentView = View.inflate(context, R.layout.dialog_action_sheet, null);
        titleView = (TextView) contentView.findViewById(R.id.id_action_sheet_tv);
        cancelButton = (Button) contentView.findViewById(R.id.id_action_sheet_cancel);
        okButton = (Button) contentView.findViewById(R.id.id_action_sheet_ok);
        setContentView(contentView);
    }

    @Override
    public void show() {
        contentView.startAnimation(showAnimation);
        super.show();
    }

    @Override
    public void dismiss() {
        QLog.w(TAG, 2, "dismiss");
        if (dismissing) {
            return;
        }
        dismissing = true;
        contentView.startAnimation(hideAnimation);
    }

    private void dismissImmediately() {
        QLog.w(TAG, 2, "dismissMe");
        // dismissing is reset after the window closes, so the next show and dismiss cycle animates
        // again.
        super.dismiss();
        dismissing = false;
    }

    @Override
    public boolean onKeyDown(int keyCode, @NonNull KeyEvent event) {
        // The menu key also starts the animated dismiss, and the event is still passed on to
        // Dialog afterwards.
        if (isShowing() && (keyCode == KeyEvent.KEYCODE_MENU)) {
            dismiss();
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onTouchEvent(@NonNull MotionEvent event) {
        QLog.e(TAG, 2, "onTouchEvent");
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // 记录按下时的x、y坐标
                downX = event.getX();
                rawDownX = event.getRawX();
                downY = event.getY();
                rawDownY = event.getRawY();
                QLog.w(TAG, 2, "xDown: " + downX + ", xRawDown: " + rawDownX + ", yDown: " + downY + ", yRawDown: " + rawDownY);
                break;
            case MotionEvent.ACTION_MOVE:
                moveX = event.getX();
                moveY = event.getY();

                int moveDistX = (int) (moveX - downX);
                int moveDistY = (int) (moveY - downY);

                // Only downward drags move the window, and it follows the finger toward the bottom
                // edge. For example, pressing at y=100 and moving to y=160 gives moveDistY 60, so
                // the window's y becomes -60.
                if (moveDistY > 0) {
                    windowParams.y = -moveDistY;
                    QLog.w(TAG, 2, "y change : " + windowParams.y);
                    // 更新浮动窗口位置参数
                    getWindow().setAttributes(windowParams);
                    // Dimming behind the sheet is removed once a downward drag starts and is not
                    // restored in this class.
                    getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
                }

                QLog.w(TAG, 2, "moveDistX: " + moveDistX + ", moveDistY: " + moveDistY);

                break;
        }
        return super.onTouchEvent(event);
    }



}
