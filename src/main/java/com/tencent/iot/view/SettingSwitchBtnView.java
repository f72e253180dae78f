/*
 * A settings row with a SwitchButton whose check changes go to an outside listener, plus a close
 * text that can take the switch's place. In showMode 2 an unchecked state shows the close text
 * instead of the switch. The swap happens at once in setSwitchBtnCheck when the switch is already
 * unchecked, or otherwise when its animation ends. onInterceptTouchEvent returns true, so no child
 * view ever receives a touch.
 */
package com.tencent.iot.view;

import android.animation.Animator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tencent.xiaowei.R;

public class SettingSwitchBtnView extends RelativeLayout {
    private View divider;
    private TextView titleText;
    private TextView closeText;
    private ImageView icon;
    private SwitchButton switchButton;
    private CompoundButton.OnCheckedChangeListener checkedChangeListener;
    // 1：始终显示开关；2：未选中时隐藏开关，显示“关闭”文字
    private int showMode = 1;
    private Context context;
    private AttributeSet attrs;

    public SettingSwitchBtnView(Context context) {
        this(context, null);
    }

    public SettingSwitchBtnView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SettingSwitchBtnView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        this.attrs = attrs;
        initView();
    }

    private void initView() {
        // Inflating with a null root drops the layout root's layout_ attributes before the view is
        // added as a child.
        View v = LayoutInflater.from(context).inflate(R.layout.setting_item_button_view, null);
        this.addView(v);
        findViews();
        applyAttributes();
    }

    private void applyAttributes() {
        // Indices are positions within setting_switch_btn_attrs: 1 is the icon, 2 the title and 0
        // the divider flag, which defaults to true.
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.setting_switch_btn_attrs);
        Drawable drawable = ta.getDrawable(1);
        String title = ta.getString(2);
        boolean isDisplayDivider = ta.getBoolean(0, true);
        ta.recycle();

        if (drawable != null){
            icon.setImageDrawable(drawable);
        }
        if (!TextUtils.isEmpty(title)) {
            titleText.setText(title);
        }
        if (!isDisplayDivider) {
            divider.setVisibility(GONE);
        }
        // The close text starts hidden, so the switch shows first whatever the mode.
        closeText.setVisibility(GONE);

        switchButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The field is read at each change, so a listener set later still receives events;
                // with none set, changes are dropped.
                if (checkedChangeListener != null)
                    checkedChangeListener.onCheckedChanged(buttonView, isChecked);
            }
        });
        switchButton.setAnimatorListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Runs after any animation. In mode 2 with the switch off it swaps in the close
                // text; in the checked state visibility is left alone.
                if (!isSwitchChecked() && showMode == 2) {
                    closeText.setVisibility(VISIBLE);
                    switchButton.setVisibility(GONE);
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });
    }

    public void setOnSwitchBtnCheckedChangeListener(CompoundButton.OnCheckedChangeListener listener) {
        this.checkedChangeListener = listener;
    }

    private void findViews() {
        icon = (ImageView) findViewById(R.id.item_icon);
        titleText = (TextView) findViewById(R.id.item_title);
        closeText = (TextView) findViewById(R.id.id_close_tv);
        switchButton = (SwitchButton) findViewById(R.id.item_switch_btn);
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
     * In mode 2, turning off a checked switch animates it and lets onAnimationEnd swap in the
     * close text. Turning off one already off skips the animation and swaps at once. Checking
     * always brings the switch back first.
     */
    public void setSwitchBtnCheck(boolean check) {
        if (check) {
            closeText.setVisibility(GONE);
            switchButton.setVisibility(VISIBLE);
            switchButton.setChecked(true);
        } else {
            if (!switchButton.isChecked() && showMode == 2) {
                closeText.setVisibility(VISIBLE);
                switchButton.setVisibility(GONE);
            } else {
                switchButton.setChecked(false);
            }
        }
    }

    public boolean isSwitchChecked() {
        return switchButton.isChecked();
    }

    /**
     * 开关展示模式，见showMode
     * @param mode 展示模式
     */
    public void setSwitchShowMode(int mode) {
        showMode = mode;
    }

    // 拦截所有触摸事件，子控件不直接响应
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Because children never see touches, the switch cannot be flipped by tapping it; its
        // state changes through setSwitchBtnCheck.
        return true;
    }

}
