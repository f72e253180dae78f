/*
 * Wraps an activity in a swipe-back layout. initSwipeBack makes the window background transparent,
 * removes the decor view's background, inflates the layout and registers a listener;
 * attachSwipeBack then attaches the layout to the activity. Calls must follow that order, because
 * attachSwipeBack dereferences the layout that initSwipeBack creates.
 */
package unnamed;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;

import com.tencent.iot.music.ui.swipebacklayout.SwipeBackLayout;
import com.tencent.xiaowei.R;

public class SwipeBackHelper{

    private Activity activity;
    private SwipeBackLayout swipeBackLayout;

    public SwipeBackHelper(Activity activity) {
        this.activity = activity;
    }

    public void initSwipeBack(){
        activity.getWindow().setBackgroundDrawable(new ColorDrawable(0));
        activity.getWindow().getDecorView().setBackgroundDrawable(null);
        swipeBackLayout = (SwipeBackLayout) LayoutInflater.from(activity).inflate(R.layout.swipeback_layout, null);
        swipeBackLayout.addSwipeListener(new SwipeBackLayout.SwipeListener() {
            @Override
            public void onEdgeTouch(int edgeFlag) {
                // Preparation happens on the first edge touch; the scroll and threshold events are
                // ignored.
                SwipeBackUtils.prepareForSwipe(activity);
            }
            @Override
            public void onScrollStateChange(int state, float scrollPercent) {
            }
            @Override
            public void onScrollOverThreshold() { }
        });

    }

    public void attachSwipeBack(){
        swipeBackLayout.attachToActivity(activity);
    }

    public View findViewById(int resourceId) {
        // Returns null until initSwipeBack has inflated the layout.
        return this.swipeBackLayout != null ? this.swipeBackLayout.findViewById(resourceId) : null;
    }

    public SwipeBackLayout getSwipeBackLayout() {
        return this.swipeBackLayout;
    }
}
