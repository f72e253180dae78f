/*
 * Tests the earphone screens with a connection written directly rather than made over the
 * Bluetooth path. The @Before resets DevicePlatform, initialises files and logs in. It then fills
 * VirSpeakerIPCUtil's static pid, name, flag and info, which the detail and key-function screens
 * read. The detail test checks the new-firmware dot, the intent and extras each row starts, and
 * that a confirmed disconnect finishes the screen. The key-function test opens its screen with the
 * product info for the same pid and saves.
 */
package com.tencent.iot.activities;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.tencent.device.JNICallCenter.TencentIMEngine;
import com.tencent.device.appsdk.TDAppsdk;
import com.tencent.device.shadows.DevicePlatform;
import com.tencent.xiaowei.R;
import com.tencent.xiaowei.virtualspeaker.VirSpeakerIPCUtil;
import com.tencent.xiaoweitest.EarPhoneInfoInBle;

import unnamed.FileManagerInitTask;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The earphone screens (each class runs in its own JVM): detail (OTA query, rows, disconnect), key function; EarphoneLinkTest runs the update. */
@RunWith(RobolectricTestRunner.class)
public class EarphoneScreensTest {
    /**
     * This is the same pid the link test asserts after a real connection, so product lookups find
     * the earphone's product.
     */
    private static final int PID = 2000000202;
    private Application app;

    @Before
    public void connect() {
        DevicePlatform.reset();
        app = RuntimeEnvironment.getApplication();
        new FileManagerInitTask().execute();
        // The callback asserts a zero result code, and the idle that follows lets the login's
        // posted work finish before any screen is built.
        TDAppsdk.login("YOUR_QQ_APP_ID", "openid-1", "token-1", "xiaowei", code -> assertEquals(0, code), "1", false);
        ShadowLooper.idleMainLooper();
        EarPhoneInfoInBle info = new EarPhoneInfoInBle();
        info.deviceVersion = "2";
        info.supportKeyFunction = 1;
        info.keyFunction = 2;
        // These statics stand for the connected earphone and outlive a single test in this JVM, so
        // each @Before writes them again. deviceVersion 2 is below the available 3, which is what
        // lights the update dot.
        VirSpeakerIPCUtil.mEarPid = PID;
        VirSpeakerIPCUtil.mEarProdName = "蓝牙耳机";
        VirSpeakerIPCUtil.mEarConned = true;
        VirSpeakerIPCUtil.mEarphoneInfo = info;
    }

    /**
     * Returns the intent the click started, or null when none was started. Each call takes one
     * intent off the activity's queue.
     */
    private static Intent tap(BleEarphoneDetailActivity a, int id) {
        a.findViewById(id).performClick();
        return shadowOf(a).getNextStartedActivity();
    }

    @Test
    public void detailFindsTheNewFirmwareOpensItsScreensAndDisconnects() throws Exception {
        // Product index 1 gets a vendor app whose Android package is this app. The go-to-app row
        // therefore opens this app's own launch activity.
        DevicePlatform.state().getJSONArray("products").getJSONObject(1).put("bleHasApp", true).put("bleAppAndroid", app.getPackageName());
        BleEarphoneDetailActivity a = Robolectric.buildActivity(BleEarphoneDetailActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        assertEquals("蓝牙耳机", ((TextView) a.findViewById(R.id.id_earphone_name)).getText().toString());
        assertEquals(View.VISIBLE, a.findViewById(R.id.id_sound_ble_ota_update).findViewById(R.id.tab_red_point).getVisibility()); // 3 > 2
        assertEquals(SoundBleShortCutActivity.class.getName(), tap(a, R.id.id_sound_ble_shortcut).getComponent().getClassName());
        Intent up = tap(a, R.id.id_sound_ble_ota_update);
        assertEquals(SoundBleOTAUpdateActivity.class.getName(), up.getComponent().getClassName());
        assertEquals(3, up.getIntExtra("targetVersion", 0));
        assertEquals(2, up.getIntExtra("nowVersion", 0));
        assertEquals(LinkAccountWebActivity.class.getName(), tap(a, R.id.setting_item_guide).getComponent().getClassName());
        // the vendor app (here this app itself) is started by its launch intent
        assertEquals(WelcomeActivity.class.getName(), tap(a, R.id.id_sound_goto_app).getComponent().getClassName());
        a.findViewById(R.id.id_disconnect_earphone).performClick();
        // dialogRightBtn confirms the disconnect dialog, and idling lets the disconnect's posted
        // work finish the activity.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialogRightBtn).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(a.isFinishing());
    }

    @Test
    public void shortcutScreenSavesTheKeyFunctionAndCloses() {
        // The screen reads its product from this extra, looked up by the pid the @Before marked as
        // connected.
        Intent i = new Intent(app, SoundBleShortCutActivity.class).putExtra("productInfo", TencentIMEngine.getProductInfo(PID));
        SoundBleShortCutActivity s = Robolectric.buildActivity(SoundBleShortCutActivity.class, i).setup().get();
        View ok = s.findViewById(R.id.shortcut_okbt);
        assertTrue(ok.isEnabled());
        ok.performClick();
        // There is no idling before this check, so saving and closing must both happen within the
        // click itself.
        assertTrue(s.isFinishing());
    }
}
