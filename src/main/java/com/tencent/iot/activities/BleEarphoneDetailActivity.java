/*
 * Shows the detail page of a connected Bluetooth earphone: its name and icon, plus entries for
 * shortcut keys, OTA update, a third-party app, a guide page and disconnecting. Setup reads the
 * earphone's name, product id and info from static fields of VirSpeakerIPCUtil, then looks up
 * cached product info. If there is none, it starts a fetch and waits for ProductReceiver to get
 * the result broadcast. Both paths end in an OTA query whose answer, delivered to
 * otaQueryCallback, sets remoteVersion and updateDesc and toggles the update red point. When the
 * "dialog" extra is true, the page goes straight on to the OTA update page.
 */
package com.tencent.iot.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.tencent.device.JNICallCenter.TencentIMEngine;
import com.tencent.device.QLog;
import com.tencent.device.appsdk.TDAppsdk;
import com.tencent.device.appsdk.utils.ListenerHelper;
import com.tencent.device.datadef.ProductInfo;
import com.tencent.iot.base.BaseActivity;
import com.tencent.iot.base.CommonApplication;
import com.tencent.iot.earphone.utils.HandlerUtils;
import com.tencent.iot.utils.LoginUtil;
import com.tencent.iot.view.ExpandRoundImageView;
import com.tencent.iot.view.SettingItemView;
import com.tencent.xiaowei.R;
import com.tencent.xiaowei.ota.EarphoneOtaViewManager;
import com.tencent.xiaowei.util.PackageUtils;
import com.tencent.xiaowei.util.VirSpakerDef;
import com.tencent.xiaowei.virtualspeaker.VirSpeakerAudReqHelper;
import com.tencent.xiaowei.virtualspeaker.VirSpeakerIPCUtil;
import com.tencent.xiaoweitest.EarPhoneInfoInBle;

import unnamed.CommonDialog;
import unnamed.DialogFactory;
import unnamed.EarphoneStatusListener;
import unnamed.ToastUtils;

