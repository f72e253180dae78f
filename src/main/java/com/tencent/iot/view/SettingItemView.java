/*
 * A general settings row with a title, description, optional icon, right arrow, loading icon, red
 * dot, new-version text and divider. The constructor inflates and finds the child views, then
 * applies setting_item_attrs, and the setters toggle each part afterwards. setLoading and
 * setItemEable both set the row's enabled state, so whichever runs last decides it. setLoading
 * also swaps the arrow for the loading icon.
 */
package com.tencent.iot.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tencent.device.QLog;
import com.tencent.xiaowei.R;

public class SettingItemView extends RelativeLayout {
    private TextView titleText;
    private ImageView icon;
    private ImageView rightArrow;
    private ImageView loadingIcon;
    private View redPoint;
    private View divider;
    private TextView otaNewDesText;
    private TextView descriptionText;

    public SettingItemView(Context context) {
        this(context, null);
    }

    public SettingItemView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SettingItemView(final Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context);
        applyAttributes(context, attrs);
    }

    private void initView(final Context context) {
        // Inflating with this as root attaches the layout directly to this view.
        View rootView = LayoutInflater.from(context).inflate(R.layout.setting_item_view, this);
        titleText = (TextView) rootView.findViewById(R.id.item_text);
        otaNewDesText = (TextView) rootView.findViewById(R.id.id_ota_new_des);
        descriptionText = (TextView) rootView.findViewById(R.id.item_description);
        icon = (ImageView) rootView.findViewById(R.id.item_image);
        rightArrow = (ImageView) rootView.findViewById(R.id.id_right_arrow);
        redPoint = rootView.findViewById(R.id.tab_red_point);
        divider = rootView.findViewById(R.id.item_divider);
        loadingIcon = (ImageView) rootView.findViewById(R.id.item_loading);
    }

    private void applyAttributes(Context context, AttributeSet attrs) {
        // Indices are positions within setting_item_attrs: 3 is the title, 2 the icon, 1 the
        // description and 0 the divider flag, which defaults to true.
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.setting_item_attrs);
        String title = ta.getString(3);
        Drawable drawable = ta.getDrawable(2);
        String description = ta.getString(1);
        boolean isDisplayDivider = ta.getBoolean(0, true);
        ta.recycle();

        if (!TextUtils.isEmpty(title)) {
            titleText.setText(title);
        }

        // A missing description keeps whatever the layout shows.
        if (!(TextUtils.isEmpty(description))) {
            descriptionText.setText(description);
        }
        if (drawable != null) {
            icon.setImageDrawable(drawable);
        }else{
            // Without an icon attribute the icon is hidden so the title takes its place.
            icon.setVisibility(GONE);
        }

        if (!isDisplayDivider) {
            divider.setVisibility(GONE);
        }
    }

    public void setOtaVisiblity(boolean isVisible) {
        if (isVisible) {
            otaNewDesText.setVisibility(VISIBLE);
        } else {
            otaNewDesText.setVisibility(GONE);
        }
    }

    public void setRightArrowVisiblity(boolean isVisible) {
        if (isVisible) {
            rightArrow.setVisibility(VISIBLE);
        } else {
            rightArrow.setVisibility(GONE);
        }
    }

    public void setRedPointVisiblity(boolean isVisible) {
        if (isVisible) {
            redPoint.setVisibility(VISIBLE);
        } else {
            redPoint.setVisibility(GONE);
        }
    }

    public void setDividerVisibility(boolean isVisible) {
        if (isVisible) {
            divider.setVisibility(VISIBLE);
        } else {
            divider.setVisibility(GONE);
        }
    }

    /**
     * A null or empty text is ignored, so the title cannot be cleared.
     */
    public void setTitle(String text) {
        if (!TextUtils.isEmpty(text)) {
            titleText.setText(text);
        }
    }

    /**
     * As with setTitle, an empty text leaves the current description in place.
     */
    public void setDescription(String text) {
        if (!TextUtils.isEmpty(text)) {
            descriptionText.setText(text);
        }
    }

    /**
     * Disables the row and greys the title, or restores it to black; a colour parse failure is
     * only logged.
     */
    public void setItemEable(boolean enable) {
        setEnabled(enable);
        String color = enable ? "#000000" : "#999999";
        try {
            titleText.setTextColor(Color.parseColor(color));
        }catch (Exception e){
            QLog.d("SettingItemView", "setItemEable color fail");
        }
    }

    /**
     * Passing false does nothing, so an earlier centring stays; the cast assumes titleText sits in
     * a RelativeLayout.
     */
    public void setTextCenter(boolean center) {
        if (center) {
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) titleText.getLayoutParams();
            params.addRule(RelativeLayout.CENTER_IN_PARENT);
            titleText.setLayoutParams(params);
        }
    }

    // 在右边箭头的位置显示加载中图标，加载时不可点击
    public void setLoading(boolean isLoading) {
        // Turning loading off always shows the arrow and re-enables the row, even if
        // setRightArrowVisiblity(false) or setItemEable(false) ran earlier.
        if (isLoading) {
            loadingIcon.setVisibility(VISIBLE);
            rightArrow.setVisibility(GONE);
            setEnabled(false);
        } else {
            loadingIcon.setVisibility(GONE);
            rightArrow.setVisibility(VISIBLE);
            setEnabled(true);
        }
    }
}
