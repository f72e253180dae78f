/*
 * Drives the speaker detail activity under Robolectric against DevicePlatform's JSON state, and
 * checks that each UI action changes both the screen and that state. Each test starts from
 * login(), which resets the platform, logs in through TDAppsdk, stores an account valid for a day
 * and marks init done. open() then sets the product's proxy flag and launches the activity with
 * the first server device. binders() reads the grid as a string, and tapBinder() clicks a tile.
 * idleUntil() pumps the main looper so that work finished on other threads reaches the UI. Child
 * screens are built from the captured intents, and their results are handed back by hand with
 * receiveResult.
 */
package com.tencent.iot.activities;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Parcelable;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.tencent.device.appsdk.TDAppsdk;
import com.tencent.device.shadows.DevicePlatform;
import com.tencent.iot.base.CommonApplication;
import com.tencent.iot.model.binder.BinderInfo;
import com.tencent.iot.utils.LoginUtil;
import com.tencent.xiaowei.R;

import java.util.function.BooleanSupplier;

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

import unnamed.FileManagerInitTask;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The speaker detail screen: remark and rename, binders added/removed/renamed, proxy switch, unbind. */
@RunWith(RobolectricTestRunner.class)
public class SoundDetailTest {
    private Application app;
    private JSONObject speaker; // din 6001001 in the stand-in's state

    @Before
    public void login() throws Exception {
        // The platform is reset first, so renames, added or removed binders and proxy changes from
        // an earlier test do not carry into this one.
        DevicePlatform.reset();
        app = RuntimeEnvironment.getApplication();
        new FileManagerInitTask().execute();
        // The callback asserts a zero result code. Idling the looper afterwards runs the login
        // callbacks that were posted to the main thread.
        TDAppsdk.login("YOUR_QQ_APP_ID", "openid-1", "token-1", "xiaowei", code -> assertEquals(0, code), "1", false);
        ShadowLooper.idleMainLooper();
        long now = System.currentTimeMillis();
        // The account's expiry is now plus 86,400,000 ms (24 h), so the activities see a login
        // that has not expired.
        LoginUtil.saveAccountInfo(app, new LoginUtil.AccountInfo("openid-1", "token-1", now + 86400000L, "r", 0, now, "", TDAppsdk.getSelfUin()));
        // initDone is a static flag shared by every test, which is why leave() clears it.
        CommonApplication.initDone = true;
        // This is the first device object inside the platform state. Later assertions read remark,
        // binders and names from it after the activity writes them.
        speaker = DevicePlatform.state().getJSONArray("devices").getJSONObject(0);
    }

    @After
    public void leave() {
        // Cleared so that the static flag does not leak into the next test or test class.
        CommonApplication.initDone = false;
    }

    private ActivityController<SoundDetailActivity> open(boolean proxyProduct) throws Exception {
        // The product flag is written before the activity is built, so the activity already sees
        // it during setup. The proxy tests pass true.
        DevicePlatform.state().getJSONArray("products").getJSONObject(0).put("isSupportQQMsgProxy", proxyProduct);
        // The first entry of the server device list goes in as a Parcelable extra under the key
        // "device".
        Intent i = new Intent(app, SoundDetailActivity.class).putExtra("device", (Parcelable) TDAppsdk.getServerDeviceList()[0]);
        return Robolectric.buildActivity(SoundDetailActivity.class, i).setup();
    }

