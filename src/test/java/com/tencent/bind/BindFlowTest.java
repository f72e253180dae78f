/*
 * Robolectric tests of the device binding flow. Each test drives the bind screens one by one and
 * checks the device platform's state afterwards. login gives every test a logged-in account, an
 * in-process virtual-speaker service, a connected Wi-Fi named home and enabled Bluetooth LE, and
 * it clears the model singleton. leave unregisters the static event handler's listener. Screens
 * are not started by the framework: next idles the looper, asserts the class of the Activity just
 * started and builds it itself, so each step names the screen the flow must reach. Steps that
 * depend on server answers use await, which polls longer before making the same check.
 */
package com.tencent.bind;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.util.Base64;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.tencent.bind.activity.*;
import com.tencent.bind.model.BindBaseModel;
import com.tencent.device.JNICallCenter.TencentIMEngine;
import com.tencent.device.appsdk.TDAppsdk;
import com.tencent.device.shadows.DevicePlatform;
import com.tencent.device.shadows.DeviceSetupServer;
import com.tencent.iot.activities.AddDeviceWebActivity;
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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowScanResult;
import org.robolectric.shadows.ShadowWifiInfo;
import org.robolectric.util.ReflectionHelpers;

import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;

import unnamed.BindStrings;
import unnamed.DeviceBindEventHandler;
import unnamed.FileManagerInitTask;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Binding a speaker from its QR code (Wi-Fi by voice link, confirm when online, bound by another), by BLE and hotspot, found by the add-device page, and the bind screens' layout. */
@RunWith(RobolectricTestRunner.class)
public class BindFlowTest {
    /**
     * Set in login; its shadow records started Activities and serves the bound service.
     */
    private Application app;

