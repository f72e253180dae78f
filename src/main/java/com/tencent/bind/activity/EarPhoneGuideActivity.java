/*
 * Shows a guide for connecting a Bluetooth earphone: an image loaded from the presenter's
 * getBindCode value, a title, a description with one highlighted word and a connect button. The
 * setup runs in onCreate after findViews and again in onNewIntent, so relaunching with a new
 * intent refreshes the image and texts. Pressing the button posts a task on the main handler that
 * runs 300 ms later, dispatches a hide through PlaybackListenerRegistry and then finishes the
 * activity.
 */
package com.tencent.bind.activity;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;

import com.tencent.iot.earphone.utils.HandlerUtils;
import com.tencent.iot.view.ExpandRoundImageView;
import com.tencent.xiaowei.R;

import unnamed.ImageLoader;
import unnamed.PlaybackListenerRegistry;

public class EarPhoneGuideActivity extends BindBaseActivity {
    private ExpandRoundImageView guideImageView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addLayoutView(R.layout.device_ear_phone_guide, BindBaseActivity.BindLayoutMode.CENTER);
        findViews();
        setupListeners();
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setupListeners();
    }

    private void setupListeners() {
        if (presenter != null) {
            presenter.attachListener(this, false);
            // The image is skipped if the view was not found in the layout.
            if (guideImageView != null){
                // 获取图片地址，再用ImageViewloader去加载
                ImageLoader.getInstance().display(presenter.getBindCode(), guideImageView);
            }
            setBindTitle("请确认用蓝牙耳机连接小微");
            SpannableStringBuilder spannable = new SpannableStringBuilder("请确认您已配对该耳机，连接完成后，\n您可以在“我的”的设备列中查看您的蓝牙耳机");
            StyleSpan span = new StyleSpan(Typeface.BOLD);
            // Offsets 23 to 25 cover the two characters 我的 inside the quotes, which are made bold
            // and black; the offsets must move if the text changes.
            spannable.setSpan(span, 23, 25, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            spannable.setSpan(new ForegroundColorSpan(Color.parseColor("#000000")), 23, 25, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            setDes(spannable);
            setButtonText("连接");
        }

    }

    private void findViews() {
        guideImageView = (ExpandRoundImageView) findViewById(R.id.id_ear_phone_guideimg);
    }

    // onBindButtonClicked 为虚函数，继承后可实现自己处理
    @Override
    protected void onBindButtonClicked() {
        HandlerUtils.getMainHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                PlaybackListenerRegistry.getInstance().dispatchHide();
                finish();

            }
        }, 300);

    }

}
