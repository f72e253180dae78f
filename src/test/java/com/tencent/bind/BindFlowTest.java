package com.tencent.bind;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.util.Base64;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.tencent.bind.activity.*;
import com.tencent.bind.model.BindBaseModel;
import com.tencent.device.appsdk.TDAppsdk;
import com.tencent.device.shadows.DevicePlatform;
import com.tencent.iot.activities.JumpActivity;
import com.tencent.iot.activities.MainActivity;
import com.tencent.iot.base.CommonApplication;
import com.tencent.iot.utils.LoginUtil;
import com.tencent.xiaowei.R;
import com.tencent.xiaowei.virtualspeaker.VirSpeakerService;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowScanResult;
import org.robolectric.shadows.ShadowWifiInfo;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;

import unnamed.DeviceBindEventHandler;
import unnamed.FileManagerInitTask;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Binding a speaker from its QR code: Wi-Fi by voice link, confirm when online, and the bound-by-another screen. */
@RunWith(RobolectricTestRunner.class)
public class BindFlowTest {
    private Application app;

    @Before
    public void login() {
        DevicePlatform.reset();
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, VirSpeakerService.class),
                Robolectric.setupService(VirSpeakerService.class).onBind(null));
        new FileManagerInitTask().execute();
        TDAppsdk.login("YOUR_QQ_APP_ID", "openid-1", "token-1", "xiaowei", code -> assertEquals(0, code), "1", false);
        ShadowLooper.idleMainLooper();
        long now = System.currentTimeMillis();
        LoginUtil.saveAccountInfo(app, new LoginUtil.AccountInfo("openid-1", "token-1", now + 86400000L, "r", 0, now, "", TDAppsdk.getSelfUin()));
        CommonApplication.initDone = true;
        ReflectionHelpers.setStaticField(BindBaseModel.class, "instance", null); // held the last test's app
    }

    @After
    public void leave() { // statics the next test class would inherit: its device-list listener loops while the list is empty
        CommonApplication.initDone = false;
        DeviceBindEventHandler h = ReflectionHelpers.getStaticField(DeviceBindEventHandler.class, "instance");
        if (h != null) TDAppsdk.unRegisterDeviceListChange(ReflectionHelpers.getField(h, "deviceListListener"));
        ReflectionHelpers.setStaticField(DeviceBindEventHandler.class, "instance", null);
    }

    /** Opens the device QR link of a speaker's serial number and returns the screen the scan leads to. */
    private <T extends Activity> T scan(String sn, Class<T> c) {
        String qr = Base64.encodeToString(("https://xiaowei.tencent.com/device/bind?pid=2000000101&sn=" + sn + "&token=t").getBytes(), Base64.NO_WRAP);
        Robolectric.buildActivity(JumpActivity.class, new Intent(Intent.ACTION_VIEW, Uri.parse("xiaowei://device?data=" + qr))
                .setClassName(app, JumpActivity.class.getName())).setup();
        next(DeviceScanActivity.class);
        return next(c);
    }

    /** Runs the main looper for a second and starts the screen started meanwhile, which must be of class c. */
    private <T extends Activity> T next(Class<T> c) {
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        Intent i = shadowOf(app).getNextStartedActivity();
        assertEquals(c.getName(), i.getComponent().getClassName());
        return Robolectric.buildActivity(c, i).setup().get();
    }

    private static void click(Activity a) {
        a.findViewById(R.id.id_bind_btn).performClick();
    }

    private static JSONObject dev(int i) {
        return DevicePlatform.state().optJSONArray("devices").optJSONObject(i);
    }

    private static long firstBinder(int device) {
        return dev(device).optJSONArray("binders").optJSONObject(0).optLong("uin");
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void offlineSpeakerGetsTheWifiByVoiceLinkAndIsBound() {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        WifiInfo home = ShadowWifiInfo.newInstance();
        shadowOf(home).setSSID("home");
        shadowOf(app.getSystemService(WifiManager.class)).setConnectionInfo(home);

        Activity prepare = scan("SN00000000000004", DeviceBindPrepareRemaindAC.class); // offline: the steps before Wi-Fi setup
        assertEquals("接通电源", text(prepare, R.id.id_bind_title));
        click(prepare);
        WifiDeviceBindActivity wifi = next(WifiDeviceBindActivity.class);
        assertEquals("home", text(wifi, R.id.ssid));
        shadowOf(app.getSystemService(WifiManager.class)).setScanResults(new ArrayList<>(Arrays.asList(
                ShadowScanResult.newInstance("office", "b", "[WPA2-PSK]", -50, 2437))));
        wifi.findViewById(R.id.ssidlayout).performClick(); // picks another network from the scan
        DeviceWifiSelectActivity pick = next(DeviceWifiSelectActivity.class);
        app.sendBroadcast(new Intent(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
        ShadowLooper.idleMainLooper();
        ExpandableListView list = pick.findViewById(R.id.wifi_list);
        list.getExpandableListAdapter().getChildView(0, 0, true, null, list).performClick();
        shadowOf(wifi).receiveResult(shadowOf(wifi).getNextStartedActivityForResult().intent,
                shadowOf(pick).getResultCode(), shadowOf(pick).getResultIntent());
        assertEquals("office", text(wifi, R.id.ssid));
        ((TextView) wifi.findViewById(R.id.wifipsd)).setText("pw");
        click(wifi);
        click(next(DeviceBindPrepareRemaindAC.class));
        next(DeviceBindConnectingAC.class); // voice link: the device joins the Wi-Fi and the SDK binds it
        DeviceBindedActivity bound = next(DeviceBindedActivity.class);
        assertEquals(TDAppsdk.getSelfUin(), firstBinder(3));
        assertNotNull(CommonApplication.getDeviceInfoByDin(dev(3).optLong("din")));
        click(bound);
        next(MainActivity.class);
    }

    @Test
    public void onlineSpeakerIsConfirmedThenBound() {
        Activity confirm = scan("SN00000000000003", DeviceBindConfirmActivity.class);
        click(confirm);
        next(MainActivity.class); // after "绑定成功"
        assertEquals(TDAppsdk.getSelfUin(), firstBinder(2));
    }

    @Test
    public void speakerBoundByAnotherEndsOnTheFailScreenNamingTheBinder() {
        Activity fail = scan("SN00000000000005", DeviceBindConTimeOutAc.class);
        assertTrue(text(fail, R.id.id_bind_des).contains("144115210000009"));
        click(fail);
        assertTrue(fail.isFinishing());
    }
}