    /**
     * Appends each grid item's deviceId followed by '|'. Two binders plus the two action tiles
     * therefore read "爸爸|小红|添加|删除|", and every expected string ends with '|'.
     */
    private static String binders(SoundDetailActivity a) {
        GridView g = a.findViewById(R.id.id_sound_binder_grid);
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < g.getAdapter().getCount(); i++) {
            sb.append(((BinderInfo) g.getAdapter().getItem(i)).deviceId).append('|');
        }
        return sb.toString();
    }

    /** Runs the main looper until done, giving the binder model's thread up to 5 s. */
    private static void idleUntil(BooleanSupplier done) throws Exception {
        // The loop runs at most 100 rounds, and only the first skips the sleep. On timeout it
        // returns without failing, so every caller follows it with its own assertion.
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            Thread.sleep(i == 0 ? 0 : 50);
            ShadowLooper.idleMainLooper();
        }
    }

    /**
     * Waits until the application has recorded an activity start, then consumes it. If none
     * arrives in time, getNextStartedActivity returns null.
     */
    private Intent next() throws Exception {
        idleUntil(() -> shadowOf(app).peekNextStartedActivity() != null);
        return shadowOf(app).getNextStartedActivity();
    }

    /**
     * The view at index pos is passed together with pos as both position and id. The tile must
     * therefore already be laid out as that child of the grid.
     */
    private static void tapBinder(SoundDetailActivity a, int pos) {
        GridView g = a.findViewById(R.id.id_sound_binder_grid);
        g.performItemClick(g.getChildAt(pos), pos, pos);
    }

    /**
     * Remark round trip: EditDevRemarkActivity's result is delivered by hand, and the new remark
     * must show in the label and be written to the speaker record.
     */
    @Test
    public void showsRemarkAndBindersAndRenamesThroughTheEditScreen() throws Exception {
        SoundDetailActivity a = open(false).get();
        assertEquals("智能音箱", ((TextView) a.findViewById(R.id.id_sound_remark)).getText().toString());
        assertEquals("爸爸|小红|添加|删除|", binders(a));
        a.findViewById(R.id.id_edit_sound_remark).performClick();
        Intent edit = shadowOf(a).getNextStartedActivity();
        EditDevRemarkActivity e = Robolectric.buildActivity(EditDevRemarkActivity.class, edit).setup().get();
        ((TextView) e.findViewById(R.id.id_remark_edit)).setText("客厅音箱");
        // Taps the title-bar confirm. The screen is expected to be finishing once the looper is
        // idle.
        e.findViewById(R.id.id_title_rl_text).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(e.isFinishing());
        // The same intent that started the edit screen is used as the key, so the detail screen
        // matches the result to its request.
        shadowOf(a).receiveResult(edit, shadowOf(e).getResultCode(), shadowOf(e).getResultIntent());
        assertEquals("客厅音箱", ((TextView) a.findViewById(R.id.id_sound_remark)).getText().toString());
        assertEquals("客厅音箱", speaker.getString("remark"));
    }

    /**
     * Each job is {tile, friend row, expected grid}. Tile 2 (添加) adds row 1. The grid then holds
     * three binders, which moves 删除 from index 3 to index 4, where the second job removes row 0.
     */
    @Test
    public void addingAndDeletingBindersSharesAndUnsharesTheSpeaker() throws Exception {
        // Checks the manifest's singleTop launch mode, which the newIntent delivery below depends
        // on.
        assertEquals(ActivityInfo.LAUNCH_SINGLE_TOP, app.getPackageManager().getActivityInfo(
                new ComponentName(app, SoundDetailActivity.class), 0).launchMode);
        ActivityController<SoundDetailActivity> c = open(false);
        for (String[] job : new String[][]{{"2", "1", "爸爸|小红|小刚|添加|删除|"}, {"4", "0", "爸爸|小刚|添加|删除|"}}) {
            tapBinder(c.get(), Integer.parseInt(job[0])); // 添加, then 删除
            BinderAddorDelActivity pick = Robolectric.buildActivity(BinderAddorDelActivity.class, next()).setup().get();
            ListView friends = pick.findViewById(R.id.id_friend_search_list);
            // The friend list loads asynchronously, so both rows must be present before a row
            // index is clicked.
            idleUntil(() -> friends.getVisibility() == View.VISIBLE && friends.getAdapter().getCount() == 2);
            friends.performItemClick(null, Integer.parseInt(job[1]), 0); // 小刚 to add, then 小红 to delete
            // One entry in the selection grid shows that the tap was registered before confirm is
            // pressed.
            idleUntil(() -> ((GridView) pick.findViewById(R.id.selected_friends)).getAdapter().getCount() == 1);
            pick.findViewById(R.id.id_proxy_add_bar).findViewById(R.id.id_title_rl_text).performClick();
            c.newIntent(next()); // the lists arrive through onNewIntent, as SoundDetail is singleTop
            // The grid is rebuilt after the new intent is processed on another thread, so the test
            // waits for the expected string.
            idleUntil(() -> binders(c.get()).equals(job[2]));
            assertEquals(job[2], binders(c.get()));
        }
        String kept = speaker.getJSONArray("binders").toString(); // the platform's binders: 小刚 in, 小红 out
        assertTrue(kept.contains("144115210000003") && !kept.contains("144115210000002"));
    }

    /**
     * Tile 0 opens EditBinderRemarkActivity. The saved name must lead the grid and be stored under
     * names, keyed by that binder's id.
     */
    @Test
    public void binderRemarkIsSavedAsTheBindersName() throws Exception {
        SoundDetailActivity a = open(false).get();
        tapBinder(a, 0); // the admin; shared binders (小红) can't be renamed
        Intent edit = shadowOf(a).getNextStartedActivity();
        EditBinderRemarkActivity e = Robolectric.buildActivity(EditBinderRemarkActivity.class, edit).setup().get();
        ((TextView) e.findViewById(R.id.id_remark_edit)).setText("老爸");
        e.findViewById(R.id.id_title_rl_text).performClick();
        // The save completes asynchronously, so the result is read only after the edit screen is
        // finishing.
        idleUntil(e::isFinishing);
        shadowOf(a).receiveResult(edit, shadowOf(e).getResultCode(), shadowOf(e).getResultIntent());
        // The grid updates after the result is processed, so the test waits for the new first
        // entry.
        idleUntil(() -> binders(a).startsWith("老爸|"));
        assertEquals("老爸|小红|添加|删除|", binders(a));
        assertEquals("老爸", speaker.getJSONObject("names").getString("144115210000001"));
    }

    @Test
    public void binderRemarkScreenOpensWithoutBinderInfo() throws Exception {
        // Only the din extra is passed, with no binder object. The screen must still build and
        // show an empty remark field.
        Intent edit = new Intent(app, EditBinderRemarkActivity.class).putExtra("sound_binder_din", speaker.getLong("din"));
        EditBinderRemarkActivity e = Robolectric.buildActivity(EditBinderRemarkActivity.class, edit).setup().get();
        assertEquals("", ((TextView) e.findViewById(R.id.id_remark_edit)).getText().toString()); // an empty remark
    }

    @Test
    public void proxySwitchShowsTheStateAndCloses() throws Exception {
        // A proxyQQ of 1 makes the switch open when the screen starts.
        DevicePlatform.state().put("proxyQQ", 1);
        SoundDetailActivity a = open(true).get();
        a.findViewById(R.id.id_open_tv).performClick(); // shown open; a tap closes it
        ShadowLooper.idleMainLooper();
        assertEquals(0, DevicePlatform.state().getInt("proxyQQ"));
        // The second screen is opened fresh, so it has to read the closed state from the platform
        // rather than from the first screen.
        for (SoundDetailActivity s : new SoundDetailActivity[]{a, open(true).get()}) { // and so does a new screen
            ShadowLooper.idleMainLooper();
            assertEquals(View.GONE, s.findViewById(R.id.id_open_tv).getVisibility());
            assertEquals(View.VISIBLE, s.findViewById(R.id.id_close_tv).getVisibility());
        }
    }

    @Test
    public void leavingRightAfterClosingTheProxySwitchIsQuiet() throws Exception {
        DevicePlatform.state().put("proxyQQ", 1);
        ActivityController<SoundDetailActivity> c = open(true);
        ShadowLooper.idleMainLooper();
        c.get().findViewById(R.id.id_open_tv).performClick(); // closes it, and the user leaves before the push is shown
        // Teardown is posted after any messages the click has already queued. One idle then runs
        // the click's work and the destruction in order, and the test passes only if nothing
        // throws and the state still changes.
        new android.os.Handler(android.os.Looper.getMainLooper()).post(() -> c.pause().stop().destroy());
        ShadowLooper.idleMainLooper();
        assertEquals(0, DevicePlatform.state().getInt("proxyQQ"));
    }

    @Test
    public void unbindAfterConfirmingRemovesTheSpeakerAndCloses() throws Exception {
        // open(true) is called here only to build the screen. The erase button's confirm dialog
        // takes its right button.
        SoundDetailActivity a = open(true).get();
        a.findViewById(R.id.id_sound_erase).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialogRightBtn).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(a.isFinishing());
        // Unbinding empties the speaker's binder list in the platform state.
        assertEquals(0, speaker.getJSONArray("binders").length());
        assertEquals(6001002, TDAppsdk.getServerDeviceList()[0].din); // only the earphone is left
    }
}
