/*
 * Shows a banner only while setConnState reports a connected earphone, with connection text that
 * includes the earphone's name. Tapping the connection text or the right label opens
 * BleEarphoneDetailActivity.
 */
package com.tencent.iot.view;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tencent.iot.activities.BleEarphoneDetailActivity;
import com.tencent.xiaowei.R;
import com.tencent.xiaowei.util.VirSpakerDef;

public class EarphoneBannerView extends RelativeLayout {
    private Context context;
    private TextView connText;
    private TextView rightText;
    public EarphoneBannerView(Context context) {
        this(context, null);
    }

    public EarphoneBannerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public EarphoneBannerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        initView();
    }

    /**
     * The banner sets its own full width, a height taken from a dimension, and its background. It
     * starts GONE, so nothing shows before the first state update.
     */
    private void initView() {
        inflate(context, R.layout.earphone_banner_view, this);
        connText = (TextView) findViewById(R.id.id_ear_phone_conn_txt);
        rightText = (TextView) findViewById(R.id.id_right_text);
        setVisibility(View.GONE);
        setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, (int) context.getResources().getDimension(R.dimen.h80)));
        setBackgroundColor(context.getResources().getColor(com.tencent.iot.R.color.colorPrimary));
        connText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                context.startActivity(new Intent(context, com.tencent.iot.activities.BleEarphoneDetailActivity.class));
            }
        });
        rightText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, BleEarphoneDetailActivity.class);
                context.startActivity(intent);
            }
        });
    }

    /**
     * Any state other than EARSTAT_CONNED hides the banner. Underscores in the name become spaces
     * before formatting, so "My_Phones_1" shows as "My Phones 1". A null name goes to
     * String.format unchanged, and String.format prints it as "null".
     */
    public void setConnState(int state, String earPhoneName) {
        if(state == VirSpakerDef.EARSTAT_CONNED) {
            setVisibility(View.VISIBLE);
            if(earPhoneName != null && earPhoneName.indexOf("_") != -1) {
                connText.setText(String.format(context.getString(R.string.ear_phone_conn), earPhoneName.replace("_", " ")));
            } else {
                connText.setText(String.format(context.getString(R.string.ear_phone_conn), earPhoneName));
            }
        } else {
            setVisibility(View.GONE);
        }
    }
}
