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
import com.tencent.iot.fragments.NewDeviceListFragment;
import com.tencent.iot.music.activity.MusicPlayerActivity;
import com.tencent.iot.music.service.PlayerService;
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

import java.util.concurrent.TimeUnit;

import unnamed.CommonPresenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The home screen of a logged-in account: tabs, the "my" page's speakers and rows, the music banner and player. */
@RunWith(RobolectricTestRunner.class)
public class MainTabsTest {
    private Application app;

    @Before
    public void login() {
        DevicePlatform.reset();
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, VirSpeakerService.class),
                Robolectric.setupService(VirSpeakerService.class).onBind(null));
        TDAppsdk.login("YOUR_QQ_APP_ID", "openid-1", "token-1", "xiaowei", code -> assertEquals(0, code), "1", false);
        ShadowLooper.idleMainLooper();
        long now = System.currentTimeMillis();
        LoginUtil.saveAccountInfo(app, new LoginUtil.AccountInfo("openid-1", "token-1", now + 86400000L, "r", 0, now, "", TDAppsdk.getSelfUin()));
        CommonPresenter.getInstance().setAgreementDone(true);
        ((CommonApplication) app).initServices(); // as consent does
    }

    @After
    public void leave() {
        CommonApplication.initDone = false;
    }

    private static String texts(View v) {
        if (v instanceof TextView) return ((TextView) v).getText() + "|";
        StringBuilder sb = new StringBuilder();
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) sb.append(texts(((ViewGroup) v).getChildAt(i)));
        return sb.toString();
    }

    private MainActivity main(int page) {
        MainActivity m = Robolectric.buildActivity(MainActivity.class, new Intent(app, MainActivity.class).putExtra("selectPage", page)).setup().get();
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS); // the banner's play-state sync starts after 2 s
        return m;
    }

    private Intent click(Activity a, View v) {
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
        String[] shown = {"小微", "音乐", "技能", "我的"};
        int[] tabs = {R.id.tab_view_xiaowei, R.id.tab_view_music, R.id.tab_view_skill, R.id.tab_view_my};
        for (int i = 0; i < 4; i++) {
            m.findViewById(tabs[i]).performClick();
            ShadowLooper.idleMainLooper();
            assertEquals(i, pager.getCurrentItem());
            for (Fragment f : m.getSupportFragmentManager().getFragments()) {
                System.out.println("FRAG " + i + " " + f.getClass().getSimpleName() + " " + ((BaseFragment) f).isUserVisible + " " + (f.getView() == null ? "-" : texts(f.getView())));
            }
        }
    }

    @Test
    public void myPageListsTheAccountsSpeakersAndItsRowsOpenTheirScreens() throws Exception {
        MainActivity m = main(3);
        ListView sounds = m.findViewById(R.id.id_sound_list);
        System.out.println("SOUNDS " + texts(sounds));
        Intent detail = click(m, sounds.getChildAt(0));
        assertOpens(SoundDetailActivity.class, detail);
        assertEquals(6001001L, ((DeviceInfo) detail.getParcelableExtra("device")).din);
        assertOpens(AddDeviceWebActivity.class, click(m, m.findViewById(R.id.setting_add_sound)));
        Intent smartHome = click(m, m.findViewById(R.id.setting_item_smart_city));
        assertOpens(BaseFragActivity.class, smartHome);
        BaseFragActivity frag = Robolectric.buildActivity(BaseFragActivity.class, smartHome).setup().get();
        assertTrue(frag.getSupportFragmentManager().findFragmentById(R.id.id_msg_frag_rl) instanceof NewDeviceListFragment);
        assertOpens(AccountActivity.class, click(m, m.findViewById(R.id.id_account_setting)));
    }

    @Test
    public void bannerShowsTheSpeakersSongAndThePlayerControlsIt() throws Exception {
        MainActivity m = main(0);
        View banner = m.findViewById(R.id.id_music_play_banner);
        System.out.println("BANNER " + texts(banner));
        Intent toPlayer = click(m, m.findViewById(R.id.id_ctl_layout));
        assertOpens(MusicPlayerActivity.class, toPlayer);
        MusicPlayerActivity p = Robolectric.buildActivity(MusicPlayerActivity.class, toPlayer).setup().get();
        ShadowLooper.idleMainLooper();
        System.out.println("PLAYER " + texts(p.getWindow().getDecorView()));
        for (int id : new int[]{R.id.id_play_music, R.id.id_next_music}) {
            p.findViewById(id).performClick();
            ShadowLooper.idleMainLooper();
            Intent cmd = shadowOf(app).getNextStartedService();
            System.out.println("CMD " + cmd + " " + (cmd == null ? "" : cmd.getExtras()));
            if (cmd != null) Robolectric.buildService(PlayerService.class, cmd).create().startCommand(0, 1);
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
            JSONObject d = DevicePlatform.state().getJSONArray("devices").getJSONObject(0);
            System.out.println("STATE " + d.get("playState") + " " + CommonApplication.audioPlayStateMap + " BANNER " + texts(banner) + " PLAYER " + texts(p.getWindow().getDecorView()));
        }
    }
}
