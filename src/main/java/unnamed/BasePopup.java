package unnamed;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.PopupWindow;

/**
 * Full-screen popup over an Activity. The subclass gives the layout (getPopupLayout, inflated in
 * the constructor so its views can be looked up right after super()), the view to animate and the
 * enter/exit animations; an Animator, when given, is used instead of the Animation.
 */
public abstract class BasePopup {
    protected Activity activity;
    protected View popupView;
    private View animaView;
    private PopupWindow popupWindow;
    private boolean dismissing;
    private OnPopupDismissListener dismissListener;

    public interface OnPopupDismissListener {
        void onDismiss();
    }

    public BasePopup(Activity activity) {
        this.activity = activity;
        popupView = getPopupLayout();
        popupWindow = new PopupWindow(getContentView(), ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT, true);
        popupWindow.setBackgroundDrawable(new ColorDrawable(0));
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                dismissing = false;
                if (dismissListener != null) {
                    dismissListener.onDismiss();
                }
            }
        });
    }

    /** Inflates the popup's layout; called once, from the constructor. */
    public abstract View getPopupLayout();

    /** The view the enter/exit animations run on. */
    public abstract View getAnimaView();

    protected abstract Animation createEnterAnimation();

    protected abstract Animation createExitAnimation();

    public Animator createEnterAnimator() {
        return null;
    }

    public Animator createExitAnimator() {
        return null;
    }

    /** The view the window shows; the inflated layout by default. */
    public View getContentView() {
        return getRootView();
    }

    public View getRootView() {
        return popupView;
    }

    public Context getContext() {
        return activity;
    }

    public View inflateView(int layoutId) {
        return LayoutInflater.from(activity).inflate(layoutId, null);
    }

    public View findViewById(int id) {
        return popupView == null ? null : popupView.findViewById(id);
    }

    public boolean isShowing() {
        return popupWindow.isShowing();
    }

    public void setOnPopupDismissListener(OnPopupDismissListener listener) {
        this.dismissListener = listener;
    }

    public void show() {
        if (activity.isFinishing() || popupWindow.isShowing()) {
            return;
        }
        popupWindow.showAtLocation(activity.getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
        animaView = getAnimaView();
        if (animaView == null) {
            return;
        }
        Animator animator = createEnterAnimator();
        if (animator != null) {
            animator.setTarget(animaView);
            animator.start();
        } else {
            Animation animation = createEnterAnimation();
            if (animation != null) {
                animaView.startAnimation(animation);
            }
        }
    }

    /** Runs the exit animation, then closes the window. */
    public void dismiss() {
        if (!popupWindow.isShowing() || dismissing) {
            return;
        }
        dismissing = true;
        Animator animator = animaView != null ? createExitAnimator() : null;
        Animation animation = animaView != null && animator == null ? createExitAnimation() : null;
        if (animator != null) {
            animator.setTarget(animaView);
            animator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator a) {
                    dismissNow();
                }
            });
            animator.start();
        } else if (animation != null) {
            animation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation a) {
                }

                @Override
                public void onAnimationEnd(Animation a) {
                    animaView.post(new Runnable() {
                        @Override
                        public void run() {
                            dismissNow();
                        }
                    });
                }

                @Override
                public void onAnimationRepeat(Animation a) {
                }
            });
            animaView.startAnimation(animation);
        } else {
            dismissNow();
        }
    }

    private void dismissNow() {
        try {
            popupWindow.dismiss();
        } catch (Exception e) {
            dismissing = false;
        }
    }
}
