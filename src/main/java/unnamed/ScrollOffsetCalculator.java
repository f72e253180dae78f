/*
 * Measures in pixels how far a ScrollView, ListView or RecyclerView has scrolled from its start,
 * or how much is left to its end. List offsets are estimates that assume every item has the height
 * of the first or last visible child. Null input, an unsupported view type, a list with no
 * children or a missing adapter all give 0.
 */
package unnamed;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;
import android.widget.ScrollView;

/**
 * 列表滑动偏移量计算
 *
 */
public class ScrollOffsetCalculator {

    /**
     * 计算指定view的列表滑动的偏移量
     *
     * @param view      view
     * @param fromStart 是否从头开始算
     * @return 返回偏移量
     */
    public int computeOffset(View view, boolean fromStart) {
        if (view == null) {
            return 0;
        }
        if (view instanceof ScrollView) {
            if (fromStart) {
                return view.getScrollY();
            }
            ScrollView scrollView = (ScrollView) view;
            View child = scrollView.getChildAt(0);
            // Remaining scroll is the content bottom minus the visible bottom edge; for example,
            // content bottom 2000, height 800 and scrollY 500 leave 700.
            return child.getBottom() - (scrollView.getHeight() + scrollView.getScrollY());
        }else if (view instanceof ListView) {
            ListView listView = (ListView) view;
            if (listView.getChildCount() > 0) {
                if (listView.getAdapter() == null) {
                    return 0;
                }
                if (fromStart) {
                    View firstChild = listView.getChildAt(0);
                    // Hidden items above times the item height, plus the part of the first child
                    // scrolled off the top; for example, position 3, height 100 and top -40 give
                    // 340.
                    return listView.getFirstVisiblePosition() * firstChild.getHeight() - firstChild.getTop();
                } else {
                    View lastChild = listView.getChildAt(listView.getChildCount() - 1);
                    // Items after the last visible one times its height, plus how far that child
                    // reaches past the list's bottom.
                    return (listView.getAdapter().getCount() - listView.getLastVisiblePosition() - 1) * lastChild.getHeight()
                            + lastChild.getBottom() - listView.getBottom();
                }
            }

        } else if (view instanceof RecyclerView) {
            final RecyclerView recyclerView = (RecyclerView) view;
            if (recyclerView.getChildCount() > 0) {
                final RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
                if (recyclerView.getAdapter() == null) {
                    return 0;
                }
                if (fromStart) {
                    View firstChild = recyclerView.getChildAt(0);
                    // Same estimate as in the ListView case, but it uses the layout position and
                    // decorated height so item decorations are counted.
                    return recyclerView.getChildLayoutPosition(firstChild) * layoutManager.getDecoratedMeasuredHeight(firstChild)
                            - layoutManager.getDecoratedTop(firstChild);
                } else {
                    View lastChild = recyclerView.getChildAt(recyclerView.getChildCount() - 1);
                    // Items after the last visible one, times its decorated height: 10 items,
                    // last position 7, height 100, bottom 1250 and view bottom 1200 give 250.
                    return (recyclerView.getAdapter().getItemCount() - recyclerView.getChildLayoutPosition(lastChild) - 1) * layoutManager.getDecoratedMeasuredHeight(lastChild)
                            + layoutManager.getDecoratedBottom(lastChild) - recyclerView.getBottom();
                }
            }
        }
        return 0;
    }



}
