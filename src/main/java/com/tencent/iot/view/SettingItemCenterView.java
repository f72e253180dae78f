/*
 * A settings row holding a title, an icon and a divider, filled in from setting_item_center_attrs
 * at construction. Afterwards it can be changed through setTitle and setDividerVisibility. A
 * missing icon attribute leaves the image view visible as the layout defines it, instead of hiding
 * it.
 */
package com.tencent.iot.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tencent.xiaowei.R;

public class SettingItemCenterView extends RelativeLayout {
    private TextView titleText;
    private ImageView icon;
    private View divider;

    public SettingItemCenterView(Context context) {
        this(context, null);
    }

    public SettingItemCenterView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SettingItemCenterView(final Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context);
        applyAttributes(context, attrs);
    }

    private void initView(final Context context) {
        // Inflating with this as root attaches the layout, so rootView lookups search this view's
        // children.
        View rootView = LayoutInflater.from(context).inflate(R.layout.setting_item_center_view, this);
        titleText = (TextView) rootView.findViewById(R.id.item_text);
        icon = (ImageView) rootView.findViewById(R.id.item_image);
        divider = rootView.findViewById(R.id.item_divider);
    }

    private void applyAttributes(Context context, AttributeSet attrs) {
        // Indices are positions within setting_item_center_attrs: 2 is the title, 1 the icon and 0
        // the divider flag, which defaults to true.
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.setting_item_center_attrs);
        String title = ta.getString(2);
        Drawable drawable = ta.getDrawable(1);
        boolean isDisplayDivider = ta.getBoolean(0, true);
        ta.recycle();

        // A missing or empty title keeps the layout's text.
        if (!TextUtils.isEmpty(title)) {
            titleText.setText(title);
        }

        if (drawable != null) {
            icon.setImageDrawable(drawable);
        }

        if (!isDisplayDivider) {
            divider.setVisibility(GONE);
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
     * A null or empty text is ignored, so the title cannot be cleared here.
     */
    public void setTitle(String text) {
        if (!TextUtils.isEmpty(text)) {
            titleText.setText(text);
        }
    }
}
