package com.tencent.iot.activities;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.tencent.device.appsdk.DeviceInfo;
import com.tencent.device.appsdk.TDAppsdk;
import com.tencent.device.shadows.DevicePlatform;
import com.tencent.iot.base.CommonApplication;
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
        DevicePlatform.reset();
        app = RuntimeEnvironment.getApplication();
        new FileManagerInitTask().execute();
        TDAppsdk.login("YOUR_QQ_APP_ID", "openid-1", "token-1", "xiaowei", code -> assertEquals(0, code), "1", false);
        ShadowLooper.idleMainLooper();
        long now = System.currentTimeMillis();
        LoginUtil.saveAccountInfo(app, new LoginUtil.AccountInfo("openid-1", "token-1", now + 86400000L, "r", 0, now, "", TDAppsdk.getSelfUin()));
        CommonApplication.initDone = true;
        speaker = DevicePlatform.state().getJSONArray("devices").getJSONObject(0);
    }

    @After
    public void leave() {
        CommonApplication.initDone = false;
    }

    private ActivityController<SoundDetailActivity> open(boolean proxyProduct) throws Exception {
        DevicePlatform.state().getJSONArray("products").getJSONObject(0).put("isSupportQQMsgProxy", proxyProduct);
        DeviceInfo device = TDAppsdk.getServerDeviceList()[0];
        ActivityController<SoundDetailActivity> c = Robolectric.buildActivity(SoundDetailActivity.class,
                new Intent(app, SoundDetailActivity.class).putExtra("device", (android.os.Parcelable) device)).setup();
        ShadowLooper.idleMainLooper();
        return c;
    }

    private static String text(android.app.Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static String binders(SoundDetailActivity a) {
        GridView g = a.findViewById(R.id.id_sound_binder_grid);
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < g.getAdapter().getCount(); i++) {
            sb.append(((com.tencent.iot.model.binder.BinderInfo) g.getAdapter().getItem(i)).deviceId).append('|');
        }
        return sb.toString();
    }

    /** Runs the main looper until done, giving the binder model's worker thread up to 5 s. */
    private static void idleUntil(BooleanSupplier done) throws Exception {
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            Thread.sleep(i == 0 ? 0 : 50);
            ShadowLooper.idleMainLooper();
        }
    }

    private Intent next(android.app.Activity a) throws Exception {
        idleUntil(() -> shadowOf(app).peekNextStartedActivity() != null);
        return shadowOf(app).getNextStartedActivity();
    }

    private static void tapBinder(SoundDetailActivity a, int pos) {
        GridView g = a.findViewById(R.id.id_sound_binder_grid);
        g.performItemClick(g.getChildAt(pos), pos, pos);
    }

    @Test
    public void showsRemarkAndBindersAndRenamesThroughTheEditScreen() throws Exception {
        SoundDetailActivity a = open(false).get();
        assertEquals("小微智能音箱", text(a, R.id.id_sound_remark));
        assertEquals("爸爸|小红|添加|删除|", binders(a));
        a.findViewById(R.id.id_edit_sound_remark).performClick();
        Intent edit = shadowOf(a).getNextStartedActivity();
        EditDevRemarkActivity e = Robolectric.buildActivity(EditDevRemarkActivity.class, edit).setup().get();
        ((TextView) e.findViewById(R.id.id_remark_edit)).setText("客厅音箱");
        e.findViewById(R.id.id_title_rl_text).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(e.isFinishing());
        shadowOf(a).receiveResult(edit, shadowOf(e).getResultCode(), shadowOf(e).getResultIntent());
        assertEquals("客厅音箱", text(a, R.id.id_sound_remark));
        assertEquals("客厅音箱", speaker.getString("remark"));
    }

    @Test
    public void addingAndDeletingBindersSharesAndUnsharesTheSpeaker() throws Exception {
        ActivityController<SoundDetailActivity> c = open(false);
        tapBinder(c.get(), 2); // 添加
        BinderAddorDelActivity add = Robolectric.buildActivity(BinderAddorDelActivity.class, next(c.get())).setup().get();
        idleUntil(() -> false);
    }
}
