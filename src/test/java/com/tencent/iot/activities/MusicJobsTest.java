/*
 * Tests the music features of a signed-in account whose first speaker, din 6001001, is set to play
 * index 1 of a three-song list. It covers the player's display and controls, a refused command,
 * history fetched across a speaker switch, the queue popup gated by membership, and binding a
 * music account on the "my" page. The @Before repeats the sign-in steps of MainTabsTest.signedIn,
 * but first edits the speaker's play state and installs MusicAppService. Player tests go through
 * openPlayer and then tap, and shown folds the speaker record and the screen into one string.
 */
package com.tencent.iot.activities;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.tencent.device.appsdk.TDAppsdk;
import com.tencent.device.info.TXAIAudioPlayInfo;
import com.tencent.device.shadows.DevicePlatform;
import com.tencent.iot.base.CommonApplication;
import com.tencent.iot.music.activity.MusicPlayerActivity;
import com.tencent.iot.music.service.PlayerService;
import com.tencent.iot.utils.LoginUtil;
import com.tencent.standin.MusicAppService;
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
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import unnamed.CommonPresenter;
import unnamed.CurPlayDinManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Music jobs of a signed-in account whose speaker plays its list of three songs: player, queue, music-account bind. */
@RunWith(RobolectricTestRunner.class)
public class MusicJobsTest {
    private Application app;
    /**
     * speaker is the JSON object held inside DevicePlatform's state, so reading it later sees the
     * platform's changes. main and player stay null until main or openPlayer runs.
     */
    private JSONObject speaker;
    private ActivityController<MainActivity> main;
    private ActivityController<MusicPlayerActivity> player;

