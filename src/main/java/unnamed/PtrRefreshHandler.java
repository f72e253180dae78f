/*
 * Base PtrHandler supplying a default check that allows refresh only when the content view cannot
 * scroll further up.
 */
package unnamed;

import android.os.Build;
import android.view.View;
import android.widget.AbsListView;

import com.tencent.iot.device.pulltorefresh.PtrFrameLayout;

public abstract class PtrRefreshHandler implements PtrHandler
{

    public static boolean canChildScrollUp(View view) {
        // From API 14 canScrollVertically(-1) answers directly; before that, a list counts as
        // scrolled if its first visible item is past 0 or its first child's top sits above the top
        // padding, and other views if scrollY is positive.
        if (Build.VERSION.SDK_INT >= 14) {
            return view.canScrollVertically(-1);
        } else {
            if (view instanceof AbsListView) {
                AbsListView absListView = (AbsListView) view;
                return absListView.getChildCount() > 0
                        && (absListView.getFirstVisiblePosition() > 0 || absListView.getChildAt(0)
                        .getTop() < absListView.getPaddingTop());
            } else {
                return view.getScrollY() > 0;
            }
        }
    }

    /**
     * Static, so it does not implement checkCanDoRefresh; subclasses can call it from their own
     * implementation.
     */
    public static boolean checkCanDoRefresh2(PtrFrameLayout frame, View content, View header) {
        return !canChildScrollUp(content);
    }
}
