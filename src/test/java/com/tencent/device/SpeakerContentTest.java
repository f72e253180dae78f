/*
 * Logs in the real SDK against DevicePlatform, then drives the app's JS bridge handlers and
 * screens, checking each answer where the page or view gets it and again in the speaker's JSON.
 * Handlers come by reflection from the handlers map of the web view in LinkAccountWebActivity, and
 * call() gathers answers until n have arrived. idleUntil polls with short sleeps instead of a
 * single idle, because some answers come from work off the main thread. login() sets
 * CommonApplication statics that leave() resets, so later test classes do not inherit them.
 */
package com.tencent.device;

import android.app.Application;
import android.content.Intent;
import android.os.Parcelable;
import android.widget.SeekBar;
import android.widget.TextView;

import com.tencent.device.JNICallCenter.TencentIMEngine;
import com.tencent.device.appsdk.TDAppsdk;
import com.tencent.device.shadows.DevicePlatform;
import com.tencent.iot.activities.LinkAccountWebActivity;
import com.tencent.iot.activities.RequestBindAcitivity;
import com.tencent.iot.activities.SoundDetailActivity;
import com.tencent.iot.base.CommonApplication;
import com.tencent.iot.jsbridge.BridgeWebView;
import com.tencent.iot.music.activity.MusicPlayerActivity;
import com.tencent.iot.utils.LoginUtil;
import com.tencent.xiaowei.R;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import unnamed.AIItemsRepository;
import unnamed.FileManagerInitTask;
import unnamed.MessageHandler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Speaker content on the device platform's stand-in: feeds, data points, C2C, location, access requests, bridge answers. */
@RunWith(RobolectricTestRunner.class)
public class SpeakerContentTest {
    /**
     * speaker is device 0 of the platform state, read after calls to see the platform's changes.
     */
    static final long SPEAKER = 6001001L;
    private Application app;
    private JSONObject speaker;

    @Before
    public void login() throws Exception {
        DevicePlatform.reset();
        app = RuntimeEnvironment.getApplication();
        // Runs the app's startup task before login, as the app does.
        new FileManagerInitTask().execute();
        // The assertion runs inside the login callback, so a nonzero code fails wherever that
        // callback runs.
        TDAppsdk.login("YOUR_QQ_APP_ID", "openid-1", "token-1", "zh", code -> assertEquals(0, code), "1", false);
        TencentIMEngine.updateServerDeviceList(); // as MainActivity asks after login: the SDK's device mirror
        // Waits up to about five seconds for the device list to reach the SDK's mirror.
        idleUntil(() -> TDAppsdk.getDeviceInfo(SPEAKER) != null);
        long now = System.currentTimeMillis();
        // The saved login expires 86400000 ms, one day, from now, so screens reading LoginUtil
        // find a valid account.
        LoginUtil.saveAccountInfo(app, new LoginUtil.AccountInfo("openid-1", "token-1", now + 86400000L, "r", 0, now, "", TDAppsdk.getSelfUin()));
        CommonApplication.initDone = true;
        CommonApplication.curPlayDin = SPEAKER; // the current speaker
        speaker = DevicePlatform.state().getJSONArray("devices").getJSONObject(0);
    }

    @After
    public void leave() {
        CommonApplication.initDone = false;
        CommonApplication.curPlayDin = 0;
    }