public class BleEarphoneDetailActivity extends BaseActivity implements
    EarphoneStatusListener {

  private String logTag = "BleEarphoneDetailActivity";

  /**
   * Initial name and icon, shown before product info is known; showProductInfo compares against
   * them so it only redraws what differs.
   */
  private String earphoneName = "", iconUrl = "";
  private int productId;
  private ProductInfo productInfo;

  private ImageView backButton;
  private TextView nameText;
  private ExpandRoundImageView iconView;

  private SettingItemView shortcutItem, otaUpdateItem, gotoAppItem,
      disconnectItem, guideItem;
  /**
   * localVersion comes from the earphone's deviceVersion and remoteVersion from the OTA query, for
   * example local 3 and remote 5 turn the red point on; both are handed to
   * SoundBleOTAUpdateActivity.
   */
  private int localVersion = 0, remoteVersion = 0;
  private String updateDesc = "";

  /**
   * True when the page was opened with the "dialog" extra; while set, every OTA result and every
   * new intent opens the OTA update page.
   */
  private boolean fromDialog;

  private ProductReceiver productReceiver;
  // 拉取产品信息时显示的加载视图
  private ViewStub loadingView;
  /**
   * At most one disconnect dialog is kept; a showing one is dismissed before it is replaced and
   * again in onDestroy.
   */
  private CommonDialog disconnectDialog;
  private EarphoneOtaViewManager otaViewManager;

  /**
   * The page draws its own back button (id_go_back), so the action bar is hidden.
   */
  @Override
  public void clearContentViews() {
    hideActionBar();
  }

  /**
   * Order matters: views are looked up first, then state and the receiver are set up, and only
   * then are listeners bound, because setListeners needs both the views and productInfo.
   */
  @Override
  public void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_ble_earphone_detil);
    startScaleDownAnimation();
    startScaleUpAnimation();
    setListeners();
    VirSpeakerIPCUtil.getInstance().registerEarphoneViewListener(this);
  }

  /**
   * Reuses the earphone name, versions and product info already gathered, so a jump made here
   * carries whatever the last OTA query left, or the initial zeros and empty text if none has
   * answered yet.
   */
  @Override
  public void onNewIntent(Intent intent) {
    super.onNewIntent(intent);
    fromDialog = intent.getBooleanExtra("dialog", false);
    if (fromDialog) {
      SoundBleOTAUpdateActivity.launch(this, earphoneName,
          localVersion, remoteVersion, updateDesc, productInfo);
    }
    VirSpeakerIPCUtil.getInstance().registerEarphoneViewListener(this);
  }


  /**
   * Only looks up views; it must run before startScaleUpAnimation, which already calls
   * shortcutItem and otaUpdateItem.
   */
  private void startScaleDownAnimation() {
    backButton = findViewById(R.id.id_go_back);
    iconView = findViewById(R.id.id_earphone_icon);
    nameText = findViewById(R.id.id_earphone_name);
    shortcutItem = findViewById(R.id.id_sound_ble_shortcut);
    otaUpdateItem = findViewById(R.id.id_sound_ble_ota_update);
    gotoAppItem = findViewById(R.id.id_sound_goto_app);
    disconnectItem = findViewById(R.id.id_disconnect_earphone);
    guideItem = findViewById(R.id.setting_item_guide);
  }

  /**
   * Reads the "dialog" extra and the earphone fields, registers ProductReceiver and decides
   * between an immediate OTA query and a product-info fetch.
   */
  private void startScaleUpAnimation() {
    fromDialog = getIntent().getBooleanExtra("dialog", false);
    otaViewManager = new EarphoneOtaViewManager(this);
    earphoneName = VirSpeakerIPCUtil.mEarProdName;
    productId = VirSpeakerIPCUtil.mEarPid;
    // The shortcut item starts disabled when supportKeyFunction is 0. refreshOnResume checks this again on every
    // resume.
    if (VirSpeakerIPCUtil.mEarphoneInfo != null && VirSpeakerIPCUtil.mEarphoneInfo.supportKeyFunction == 0) {
      shortcutItem.setItemEable(false);
    }

    // The product id is turned into its decimal string for the icon lookup, e.g. pid 1700 becomes
    // "1700".
    iconUrl = CommonApplication.getDeviceIconUrl("" + productId);

    productReceiver = new ProductReceiver();
    IntentFilter intentFilter = new IntentFilter();
    intentFilter.addAction("tds_ProductFetchRst"); // 获取产品信息的广播
    intentFilter.addAction("UI_EVENT_EARPHONE_OTA_SUCCESS"); // 耳机ota成功，关闭当前页
    // From API 33 the receiver is registered with an explicit flag, here RECEIVER_EXPORTED, so
    // broadcasts sent from other processes are still delivered.
    if (Build.VERSION.SDK_INT >= 33) registerReceiver(productReceiver, intentFilter, Context.RECEIVER_EXPORTED);
    else registerReceiver(productReceiver, intentFilter);

    productInfo = TencentIMEngine.getProductInfo(productId);
    // With no cached info, the full-page loading view and the spinner on the OTA item stay up
    // until ProductReceiver hears the fetch result; loadingView is only assigned on this path, so
    // the receiver checks it for null.
    if (null == productInfo) { //如果为空直接走拉取流程
      QLog.d(logTag, "getProductInfo is null , fetchProductInfo pid = " + productId);
      TencentIMEngine.fetchProductInfo(productId);
      loadingView = findViewById(R.id.loading_view);
      loadingView.inflate();
      QLog.d(logTag, "getProductInfo is null small loading show");
      otaUpdateItem.setLoading(true);
    } else {
      queryOtaUpdate();
    }
  }

  @Override
  public void onResume() {
    super.onResume();
    refreshOnResume();
  }

  /**
   * A positive ticket means the query was accepted, and otaQueryCallback is registered under that
   * ticket to receive the answer; any other value gets no answer, so the spinner is stopped here.
   */
  private void queryOtaUpdate() {
    LoginUtil.AccountInfo accountInfo = LoginUtil.getAccountInfo(this);
    int ticket = TencentIMEngine.queryOTAUpdate(VirSpeakerIPCUtil.getInstance().getDeviceSn(accountInfo),
        productId, 0);
    if (ticket > 0) {
      ListenerHelper.getInstance().onQueryOTAUpdateCallback(otaQueryCallback, ticket);
    } else {
      otaUpdateItem.setLoading(false);
    }
  }


  /**
   * Runs on every resume, so the red point and the shortcut item follow earphone info that may
   * have changed while another page was on top; nothing changes while mEarphoneInfo is null.
   */
  private void refreshOnResume() {
    if (VirSpeakerIPCUtil.mEarphoneInfo != null) {
      // Integer.valueOf parses deviceVersion as a decimal string and throws NumberFormatException
      // if it is not one.
      localVersion = Integer.valueOf(VirSpeakerIPCUtil.mEarphoneInfo.deviceVersion);
      boolean newVersionFound = false;
      if (remoteVersion > localVersion) {
        newVersionFound = true;
      }
      otaUpdateItem.setRedPointVisiblity(newVersionFound);
      if (VirSpeakerIPCUtil.mEarphoneInfo.supportKeyFunction == 0) {
        shortcutItem.setItemEable(false);
      } else {
        shortcutItem.setItemEable(true);
      }

    }


  }

  /**
   * Binds click handlers and the initial name and icon, then calls showProductInfo with the
   * current productInfo, which hides the optional items while it is still null.
   */
  private void setListeners() {
    backButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        onBackPressed();
      }
    });
    nameText.setText(earphoneName);
    // Picasso shows the default head drawable until the image loads; an empty URL skips loading
    // and leaves the layout's image.
    if (!TextUtils.isEmpty(iconUrl)) {
      Picasso.with(this).load(iconUrl).placeholder(R.drawable.device_head_default).into(iconView);
    }
    disconnectItem.setRightArrowVisiblity(false);
    disconnectItem.setTextCenter(true);

    disconnectItem.setEnabled(true);
    disconnectItem.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        if (disconnectDialog != null && disconnectDialog.isShowing()) {
          disconnectDialog.dismiss();
          disconnectDialog = null;
        }
        // On confirm the earphone is first plugged off, then its SPP plugin entry is removed via
        // MainActivity's instance, a RequestTimeoutRunnable is queued on the main thread to run
        // after this click, and the page closes.
        disconnectDialog = DialogFactory.createDialogWithClicks(BleEarphoneDetailActivity.this,
            230, "断开耳机连接", "断开后将无法通过耳机唤醒小微",
            new DialogInterface.OnClickListener() {
              @Override
              public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                VirSpeakerIPCUtil.getInstance().earphonePlugOff(true);
                VirSpeakerIPCUtil.getInstance()
                    .deleteSppEarphonePluginIn(
                        MainActivity.getInstance(), true);
                HandlerUtils.getMainHandler().post(new VirSpeakerAudReqHelper.RequestTimeoutRunnable());
                finish();
              }
            }, new DialogInterface.OnClickListener() {
              @Override
              public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
              }
            });
        disconnectDialog.show();

      }
    });

    guideItem.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        Intent mobileWebIntent = new Intent(BleEarphoneDetailActivity.this,
                LinkAccountWebActivity.class);
        Bundle mobileWebBundle = new Bundle();
        mobileWebBundle.putString("linkurl", "https://assistant.example/guide/guide-2.html?page=10&cid=1465&back=no");
        mobileWebIntent.putExtras(mobileWebBundle);
        startActivity(mobileWebIntent);
      }
    });

    // The OTA page opens only while mEarConned is true; otherwise a toast asks the user to
    // reconnect first.
    otaUpdateItem.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        if (VirSpeakerIPCUtil.mEarConned) {
          SoundBleOTAUpdateActivity.launch(BleEarphoneDetailActivity.this, earphoneName, localVersion, remoteVersion, updateDesc,
              productInfo);
        } else {
          ToastUtils.getInstance().show("蓝牙已断开，请连接后再升级");
        }

      }
    });

    showProductInfo(productInfo);
  }

  /**
   * Does the full layout only when both the field and the argument are non-null; otherwise the
   * app, OTA and shortcut items are hidden.
   */
  private void showProductInfo(ProductInfo productInfo) {
    if (this.productInfo != null && productInfo != null) {
      QLog.d(logTag, "ble show Info view " + this.productInfo.toString());
      if (!earphoneName.equals(productInfo.deviceName)) {
        nameText.setText(productInfo.deviceName);
      }
      // The icon is reloaded only when the product's URL is non-empty and differs from the one
      // loaded at setup.
      if (!TextUtils.isEmpty(productInfo.deviceIconUrl)
          && !iconUrl.equals(productInfo.deviceIconUrl)) {
        Picasso.with(this).load(productInfo.deviceIconUrl).placeholder(R.drawable.device_head_default).into(iconView);
      }

      if (productInfo.bleHasApp) {
        gotoAppItem.setVisibility(View.VISIBLE);
        //显示第三方App
        gotoAppItem.setTitle(getResources().getString(R.string.ble_go_other_app, productInfo.bleAppName));
        //跳转第三方App
        gotoAppItem.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View view) {
            // Reads the field at click time rather than the argument, passing empty strings if it
            // has since become null.
            PackageUtils.goOtherApp(BleEarphoneDetailActivity.this,
                BleEarphoneDetailActivity.this.productInfo == null ? ""
                    : BleEarphoneDetailActivity.this.productInfo.bleAppAndroid,
                BleEarphoneDetailActivity.this.productInfo == null ? ""
                    : BleEarphoneDetailActivity.this.productInfo.bleAppName);
          }
        });
      } else {
        gotoAppItem.setVisibility(View.GONE);
      }

      if(productInfo.bleEnableShortcut){
        shortcutItem.setVisibility(View.VISIBLE);
        shortcutItem.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            SoundBleShortCutActivity.launch(BleEarphoneDetailActivity.this,
                BleEarphoneDetailActivity.this.productInfo);
          }
        });
      } else {
        shortcutItem.setVisibility(View.GONE);
      }

      otaUpdateItem.setVisibility(View.VISIBLE);

    } else {
      gotoAppItem.setVisibility(View.GONE);
      otaUpdateItem.setVisibility(View.GONE);
      shortcutItem.setVisibility(View.GONE);
    }

  }

  /**
   * Removes otaQueryCallback from ListenerHelper and unregisters the receiver, so late results and
   * broadcasts no longer reach this destroyed page.
   */
  @Override
  public void onDestroy() {
    super.onDestroy();
    ListenerHelper.getInstance().removeListener(otaQueryCallback);
    unregisterReceiver(productReceiver);
    fromDialog = false;
    if (disconnectDialog != null && disconnectDialog.isShowing()) {
      disconnectDialog.dismiss();
      disconnectDialog = null;
    }
    VirSpeakerIPCUtil.getInstance().unregisterEarphoneViewListener(this);
  }
  /**
   * otaQuery结果
   */
  TDAppsdk.IQueryOTAUpdateCallback otaQueryCallback = new TDAppsdk.IQueryOTAUpdateCallback() {
    @Override
    public void onResult(int result, int errorCode, String version, int force,
                         String downloadUrl, String urlMd5, String desc, int newVersion,
                         long size, String extraInfo) {
      QLog.d(logTag, "ota onResult small loading is gone");
      otaUpdateItem.setLoading(false);
      if(result == 0 ) {
        remoteVersion = newVersion;
        updateDesc = extraInfo;
        boolean newVersionFound = false;
        if (newVersion > localVersion) {
          newVersionFound = true;
        }
        if(newVersionFound) {
          otaViewManager.showOtaUpdateDialog(earphoneName, force == 2);
        }
        otaUpdateItem.setRedPointVisiblity(newVersionFound);
      } else {
        ToastUtils.getInstance().show("获取新版本失败");
      }
      if(fromDialog) {// 走到这一步继续直接跳OTA页面
        QLog.d(logTag, "call from dialog ? want goOtaUpdateActivity");
        SoundBleOTAUpdateActivity.launch(BleEarphoneDetailActivity.this, earphoneName, localVersion, remoteVersion, updateDesc, productInfo);
      }
    }
  };

  /**
   * Any other state leaves the OTA dialog as it is.
   */
  @Override
  public void onEarphoneStateChanged(int state, int subState, EarPhoneInfoInBle earphoneInfo) {
    if(state == VirSpakerDef.EARSTAT_NONE || state == VirSpakerDef.EARSTAT_DISCONNED) {
      otaViewManager.hideBleOtaDialog();
    }
  }

  /**
   * Inner class, so it updates the activity's productInfo and views directly; actions are compared
   * case-insensitively.
   */
  class ProductReceiver extends BroadcastReceiver {
    private ProductReceiver() {}

    @Override
    public void onReceive(Context context, Intent intent) {
      if ("tds_ProductFetchRst".equalsIgnoreCase(intent.getAction())) {
        Bundle extras = intent.getExtras();
        // A broadcast without extras is ignored, leaving the loading view and spinner showing.
        if (extras != null) {
          // A missing result_code reads as 0 and is treated as success.
          final int result = extras.getInt("result_code", 0); //获取成功返回0
          QLog.d(logTag, "fetch earphone productInfo success " + result);
          if (loadingView != null) {
            QLog.d(logTag, "big loading is gone ");
            loadingView.setVisibility(View.GONE);

          }
          // Product info is read again from the cache the fetch filled, the OTA query starts, and
          // the page is redrawn with the new info.
          if (result == 0) {
            //获取产品信息
            productInfo = TencentIMEngine.getProductInfo(productId);
            //进行OTA Query
            queryOtaUpdate();
            showProductInfo(productInfo);
          } else {
            QLog.e(logTag, "fetch earphone info fail res = " + result);
            ToastUtils.getInstance().show("获取蓝牙信息失败");
          }

        }
      } else if("UI_EVENT_EARPHONE_OTA_SUCCESS".equalsIgnoreCase(intent.getAction())) {
          BleEarphoneDetailActivity.this.finish();
      }
    }
  }
}
