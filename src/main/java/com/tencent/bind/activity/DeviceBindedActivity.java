/*
 * Shows the result screen after a bind. The title depends on the BindSucOrBySelfType extra, and
 * Picasso loads the device icon and the user's avatar. For BIND_SUC, the button runs findViews,
 * which looks up the bound device and its product info, then opens the guide page or the main
 * page, or just closes. For BINDED_BY_SELF, the button opens the main page. The action bar gets a
 * white background and a right-side button that closes the screen.
 */
package com.tencent.bind.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;
import com.tencent.bind.model.BindBaseModel;
import com.tencent.device.JNICallCenter.TencentIMEngine;
import com.tencent.device.appsdk.DeviceInfo;
import com.tencent.device.datadef.ProductInfo;
import com.tencent.iot.activities.MainActivity;
import com.tencent.iot.base.CommonApplication;
import com.tencent.iot.log.XWLog;
import com.tencent.iot.view.CustomActionBar;
import com.tencent.xiaowei.R;

import unnamed.BindStrings;
import unnamed.CommonPresenter;

public class DeviceBindedActivity extends BindBaseActivity
{
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        addLayoutView(R.layout.device_binded, BindLayoutMode.CENTER);
        // initViews must run before setupListeners, which loads images into deviceIcon and
        // avatarView.
        initViews();
        setupListeners();
    }

    private ImageView deviceIcon;
    private ImageView avatarView;
    /**
     * Read from the intent in setupListeners and used again in onBindButtonClicked to choose the
     * button's action.
     */
    private BindBaseModel.BindSucOrBySelfType bindType;

    private void setupListeners()
    {
        if(presenter == null || getIntent() == null) {
            return;
        }
        // The extra key comes from the base class, and the cast expects a BindSucOrBySelfType.
        this.bindType = (BindBaseModel.BindSucOrBySelfType) getIntent().getSerializableExtra(bindSucOrBySelfExtraKey);

        switch (bindType)
        {
            case BIND_SUC:
                setBindTitle(BindStrings.bindSucTitle);
                break;
            case BINDED_BY_SELF:
                setBindTitle(BindStrings.bindedBySelfTitle);
                break;
            // Any other value keeps the layout's title; the button text below is set for every
            // type.
            default:
                break;
        }
        setButtonText(BindStrings.bindSucBtnTitle);
        // getBindCode() is used as the image URL for the device icon. An empty value leaves the
        // layout's icon in place.
        if (!TextUtils.isEmpty(presenter.getBindCode()))
        {
            Picasso
                    .with(CommonApplication.getAppContext())
                    .load(presenter.getBindCode())
                    .placeholder(R.drawable.default_device)
                    .into(deviceIcon);
        }
        if (!TextUtils.isEmpty(CommonApplication.headImgUrl))
        {
            Picasso
                    .with(CommonApplication.getAppContext())
                    .load(CommonApplication.headImgUrl)
                    .placeholder(R.drawable.account_default)
                    .into(avatarView);
        }
    }

    @Override
    protected void onBindButtonClicked()
    {
        switch (bindType)
        {
            case BIND_SUC:
                findViews();
                break;
            case BINDED_BY_SELF:
                Intent intent1 = new Intent(this, MainActivity.class);
                intent1.putExtra("selectPage", 0);
                startActivity(intent1);
                finish();
                break;
            // For any other type the button does nothing.
            default:
                break;
        }

    }

    private void findViews()
    {
        DeviceInfo device = CommonApplication.getDeviceInfoByDin(presenter.getBindTime());
        // A missing device or missing product info is logged as an error, falls back to the main
        // page with selectPage 0, and returns early.
        if (device == null)
        {
            XWLog.e("DeviceBindedActivity", "onBindSucGo device info is null");
            Intent intent = new Intent(DeviceBindedActivity.this, MainActivity.class);
            intent.putExtra("selectPage", 0);
            startActivity(intent);
            finish();
            return;
        }

        ProductInfo info = TencentIMEngine.getProductInfo(device.productId);
        if (info == null)
        {
            XWLog.e("DeviceBindedActivity", "onBindSucGo product info is null");
            Intent intent = new Intent(DeviceBindedActivity.this, MainActivity.class);
            intent.putExtra("selectPage", 0);
            startActivity(intent);
            finish();
            return;
        }

        // When isNotQQAccount() is true and the product lacks isSupportQQMsgProxy, a qqcallType
        // above 1 opens the guide with the id as sound_binder_din. A qqcallType of 1 or less
        // starts nothing, and only the finish below runs.
        if (CommonPresenter.getInstance().isNotQQAccount()
            && !info.isSupportQQMsgProxy)
        {
            if (info.qqcallType > 1)
            {
                Intent intent = new Intent(DeviceBindedActivity.this, BindedGuideRemarkActivity.class);
                intent.putExtra("sound_binder_din", presenter.getBindTime());
                startActivity(intent);
            }
        }
        else
        {
            Intent intent = new Intent(DeviceBindedActivity.this, MainActivity.class);
            intent.putExtra("selectPage", 0);
            startActivity(intent);
        }
        // Every path that reaches this point closes the screen, whether or not a new one was
        // started.
        finish();
    }

    private void initViews()
    {
        avatarView = (ImageView) findViewById(R.id.bind_qqhead);
        deviceIcon = (ImageView) findViewById(R.id.bind_devicon);
    }

    @Override
    public void clearContentViews()
    {
        // Formats 0xFFFFFF as "#FFFFFF", which gives a white action bar.
        setActionBarBgColor(String.format("#%06X", 0xFFFFFF));
        setActionBarRightText("关闭");
        setActionBarRightClickListener(new CustomActionBar.OnRightClickListener()
        {
            @Override
            public void onRightClick(View view)
            {
                finish();
            }
        });
    }
}
