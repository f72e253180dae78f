/*
 * Drives a firmware update for a Bluetooth earphone: it downloads the firmware file from the URL
 * given in the launch intent, hands the file to VirSpeakerIPCUtil to flash, and follows progress
 * through broadcasts. The integer stepState is the one piece of state the screen shares:
 * stepObserver redraws the views for each new stage, and onUpdateButtonClicked uses it to pick the
 * next action. onCreate must read the intent extras before it configures the downloader, because
 * the download file name and path are built from otaUrl and targetVersion. When the intent carries
 * an app URL, the button opens another app instead, unless the current version is already at or
 * above the target.
 */
package com.tencent.iot.activities;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.tencent.device.QLog;
import com.tencent.device.datadef.ProductInfo;
import com.tencent.iot.base.BaseActivity;
import com.tencent.iot.base.CommonApplication;
import com.tencent.iot.earphone.utils.FileUtils;
import com.tencent.iot.earphone.utils.HandlerUtils;
import com.tencent.iot.view.CustomActionBar;
import com.tencent.iot.view.SwitchButton;
import com.tencent.xiaowei.R;
import com.tencent.xiaowei.ota.EarphoneOtaViewManager;
import com.tencent.xiaowei.util.PackageUtils;
import com.tencent.xiaowei.util.VirSpakerDef;
import com.tencent.xiaowei.virtualspeaker.VirSpeakerIPCUtil;
import com.tencent.xiaoweitest.EarPhoneInfoInBle;

import unnamed.DialogFactory;
import unnamed.EarphoneStatusListener;
import unnamed.FileDownloader;
import unnamed.ObserverUtil.ObservableValue;
import unnamed.ObserverUtil.ValueObserver;
import unnamed.ToastUtils;

public class SoundBleOTAUpdateActivity extends BaseActivity implements EarphoneStatusListener {

    private static String TAG = "SoundBleOTAUpdateActivity";

    /**
     * Current update stage, one of the STEP_ values below, starting at STEP_READY (0); the back
     * handlers and onUpdateButtonClicked read it, and changes to it drive stepObserver.
     */
    private ObservableValue<Integer> stepState = new ObservableValue<>(0);
    private EarphoneOtaViewManager otaViewManager;

    /**
     * ota相关参数
     */
    private FileDownloader downloader;
    /**
     * Local path of the downloaded firmware; set in startScaleUpAnimation and handed to the
     * earphone OTA in startOtaUpdate.
     */
    private String filePath = "";
    /**
     * Stops a second earphone OTA from starting while one is running; cleared on failure, low
     * battery, success, no connection at start, and destroy.
     */
    private boolean isUpdating = false;
    /**
     * Stops the download from starting twice; cleared by the download callbacks and in onDestroy.
     */
    private boolean isDownloading = false;

    /**
     * 设备相关参数
     */
    private int currentVersion;
    private int targetVersion;
    private String deviceName;
    private String otaUrl;
    private String appUrl;
    private String appName;

    /**
     * 相关组件
     */
    private TextView deviceNameView;
    private TextView currentVersionView;
    private TextView newVersionView;
    private Button updateButton;
    private LinearLayout progressLayout;
    private TextView progressText;
    private ProgressBar progressBar;
    private SwitchButton notifySwitch;

    /**
     * OTA升级阶段定义
     */
    private final int STEP_READY = 0;
    private final int STEP_DOWNLOADING = 1;
    private final int STEP_DOWNLOADED = 2;
    private final int STEP_UPDATING = 3;
    private final int STEP_COMPLETE = 4;
    private final int STEP_JUMP = 5;
    private final int STEP_UP_TO_DATE = 6;
    private final int STEP_FAILED = 7;

