/*
 * An overlay holding a tip text and an animated speaking image, used while voice input is active;
 * it starts hidden. show and hide toggle the overlay and both children together. dismissIfShowing
 * hides the overlay if it is visible, notifies the WaveListener, and reports whether anything was
 * dismissed, so callers can use it to consume a back press.
 */
package com.tencent.iot.view;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tencent.iot.view.PowerImageView;
import com.tencent.xiaowei.R;

public class WaveFloatLayerView extends RelativeLayout {

    private TextView tipText;
    private PowerImageView speakGif;
    /**
     * Bound to the main looper. hide clears all of its pending callbacks and messages, though
     * nothing in this class posts to it.
     */
    private Handler handler = new Handler(Looper.getMainLooper());
    private WaveListener listener;
    private String tag = "XWSpeakerView.WaveFloatLayerView";

    public WaveFloatLayerView(Context context) {
        this(context, null);
    }

    public WaveFloatLayerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WaveFloatLayerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context);
        initExtras();
        // Every instance begins hidden until show is called.
        hide();
    }

    private void initView(Context context) {
        inflate(context, R.layout.wave_float_layer_view, this);
        tipText = this.findViewById(R.id.speak_tip_txt);
        speakGif = this.findViewById(R.id.speak_is_on_gif);
        speakGif.setImageResource(R.drawable.voice_speak_on);
        // The image is drawn with a software layer instead of hardware acceleration.
        speakGif.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
    }

    private void initExtras() {
    }

    public void show() {
        tipText.setVisibility(View.VISIBLE);
        speakGif.setVisibility(View.VISIBLE);
        this.setVisibility(View.VISIBLE);
    }

    public void hide() {
        tipText.setVisibility(View.GONE);
        speakGif.setVisibility(View.GONE);
        this.setVisibility(View.GONE);
        handler.removeCallbacksAndMessages(null);
    }

    public void setTipText(String text){
        tipText.setText(text);
    }

    public void setListener(WaveListener listener) {
        this.listener = listener;
    }

    /**
     * Returns true only when the overlay was visible and has now been hidden, after the listener
     * has been notified; otherwise it changes nothing.
     */
    public boolean dismissIfShowing() {
        if (this.getVisibility() == View.VISIBLE) {
            hide();
            if (listener != null){
                listener.onBackPressed();
            }
            return true;
        }
        return false;
    }

    public interface WaveListener{
        void onBackPressed();
    }
}
