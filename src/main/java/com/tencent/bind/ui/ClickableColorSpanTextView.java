/*
 * Makes colour spans clickable. For a Spannable, setText covers every StatableForegroundColorSpan
 * with a ClickableSpan over the same range and enables LinkMovementMethod. A tap then reaches the
 * SpanClickListener together with the colour span that was hit.
 */
package com.tencent.bind.ui;

import android.content.Context;
import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.AttributeSet;
import android.view.View;

/**
 * 可点击的彩色span文本：点中StatableForegroundColorSpan所在文字时回调SpanClickListener。
 */
public class ClickableColorSpanTextView extends StatableSpanTextView {

    public interface SpanClickListener {
        void onSpanClick(ClickableColorSpanTextView view, StatableForegroundColorSpan span);
    }

    /**
     * Read at click time, so it may be set before or after setText; with no listener set, clicks
     * are ignored.
     */
    private SpanClickListener spanClickListener;

    public ClickableColorSpanTextView(Context context) {
        super(context);
    }

    public ClickableColorSpanTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ClickableColorSpanTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setSpanClickListener(SpanClickListener listener) {
        spanClickListener = listener;
    }

    @Override
    public void setText(CharSequence text, BufferType type) {
        if (text instanceof Spannable) {
            // 为每个颜色span挂一个点击span，点击时把颜色span交给监听者
            Spannable span = (Spannable) text;
            // The Spannable passed in is changed in place, so the caller's object also carries the
            // added click spans.
            for (final StatableForegroundColorSpan colorSpan : span.getSpans(0, span.length(), StatableForegroundColorSpan.class)) {
                span.setSpan(new ClickableSpan() {
                    @Override
                    public void onClick(View widget) {
                        if (spanClickListener != null) {
                            spanClickListener.onSpanClick(ClickableColorSpanTextView.this, colorSpan);
                        }
                    }

                    @Override
                    public void updateDrawState(android.text.TextPaint ds) {
                        colorSpan.updateDrawState(ds);
                    }
                }, span.getSpanStart(colorSpan), span.getSpanEnd(colorSpan), span.getSpanFlags(colorSpan));
            }
            // Without LinkMovementMethod a ClickableSpan never receives touches. Text that is not
            // Spannable leaves the movement method unchanged.
            setMovementMethod(LinkMovementMethod.getInstance());
        }
        // The spans are added before super.setText, so they are already in the text when it is
        // set.
        super.setText(text, type);
    }
}