    @Override
    public void clearContentViews() {
        // Color.TRANSPARENT is 0, so the mask gives 0 and the format gives "#000000" for the back
        // icon and the title.
        setActionBarLeftImage(R.drawable.ic_back_search, String.format("#%06X", 0xFFFFFF & Color.TRANSPARENT));
        setActionBarTitle("固件更新", String.format("#%06X", 0xFFFFFF & Color.TRANSPARENT));
        setActionBarLeftClickListener(new CustomActionBar.OnLeftClickListener() {
            @Override
            public void onLeftClick(View view) {
                // Leaving during a download or an update goes through the quit dialog; in any
                // other stage the screen simply closes.
                if (otaViewManager != null
                        && (stepState.getValue() == STEP_DOWNLOADING || stepState.getValue() == STEP_UPDATING)) {
                    otaViewManager.showQuitOtaUpdataDialog();
                } else {
                    finish();
                }
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Same rule as the action bar back button, so the system back key cannot skip the quit
        // dialog during STEP_DOWNLOADING or STEP_UPDATING.
        if (otaViewManager != null
                && (stepState.getValue() == STEP_DOWNLOADING || stepState.getValue() == STEP_UPDATING)) {
            otaViewManager.showQuitOtaUpdataDialog();
        } else {
            finish();
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_sound_device_ota_update);

        // Order matters: views must be bound before any state is drawn, and readIntentExtras must
        // run before startScaleUpAnimation, which builds the download file name from otaUrl and
        // targetVersion.
        bindViews();
        readIntentExtras();
        startScaleUpAnimation();
        initVersionViews();
        // Registers otaReceiver for the earphone OTA broadcasts.
        startScaleDownAnimation();
    }

    /**
     * Subscribes otaReceiver to the five earphone UI events, registering it on the application
     * context.
     */
    private void startScaleDownAnimation() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("UI_EVENT_EARPHONE_BATTERY_LOW");
        filter.addAction("UI_EVENT_EARPHONE_OTA_CANCEL");
        filter.addAction("UI_EVENT_EARPHONE_OTA_FAIL");
        filter.addAction("UI_EVENT_EARPHONE_OTA_PROGRESS");
        filter.addAction("UI_EVENT_EARPHONE_OTA_SUCCESS");

        try {
            // From API 33 Android requires an explicit exported flag for receivers of non-system
            // broadcasts, and RECEIVER_EXPORTED lets broadcasts from other processes reach it; a
            // registration exception is ignored, just as onDestroy ignores a failed unregister.
            if (Build.VERSION.SDK_INT >= 33) CommonApplication.application.getApplicationContext().registerReceiver(otaReceiver, filter, Context.RECEIVER_EXPORTED);
            else CommonApplication.application.getApplicationContext().registerReceiver(otaReceiver, filter);
        } catch (Exception e) {
        }
    }

    /**
     * Creates and configures the downloader without starting it; startDownload starts it from
     * STEP_READY. The callbacks post their state and view changes to the main handler.
     */
    private void startScaleUpAnimation() {
        downloader = new FileDownloader();
        String file_name = showKickOutDialog(otaUrl);
        filePath = FileUtils.getCommonRootDir(CommonApplication.application) + "/" + targetVersion + "_" + file_name;
        // Removes any earlier file with the same name so the download starts from nothing.
        FileUtils.deleteFile(filePath);
        downloader.configure(otaUrl, FileUtils.getCommonRootDir(this), targetVersion + "_" + file_name,
                new FileDownloader.DownloadCallback() {
                    @Override
                    public void onSuccess() {
                        QLog.i(TAG, "onDownloadSuccess");
                        isDownloading = false;
                        HandlerUtils.getMainHandler().post(new Runnable() {
                            @Override
                            public void run() {
                                stepState.setValue(STEP_DOWNLOADED);
                                // Setting STEP_DOWNLOADED and then calling onUpdateButtonClicked
                                // starts the earphone update at once, with no extra tap.
                                onUpdateButtonClicked();
                            }
                        });
                    }

                    @Override
                    public void onProgress(final int progress) {
                        HandlerUtils.getMainHandler().post(new Runnable() {
                            @Override
                            public void run() {
                                // Each progress tick sets STEP_DOWNLOADING again, which keeps the
                                // progress area shown and the button hidden.
                                stepState.setValue(STEP_DOWNLOADING);
                                updateProgress("下载中...", progress);
                            }
                        });
                    }

                    @Override
                    public void onFailure() {
                        isDownloading = false;
                        QLog.e(TAG, "onDownloadFailed url = " + otaUrl);
                        // Deletes the partial file so a later attempt does not find a truncated
                        // one.
                        FileUtils.deleteFile(filePath);
                        HandlerUtils.getMainHandler().post(new Runnable() {
                            @Override
                            public void run() {
                                otaViewManager.showBleDisconnectDialog("下载失败", "蓝牙固件下载失败，请稍后重试");
                                // STEP_FAILED hides the button, and onUpdateButtonClicked does
                                // nothing in that stage.
                                stepState.setValue(STEP_FAILED);
                            }
                        });
                    }
                });
    }

    /**
     * Returns the text after the last '/' of the string, or null when the string is empty or holds
     * only slashes; String.split drops trailing empty parts, so "a/b/" gives "b".
     */
    private String showKickOutDialog(String deviceId) {
        if (TextUtils.isEmpty(deviceId))
            return null;

        String[] ss = deviceId.split("/");
        if (ss.length > 0) {
            return ss[ss.length - 1];
        }
        return null;
    }

    /**
     * Progress is taken as a percentage: each call fixes the bar's max at 100.
     */
    private void updateProgress(String text, int progress) {
        progressBar.setMax(100);
        progressBar.setProgress(progress);
        progressText.setText(text);
    }

    private void bindViews() {
        /* component binding */
        deviceNameView = (TextView) findViewById(R.id.ota_update_device_name_content);
        currentVersionView = (TextView) findViewById(R.id.ota_update_device_ota_now_version_content);
        newVersionView = (TextView) findViewById(R.id.ota_update_device_ota_new_version_content);

        updateButton = (Button) findViewById(R.id.ota_update_device_update_bt);
        progressLayout = (LinearLayout) findViewById(R.id.ota_update_device_progress_layout);
        progressText = (TextView) findViewById(R.id.ota_update_device_progress_text);
        progressBar = (ProgressBar) findViewById(R.id.ota_update_device_progress);
        notifySwitch = (SwitchButton) findViewById(R.id.ota_update_device_ota_notify_switch);

        updateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onUpdateButtonClicked();
            }
        });
    }

    private void readIntentExtras() {
        final Intent intent = getIntent();
        deviceName = intent.getStringExtra("deviceName");
        otaUrl = intent.getStringExtra("otaUrl");
        appUrl = intent.getStringExtra("appUrl");
        // Missing version extras default to 0, so when neither is present current equals target
        // and the screen shows as up to date.
        currentVersion = intent.getIntExtra("nowVersion", 0);
        targetVersion = intent.getIntExtra("targetVersion", 0);
        appName = intent.getStringExtra("appName");
        // A non-empty app URL sends the update to another app instead of the in-app download.
        if (hasAppUrl()) {
            stepState.setValue(STEP_JUMP);
        }
        otaViewManager = new EarphoneOtaViewManager(this);
        // Registers this activity for earphone state changes, which reach onEarphoneStateChanged;
        // onDestroy unregisters it.
        VirSpeakerIPCUtil.getInstance().registerEarphoneViewListener(this);
    }

    @SuppressLint("SetTextI18n")
    private void initVersionViews() {
        deviceNameView.setText(deviceName);
        newVersionView.setText(deviceName);
        // An equal or newer current version overrides STEP_JUMP: current 12 with target 12 sets
        // STEP_UP_TO_DATE, whose view writes the version with its suffix, so the plain version
        // text is only set when an update is pending.
        if (currentVersion >= targetVersion) {
            stepState.setValue(STEP_UP_TO_DATE);
        } else {
            currentVersionView.setText("" + currentVersion);
        }
        newVersionView.setText("" + targetVersion);
        // Progress stays hidden until a download or an update begins.
        progressLayout.setVisibility(View.GONE);

        // The switch shows the notify setting held by otaViewManager and writes each change back
        // to it.
        notifySwitch.setChecked(otaViewManager.isOtaNotify());
        notifySwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                otaViewManager.setOtaNotify(isChecked);
            }
        });

        stepState.addObserver(stepObserver);
    }

    /**
     * Maps each stage to its view state; STEP_DOWNLOADED changes nothing on screen, because the
     * download success path moves straight on to startOtaUpdate.
     */
    private ValueObserver<Integer> stepObserver = new ValueObserver<Integer>() {
        @Override
        protected void onValue(Integer step) {
            switch (step) {
                case STEP_READY:
                    showUpdateState();
                    break;
                case STEP_DOWNLOADING:
                    showProgressState();
                    break;
                case STEP_DOWNLOADED:
                    break;
                case STEP_UPDATING:
                    showProgressState();
                    break;
                case STEP_COMPLETE:
                    showCompleteState();
                    break;
                case STEP_JUMP:
                    showReadyToJumpState();
                    break;
                case STEP_UP_TO_DATE:
                    showUpToDateState();
                    break;
                case STEP_FAILED:
                    showFailedState();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Called by the button and by the download success callback; the stage alone selects the
     * action, and stages with work in progress or nothing to do are ignored.
     */
    private void onUpdateButtonClicked() {
        int step = stepState.getValue();
        QLog.d(TAG, "clickEventNeedDo step: " + step + " ; isDownloadStart: " + isDownloading);
        switch (step) {
            case STEP_READY:
                startDownload();
                break;
            case STEP_DOWNLOADING:
                break;
            case STEP_DOWNLOADED:
                startOtaUpdate();
                break;
            case STEP_UPDATING:
                break;
            case STEP_COMPLETE:
                finish();
                break;
            case STEP_JUMP:
                // Opens the external app named by appUrl and appName from the launch intent.
                PackageUtils.goOtherApp(SoundBleOTAUpdateActivity.this, appUrl, appName);
                break;
            case STEP_UP_TO_DATE:
                break;
            case STEP_FAILED:
                break;
            default:
                break;
        }
    }

    private void startDownload() {
        // The flag keeps repeated taps from restarting the downloader.
        if (!isDownloading) {
            isDownloading = true;
            downloader.startDownload();
        }
    }

    private void startOtaUpdate() {
        QLog.i(TAG, "startOtaUpdate");
        if (!isUpdating) {
            isUpdating = true;
            // The OTA starts only while the earphone is reported connected; otherwise the flag is
            // cleared and the stage stays STEP_DOWNLOADED.
            if (VirSpeakerIPCUtil.mEarConned) {
                stepState.setValue(STEP_UPDATING);
                // Resets the bar to 0 before the first OTA progress broadcast arrives.
                updateProgress("升级中...", 0);
                VirSpeakerIPCUtil.getInstance().startEarphoneOTA(filePath, targetVersion);
            } else {
                isUpdating = false;
                ToastUtils.getInstance().show("蓝牙已断开，请连接后再升级");
            }
        }
    }

    private void showReadyToJumpState() {
        progressLayout.setVisibility(View.GONE);
        updateButton.setVisibility(View.VISIBLE);
        updateButton.setText("立即跳转更新");
    }

    private void showUpdateState() {
        // The update button is offered only when the target is newer.
        if (currentVersion < targetVersion) {
            updateButton.setVisibility(View.VISIBLE);
            updateButton.setText("立即更新");
        } else {
            updateButton.setVisibility(View.GONE);
        }
        progressLayout.setVisibility(View.GONE);
    }

    private void showProgressState() {
        progressLayout.setVisibility(View.VISIBLE);
        updateButton.setVisibility(View.GONE);
    }

    @SuppressLint("SetTextI18n")
    private void showCompleteState() {
        // Shows the target as the current version once the earphone reports success.
        currentVersion = targetVersion;
        currentVersionView.setText(currentVersion + "(已更新至最新版本)");
        progressLayout.setVisibility(View.GONE);
        updateButton.setVisibility(View.VISIBLE);
        updateButton.setText("完成");
    }

    @SuppressLint("SetTextI18n")
    private void showUpToDateState() {
        currentVersionView.setText(currentVersion + "(已更新至最新版本)");
        progressLayout.setVisibility(View.GONE);
        updateButton.setVisibility(View.GONE);
    }

    /**
     * Reuses the progress area for the failure text and keeps the last bar value.
     */
    private void showFailedState() {
        progressLayout.setVisibility(View.VISIBLE);
        updateButton.setVisibility(View.GONE);
        progressText.setText("更新失败！");
    }

    private boolean hasAppUrl() {
        return !TextUtils.isEmpty(appUrl);
    }

    /**
     * Offers shortcut-key setup only when the earphone is connected, supports key functions
     * (supportKeyFunction 1) and does not already use key function 2; "前往设置" closes this screen,
     * while "以后再说" only dismisses the dialog.
     */
    private void showShortcutDialog() {
        if (VirSpeakerIPCUtil.mEarConned) {
            if (VirSpeakerIPCUtil.mEarphoneInfo.supportKeyFunction == 1
                    && VirSpeakerIPCUtil.mEarphoneInfo.keyFunction != 2) {
                DialogFactory.createDialogWithTexts(
                        SoundBleOTAUpdateActivity.this, 230, "耳机快捷键设置",
                        getResources().getString(R.string.ble_shortcut_dialog_content), "前往设置", "以后再说",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                finish();
                            }
                        }, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                dialogInterface.dismiss();
                            }
                        }).show();
            }
        } else {
            ToastUtils.getInstance().show("耳机已断开，请重新连接");
        }
    }

    /**
     * Android delivers broadcasts to a receiver registered without a handler on the main thread,
     * so this updates views and stepState directly.
     */
    final BroadcastReceiver otaReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null) {
                return;
            }
            String action = intent.getAction();

            QLog.d(TAG, "action : " + action);
            switch (action) {
                case "UI_EVENT_EARPHONE_BATTERY_LOW":
                    // Low battery ends the update as a failure and clears isUpdating so another
                    // attempt can start.
                    otaViewManager.showBLeBatteryLowDialog();
                    stepState.setValue(STEP_FAILED);
                    isUpdating = false;
                    break;
                case "UI_EVENT_EARPHONE_OTA_FAIL":
                    QLog.e(TAG, "UI_EVENT_EARPHONE_OTA_FAIL");
                    stepState.setValue(STEP_FAILED);
                    isUpdating = false;
                    break;
                case "UI_EVENT_EARPHONE_OTA_PROGRESS":
                    int progress = intent.getIntExtra("progress", 0);
                    QLog.d(TAG, "handleOTAMessage progress: " + progress);
                    // Every progress event sets STEP_UPDATING, so the progress view stays shown
                    // whatever stage was set before.
                    stepState.setValue(STEP_UPDATING);
                    updateProgress("升级中...", progress);
                    break;
                case "UI_EVENT_EARPHONE_OTA_SUCCESS":
                    stepState.setValue(STEP_COMPLETE);
                    showShortcutDialog();
                    ToastUtils.getInstance().showLong("升级成功，耳机即将重启", 5000.0);
                    isUpdating = false;
                    // This is the same condition under which showShortcutDialog shows its dialog:
                    // when it holds the screen stays open behind the dialog, otherwise the screen
                    // closes at once.
                    if (!(VirSpeakerIPCUtil.mEarConned && VirSpeakerIPCUtil.mEarphoneInfo.supportKeyFunction == 1
                            && VirSpeakerIPCUtil.mEarphoneInfo.keyFunction != 2)) {
                        finish();
                    }
                    break;
                case "UI_EVENT_EARPHONE_OTA_CANCEL":
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Teardown stops any running earphone OTA and the download, detaches the listener,
        // receiver and observer, and resets both flags; a failed receiver unregister is ignored.
        VirSpeakerIPCUtil.getInstance().cancelOTA();
        VirSpeakerIPCUtil.getInstance().unregisterEarphoneViewListener(this);
        try {
            CommonApplication.application.unregisterReceiver(otaReceiver);
        } catch (Exception e) {
        }
        downloader.cancel();
        isUpdating = false;
        isDownloading = false;
        stepState.deleteObserver(stepObserver);
    }

    /**
     * Opens the screen only for a non-empty device name and a caller that is not finishing; a null
     * ProductInfo passes empty app fields, which hasAppUrl treats as no external app.
     */
    public static void launch(BaseActivity caller, String deviceName, int currentVersion, int targetVersion, String otaUrl, ProductInfo info) {
        if (TextUtils.isEmpty(deviceName)) {
            QLog.e(TAG, "error: goOtaUpdateActivity deviceName is empty");
            return;
        }

        if (caller.isFinishing()) {
            return;
        }

        final Intent intent = new Intent(caller, SoundBleOTAUpdateActivity.class);
        intent.putExtra("deviceName", deviceName);
        intent.putExtra("nowVersion", currentVersion);
        intent.putExtra("targetVersion", targetVersion);
        intent.putExtra("otaUrl", otaUrl);
        intent.putExtra("appUrl", info == null ? "" : info.bleAppAndroid);
        intent.putExtra("appName", info == null ? "" : info.bleAppName);
        caller.startActivity(intent);
    }

    @Override
    public void onEarphoneStateChanged(final int earphoneStatus, int pid, EarPhoneInfoInBle earInfo) {
        QLog.d(TAG, "earphoneStatus = " + earphoneStatus + " pid = " + pid);
        // Reacts only to a disconnected or no-earphone status, posting the dialog to the main
        // handler so it is shown on the UI thread.
        if (earphoneStatus == VirSpakerDef.EARSTAT_DISCONNED || earphoneStatus == VirSpakerDef.EARSTAT_NONE) {
            HandlerUtils.getMainHandler().post(new Runnable() {
                @Override
                public void run() {
                    otaViewManager.showBleDisconnectDialog("升级异常", "检测到耳机蓝牙连接已断开，请连接后重试");
                }
            });
        }
    }
}
