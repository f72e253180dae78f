/*
 * Shows the last confirmation step of a device bind. It loads the user's avatar, picks a tip
 * string, sets the agreement title, button and a partly colored rule link, and attaches itself to
 * the base class's presenter as a listener. When the presenter calls onBindSearching, a loading
 * dialog stays up for 600 ms, then setupListeners routes the user to the guide page or the main
 * page, or simply closes. initViews must run before findViews, because findViews writes into the
 * views that initViews looks up.
 */
package com.tencent.bind.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.tencent.bind.ui.StatableSpanTextView.StatableForegroundColorSpan;
import com.tencent.device.JNICallCenter.TencentIMEngine;
import com.tencent.device.appsdk.DeviceInfo;
import com.tencent.device.datadef.ProductInfo;
import com.tencent.iot.activities.LinkAccountWebActivity;
import com.tencent.iot.activities.MainActivity;
import com.tencent.iot.base.CommonApplication;
import com.tencent.iot.earphone.utils.HandlerUtils;
import com.tencent.iot.view.CustomActionBar;
import com.tencent.xiaowei.R;

import unnamed.CommonPresenter;

public class DeviceBindConfirmActivity extends BindBaseActivity
{
    public static String TAG = "DeviceBindConfirmActivity";

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        addLayoutView(R.layout.device_bindconfirm, BindLayoutMode.CENTER);
        initViews();
        findViews();
    }

    private ImageView avatarView;
    private TextView tipTextView;

    private void initViews()
    {
        avatarView = (ImageView) findViewById(R.id.bind_qqhead);
        tipTextView = (TextView) findViewById(R.id.bind_wake_word);
    }

    @Override
    public void onBindSearching()
    {
        showLoadingDialog("绑定成功", false, R.drawable.bind_tip);
        // The 600 ms delay keeps the dialog on screen briefly before routing. Both the dismiss and
        // the routing run on the main thread through the main handler.
        HandlerUtils.getMainHandler().postDelayed(new Runnable()
        {
            @Override
            public void run()
            {
                dismissLoadingDialog();
                setupListeners();
            }
        }, 600L);
    }

    private void setupListeners()
    {
        // The device list may still be refreshing right after a bind; no device means main page.
        DeviceInfo device = CommonApplication.getDeviceInfoByDin(presenter.getBindTime());
        // getBindTime() serves as the device lookup key here and is passed on again as the
        // sound_binder_din extra.
        ProductInfo info = device == null ? null : TencentIMEngine.getProductInfo(device.productId);
        // Only when isNotQQAccount() is true and the product lacks isSupportQQMsgProxy does the
        // user skip the main page. A qqcallType above 1 opens BindedGuideRemarkActivity first; a
        // qqcallType of 1 or less starts nothing and only closes this screen.
        if (CommonPresenter.getInstance().isNotQQAccount()
            && info != null && !info.isSupportQQMsgProxy)
        {
            if (info.qqcallType > 1)
            {
                Intent intent = new Intent(DeviceBindConfirmActivity.this, BindedGuideRemarkActivity.class);
                intent.putExtra("sound_binder_din", presenter.getBindTime());
                startActivity(intent);
            }
            finish();
        }
        else
        {
            Intent intent = new Intent(DeviceBindConfirmActivity.this, MainActivity.class);
            intent.putExtra("selectPage", 0);
            startActivity(intent);
            finish();
        }
    }

    @Override
    protected void onBindButtonClicked()
    {
        // Cancels through the presenter only when one exists; with no presenter the button does
        // nothing.
        if (presenter != null)
        {
            presenter.cancelBind();
        }
    }

    @Override
    protected void onBottomRuleClicked()
    {
        Intent intent = new Intent(this, LinkAccountWebActivity.class);
        String url = "https://assistant.example/app-device-agreement";
        // The agreement page is opened in LinkAccountWebActivity through the linkurl extra.
        intent.putExtra("linkurl", url);
        startActivity(intent);
    }

    private void findViews()
    {
        // When the base class left presenter null, all setup is skipped, including attaching this
        // activity as listener, and the layout keeps its default texts.
        if (presenter != null)
        {
            presenter.attachListener(this, true);
            if (!TextUtils.isEmpty(CommonApplication.headImgUrl))
            {
                Picasso
                        .with(CommonApplication.getAppContext())
                        .load(CommonApplication.headImgUrl)
                        .placeholder(R.drawable.account_default)
                        .into(avatarView);
            }
            // Only these two product ids get the first tip string; every other device gets the
            // second.
            if (presenter.getBindState() == 2100000283 || presenter.getBindState() == 2100000386)
            {
                tipTextView.setText(getResources().getString(R.string.xiaowei_word_0));
            }
            else
            {
                tipTextView.setText(getResources().getString(R.string.xiaowei_word_1));
            }
            setBindTitle(getString(R.string.device_bind_agree_title));
            setButtonText(getString(R.string.device_bind_agree_btn));
            SpannableString ss = new SpannableString(getString(R.string.device_agree_text_link));
            // Colors characters 10 through 22 of the agreement string in blue, since the end index
            // 23 is exclusive. The string must be at least 23 characters long for setSpan to
            // accept these bounds.
            ss.setSpan(new StatableForegroundColorSpan(Color.parseColor("#009FFF")), 10, 23,
                       Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            setBottomRuleText(ss);
        }
    }

    @Override
    public void clearContentViews()
    {
        // After the base class resets the content views, the left action-bar button is rebound so
        // that it only closes this screen.
        super.clearContentViews();
        setActionBarLeftClickListener(new CustomActionBar.OnLeftClickListener()
        {
            @Override
            public void onLeftClick(View view)
            {
                finish();
            }
        });
    }
}
