/*
 * Drives the over-the-air update prompts for a Bluetooth earphone inside one activity. It compares
 * the earphone's reported version with the version returned by an asynchronous update query, shows
 * an update dialog, and sends the user to the earphone detail screen. It also shows dialogs for
 * low phone or earphone battery, a lost Bluetooth link and quitting mid-update, each of which can
 * finish the host activity from a button. A stored preference and a process-wide static flag
 * together decide whether the update prompt may appear.
 */
package com.tencent.xiaowei.ota;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;
import android.text.TextUtils;

import com.tencent.device.JNICallCenter.TencentIMEngine;
import com.tencent.device.QLog;
import com.tencent.device.appsdk.TDAppsdk;
import com.tencent.device.appsdk.utils.ListenerHelper;
import com.tencent.iot.activities.BleEarphoneDetailActivity;
import com.tencent.iot.utils.LoginUtil;
import com.tencent.xiaowei.R;
import com.tencent.xiaowei.virtualspeaker.VirSpeakerIPCUtil;
import com.tencent.xiaoweitest.EarPhoneInfoInBle;

import unnamed.CommonDialog;
import unnamed.DialogFactory;
import unnamed.PreferenceHelper;

public class EarphoneOtaViewManager {

    /**
     * The current update dialog, kept so a new prompt can dismiss the old one and so
     * hideBleOtaDialog can close it.
     */
    private CommonDialog mDialog;
    /**
     * Created on the first showBleDisconnectDialog call and reused after that, so the title and
     * content of later calls are ignored.
     */
    private CommonDialog mQuitDialog;
    private Activity mContext;
    /**
     * Static, so it is shared by every instance for the life of the process; any update-dialog
     * button sets it to false, and nothing in this class sets it back to true.
     */
    private static boolean isShowBleOtaUpdateDialog = true;

    public EarphoneOtaViewManager(Activity context) {
        this.mContext = context;
    }

    /**
     * Stored under the same key that the "don't notify" button of the optional update dialog
     * clears.
     */
    public void setOtaNotify(boolean isNotify) {
        PreferenceHelper.getInstance().putBoolean2("key_ota_update_is_notify", isNotify);
    }

    public boolean isOtaNotify() {
        // Defaults to true, so prompts are shown until the user turns them off.
        return  PreferenceHelper.getInstance().getBooleanWithDefault("key_ota_update_is_notify", true);
    }

    /**
     * The version check needs a non-empty version string, and that string must parse as an int.
     */
    public void checkBleOtaVersion (final int productId, final EarPhoneInfoInBle info) {
        if(info == null || TextUtils.isEmpty(info.deviceVersion)) {
            return;
        }
        final int  nowVersion  = Integer.valueOf(info.deviceVersion).intValue();
        LoginUtil.AccountInfo accountInfo = LoginUtil.getAccountInfo(mContext);
        String sn = VirSpeakerIPCUtil.getInstance().getDeviceSn(accountInfo);
        // A positive batch id means the query was issued, and the callback below is bound to that
        // batch; zero or a negative id means no result will come back, so nothing is shown.
        int batchId = TencentIMEngine.queryOTAUpdate(sn, productId, 0);
        if(batchId > 0) {
            ListenerHelper.getInstance().onQueryOTAUpdateCallback(new TDAppsdk.IQueryOTAUpdateCallback() {

                @Override
                public void onResult(int errorCode, int retCode, String msg, int updateFlag, String url, String md5, String desc, int version, long size, String extra) {
                    // The version from the query is compared as an integer, for example device
                    // "12" against server 13 shows the dialog, while 12 against 12 does not; an
                    // update flag of 2 makes the prompt mandatory.
                    if(version > nowVersion) {
                        showOtaUpdateDialog(info.model, updateFlag == 2);
                    }
                }
            }, batchId);
        }
    }

