/*
 * Drives the earphone path end to end. Opening the home screen on page 3 makes the virtual speaker
 * ask through SppConnActivity whether to connect, and confirming connects. After that the key
 * function is set, and a firmware package is downloaded from FirmwareServer and sent to the
 * earphone. A second test requests a package the host lacks and checks the failure dialog.
 * FirmwareServer.start and MainTabsTest.signedIn must run before any screen is built, and every
 * wait goes through until.
 */
package com.tencent.iot.activities;

import android.app.Application;
import android.content.Intent;
import android.widget.TextView;

import com.tencent.device.shadows.DevicePlatform;
import com.tencent.device.shadows.FirmwareServer;
import com.tencent.iot.earphone.SppConnActivity;
import com.tencent.xiaowei.R;
import com.tencent.xiaowei.virtualspeaker.VirSpeakerIPCUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The earphone paired with the phone, from the home screen: connect on confirm, key function, firmware update. */
@RunWith(RobolectricTestRunner.class)
public class EarphoneLinkTest {

    /**
     * Each round sleeps 2 ms and then drains the main looper, so work posted from the earphone's
     * thread gets run. With up to 2000 rounds, that is at least 4 s of sleep. A condition that is
     * already true costs nothing, and one still false at the end fails the assertTrue.
     */
    private static void until(BooleanSupplier done) throws Exception {
        for (int n = 0; n < 2000 && !done.getAsBoolean(); n++) { // the earphone answers from its own thread
            Thread.sleep(2);
            ShadowLooper.idleMainLooper();
        }
        assertTrue(done.getAsBoolean());
    }

    @Test
    public void theEarphoneConnectsOnConfirmTakesAKeyFunctionAndItsFirmware() throws Exception {
        FirmwareServer.start();
        Application app = MainTabsTest.signedIn();
        Robolectric.buildActivity(MainActivity.class, new Intent(app, MainActivity.class).putExtra("selectPage", 3)).setup();
        ShadowLooper.idleMainLooper(2, java.util.concurrent.TimeUnit.SECONDS); // the virtual speaker's start looks for a headset
        Intent confirm = shadowOf(app).getNextStartedActivity();
        assertEquals(SppConnActivity.class.getName(), confirm.getComponent().getClassName());
        assertEquals("检测到蓝牙耳机耳机，是否连接?", confirm.getStringExtra("message"));
        // The intent that was started is built into a real activity, as the system would do, and
        // its right button is the accept choice.
        Robolectric.buildActivity(SppConnActivity.class, confirm).setup().get().findViewById(R.id.dialogRightBtn_temp).performClick();
        // All three parts are awaited, because the flag can be set before the model arrives and
        // the asserts below would then read a null.
        until(() -> VirSpeakerIPCUtil.mEarConned && VirSpeakerIPCUtil.mEarphoneInfo != null && VirSpeakerIPCUtil.mEarphoneInfo.model != null); // the device info follows the first update
        assertEquals(2000000202, VirSpeakerIPCUtil.mEarPid);
        assertEquals("E202", VirSpeakerIPCUtil.mEarphoneInfo.model);
        assertEquals(2, Integer.parseInt(VirSpeakerIPCUtil.mEarphoneInfo.deviceVersion));
        VirSpeakerIPCUtil.getInstance().setEarphoneKeyFunction(2); // as the key-function screen does
        until(() -> VirSpeakerIPCUtil.mEarphoneInfo.keyFunction == 2);
        // Versions 2 and 3 match the device version asserted above. This URL names a package the
        // host has, unlike the one in the next test.
        Intent i = new Intent(app, SoundBleOTAUpdateActivity.class).putExtra("nowVersion", 2).putExtra("targetVersion", 3)
                .putExtra("otaUrl", "https://ota.example/ear/3.bin");
        SoundBleOTAUpdateActivity ota = Robolectric.buildActivity(SoundBleOTAUpdateActivity.class, i).setup().get();
        ota.findViewById(R.id.ota_update_device_update_bt).performClick(); // downloads, then sends it to the earphone
        until(ota::isFinishing); // on the earphone's success
        // The earphone record in DevicePlatform proves the package reached the earphone, not just
        // that the screen closed.
        assertEquals(3, DevicePlatform.state().getJSONObject("earphone").getInt("firmwareVersion"));
    }

    @Test
    public void aPackageTheFirmwareHostDoesNotHaveFailsItsDownload() throws Exception {
        FirmwareServer.start();
        Application app = MainTabsTest.signedIn();
        Intent i = new Intent(app, SoundBleOTAUpdateActivity.class).putExtra("nowVersion", 2).putExtra("targetVersion", 3)
                .putExtra("otaUrl", "https://ota.example/ear/4.bin"); // no such package: the host answers 404
        SoundBleOTAUpdateActivity ota = Robolectric.buildActivity(SoundBleOTAUpdateActivity.class, i).setup().get();
        ota.findViewById(R.id.ota_update_device_update_bt).performClick();
        // On a failed download the screen stays open and shows an error dialog, so the wait is for
        // that dialog rather than for finishing.
        until(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        assertEquals("蓝牙固件下载失败，请稍后重试", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.dialogText)).getText().toString());
    }
}