    @Before
    public void login() throws Exception {
        DevicePlatform.reset();
        speaker = DevicePlatform.state().getJSONArray("devices").getJSONObject(0); // din 6001001
        // Index 1 is the list's second song and playState 1 is playing. No playMode is set, so
        // shown reports its default of 2.
        speaker.put("playState", new JSONObject("{\"index\":1,\"playState\":1}")); // playing 小幸运
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, VirSpeakerService.class),
                Robolectric.setupService(VirSpeakerService.class).onBind(null));
        MusicAppService.install(app);
        TDAppsdk.login("YOUR_QQ_APP_ID", "openid-1", "token-1", "xiaowei", code -> assertEquals(0, code), "1", false);
        ShadowLooper.idleMainLooper();
        long now = System.currentTimeMillis();
        LoginUtil.saveAccountInfo(app, new LoginUtil.AccountInfo("openid-1", "token-1", now + 86400000L, "r", 0, now, "", TDAppsdk.getSelfUin()));
        CommonPresenter.getInstance().setAgreementDone(true);
        ((CommonApplication) app).initServices();
    }

    @After
    public void leave() {
        CommonApplication.initDone = false;
    }

    /**
     * The controller is kept in a field so tests can pause and resume it, and so settle can read
     * the intents it started.
     */
    private void main(int page) {
        main = Robolectric.buildActivity(MainActivity.class, new Intent(app, MainActivity.class).putExtra("selectPage", page)).setup();
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
    }

    private void openPlayer() {
        CurPlayDinManager.getInstance().updateCurPlayDin(6001001L); // the speaker chosen earlier in the player
        main(0);
        player = Robolectric.buildActivity(MusicPlayerActivity.class, new Intent(app, MusicPlayerActivity.class)).setup();
    }

    /**
     * Idles before each 20 ms sleep, for up to 100 rounds or about 2 s, and then asserts the
     * condition.
     */
    private static void until(BooleanSupplier done) throws Exception {
        for (int n = 0; n < 100 && !done.getAsBoolean(); n++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
        assertTrue(done.getAsBoolean());
    }

    /** Taps a player button; the system runs the PlayerService it starts, and the main screen brings the player up again. */
    private void tap(int id) {
        player.get().findViewById(id).performClick();
        settle();
    }

    /**
     * The order matters. The first idle lets the click start the service, each started
     * PlayerService command is then run, and the second idle lets the speaker's answer reach the
     * app. Finally every activity the main screen started goes to the player as a new intent.
     * Intents for other services are dropped from the queue.
     */
    private void settle() {
        ShadowLooper.idleMainLooper();
        for (Intent cmd; (cmd = shadowOf(app).getNextStartedService()) != null; ) {
            if (cmd.getComponent().getClassName().equals(PlayerService.class.getName())) Robolectric.buildService(PlayerService.class, cmd).create().startCommand(0, 1);
        }
        ShadowLooper.idleMainLooper();
        for (Intent up; (up = shadowOf(main.get()).getNextStartedActivity()) != null; ) player.newIntent(up);
    }

    /**
     * Gives "index:playState:playMode name icon" with playMode defaulting to 2. The setup's index
     * 1 and state 1, with no mode, read "1:1:2 小幸运 btn_music_play".
     */
    private String shown() throws Exception {
        JSONObject ps = speaker.getJSONObject("playState");
        MusicPlayerActivity p = player.get();
        return ps.getInt("index") + ":" + ps.getInt("playState") + ":" + ps.optInt("playMode", 2) + " "
                + ((TextView) p.findViewById(R.id.id_music_name)).getText() + " "
                + p.getResources().getResourceEntryName(icon(p.findViewById(R.id.id_play_music)));
    }

    /**
     * Compares icons by the resource the drawable was created from, not by the drawable object.
     */
    private static int icon(ImageView v) {
        return shadowOf(v.getDrawable()).getCreatedFromResId();
    }

    @Test
    public void playerShowsTheSpeakersSongAndState() throws Exception {
        openPlayer();
        assertEquals("1:1:2 小幸运 btn_music_play", shown());
        assertEquals(R.drawable.btn_music_order_cycle, icon(player.get().findViewById(R.id.id_repeat_music)));
    }

    @Test
    public void historyArrivingAfterASpeakerSwitchStaysWithTheSpeakerItWasAskedFor() throws Exception {
        speaker.put("history", new org.json.JSONArray().put("song-1")); // 晴天 was played on this speaker
        main(0);
        CommonApplication.audioPlayInfoMap.clear(); // nothing is playing: the history is fetched
        CurPlayDinManager.getInstance().updateCurPlayDin(6001001L);
        // The fetch is issued while 6001001 is the current din. The switch on the next line lands
        // before its answer does.
        CommonPresenter.getInstance().fetchHistoryPlayList(null);
        CurPlayDinManager.getInstance().updateCurPlayDin(6001002L); // the user picks the other speaker before the answer
        until(() -> CommonApplication.audioPlayInfoMap.get(6001001L) != null);
        // The answer must be stored under the din it was asked for, and the speaker switched to
        // must get nothing.
        assertNull(CommonApplication.audioPlayInfoMap.get(6001002L));
    }

    @Test
    public void playPauseNextPreviousAndModeChangeTheSpeakerAndTheScreen() throws Exception {
        openPlayer();
        tap(R.id.id_next_music);
        // tap already ran settle, so the player shows the speaker's new index before shown reads
        // it.
        assertEquals("2:1:2 稻香 btn_music_play", shown());
        tap(R.id.id_previous_music);
        assertEquals("1:1:2 小幸运 btn_music_play", shown());
        tap(R.id.id_play_music);
        // Going by these asserts, playState 2 pairs with the btn_music_stop icon.
        assertEquals("1:2:2 小幸运 btn_music_stop", shown());
        tap(R.id.id_repeat_music); // in order -> shuffle
        assertEquals("1:2:0 小幸运 btn_music_stop", shown());
        assertEquals(R.drawable.btn_music_shuffle_cycle, icon(player.get().findViewById(R.id.id_repeat_music)));
    }

    @Test
    public void aRefusedCommandToastsWhatFailed() throws Exception {
        openPlayer();
        DevicePlatform.state().getJSONArray("devices").remove(0); // the speaker is gone: it refuses the next command
        Robolectric.buildService(PlayerService.class, new Intent(app, PlayerService.class).putExtra("cmd", 3)).create().startCommand(0, 1); // 下一首
        // The failure answer arrives off the main thread, so until polls for the toast.
        until(() -> "下一首失败".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void queuePopupNeedsAMembershipListsTheCurrentListAndATapPlaysThatSong() throws Exception {
        openPlayer();
        tap(R.id.id_music_queue);
        assertEquals("开通音乐会员后可畅享权利", ShadowToast.getTextOfLatestToast()); // unpaid: no list
        assertNull(shadowOf(app).getLatestPopupWindow());
        DevicePlatform.state().put("musicVip", true); // the account pays its membership
        tap(R.id.id_music_queue);
        // With membership the list has to be fetched first, so the popup appears only after
        // polling.
        until(() -> shadowOf(app).getLatestPopupWindow() != null);
        ListView list = shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.id_music_list);
        StringBuilder songs = new StringBuilder();
        // Every adapter item is read, not just the rows that are on screen.
        for (int i = 0; i < list.getAdapter().getCount(); i++) songs.append(((TXAIAudioPlayInfo) list.getAdapter().getItem(i)).songName).append('|');
        assertEquals("晴天|小幸运|稻香|", songs.toString()); // the earlier page, then the current song on
        // Fires the list's item listener for position 0 with no view, asking the speaker to play
        // the first song.
        list.performItemClick(null, 0, 0);
        until(() -> speaker.optJSONObject("playState").optInt("index") == 0);
        settle(); // the play state's push brings the player up again
        assertEquals("0:1:2 晴天 btn_music_play", shown());
    }

    /**
     * The row's text shows the bind state: one label while unbound, another once bound.
     */
    private TextView bindRow() {
        return main.get().findViewById(R.id.to_bind_text);
    }

    /**
     * Clicking the unbound row opens the route dialog, the given button picks a route, and idling
     * runs its posted work.
     */
    private void chooseBindRoute(int button) {
        bindRow().performClick();
        ShadowDialog.getLatestDialog().findViewById(button).performClick();
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void bindRowReachesTheBoundStateByTheQrRoute() throws Exception {
        main(3);
        assertEquals("去绑定", bindRow().getText());
        chooseBindRoute(R.id.qqmusic_bind_qqlogin);
        Intent qrPage = shadowOf(app).getNextStartedActivity(); // the QR code opens in the browser
        assertEquals(Intent.ACTION_VIEW, qrPage.getAction());
        main.pause().resume(); // back before scanning: the poll finds no approval
        ShadowLooper.idleMainLooper();
        assertEquals("去绑定", bindRow().getText());
        // scanQr takes the page's URI and returns true when it approves the bind, which the next
        // resume's poll then finds.
        assertTrue(MusicAppService.scanQr(qrPage.getDataString())); // the user scans it with the music app
        main.pause().resume();
        ShadowLooper.idleMainLooper();
        assertEquals("解绑", bindRow().getText());
        // The openId stored in DevicePlatform shows the bind reached the platform, not only the
        // row's text.
        assertEquals("music-openid-1", DevicePlatform.state().getJSONObject("musicAccount").getString("openId"));
    }

    @Test
    public void bindRowReachesTheBoundStateByTheMusicAppAndUnbinds() throws Exception {
        main(3);
        chooseBindRoute(R.id.qqmusic_bind_login);
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS); // the music app starts, then its service answers
        // contentEquals is used because getText returns a CharSequence that need not be a String.
        until(() -> "解绑".contentEquals(bindRow().getText()));
        // While bound, a click on the row unbinds without any dialog step here, so one idle is
        // enough.
        bindRow().performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("去绑定", bindRow().getText());
    }

    @Test
    public void musicPageShowsItsBindPlaceholderWhileUnbound() {
        main(1);
        assertNotNull(main.get().findViewById(R.id.music_list_rectangle));
        main.get().findViewById(R.id.music_list_rectangle).performClick();
        // The test passes as long as the placeholder, the bind dialog and its close button are all
        // found.
        ShadowDialog.getLatestDialog().findViewById(R.id.qqmusic_bind_close).performClick(); // the bind dialog
    }
}