    /**
     * The dialog is shown when it is created, and the check at the end shows it again on later
     * calls if it was dismissed.
     */
    public void showBleDisconnectDialog(String title, String content) {
        if (mQuitDialog == null) {
            mQuitDialog = DialogFactory.createDialogWithButtons(mContext, 230, title, content,
                    R.string.ble_ota_update_dialog_ok, 0, null,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The OK button finishes the host activity, because the screen cannot
                            // go on without the earphone link.
                            if (mContext  != null && !mContext.isFinishing())
                            {
                                mContext.finish();
                            }
                            dialog.dismiss();
                        }
                    });
            if (!mContext.isFinishing()) {
                mQuitDialog.show();
            }
        }
        if (!mContext.isFinishing() && !mQuitDialog.isShowing()) {
            mQuitDialog.show();
        }
    }

    /**
     * The first listener confirms the quit by finishing the activity, and the second only closes
     * the dialog.
     */
    public void showQuitOtaUpdataDialog() {
        CommonDialog dialog = DialogFactory.createDialogWithClicks(mContext, 230, "退出升级",
                "退出会导致OTA升级失败，请确认是否退出？", new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        mContext.finish();
                    }
                }, new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        dialog.dismiss();
                    }
                });
        if (!mContext.isFinishing()) {
            // Exceptions from show are swallowed, so a window that is no longer valid does not
            // crash the app.
            try {
                dialog.show();
            } catch (Throwable t) {
            }
        }
    }

    public void showOtaUpdateDialog(String model, boolean mustUpdate) {
        // A mandatory update ignores the user's "don't notify" setting, but the static flag still
        // suppresses it once any button has been pressed.
        if(!isOtaNotify() && !mustUpdate ){
            return;
        }
        if(!isShowBleOtaUpdateDialog)  {
            return;
        }

        if(TextUtils.isEmpty(model)) {
            model = "蓝牙耳机";
        }
        // The old dialog is dismissed before the reference is replaced, so it is not left on
        // screen without a handle.
        if(mDialog != null && mDialog.isShowing()) {
            mDialog.dismiss();
        }

        // The mandatory dialog has only the update button, while the optional dialog offers
        // update, later and stop notifying; every button clears the static flag.
        if(mustUpdate) {
            mDialog = DialogFactory.createDialogWithButtons(mContext, 230, mContext.getResources().getString(R.string.ble_ota_update),
                    mContext.getResources().getString(R.string.ble_ota_update_content, model), 0, R.string.ble_ota_update_ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            isShowBleOtaUpdateDialog = false;
                            Intent intent = new Intent(mContext, BleEarphoneDetailActivity.class);
                            intent.putExtra("dialog", true);
                            QLog.d("SoundBleOTAUpdateActivity", "from context " + mContext.toString() + "showOtaUpdateDialog want goOtaUpdateActivity");
                            mContext.startActivity(intent);
                            dialog.dismiss();
                        }
                    }, null);
        }else{
            mDialog = DialogFactory.createQavRechargeDialog(mContext, mContext.getResources().getString(R.string.ble_ota_update),
                    mContext.getResources().getString(R.string.ble_ota_update_content, model), mContext.getResources().getString(R.string.ble_ota_update_ok),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            isShowBleOtaUpdateDialog = false;
                            Intent intent = new Intent(mContext, BleEarphoneDetailActivity.class);
                            intent.putExtra("dialog", true);
                            QLog.d("SoundBleOTAUpdateActivity", "from context " + mContext.toString() + "showOtaUpdateDialog want goOtaUpdateActivity");
                            mContext.startActivity(intent);
                            dialog.dismiss();
                        }
                    }, mContext.getResources().getString(R.string.ble_ota_update_later),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            isShowBleOtaUpdateDialog = false;
                            dialog.dismiss();
                        }
                    }, mContext.getResources().getString(R.string.ble_ota_update_no_notify), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Writes the same preference that setOtaNotify sets, so later
                            // non-mandatory prompts return early in the first check above.
                            PreferenceHelper.getInstance().putBoolean2("key_ota_update_is_notify", false);
                            isShowBleOtaUpdateDialog = false;
                            dialog.dismiss();
                        }
                    });
        }
        // Tapping outside does not close the prompt, so the user has to pick a button.
        mDialog.setCanceledOnTouchOutside(false);
        // The static flag is checked again here because it can have been cleared by a click while
        // this method ran.
        if(!mContext.isFinishing() && !mDialog.isShowing() && isShowBleOtaUpdateDialog) {
            try{
                mDialog.show();
            }catch(Throwable t) {
            }
        }
    }

    /**
     * The threshold is 50: a level of 49 shows the low-battery dialog and returns false, while 50
     * returns true.
     */
    public boolean isBatteryOkAndShowDialog () {
        int battery = queryPhoneBattery();
        if(battery < 50) {
            showPhoneBatteryLowDialog();
            return false;
        }else{
            return true;
        }
    }

    private int queryPhoneBattery() {
        IntentFilter ifilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
        // Passing a null receiver returns the last sticky battery broadcast without registering a
        // listener.
        Intent batteryStatus = mContext.registerReceiver(null, ifilter);
        // A missing level extra defaults to 0, which fails the battery check.
        int level = batteryStatus.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
        return level;
    }

    public void showPhoneBatteryLowDialog() {
        showBatteryLowDialog("当前手机电量低于50%，为保证更新顺利，请充电后再重试");
    }

    public void showBLeBatteryLowDialog() {
        showBatteryLowDialog("当前耳机电量低于50%，为保证更新顺利，请充电后再重试");
    }

    /**
     * The only button finishes the host activity, so a low battery ends the update screen.
     */
    private void showBatteryLowDialog(String msg) {
        CommonDialog dialog = DialogFactory.createDialog(mContext, 230);
        dialog.setLeftButton("我知道了", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                if (mContext  != null && !mContext.isFinishing())
                {
                    mContext.finish();
                }
                dialog.dismiss();
            }
        });
        dialog.setTitleText("电量不足");
        dialog.setMessage(msg);
        if (!mContext.isFinishing() && !dialog.isShowing()) {
            try {
                dialog.show();
            } catch (Throwable t) {

            }
        }
    }

    /**
     * Only the update prompt is closed here; the quit, disconnect and battery dialogs are left as
     * they are.
     */
    public void hideBleOtaDialog() {
        if(mDialog != null && mDialog.isShowing()) {
            mDialog.dismiss();
        }
    }

}