    /**
     * Each pass checks, sleeps 50 ms (not on the first pass) and idles, at most 100 passes; it
     * never fails by itself, so callers assert afterwards.
     */
    private static void idleUntil(BooleanSupplier done) throws Exception {
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            Thread.sleep(i == 0 ? 0 : 50);
            ShadowLooper.idleMainLooper();
        }
    }

    /** The web view of an H5 page (as OtherFragment opens the alarm page: the current speaker's din). */
    private BridgeWebView web() {
        Intent i = new Intent(app, LinkAccountWebActivity.class).putExtra("linkurl", "https://speaker.example/speaker/html/alarms?_bid=2595");
        // setup() creates and resumes the page; webView is private, hence reflection.
        return ReflectionHelpers.getField(Robolectric.buildActivity(LinkAccountWebActivity.class, i).setup().get(), "webView");
    }

    /** The JS bridge of that page. */
    private Map<String, MessageHandler> page() {
        return ReflectionHelpers.getField(web(), "handlers");
    }

    /** Calls the page's handler and waits for n answers. */
    private static List<JSONObject> call(Map<String, MessageHandler> page, String name, String data, int n) throws Exception {
        List<JSONObject> out = new ArrayList<>();
        // Each answer is cast to JSONObject; a handler that answers with another type throws here.
        page.get(name).handle(data, r -> out.add((JSONObject) r));
        // With n of 0 this returns after the first check, so the caller idles again itself.
        idleUntil(() -> out.size() >= n);
        return out;
    }

    @Test
    public void feedListShowsTheSpeakersFeedsAndDeleteRemovesOne() throws Exception {
        Map<String, MessageHandler> page = page();
        String older = "{\"timestamp\":1700000300,\"count\":20,\"type\":1}"; // none kept on the phone yet: from the platform, by time
        // Two feeds are older than that timestamp.
        assertEquals(2, call(page, "loadFeedArray", older, 1).get(0).getJSONArray("data").length());
        // A timestamp of 0 loads the newest feeds, three here, newest first.
        String load = "{\"timestamp\":0,\"count\":20,\"type\":1}";
        JSONObject feeds = call(page, "loadFeedArray", load, 1).get(0);
        assertEquals(3, feeds.getJSONArray("data").length());
        JSONObject newest = feeds.getJSONArray("data").getJSONObject(0);
        assertEquals("明天早上七点半叫我起床", newest.getString("questionStr"));
        assertEquals(2000000101, newest.getInt("pid"));
        // A delete is keyed by din plus the feed's exact timestamp.
        String del = "{\"din\":\"" + SPEAKER + "\",\"timestamp\":" + newest.getLong("timestamp") + "}";
        assertEquals(0, call(page, "delFeedsRecord", del, 1).get(0).getInt("errCode"));
        assertEquals(2, speaker.getJSONArray("feeds").length());
        assertEquals("播放晴天", call(page, "loadFeedArray", load, 1).get(0).getJSONArray("data").getJSONObject(0).getString("questionStr"));
    }

    @Test
    public void dataPointIsSentAndAcknowledged() throws Exception {
        // is_ack 1 makes two answers: the send result, then the data point as pushed back.
        String dp = "{\"din\":\"" + SPEAKER + "\",\"datapoint_id\":10001,\"datapoint_value\":\"on\",\"is_ack\":1}";
        List<JSONObject> out = call(page(), "sendDataPointMsg", dp, 2);
        assertEquals("{\"err_code\":0,\"is_ack\":0}", out.get(0).toString());
        assertEquals("on", out.get(1).getJSONArray("data").getJSONObject(0).getString("datapoint_value"));
        assertEquals("on", speaker.getJSONObject("dataPoints").getString("10001"));
    }

    @Test
    public void c2cMessageGetsItsCallbackAndThePlayerReadsAndSetsTheVolume() throws Exception {
        String msg = "{\"din\":\"" + SPEAKER + "\",\"businessName\":\"ai.test.Msg\",\"msgBuf\":\"hi\"}";
        assertEquals(0, call(page(), "sendC2CMsg", msg, 1).get(0).getInt("errCode"));
        MusicPlayerActivity player = Robolectric.buildActivity(MusicPlayerActivity.class).setup().get();
        SeekBar volume = player.findViewById(R.id.id_volume_seek_bar);
        // The player reads the device volume, 40, after it opens.
        idleUntil(() -> volume.getProgress() == 40);
        assertEquals(40, volume.getProgress());
        volume.setProgress(70);
        // setProgress alone is not a touch; ending the touch is what sends 70 to the platform.
        shadowOf(volume).getOnSeekBarChangeListener().onStopTrackingTouch(volume);
        idleUntil(() -> speaker.optInt("volume") == 70);
        assertEquals(70, speaker.optInt("volume"));
    }

    @Test
    public void locationRowShowsThePlaceThePageSet() throws Exception {
        String set = "{\"din\":\"" + SPEAKER + "\",\"poiName\":\"公司\",\"poiAdd\":\"科技园\",\"latitude\":\"22.5\",\"longitude\":\"113.9\"}";
        // This handler answers with "result", not "errCode".
        assertEquals(0, call(page(), "setDeviceLocation", set, 1).get(0).getInt("result"));
        // The activity takes the first server device as a Parcelable extra and fills its location
        // row from it.
        Intent i = new Intent(app, SoundDetailActivity.class).putExtra("device", (Parcelable) TDAppsdk.getServerDeviceList()[0]);
        SoundDetailActivity a = Robolectric.buildActivity(SoundDetailActivity.class, i).setup().get();
        TextView row = a.findViewById(R.id.id_sound_loc);
        idleUntil(() -> row.getText().toString().equals("公司"));
        assertEquals("公司", row.getText().toString());
    }

    @Test
    public void accessRequestForAFriendsSpeakerIsFiledAndAnUnknownOneFails() throws Exception {
        // din 6001005 with a token; the status text shows the request was filed.
        Intent i = new Intent(app, RequestBindAcitivity.class).putExtra("din", "6001005").putExtra("token2", "t");
        TextView status = Robolectric.buildActivity(RequestBindAcitivity.class, i).setup().get().findViewById(com.tencent.iot.R.id.text);
        idleUntil(() -> status.length() > 0);
        assertEquals("已经申请授权", status.getText().toString());
        // A one-slot array because the lambda can only write through an effectively final
        // reference; -1 means no answer yet.
        int[] code = {-1};
        TDAppsdk.authReqeustByDin(6009999L, "t", 2, (din, r, m) -> code[0] = r);
        idleUntil(() -> code[0] != -1);
        // An unknown din answers 1 in the callback's second value.
        assertEquals(1, code[0]);
    }

    @Test
    public void bridgeAnswersVoiceCommandLoginInfoAndAlarmListPid() throws Exception {
        Map<String, MessageHandler> page = page();
        JSONObject voc = call(page, "sendAIVocCmd", "{\"cmd\":7,\"requestProto\":[\"city\"],\"responseProto\":[\"weather\"]}", 1).get(0);
        // The answer echoes responseProto back as responseFields.
        assertEquals("{\"errCode\":0,\"errMsg\":\"\",\"responseFields\":[\"weather\"]}", voc.toString());
        assertEquals(1100000001, call(page, "getLoginInfo", "{}", 1).get(0).getInt("appId"));
        assertEquals(2000000101, call(page, "getAlarmList", "{}", 1).get(0).getInt("pid"));
    }

    @Test
    public void aPageFromAnotherHostGetsNoLoginInfo() throws Exception {
        Map<String, MessageHandler> page = page();
        // Target 1 loads the other host into this same web view.
        call(page, "openView", "{\"url\":\"https://elsewhere.test/\",\"target\":1}", 1);
        ShadowLooper.idleMainLooper(); // the page is loaded into this web view
        List<JSONObject> info = call(page, "getLoginInfo", "{}", 0);
        ShadowLooper.idleMainLooper();
        // After the page left the allowed host, getLoginInfo answers nothing at all.
        assertEquals(0, info.size());
    }

    @Test
    public void aMessageSentOffTheMainThreadReachesThePage() throws Exception {
        BridgeWebView w = web();
        // Clearing the startup message sends straight to the page instead of queueing.
        w.setStartupMessage(null); // as when the page has loaded
        Thread sender = new Thread(() -> w.sendMessage("OnFeedsPushed"));
        sender.start();
        // join makes sure sendMessage has returned before the looper runs what it posted.
        sender.join();
        ShadowLooper.idleMainLooper();
        assertTrue(shadowOf(w).getLastLoadedUrl().startsWith("javascript:XWJsBridge._handleMessageFromNative"));
    }

    @Test
    public void aClosedFeedPageLeavesNoPushListener() {
        // The repository's live list, so removals made by the activity show in it.
        List<?> listeners = ReflectionHelpers.getField(AIItemsRepository.getInstance(), "pushListeners");
        int before = listeners.size();
        Intent i = new Intent(app, LinkAccountWebActivity.class).putExtra("linkurl", "https://assistant.example/media/feeds.html?needObserveFeedPush=true");
        // needObserveFeedPush makes the page add a push listener; destroy must take it out again.
        Robolectric.buildActivity(LinkAccountWebActivity.class, i).setup().destroy();
        assertEquals(before, listeners.size());
    }

    @Test
    public void alarmPageGetsTheSpeakersAlarmsAsAnArray() throws Exception {
        JSONObject list = call(page(), "getAlarmList", "{}", 1).get(0);
        // Each alarm is a JSON string that parses into an object.
        assertEquals("07:30", new JSONObject(list.getJSONArray("alarms").getString(0)).getString("time"));
    }

    @Test
    public void deleteWithoutADinKeepsTheFeedsAndTheApp() throws Exception {
        // The answer is ignored; the test passes only if the handler neither throws nor deletes,
        // leaving all three feeds.
        page().get("delFeedsRecord").handle("{\"timestamp\":1700000300}", r -> { });
        ShadowLooper.idleMainLooper();
        assertEquals(3, speaker.getJSONArray("feeds").length());
    }
}
