/*
 * Shows the step before a device bind starts. The presenter pushes the title, description, button
 * text and image through onBindInfo, and the presenter's state decides whether the bottom
 * agreement link is shown or cleared. The main button goes to the Wi-Fi permission, Wi-Fi setup or
 * connecting screen, depending on presenter flags. Model flags choose the back button's target:
 * either the Wi-Fi setup screen, or DecoderActivity behind a camera permission check.
 * setupListeners runs again on onNewIntent, so a reused instance re-attaches and refreshes the
 * link.
 */
package com.tencent.bind.activity;

import android.Manifest;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.text.SpannableString;
import android.text.Spanned;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.tencent.bind.model.BindBaseModel;
import com.tencent.bind.ui.StatableSpanTextView.StatableForegroundColorSpan;
import com.tencent.iot.activities.DecoderActivity;
import com.tencent.iot.activities.LinkAccountWebActivity;
import com.tencent.iot.view.CustomActionBar;
import com.tencent.xiaowei.R;

import unnamed.ImageLoader;
import unnamed.PreferenceHelper;

public class DeviceBindPrepareRemaindAC extends BindBaseActivity
{
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        addLayoutView(R.layout.device_bindprepare_remain, BindLayoutMode.UPPER_CENTER);
        // deviceImage is looked up before setupListeners registers for presenter callbacks; while
        // it is null, onBindInfo skips the image.
        findViews();
        setupListeners();
    }

    private ImageView deviceImage;

    @Override
    public void onNewIntent(Intent intent)
    {
        // When this instance is reused with a new intent, the listener is re-attached and the
        // bottom text is recomputed.
        super.onNewIntent(intent);
        setupListeners();
    }

    private void setupListeners()
    {
        if (presenter != null)
        {
            // Passes false here, where the other bind screens in this package pass true.
            presenter.attachListener(this, false);
            presenter.setProductListener();
            // The agreement link appears only for voice link before the Wi-Fi is entered;
            // otherwise the rule text is cleared.
            if (presenter.isConnected() && !presenter.isBinding())
            {
                SpannableString ss = new SpannableString(getString(R.string.device_agree_text_link));
                // Colors characters 10 through 22 of the agreement string in blue, with the end
                // index 23 exclusive.
                ss.setSpan(new StatableForegroundColorSpan(Color.parseColor("#009FFF")), 10, 23,
                           Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                setBottomRuleText(ss);
            }
            else
            {
                setBottomRuleText("");
            }
        }
    }

    private void findViews()
    {
        deviceImage = (ImageView) findViewById(R.id.id_bind_prepare_img);
    }

    @Override
    public void onBindInfo(String title,
                           String des,
                           int radius,
                           String imageUrl,
                           String buttonText)
    {
        setBindTitle(title);
        setDes(des);
        setButtonText(buttonText);
        if (deviceImage != null)
        {
            // imageUrl and radius go straight to ImageLoader, which draws the device picture.
            ImageLoader.getInstance().display(imageUrl, deviceImage, radius);
        }
    }

    @Override
    protected void onBindButtonClicked()
    {
        // When binding is available or supported, an ongoing bind goes to WifiPermissionActivity
        // and anything else to WifiDeviceBindActivity. Otherwise an ongoing bind goes to
        // DeviceBindConnectingAC and anything else to WifiDeviceBindActivity. Every path closes
        // this screen.
        if (presenter.isBindAvailable() || presenter.isSupported())
        {
            if (presenter.isBinding())
            {
                Intent intent = new Intent(DeviceBindPrepareRemaindAC.this,
                            WifiPermissionActivity.class);
                startActivity(intent);
                finish();
            } else {
                Intent intent = new Intent(DeviceBindPrepareRemaindAC.this,
                            WifiDeviceBindActivity.class);
                startActivity(intent);
                finish();
            }
        }
        else if (presenter.isBinding())
        {
            Intent intent = new Intent(this, DeviceBindConnectingAC.class);
            startActivity(intent);
            finish();
        }
        else
        {
            Intent intent = new Intent(this, WifiDeviceBindActivity.class);
            startActivity(intent);
            finish();
        }
    }

    @Override
    protected void onBottomRuleClicked()
    {
        Intent intent = new Intent(this, LinkAccountWebActivity.class);
        String url = "https://assistant.example/app-device-agreement";
        intent.putExtra("linkurl", url);
        startActivity(intent);
    }

    @Override
    public void clearContentViews()
    {
        super.clearContentViews();
        // Branches are tested in order and the first match sets the back action. If none match,
        // the listener from super.clearContentViews stays.
        if (BindBaseModel.getInstance().isInApConfigWhenBleSupported())
        {
            setActionBarLeftClickListener(new CustomActionBar.OnLeftClickListener()
            {
                @Override
                public void onLeftClick(View view)
                {
                    // shouldShowRequestPermissionRationale returns false both before the first
                    // request and after a do-not-ask-again denial, so the stored flag tells these
                    // cases apart. When the flag is set and no rationale is due, a toast replaces
                    // opening DecoderActivity.
                    boolean isNotFirstRequest = PreferenceHelper.getInstance().getBoolean("key_is_last_camera_ungranted");
                    boolean isShowNote = ActivityCompat.shouldShowRequestPermissionRationale(DeviceBindPrepareRemaindAC.this, Manifest.permission.CAMERA);
                    if (isNotFirstRequest && !isShowNote)
                    {
                        Toast.makeText(DeviceBindPrepareRemaindAC.this, "请在设置中打开智能助手相机权限", Toast.LENGTH_LONG).show();
                    } else
                    {
                        Intent intent = new Intent(DeviceBindPrepareRemaindAC.this, DecoderActivity.class);
                        startActivity(intent);
                        finish();
                    }
                }
            });
        }
        else if (BindBaseModel.getInstance().isBindByOther() && BindBaseModel.getInstance().supportsBleLink())
        {
            setActionBarLeftClickListener(new CustomActionBar.OnLeftClickListener()
            {
                @Override
                public void onLeftClick(View view)
                {
                    Intent intent = new Intent(DeviceBindPrepareRemaindAC.this, WifiDeviceBindActivity.class);
                    startActivity(intent);
                    finish();
                }
            });
        }
        else if (BindBaseModel.getInstance().supportsVoiceLink() && !BindBaseModel.getInstance().isBindByOther())
        {
            setActionBarLeftClickListener(new CustomActionBar.OnLeftClickListener()
            {
                @Override
                public void onLeftClick(View view)
                {
                    boolean isNotFirstRequest = PreferenceHelper.getInstance().getBoolean("key_is_last_camera_ungranted");
                    boolean isShowNote = ActivityCompat.shouldShowRequestPermissionRationale(DeviceBindPrepareRemaindAC.this, Manifest.permission.CAMERA);
                    if (isNotFirstRequest && !isShowNote)
                    {
                        Toast.makeText(DeviceBindPrepareRemaindAC.this, "请在设置中打开智能助手相机权限", Toast.LENGTH_LONG).show();
                    } else
                    {
                        Intent intent = new Intent(DeviceBindPrepareRemaindAC.this, DecoderActivity.class);
                        startActivity(intent);
                        finish();
                    }
                }
            });
        }
        else if (BindBaseModel.getInstance().supportsVoiceLink() && BindBaseModel.getInstance().isBindByOther())
        {
            setActionBarLeftClickListener(new CustomActionBar.OnLeftClickListener()
            {
                @Override
                public void onLeftClick(View view)
                {
                    Intent intent = new Intent(DeviceBindPrepareRemaindAC.this, WifiDeviceBindActivity.class);
                    startActivity(intent);
                    finish();
                }
            });
        }
        else if (BindBaseModel.getInstance().supportsApLink())
        {
            setActionBarLeftClickListener(new CustomActionBar.OnLeftClickListener()
            {
                @Override
                public void onLeftClick(View view)
                {
                    boolean isNotFirstRequest = PreferenceHelper.getInstance().getBoolean("key_is_last_camera_ungranted");
                    boolean isShowNote = ActivityCompat.shouldShowRequestPermissionRationale(DeviceBindPrepareRemaindAC.this, Manifest.permission.CAMERA);
                    if (isNotFirstRequest && !isShowNote)
                    {
                        Toast.makeText(DeviceBindPrepareRemaindAC.this, "请在设置中打开智能助手相机权限", Toast.LENGTH_LONG).show();
                    } else
                    {
                        Intent intent = new Intent(DeviceBindPrepareRemaindAC.this, DecoderActivity.class);
                        startActivity(intent);
                        finish();
                    }
                }
            });
        }
    }
}
