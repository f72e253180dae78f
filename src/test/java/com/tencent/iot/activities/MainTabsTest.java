/*
 * Tests the home screen of a logged-in account: MainActivity's four tabs and their fragments, the
 * "my" page's device list and rows, the short-connection gate, and the music banner and the player
 * it opens. signedIn builds the logged-in state, and EarphoneLinkTest reuses it too. It starts
 * AppServer first, resets DevicePlatform, registers the virtual speaker binder, logs in, saves the
 * account and marks consent before starting services. Tests open MainActivity on a page through
 * main, click views, and read the intents the shadowed application records. texts flattens a view
 * tree into its strings.
 */
package com.tencent.iot.activities;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.tencent.device.appsdk.DeviceInfo;
import com.tencent.device.appsdk.TDAppsdk;
import com.tencent.device.shadows.DevicePlatform;
import com.tencent.iot.base.CommonApplication;
import com.tencent.iot.fragments.BaseFragment;
import com.tencent.iot.fragments.FeedFragment;
import com.tencent.iot.fragments.MusicListFragment;
import com.tencent.iot.fragments.NewDeviceListFragment;
import com.tencent.iot.fragments.OtherFragment;
import com.tencent.iot.fragments.SkillListFragment;
import com.tencent.iot.music.activity.MusicPlayerActivity;
import com.tencent.iot.music.service.PlayerService;
import com.tencent.iot.utils.LoginUtil;
import com.tencent.standin.AppServer;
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
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import unnamed.CommonPresenter;
import unnamed.CurPlayDinManager;
import unnamed.ShortConnConfig;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The home screen of a logged-in account: tabs, the "my" page's speakers and rows, the music banner and player. */
@RunWith(RobolectricTestRunner.class)
public class MainTabsTest {
    private Application app;

    @Before
    public void login() {
        app = signedIn();
    }

