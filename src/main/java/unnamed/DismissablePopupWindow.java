/*
 * A PopupWindow that notifies an optional listener of its own nested OnDismissListener type
 * whenever dismiss() is called.
 */
package unnamed;

import android.view.View;
import android.widget.PopupWindow;

public class DismissablePopupWindow extends PopupWindow {
    private OnDismissListener dismissListener;
    public void setDismissListener(OnDismissListener dismissListener) {
        this.dismissListener = dismissListener;
    }

    public interface OnDismissListener{
        void onDismiss();
    }
    public DismissablePopupWindow(){
        super();
    }

    public DismissablePopupWindow(View view, int width,
                                  int height, boolean focusable) {
        super(view, width, height, focusable);
    }

    @Override
    public void dismiss()
    {
        // The listener runs after the base dismissal, on every call, even when the window was not
        // showing.
        super.dismiss();
        if(dismissListener != null)
             dismissListener.onDismiss();
    }
}
