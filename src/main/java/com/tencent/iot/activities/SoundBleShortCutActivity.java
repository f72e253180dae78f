/*
 * Lets the user choose what the earphone's shortcut key does and sends that choice through
 * VirSpeakerIPCUtil. onCreate binds the views, then reads ProductInfo from the intent and builds
 * the options from its bleShortcutOpt, then fills the list adapter and wires up the buttons. Item
 * types 1 and 2 and the earphone key-function codes 1 and 2 are swapped: key function 2 preselects
 * item 1 and item 1 writes function 2, and the other way round for 2.
 */
package com.tencent.iot.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;
import com.tencent.device.QLog;
import com.tencent.device.datadef.ProductInfo;
import com.tencent.iot.base.BaseActivity;
import com.tencent.iot.view.EmptyRecyclerView;
import com.tencent.xiaowei.R;
import com.tencent.xiaowei.virtualspeaker.VirSpeakerIPCUtil;

import java.util.List;

import unnamed.ShortcutAdapter;
import unnamed.ToastUtils;

public class SoundBleShortCutActivity extends BaseActivity {

    private static final String TAG = "SoundBleShortCutActivity";

    private ProductInfo productInfo;
    private String deviceIconUrl;
    private List<ShortcutAdapter.ShortcutItem> shortcutOptions;

    private ImageView backButton;
    private ImageView deviceImage;
    private EmptyRecyclerView shortcutList;
    private Button okButton;
    private ShortcutAdapter shortcutAdapter;

    @Override
    public void clearContentViews() {
        // Hides the shared action bar; the layout's own back image takes its place.
        hideActionBar();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_sound_shortcut);

        // Views must be bound first, because the next two steps set okButton, the list and the
        // image.
        startScaleDownAnimation();
        startScaleUpAnimation();
        setupListeners();
    }

    private void startScaleDownAnimation() {
        backButton = (ImageView) findViewById(R.id.id_go_back);
        deviceImage = (ImageView) findViewById(R.id.earphone_img);
        shortcutList = (EmptyRecyclerView) findViewById(R.id.shortcut_recyclerview);
        okButton = (Button) findViewById(R.id.shortcut_okbt);
    }

    private void startScaleUpAnimation() {
        Intent intent = getIntent();
        productInfo = intent.getParcelableExtra("productInfo");

        // Without ProductInfo the options and the icon URL stay null, and okButton keeps the
        // enabled state from the layout.
        if (productInfo == null) {
            QLog.e(TAG, "intent productInfo is null");
            return;
        }

        deviceIconUrl = productInfo.deviceIconUrl;

        shortcutOptions = ShortcutAdapter.createDefaultItems(productInfo.bleShortcutOpt);
        // OK is enabled only when there is at least one option to choose.
        if (shortcutOptions != null && shortcutOptions.size() > 0) {
            okButton.setEnabled(true);
        } else {
            okButton.setEnabled(false);
        }
    }

    private void setupListeners() {
        shortcutAdapter = new ShortcutAdapter(this);
        // While disconnected the list is shown with no preselection and the user is warned; while
        // connected, key function 2 preselects item 1 and any other value preselects item 2.
        if (!VirSpeakerIPCUtil.mEarConned) {
            shortcutAdapter.setItems(shortcutOptions);
            ToastUtils.getInstance().show("蓝牙已断开，请连接后再设置");
        } else {
            shortcutAdapter.setItemsWithSelection(shortcutOptions, VirSpeakerIPCUtil.mEarphoneInfo.keyFunction == 2 ? 1 : 2);
        }
        shortcutList.setAdapter(shortcutAdapter);
        shortcutList.setLayoutManager(new LinearLayoutManager(SoundBleShortCutActivity.this));

        // The device picture loads only when a URL is present, showing the default head image
        // until it arrives.
        if (!TextUtils.isEmpty(deviceIconUrl)) {
            Picasso.with(this).load(deviceIconUrl).placeholder(R.drawable.device_head_default).into(deviceImage);
        }

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ShortcutAdapter.ShortcutItem selectItem = shortcutAdapter.getSelectedItem();
                // The choice is sent only while connected: types 1 and 2 become key functions 2
                // and 1, any other type is sent as is, and the screen closes after sending.
                if (VirSpeakerIPCUtil.mEarConned) {
                    if (selectItem.type == 1) {
                        VirSpeakerIPCUtil.getInstance().setEarphoneKeyFunction(2);
                    } else if (selectItem.type == 2) {
                        VirSpeakerIPCUtil.getInstance().setEarphoneKeyFunction(1);
                    } else {
                        VirSpeakerIPCUtil.getInstance().setEarphoneKeyFunction(selectItem.type);
                    }

                    finish();
                } else {
                    ToastUtils.getInstance().show("蓝牙已断开，请连接后再设置");
                }
            }
        });
    }

    /**
     * Passes ProductInfo as a parcelable extra, which startScaleUpAnimation reads back.
     */
    public static void launch(Context pContext, ProductInfo productInfo) {
        Intent iot = new Intent(pContext, SoundBleShortCutActivity.class);
        iot.putExtra("productInfo", productInfo);
        pContext.startActivity(iot);
    }
}
