/*
 * Shows an empty-state panel with a loading indicator. Tapping the panel logs the tap, shows and
 * starts the indicator, then asks the host listener to retry. Every visibility change on this view
 * hides and stops the indicator again, so a retry's indicator lasts until the host next changes
 * this view's visibility.
 */
package com.tencent.iot.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tencent.device.QLog;
import com.tencent.iot.view.loadindicator.AVLoadingIndicatorView;
import com.tencent.xiaowei.R;

public class EmptyLoadingView extends RelativeLayout {

    private RelativeLayout emptyView;
    private TextView noWifiText;
    private TextView noWifiDesc;
    private AVLoadingIndicatorView loadingView;
    private String logTag = "EmptyLoadingView";
    private OnRetryListener listener;

    public void setListener(OnRetryListener listener) {
        this.listener = listener;
    }

    public interface OnRetryListener {
        public void onRetry(View view);
    }

    public EmptyLoadingView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
        setClickListener();
    }

    public EmptyLoadingView(Context context) {
        this(context, null);
    }

    public EmptyLoadingView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    private void setClickListener() {
        emptyView.setOnClickListener( new OnClickListener() {
            @Override
            public void onClick(View v) {
                QLog.e(logTag, 2, "empty view loading");
                loadingView.setVisibility(View.VISIBLE);
                loadingView.show();
                if(listener !=  null) {
                    listener.onRetry(v);
                }
            }
        });
    }

    private void initViews(final Context context) {
        // With a null root, the layout root's XML layout params are not applied, and addView gives
        // the container default params.
        View containerView = LayoutInflater.from(context).inflate(R.layout.empty_loading_view, null);
        addView(containerView);

        emptyView = (RelativeLayout) containerView.findViewById(R.id.empty_view);

        loadingView = (AVLoadingIndicatorView)containerView.findViewById(R.id.id_loading_view);
        noWifiText = (TextView)containerView.findViewById(R.id.id_no_wifi_txt);
        noWifiDesc = (TextView)containerView.findViewById(R.id.id_no_wifi_desc);
    }

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
        loadingView.hide();
        loadingView.setVisibility(View.GONE);
    }
}
