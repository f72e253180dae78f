/*
 * Makes spans inside a TextView follow the view's drawable state, such as pressed. setText caches
 * the stateful ImageSpans and all StatableForegroundColorSpans of Spannable text.
 * drawableStateChanged then pushes the current state into each cached span, so images switch
 * drawables and colour spans switch colours. StatableForegroundColorSpan chooses its colour by
 * matching the state against parallel lists of state sets and colours, falling back to its
 * constructor colour.
 */
package com.tencent.bind.ui;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.TextPaint;
import android.text.style.ForegroundColorSpan;
import android.text.style.ImageSpan;
import android.util.AttributeSet;
import android.util.StateSet;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;

public class StatableSpanTextView extends TextView {

    /**
     * textview中图片span，有几张图片就有几个span
     */
    private ImageSpan[] imageSpans;

    /**
     * textview中ForegroundColor文字span，有几个Foreground文字span，就有几个
     */
    private StatableForegroundColorSpan[] colorSpans;

    public StatableSpanTextView(Context context) {
        super(context);
    }

    public StatableSpanTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public StatableSpanTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void setText(CharSequence text, BufferType type) {
        // Non-Spannable text, and null, clear both caches, so later state changes touch no spans.
        if (text != null && text instanceof Spannable) {
            //对特殊的文字进行改变
            Spannable span = (Spannable) text;
            imageSpans = span.getSpans(0, span.length(),
                    ImageSpan.class);
            if (imageSpans != null) {
                ArrayList<ImageSpan> tmpSpans = new ArrayList<ImageSpan>();
                for (ImageSpan s : this.imageSpans) {
                    // Only images whose drawable reacts to state are kept; an empty result sets
                    // the cache to null.
                    if (s.getDrawable() != null && s.getDrawable().isStateful()) {
                        tmpSpans.add(s);
                    }
                }
                if (tmpSpans.size() > 0) {
                    this.imageSpans = new ImageSpan[tmpSpans.size()];
                    this.imageSpans = tmpSpans.toArray(imageSpans);
                } else {
                    this.imageSpans = null;
                }
            }
            // Colour spans are all kept, since each one decides by itself whether a state changes
            // its colour.
            colorSpans = span.getSpans(0, span.length(),
                    StatableForegroundColorSpan.class);
        } else {
            imageSpans = null;
            colorSpans = null;
        }

        super.setText(text, type);
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();

        // Used only as the colour span count.
        int sz = 0;
        if (imageSpans != null) {
            int[] drawableState = getDrawableState();
            ImageSpan[] spans = imageSpans;
            int length = spans.length;
            int i = 0;
            while (i < length) {
                ImageSpan span = spans[i];
                final Drawable dr = span.getDrawable();
                if (dr.isStateful()) {
                    dr.setState(drawableState);
                }
                ++i;
            }
        }

        //对ForegroundColorSpan进行状态刷新
        if (colorSpans != null) {
            int[] drawableState = getDrawableState();
            StatableForegroundColorSpan[] colorSpans2 = colorSpans;
            sz = colorSpans2.length;
            int i = 0;
            while (i < sz) {
                StatableForegroundColorSpan span = colorSpans2[i];
                // Only updates the span's stored colour; the colour is applied to the paint when
                // the span next draws through updateDrawState.
                span.setState(drawableState);
                ++i;
            }
        }
    }

    public static class StatableForegroundColorSpan extends ForegroundColorSpan {
        private int color = -1;

        /**
         * A ready-made state set for callers to put into stateSets.
         */
        public static final int [] STATE_PRESSED = {
                android.R.attr.state_pressed,
        };

        /**
         * Parallel lists: the state set at index i selects the colour at index i. Both must be
         * filled together and stateColors must be non-null whenever stateSets is. The first match
         * wins, so more specific sets go first.
         */
        ArrayList<int []> stateSets;
        ArrayList<Integer> stateColors;

        private int[] currentState;

        public StatableForegroundColorSpan(int color) {
            super(color);
            this.color = color;
        }


        public void setState(int[] state) {
            // Compares array contents, so an identical state skips the lookup; the caller's array
            // is stored by reference.
            if (!Arrays.equals(currentState, state)) {
                currentState = state;
                color = getColorForState(state);
            }
        }

        @Override
        public int getForegroundColor() {
            return color;
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            // Uses the state-selected colour rather than the constructor colour.
            ds.setColor(color);
        }

        private int getColorForState(int[] states) {
            if (stateSets == null) {
                // With no state sets, the constructor colour always applies.
                return super.getForegroundColor();
            }
            final int mColorStateListCount = stateColors.size();
            for (int i = 0; i < mColorStateListCount; i++) {
                if (StateSet.stateSetMatches(stateSets.get(i), states)) {
                    return stateColors.get(i);
                }
            }
            return super.getForegroundColor();
        }

    }

}