    /** A signed-in account past consent, with the virtual speaker's binder, as the home screen finds it. */
    static Application signedIn() {
        AppServer.start(); // before the app makes its clients: they take the trust store then
        DevicePlatform.reset();
        Application app = RuntimeEnvironment.getApplication();
        // Robolectric does not run real services on bindService, so the binder of a set-up
        // VirSpeakerService is registered for that component for the home screen's bind to
        // receive.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, VirSpeakerService.class),
                Robolectric.setupService(VirSpeakerService.class).onBind(null));
        TDAppsdk.login("YOUR_QQ_APP_ID", "openid-1", "token-1", "xiaowei", code -> assertEquals(0, code), "1", false);
        ShadowLooper.idleMainLooper();
        // The saved token expires 86400000 ms (24 h) after now. The last field is the uin that the
        // login above produced.
        long now = System.currentTimeMillis();
        LoginUtil.saveAccountInfo(app, new LoginUtil.AccountInfo("openid-1", "token-1", now + 86400000L, "r", 0, now, "", TDAppsdk.getSelfUin()));
        CommonPresenter.getInstance().setAgreementDone(true);
        ((CommonApplication) app).initServices(); // as consent does
        return app;
    }

    @After
    public void leave() {
        // initDone is static and survives between tests in one JVM, so it is set back to false
        // before the next test's sign-in.
        CommonApplication.initDone = false;
    }

    /**
     * Walks the tree depth first in child order and appends each TextView's text followed by "|".
     * A TextView ends the descent, and any other non-group view adds nothing. Two TextViews
     * reading A and B followed by an ImageView give "A|B|", and an empty TextView still adds a
     * lone "|", as in the banner's "||".
     */
    private static String texts(View v) {
        if (v instanceof TextView) return ((TextView) v).getText() + "|";
        StringBuilder sb = new StringBuilder();
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) sb.append(texts(((ViewGroup) v).getChildAt(i)));
        return sb.toString();
    }

    /**
     * Builds the activity through resume on the selectPage tab, then advances the looper 3 s so
     * delayed posts up to then run.
     */
    private MainActivity main(int page) {
        MainActivity m = Robolectric.buildActivity(MainActivity.class, new Intent(app, MainActivity.class).putExtra("selectPage", page)).setup().get();
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS); // the banner's play-state sync starts after 2 s
        return m;
    }

    /**
     * Idles after the click so that navigation posted by it runs before the next started intent,
     * or null, is read.
     */
    private static Intent click(Activity a, View v) {
        v.performClick();
        ShadowLooper.idleMainLooper();
        return shadowOf(a).getNextStartedActivity();
    }

    private static void assertOpens(Class<?> screen, Intent i) {
        assertEquals(screen.getName(), i.getComponent().getClassName());
    }

    @Test
    public void selectPageAndTabsShowEachFragment() {
        MainActivity m = main(2);
        ViewPager pager = m.findViewById(R.id.vp_main);
        assertEquals(2, pager.getCurrentItem());
        // pages and tabs are parallel arrays indexed by pager position. The loop runs 3 down to 0,
        // so starting on page 2 every click moves the pager, including the return to 2.
        Class<?>[] pages = {FeedFragment.class, MusicListFragment.class, SkillListFragment.class, OtherFragment.class};
        int[] tabs = {R.id.tab_view_xiaowei, R.id.tab_view_music, R.id.tab_view_skill, R.id.tab_view_my};
        for (int i = 3; i >= 0; i--) {
            m.findViewById(tabs[i]).performClick();
            ShadowLooper.idleMainLooper();
            assertEquals(i, pager.getCurrentItem());
            for (Fragment f : m.getSupportFragmentManager().getFragments()) {
                // Only the current page's fragment may report isUserVisible, and the message names
                // the offender. The cast fails the test if the manager holds a fragment that is
                // not a BaseFragment.
                assertEquals(f.toString(), pages[i].isInstance(f), ((BaseFragment) f).isUserVisible);
            }
        }
        Fragment my = m.getSupportFragmentManager().getFragments().stream().filter(f -> f instanceof OtherFragment).findFirst().get();
        assertTrue(texts(my.getView()).contains("我的")); // loaded lazily when first shown
    }

    @Test
    public void myPageListsTheAccountsSpeakersAndItsRowsOpenTheirScreens() {
        MainActivity m = main(3);
        ListView sounds = m.findViewById(R.id.id_sound_list);
        assertEquals("智能音箱|在线|蓝牙耳机|在线|", texts(sounds)); // bound to this account only
        Intent detail = click(m, sounds.getChildAt(0));
        assertOpens(SoundDetailActivity.class, detail);
        assertEquals(6001001L, ((DeviceInfo) detail.getParcelableExtra("device")).din);
        assertOpens(AddDeviceWebActivity.class, click(m, m.findViewById(R.id.setting_add_sound)));
        Intent smartHome = click(m, m.findViewById(R.id.setting_item_smart_city));
        assertOpens(BaseFragActivity.class, smartHome);
        // The intent alone only names BaseFragActivity, so it is built into an activity to check
        // which fragment it hosts.
        BaseFragActivity frag = Robolectric.buildActivity(BaseFragActivity.class, smartHome).setup().get();
        assertTrue(frag.getSupportFragmentManager().findFragmentById(R.id.id_msg_frag_rl) instanceof NewDeviceListFragment);
        assertOpens(AccountActivity.class, click(m, m.findViewById(R.id.id_account_setting)));
    }

    @Test
    public void shortConnectionsGoOnOnlyForTheAccountsTheConfigAdmits() throws Exception {
        // Waits up to 100 rounds of 20 ms, about 2 s, for the config fetched after initServices.
        // This loop does not assert, so a config that never loads shows up as a failure of the
        // checks below.
        for (int n = 0; n < 100 && !ShortConnConfig.getInstance().isConfigLoaded(); n++) { // fetched on consent
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        MainActivity m = main(3);
        assertTrue(DevicePlatform.state().optBoolean("shortConnection")); // 144115210000001 is listed
        DevicePlatform.state().put("selfUin", 144115210000002L); // neither listed nor of a listed last digit
        // The taps run back to back with no idling between them.
        for (int i = 0; i < 7; i++) m.findViewById(R.id.id_account_icon).performClick(); // the first tap starts the count
        assertFalse(DevicePlatform.state().optBoolean("shortConnection"));
    }

    @Test
    public void bannerShowsTheSpeakersSongAndThePlayersPlayNextPauseReachIt() throws Exception {
        CurPlayDinManager.getInstance().updateCurPlayDin(6001001L); // chosen earlier in the player; the voice SDK stays offline
        MainActivity m = main(0);
        View banner = m.findViewById(R.id.id_music_play_banner);
        assertEquals("晴天|周杰伦||智能音箱|", texts(banner)); // the speaker's last song, paused
        Intent toPlayer = click(m, m.findViewById(R.id.id_ctl_layout));
        assertOpens(MusicPlayerActivity.class, toPlayer);
        ActivityController<MusicPlayerActivity> player = Robolectric.buildActivity(MusicPlayerActivity.class, toPlayer).setup();
        JSONObject speaker = DevicePlatform.state().getJSONArray("devices").getJSONObject(0); // din 6001001
        // These are parallel per-step arrays. Step 0 plays the first song (state 1), step 1 skips
        // to the next song still at 1, and step 2 taps play again, reaching 2.
        String[] expected = {"晴天", "小幸运", "小幸运"};
        int[] buttons = {R.id.id_play_music, R.id.id_next_music, R.id.id_play_music}, states = {1, 1, 2};
        for (int i = 0; i < 3; i++) {
            player.get().findViewById(buttons[i]).performClick();
            for (Intent cmd; (cmd = shadowOf(app).getNextStartedService()) != null; ) { // the system starts PlayerService
                // Only PlayerService intents are run, each on a freshly created service given one
                // start command. Other started services are taken off the queue and dropped.
                if (cmd.getComponent().getClassName().equals(PlayerService.class.getName())) Robolectric.buildService(PlayerService.class, cmd).create().startCommand(0, 1);
            }
            // The speaker's record changes off the main thread. This waits up to 100 × 20 ms
            // without asserting, so a timeout surfaces in the app-side check below.
            for (int n = 0; n < 100 && speaker.getJSONObject("playState").getInt("playState") != states[i]; n++) Thread.sleep(20);
            ShadowLooper.idleMainLooper();
            assertEquals(states[i], CommonApplication.audioPlayStateMap.get(6001001L).playState); // the speaker's answer
            assertTrue(texts(banner).startsWith(expected[i]));
            // Delivering the main screen's started intent to the existing player as a new intent
            // is how the player refreshes before its song name is read.
            player.newIntent(shadowOf(m).getNextStartedActivity()); // the main screen brings the player up again
            assertTrue(texts(player.get().findViewById(R.id.id_music_name)).startsWith(expected[i]));
        }
    }
}
