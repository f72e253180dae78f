/*
 * Subclass of ExpandRoundImageView that adds only the two standard view constructors, so layouts
 * can use this class name.
 */
package com.tencent.iot.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 圆形图片
 */
public class RoundImageView extends ExpandRoundImageView {
    public RoundImageView(Context context) {
        super(context);
    }

    public RoundImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
