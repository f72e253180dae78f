/*
 * Inflates the smart-home empty layout as a child, and copies every visibility change of this view
 * onto the inner empty panel.
 */
package com.tencent.iot.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import com.tencent.xiaowei.R;

public class EmptySmartHomeView extends RelativeLayout {

    private RelativeLayout emptyView;

    public EmptySmartHomeView(Context context) {
        this(context, null);
    }

    public EmptySmartHomeView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public EmptySmartHomeView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }

    private void initViews(final Context context) {
        // With a null root, the inflated layout's root params are not applied, and addView gives
        // it default params.
        View containerView = LayoutInflater.from(context).inflate(R.layout.empty_smart_home_view, null);
        addView(containerView);

        emptyView = (RelativeLayout) containerView.findViewById(R.id.empty_view);
    }

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
        emptyView.setVisibility(visibility);
    }
}