    @Before
    public void login() {
        // Resets the device platform so each test starts from the same device state.
        DevicePlatform.reset();
        app = RuntimeEnvironment.getApplication();
        // bindService for the virtual-speaker component receives the binder of a service set up in
        // this process.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, VirSpeakerService.class),
                Robolectric.setupService(VirSpeakerService.class).onBind(null));
        new FileManagerInitTask().execute();
        // The callback asserts that the login result code is 0; idling the looper lets it run.
        TDAppsdk.login("YOUR_QQ_APP_ID", "openid-1", "token-1", "xiaowei", code -> assertEquals(0, code), "1", false);
        ShadowLooper.idleMainLooper();
        long now = System.currentTimeMillis();
        // The saved token expires 86400000 ms, one day, after now.
        LoginUtil.saveAccountInfo(app, new LoginUtil.AccountInfo("openid-1", "token-1", now + 86400000L, "r", 0, now, "", TDAppsdk.getSelfUin()));
        CommonApplication.initDone = true;
        ReflectionHelpers.setStaticField(BindBaseModel.class, "instance", null); // held the last test's app
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // Reports an active, connected Wi-Fi network; together with onWifi("home") this makes the
        // Wi-Fi screen show home, as the voice-link test asserts.
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        onWifi("home");
        // Declares BLE support and enables the default adapter for the BLE bind tests.
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
    }

    @After
    public void leave() { // statics the next test class would inherit: its device-list listener loops while the list is empty
        CommonApplication.initDone = false;
        DeviceBindEventHandler h = ReflectionHelpers.getStaticField(DeviceBindEventHandler.class, "instance");
        // The handler's listener field is read by reflection and unregistered from the SDK before
        // the static is cleared.
        if (h != null) TDAppsdk.unRegisterDeviceListChange(ReflectionHelpers.getField(h, "deviceListListener"));
        ReflectionHelpers.setStaticField(DeviceBindEventHandler.class, "instance", null);
    }

    /** Opens the device QR link of a speaker's serial number and returns the screen the scan leads to. */
    private <T extends Activity> T scan(String sn, Class<T> c) {
        // The payload is a bind link carrying a fixed pid, the given serial and token t,
        // Base64-encoded without line wraps and passed in the data parameter of a custom-scheme
        // view link.
        String qr = Base64.encodeToString(("https://xiaowei.tencent.com/device/bind?pid=2000000101&sn=" + sn + "&token=t").getBytes(), Base64.NO_WRAP);
        Robolectric.buildActivity(JumpActivity.class, new Intent(Intent.ACTION_VIEW, Uri.parse("xiaowei://device?data=" + qr))
                .setClassName(app, JumpActivity.class.getName())).setup();
        // The link screen starts the scan screen, which then starts the screen for that device.
        next(DeviceScanActivity.class);
        return next(c);
    }

    /** Runs the main looper for a second and starts the screen started meanwhile, which must be of class c. */
    private <T extends Activity> T next(Class<T> c) {
        // One second of looper time lets delayed posts run; if nothing was started, i is null and
        // the test fails here.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        Intent i = shadowOf(app).getNextStartedActivity();
        assertEquals(c.getName(), i.getComponent().getClassName());
        // Built with the started Intent itself, so its extras arrive.
        return Robolectric.buildActivity(c, i).setup().get();
    }

    private static void click(Activity a) {
        a.findViewById(R.id.id_bind_btn).performClick();
    }

    private static JSONObject dev(int i) {
        // Indexes the platform's devices array in the array's own order.
        return DevicePlatform.state().optJSONArray("devices").optJSONObject(i);
    }

    private static long firstBinder(int device) {
        // The uin of the first entry in that device's binders array.
        return dev(device).optJSONArray("binders").optJSONObject(0).optLong("uin");
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private void onWifi(String ssid) {
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID(ssid);
        // The WifiManager then reports this SSID as the current connection.
        shadowOf(app.getSystemService(WifiManager.class)).setConnectionInfo(info);
    }

    /** Opens the scan screen for a device as the QR decoder does, and returns the screen the scan leads to. */
    private <T extends Activity> T scan(int pid, String sn, Class<T> c) {
        // Sets pid, serial and token on the model directly, skipping the link parsing that the
        // other scan goes through.
        BindBaseModel.getInstance().setBindInfo(pid, sn, "t");
        Robolectric.buildActivity(DeviceScanActivity.class).setup();
        return next(c);
    }

    /** Enters the Wi-Fi password on the Wi-Fi screen and goes on. */
    private void wifi(String pwd) {
        WifiDeviceBindActivity wifi = next(WifiDeviceBindActivity.class);
        ((TextView) wifi.findViewById(R.id.wifipsd)).setText(pwd);
        click(wifi);
    }

    /** Like next, for a screen that follows answers from a server: runs the looper until a screen is started. */
    private <T extends Activity> T await(Class<T> c) throws InterruptedException {
        // Up to 200 rounds of 100 ms of looper time and a 20 ms real sleep, since servers answer
        // from other threads; next then asserts the class.
        for (int i = 0; i < 200 && shadowOf(app).peekNextStartedActivity() == null; i++) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            Thread.sleep(20);
        }
        return next(c);
    }

    /** On the Wi-Fi permission screen: joins the device's hotspot in the Wi-Fi settings and comes back. */
    private void joinHotspot() {
        WifiPermissionActivity w = next(WifiPermissionActivity.class);
        click(w);
        // Consumes the settings Intent so the following next sees the screen started after it.
        shadowOf(app).getNextStartedActivity(); // the Wi-Fi settings
        // The phone is now connected to the hotspot named by the model.
        onWifi(BindBaseModel.getInstance().getHotspotName());
        // Answers the screen's for-result request with RESULT_OK, as if the user came back from
        // settings.
        shadowOf(w).receiveResult(shadowOf(w).getNextStartedActivityForResult().intent, Activity.RESULT_OK, null);
    }

    private static JSONObject dev(String sn) {
        // Walks the devices array until an entry's serialNum equals sn.
        for (int i = 0; ; i++) {
            JSONObject d = DevicePlatform.state().optJSONArray("devices").optJSONObject(i);
            if (d.optString("serialNum").equals(sn)) return d;
        }
    }

    /** The device is bound to this account and in the device list. */
    private static void bound(String sn) {
        JSONObject d = dev(sn);
        // The first binder's uin is this account's.
        assertEquals(TDAppsdk.getSelfUin(), d.optJSONArray("binders").optJSONObject(0).optLong("uin"));
        // The app's own device list knows the device's din.
        assertNotNull(CommonApplication.getDeviceInfoByDin(d.optLong("din")));
    }

    @Test
    public void wifiPickerListsOnlyTheNetworksOfTheLatestScan() {
        // This first scan result, set before the picker opens, is the one that must not survive
        // the second scan.
        click(scan("SN00000000000004", DeviceBindPrepareRemaindAC.class));
        WifiDeviceBindActivity wifi = next(WifiDeviceBindActivity.class);
        shadowOf(app.getSystemService(WifiManager.class)).setScanResults(new ArrayList<>(Arrays.asList(
                ShadowScanResult.newInstance("office", "b", "[WPA2-PSK]", -50, 2437))));
        wifi.findViewById(R.id.ssidlayout).performClick();
        DeviceWifiSelectActivity pick = next(DeviceWifiSelectActivity.class);
        ShadowLooper.idleMainLooper(); // the first scan finds the office
        shadowOf(app.getSystemService(WifiManager.class)).setScanResults(new ArrayList<>(Arrays.asList(
                ShadowScanResult.newInstance("cafe", "c", "[WPA2-PSK]", -60, 2412)))); // the next one: the office is out of reach
        // The broadcast makes the picker reload the results, which now hold only the cafe.
        app.sendBroadcast(new Intent(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
        ShadowLooper.idleMainLooper();
        ExpandableListView list = pick.findViewById(R.id.wifi_list);
        // Group 0 holds exactly one network, so the office from the first scan is gone.
        assertEquals(1, list.getExpandableListAdapter().getChildrenCount(0));
        assertEquals("cafe", ((TextView) list.getExpandableListAdapter().getChildView(0, 0, true, null, list)
                .findViewById(R.id.ssid_text)).getText().toString());
    }

    @Test
    public void offlineSpeakerGetsTheWifiByVoiceLinkAndIsBound() {
        Activity prepare = scan("SN00000000000004", DeviceBindPrepareRemaindAC.class); // offline: the steps before Wi-Fi setup
        assertEquals("接通电源", text(prepare, R.id.id_bind_title));
        click(prepare);
        WifiDeviceBindActivity wifi = next(WifiDeviceBindActivity.class);
        assertEquals("home", text(wifi, R.id.ssid));
        shadowOf(app.getSystemService(WifiManager.class)).setScanResults(new ArrayList<>(Arrays.asList(
                ShadowScanResult.newInstance("office", "b", "[WPA2-PSK]", -50, 2437))));
        wifi.findViewById(R.id.ssidlayout).performClick(); // picks another network from the scan
        DeviceWifiSelectActivity pick = next(DeviceWifiSelectActivity.class);
        // The broadcast delivers the scan that holds the office.
        app.sendBroadcast(new Intent(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
        ShadowLooper.idleMainLooper();
        ExpandableListView list = pick.findViewById(R.id.wifi_list);
        // Clicking the first row sets the picker's result; it is handed to the Wi-Fi screen by
        // hand, because the screens are built separately.
        list.getExpandableListAdapter().getChildView(0, 0, true, null, list).performClick();
        shadowOf(wifi).receiveResult(shadowOf(wifi).getNextStartedActivityForResult().intent,
                shadowOf(pick).getResultCode(), shadowOf(pick).getResultIntent());
        assertEquals("office", text(wifi, R.id.ssid));
        ((TextView) wifi.findViewById(R.id.wifipsd)).setText("pw");
        click(wifi);
        Object[] played = new Object[2]; // the sound the engine announces, and the device still offline then
        app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // On the start notification, records the engine's voice data and whether device 3
                // is online at that moment.
                if ("start".equals(intent.getStringExtra("cmd"))) {
                    played[0] = TencentIMEngine.getVoiceLinkData();
                    played[1] = dev(3).optBoolean("online");
                }
            }
        }, new IntentFilter("tds_onVoiceLinkNotify"), Context.RECEIVER_NOT_EXPORTED);
        click(next(DeviceBindPrepareRemaindAC.class));
        next(DeviceBindConnectingAC.class); // voice link: the device hears the Wi-Fi, joins it and the SDK binds it
        DeviceBindedActivity bound = next(DeviceBindedActivity.class);
        // The sound that played equals the encoding of the chosen SSID and password.
        assertTrue(Arrays.equals(TencentIMEngine.convertMsg2Voice("office".getBytes(), "pw".getBytes(), 0, (short) 0, 44100), (short[]) played[0]));
        // The device was still offline when the sound started, so it joined through the voice
        // link.
        assertEquals(false, played[1]);
        bound("SN00000000000004");
        // The bound screen's button leads on to the main screen.
        click(bound);
        next(MainActivity.class);
    }

    @Test
    public void onlineSpeakerIsConfirmedThenBound() {
        Activity confirm = scan("SN00000000000003", DeviceBindConfirmActivity.class);
        click(confirm);
        next(MainActivity.class); // after "绑定成功"
        // Entry 2 of the devices now has this account as its first binder.
        assertEquals(TDAppsdk.getSelfUin(), firstBinder(2));
    }

    @Test
    public void remarkGuideHandsTheAccountNameToTheEditScreen() throws InterruptedException {
        CommonApplication.nickName = "Amy";
        BindedGuideRemarkActivity guide = Robolectric.buildActivity(BindedGuideRemarkActivity.class).setup().get();
        // Polls up to 200 times, 10 ms apart, until the button shows the success title.
        for (int i = 0; i < 200 && !text(guide, R.id.id_bind_btn).equals(guide.getString(R.string.bind_suc_btn_title)); i++) {
            Thread.sleep(10); // the word check runs on its own thread
            ShadowLooper.idleMainLooper();
        }
        guide.findViewById(R.id.id_binded_guide_tv).performClick(); // the account name passed the check: tap to edit it
        assertEquals("Amy", shadowOf(app).getNextStartedActivity().getStringExtra("oldRemark"));
        // Resets the static nickname so later tests do not see it.
        CommonApplication.nickName = "";
    }

    @Test
    public void speakerBoundByAnotherEndsOnTheFailScreenNamingTheBinder() {
        Activity fail = scan("SN00000000000005", DeviceBindConTimeOutAc.class);
        // The description names the uin of the account that already holds the device.
        assertTrue(text(fail, R.id.id_bind_des).contains("144115210000009"));
        click(fail);
        // The button closes the fail screen.
        assertTrue(fail.isFinishing());
    }

    @Test
    public void bleSpeakerReadsItsSerialTakesTheWifiAndIsBound() {
        // The pid passed here leads to the Bluetooth permission screen and then the BLE flow.
        click(scan(2000000303, "SN00000000000006", BluetoothPermissionActivity.class));
        wifi("pw");
        click(next(DeviceBindPrepareRemaindAC.class));
        next(DeviceBindConnectingAC.class); // finds the advertising speaker, reads its serial number, writes the Wi-Fi
        next(DeviceBindedActivity.class);
        bound("SN00000000000006");
    }

    @Test
    public void addDevicePageFindsANearbySpeakerByProductAndOpensItsScan() {
        Robolectric.buildActivity(AddDeviceWebActivity.class).setup();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        // Tapping the bind button in the dialog the page shows opens the scan screen.
        ShadowDialog.getLatestDialog().findViewById(R.id.add_device_bind).performClick();
        next(DeviceScanActivity.class);
        next(BluetoothPermissionActivity.class); // the scan by product alone found the speaker, which needs Wi-Fi
        // The model now holds the product that the scan found.
        assertEquals(2000000303, BindBaseModel.getInstance().getDevicePid());
    }

    @Test
    public void hotspotSpeakerTakesTheWifiFromItsSetupServerAndIsBound() throws Exception {
        // The setup server must be running before the flow reaches the hotspot step.
        DeviceSetupServer.start();
        click(scan(2000000404, "SN00000000000007", DeviceBindPrepareRemaindAC.class));
        wifi("pw");
        joinHotspot();
        next(DeviceBindConnectingAC.class); // key, serial and token from the device, then the Wi-Fi, then home again
        await(DeviceBindedActivity.class);
        bound("SN00000000000007");
    }

    @Test
    public void bleSpeakerSwitchedToHotspotByTheTimeoutScreenBindsByHotspot() throws Exception {
        DeviceSetupServer.start();
        BindBaseModel.getInstance().setBindInfo(2000000303, "SN00000000000006", "t");
        // Opens the timeout screen as a BLE timeout would, with the BLE speaker's bind info
        // already set.
        Activity timeout = Robolectric.buildActivity(DeviceBindConTimeOutAc.class, new Intent().putExtra(BindStrings.bindTimeOutOrFailTypeKey,
                BindBaseModel.BindTimeOutOrFailType.BIND_BLE_TIMEOUT)).setup().get();
        TextView link = timeout.findViewById(R.id.id_bin_bottom_rule_text);
        ((Spanned) link.getText()).getSpans(0, link.length(), ClickableSpan.class)[0].onClick(link); // 试试热点配网
        click(next(DeviceBindPrepareRemaindAC.class));
        wifi("pw");
        joinHotspot();
        next(DeviceBindConnectingAC.class);
        await(DeviceBindedActivity.class);
        bound("SN00000000000006");
    }

    @Test
    public void setupServerThatNeverAnswersEndsOnTheTimeoutScreen() throws Exception {
        // The socket is bound only to obtain a free port number; with the HTTP proxy pointed at it
        // once closed, proxied requests fail.
        try (ServerSocket s = new ServerSocket(0)) { // nothing listens there once closed
            System.setProperty("http.proxyHost", "127.0.0.1");
            System.setProperty("http.proxyPort", String.valueOf(s.getLocalPort()));
        }
        Throwable[] died = new Throwable[1]; // a worker thread of the app's HTTP client that dies
        // Records the throwable of any thread that dies with an uncaught exception; the test
        // asserts that none did.
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> died[0] = e);
        click(scan(2000000404, "SN00000000000007", DeviceBindPrepareRemaindAC.class));
        wifi("pw");
        joinHotspot();
        next(DeviceBindConnectingAC.class);
        // With no answer from the setup server, the flow must reach the timeout screen.
        await(DeviceBindConTimeOutAc.class);
        assertNull(died[0]);
    }

    @Test
    public void bindScreensKeepTheButtonBelowTheTitle() {
        Activity a = Robolectric.buildActivity(DeviceBindedActivity.class, new Intent()
                .putExtra("BindSucOrBySelfType", BindBaseModel.BindSucOrBySelfType.BIND_SUC)).setup().get();
        // Idling lets posted layout run before the positions are read.
        ShadowLooper.idleMainLooper();
        View title = a.findViewById(R.id.id_bind_title);
        // The button's top lies strictly below the title's bottom, so the two never overlap.
        assertTrue(a.findViewById(R.id.id_bind_btn).getTop() > title.getBottom());
    }
}
