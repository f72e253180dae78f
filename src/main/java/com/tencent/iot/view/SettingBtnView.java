/*
 * A settings row with an icon, title, divider and a pair of open/close texts, configured from
 * setting_no_show_btn_attrs. Taps on the open text go to the ItemClickListener given to
 * setListener. The close text starts hidden, and setOpenState switches which of the two texts is
 * visible. Context and attributes are kept in fields so initView can inflate and read attributes
 * once the super constructor has run.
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

public class SettingBtnView extends RelativeLayout {
    private View divider;
    private TextView titleText;
    private TextView openText;
    private TextView closeText;
    private ImageView icon;
    private ItemClickListener clickListener;

    /**
     * Receives the tapped open text view, not the whole row.
     */
    public interface ItemClickListener {
        void onItemClick(View view);
    }

    /**
     * Stored by the constructor and read only during initView and applyAttributes.
     */
    private Context context;
    private AttributeSet attrs;

    public SettingBtnView(Context context) {
        this(context, null);
    }

    public SettingBtnView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SettingBtnView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        this.attrs = attrs;
        initView();
    }

    private void initView() {
        // Inflating with a null root drops the layout root's layout_ attributes; the view is then
        // added as a child with default params.
        View v = LayoutInflater.from(context).inflate(R.layout.setting_item_no_show_button_view, null);
        this.addView(v);
        // findViews must run first, because applyAttributes writes into the views it finds.
        findViews();
        applyAttributes();
    }

    private void applyAttributes() {
        // Indices are positions within setting_no_show_btn_attrs: 1 is the icon, 2 the title and 0
        // the divider flag, which defaults to true.
        TypedArray ta = context.obtainStyledAttributes(attrs,
                R.styleable.setting_no_show_btn_attrs);
        Drawable drawable = ta.getDrawable(1);
        String title = ta.getString(2);
        boolean isDisplayDivider = ta
                .getBoolean(0, true);
        ta.recycle();
        if (drawable != null)
            icon.setImageDrawable(drawable);
        if (!TextUtils.isEmpty(title)) {
            titleText.setText(title);
        }
        if (!isDisplayDivider) {
            divider.setVisibility(GONE);
        }
        // The close text stays hidden until setOpenState(false) shows it.
        closeText.setVisibility(GONE);
        openText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no listener set, taps are ignored; the close text has no click handler of
                // its own.
                if (clickListener != null)
                    clickListener.onItemClick(v);
            }
        });
    }

    public void setListener(ItemClickListener clickListener) {
        this.clickListener = clickListener;
    }

    private void findViews() {
        icon = (ImageView) findViewById(R.id.item_icon);
        titleText = (TextView) findViewById(R.id.item_title);
        closeText = (TextView) findViewById(R.id.id_close_tv);
        openText = (TextView) findViewById(R.id.id_open_tv);
        divider = findViewById(R.id.item_divider);
    }

    public void setDividerVisibility(boolean isVisible) {
        if (isVisible) {
            divider.setVisibility(VISIBLE);
        } else {
            divider.setVisibility(GONE);
        }
    }

    /**
     * Exactly one of the two texts is visible after any call.
     */
    public void setOpenState(boolean isOpen) {
        if (isOpen) {
            openText.setVisibility(VISIBLE);
            closeText.setVisibility(GONE);
        }else {
            openText.setVisibility(GONE);
            closeText.setVisibility(VISIBLE);
        }
    }

}
