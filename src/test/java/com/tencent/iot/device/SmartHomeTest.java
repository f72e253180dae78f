/*
 * Exercises the smart-home list page and its group, rename, refresh, skill and privacy screens
 * under Robolectric, with the AppServer backend and DevicePlatform answering. Setup starts the
 * server, resets the platform and SmartHomeModel, answers the bind to VirSpeakerService, records
 * consent, initialises services and logs in. page() is the central check: it waits for the open
 * page to show an expected string, then clears the model's cache and opens a fresh page that must
 * show the same string. A match on the fresh page shows that the change reached the server.
 * shown() flattens the expandable list into that string.
 */
package com.tencent.iot.device;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.tencent.device.appsdk.TDAppsdk;
import com.tencent.device.shadows.DevicePlatform;
import com.tencent.iot.activities.BaseFragActivity;
import com.tencent.iot.activities.DeviceDetailActivity;
import com.tencent.iot.activities.LinkAccountWebActivity;
import com.tencent.iot.activities.MainActivity;
import com.tencent.iot.activities.SmartHomeSkillActivity;
import com.tencent.iot.activities.EditDevRemarkActivity;
import com.tencent.iot.base.CommonApplication;
import com.tencent.iot.device.data.DeviceGroupModel;
import com.tencent.iot.device.data.DeviceModel;
import com.tencent.iot.fragments.NewDeviceListFragment;
import com.tencent.iot.utils.LoginUtil;
import com.tencent.iot.view.SmartHomePopup;
import com.tencent.standin.AppServer;
import com.tencent.xiaowei.virtualspeaker.VirSpeakerService;
import com.tencent.xiaowei.R;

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
import org.robolectric.util.ReflectionHelpers;

import java.util.function.BooleanSupplier;

import unnamed.CommonPresenter;
import unnamed.SmartHomeAdapter;
import unnamed.SmartHomeModel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Smart-home jobs against the app's backend stand-in (AppServer on api.example). */
@RunWith(RobolectricTestRunner.class)
public class SmartHomeTest {
    private Application app;
    /**
     * Sections are split by '|': one scene, one group 卧室 holding 空调 and 窗帘, and three devices.
     */
    private static final String HOME = "回家模式|卧室[空调,窗帘]|客厅灯,空调,窗帘"; // the server's starting state
    /**
     * The most recently opened page. page() replaces it, while earlier controllers are left alive.
     */
    private ActivityController<BaseFragActivity> page;

    @Before
    public void loginAfterConsent() {
        AppServer.start();
        DevicePlatform.reset();
        SmartHomeModel.reset();
        app = RuntimeEnvironment.getApplication();
        // The app's bindService to VirSpeakerService is answered in-process with that service's
        // binder, so initServices can connect without another process.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, VirSpeakerService.class),
                Robolectric.setupService(VirSpeakerService.class).onBind(null));
        CommonPresenter.getInstance().setAgreementDone(true); // agreed to privacy version 0
        ((CommonApplication) app).initServices(); // as consent does
        // Here the login result code is ignored; only the idle that follows lets the login
        // complete.
        TDAppsdk.login("YOUR_QQ_APP_ID", "openid-1", "token-1", "xiaowei", code -> { }, "1", false);
        ShadowLooper.idleMainLooper();
        // Set only after login has been processed, so that pages built later skip the welcome
        // screen.
        CommonApplication.initDone = true; // else the page goes to the welcome screen
    }

    @After
    public void done() {
        CommonApplication.initDone = false;
    }

    private static void idleUntil(BooleanSupplier done) throws Exception {
        // 200 rounds of 50 ms give roughly 10 s. A timeout is silent, so callers assert
        // afterwards.
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
    }

    /** Checks that the open page shows want, then that a page opened afresh reads it from the server. */
    private void page(String want) throws Exception {
        // On the first call no page exists yet, so only the freshly opened page is checked.
        if (page != null) {
            idleUntil(() -> want.equals(shown()));
            assertEquals(want, shown());
        }
        // Without this reset the new page could show the cached list instead of reading it from
        // the server.
        SmartHomeModel.reset(); // the app's cache of the last list
        page = Robolectric.buildActivity(BaseFragActivity.class, new Intent(app, BaseFragActivity.class).putExtra("fragType", 5)).setup();
        idleUntil(() -> want.equals(shown()));
        assertEquals(want, shown());
    }

    /** The rows of the page: section by section, names joined by ",". */
    private String shown() {
        ExpandableListView list = page.get().findViewById(R.id.id_smart_home_list_view);
        // Until data arrives the list may hold a different adapter. That case yields "", so
        // idleUntil keeps waiting.
        if (!(list.getExpandableListAdapter() instanceof SmartHomeAdapter)) return "";
        SmartHomeAdapter a = (SmartHomeAdapter) list.getExpandableListAdapter();
        StringBuilder s = new StringBuilder();
        for (int g = 0; g < a.getGroupCount(); g++) {
            s.append(g > 0 ? "|" : "");
            for (int c = 0; c < a.getRealChildrenCount(g); c++) {
                TextView name = a.getRealChildView(g, c, false, null, list).findViewById(R.id.device_name);
                s.append(c > 0 ? "," : "").append(name.getText());
                if (a.getChildItem(g, c) instanceof DeviceGroupModel) { // its icon shows the members
                    s.append("[");
                    // Each member adds its display name and a ','; null members add nothing.
                    // setCharAt then turns the final ',' into ']', so "卧室[空调,窗帘," becomes
                    // "卧室[空调,窗帘]".
                    for (DeviceModel d : ((DeviceGroupModel) a.getChildItem(g, c)).getDevices()) s.append(d == null ? "" : CommonApplication.getDeviceDisplayName(d) + ",");
                    s.setCharAt(s.length() - 1, ']');
                }
            }
        }
        return s.toString();
    }

    /** Renames on the edit screen that `from` opened for its result and hands the result back. */
    private static void rename(Activity from, String name) throws Exception {
        // Takes the start made for a result, so that the same intent can later be passed as the
        // key to receiveResult.
        Intent edit = shadowOf(from).getNextStartedActivityForResult().intent;
        EditDevRemarkActivity e = Robolectric.buildActivity(EditDevRemarkActivity.class, edit).setup().get();
        ((TextView) e.findViewById(R.id.id_remark_edit)).setText(name);
        e.findViewById(R.id.id_title_rl_text).performClick(); // "确定"
        idleUntil(e::isFinishing); // the name is checked off the main thread
        shadowOf(from).receiveResult(edit, shadowOf(e).getResultCode(), shadowOf(e).getResultIntent());
    }

    /**
     * Right after login, the page must match the server's seeded state exactly.
     */
    @Test
    public void pageListsTheServersScenesGroupsAndDevices() throws Exception {
        page(HOME);
    }

    /** Ticks rows on the device picker opened by intent and confirms; returns the picker. */
    private static DeviceAddorDelActivity pick(Intent intent, int... rows) {
        DeviceAddorDelActivity pick = Robolectric.buildActivity(DeviceAddorDelActivity.class, intent).setup().get();
        ListView devices = pick.findViewById(R.id.id_device_search_list);
        // Rows are ticked by list position. With no rows given, the picker confirms an empty
        // selection.
        for (int row : rows) devices.performItemClick(null, row, row);
        pick.findViewById(R.id.id_group_add_bar).findViewById(R.id.id_title_rl_text).performClick(); // "确定"
        return pick;
    }

    /**
     * A group created from device rows 0 and 1 (客厅灯, 空调) is renamed twice and then edited. With
     * two members 添加 is tile 2. After adding row 2 there are three members, so 删除 is tile 4. After
     * removing 客厅灯 there are two again, so 删除 is tile 3. Every change is checked on the open page
     * and on a fresh one.
     */
    @Test
    public void groupIsCreatedRenamedGrownShrunkAndDeleted() throws Exception {
        page(HOME);
        ((NewDeviceListFragment) page.get().getSupportFragmentManager().getFragments().get(0)).onAddDeviceClick(); // "创建群组"
        // The confirmed picker starts the group screen, which is built from that recorded intent.
        DeviceAddorDelActivity picker = pick(shadowOf(page.get()).getNextStartedActivity(), 0, 1);
        ActivityController<DeviceGroupActivity> group = Robolectric.buildActivity(DeviceGroupActivity.class, shadowOf(picker).getNextStartedActivity()).setup();
        GridView tiles = group.get().findViewById(R.id.id_group_gridview);
        // The toggle starts the rename screen for a result, which rename() then completes.
        group.get().findViewById(R.id.id_group_toggle).performClick();
        rename(group.get(), "书房");
        page("回家模式|卧室[空调,窗帘],书房[客厅灯,空调]|客厅灯,空调,窗帘");
        group.get().findViewById(R.id.id_group_toggle).performClick();
        rename(group.get(), "客房");
        page("回家模式|卧室[空调,窗帘],客房[客厅灯,空调]|客厅灯,空调,窗帘");
        tiles.performItemClick(null, 2, 2); // "添加"
        group.newIntent(shadowOf(pick(shadowOf(group.get()).getNextStartedActivity(), 2)).getNextStartedActivity());
        page("回家模式|卧室[空调,窗帘],客房[客厅灯,空调,窗帘]|客厅灯,空调,窗帘");
        tiles.performItemClick(null, 4, 4); // "删除"
        group.newIntent(shadowOf(pick(shadowOf(group.get()).getNextStartedActivity(), 0)).getNextStartedActivity());
        page("回家模式|卧室[空调,窗帘],客房[空调,窗帘]|客厅灯,空调,窗帘");
        tiles.performItemClick(null, 3, 3); // "删除"
        // Removing both remaining members deletes the group. The picker's next screen is delivered
        // to the list page instead of the group screen.
        page.newIntent(shadowOf(pick(shadowOf(group.get()).getNextStartedActivity(), 0, 1)).getNextStartedActivity()); // back to the list
        page(HOME);
    }

    /**
     * With nothing ticked the group has no member tiles. The grid still holds exactly the 添加 and
     * 删除 tiles, so its count is 2.
     */
    @Test
    public void anEmptyGroupKeepsOneAddAndOneRemoveTile() throws Exception {
        page(HOME);
        ((NewDeviceListFragment) page.get().getSupportFragmentManager().getFragments().get(0)).onAddDeviceClick(); // "创建群组"
        DeviceAddorDelActivity picker = pick(shadowOf(page.get()).getNextStartedActivity());
        ActivityController<DeviceGroupActivity> group = Robolectric.buildActivity(DeviceGroupActivity.class, shadowOf(picker).getNextStartedActivity()).setup();
        GridView tiles = group.get().findViewById(R.id.id_group_gridview);
        // Position 0 is 添加, because there are no member tiles before it.
        tiles.performItemClick(null, 0, 0); // "添加", nothing ticked
        group.newIntent(shadowOf(pick(shadowOf(group.get()).getNextStartedActivity())).getNextStartedActivity());
        assertEquals(2, tiles.getAdapter().getCount());
    }

    /** Taps a row of the page, as the user does, and returns the screen it opens. */
    private Intent tap(int section, int row) {
        ExpandableListView list = page.get().findViewById(R.id.id_smart_home_list_view);
        // The section is expanded first, so that the child has a flat list position to click.
        list.expandGroup(section);
        // The packed (section, row) position is converted to the flat index that performItemClick
        // expects. The started screen is then consumed from the page.
        list.performItemClick(null, list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(section, row)), 0);
        return shadowOf(page.get()).getNextStartedActivity();
    }

    @Test
    public void deviceAndSceneRenamesAreKeptAndListed() throws Exception {
        page(HOME);
        // In HOME, section 2 row 0 is 客厅灯 and section 0 row 0 is the scene 回家模式. Both open
        // DeviceDetailActivity.
        DeviceDetailActivity device = Robolectric.buildActivity(DeviceDetailActivity.class, tap(2, 0)).setup().get();
        device.findViewById(R.id.iv_edit).performClick();
        rename(device, "大灯");
        DeviceDetailActivity scene = Robolectric.buildActivity(DeviceDetailActivity.class, tap(0, 0)).setup().get();
        scene.findViewById(R.id.iv_edit).performClick();
        rename(scene, "离家模式");
        TextView sceneName = scene.findViewById(R.id.tv_device_name), deviceName = device.findViewById(R.id.tv_device_name);
        idleUntil(() -> sceneName.getText().toString().equals("离家模式")); // the screens show the kept names
        assertEquals("离家模式", sceneName.getText().toString());
        assertEquals("大灯", deviceName.getText().toString());
        // The fresh page must list both kept names, which shows they were stored on the server and
        // not only in the open screens.
        page("离家模式|卧室[空调,窗帘]|大灯,空调,窗帘");
    }

    @Test
    public void refreshFromTheMenuListsTheDevicesTheServerDiscovers() throws Exception {
        // The server reports one more device on refresh. It must be appended to the device
        // section, after 窗帘.
        page(HOME);
        page.get().findViewById(R.id.id_smart_home_add).performClick();
        // popup is a private field of the title view, so it is read by reflection after the add
        // button has shown it.
        SmartHomePopup popup = ReflectionHelpers.getField(page.get().findViewById(R.id.id_smart_home_title), "popup");
        ListView menu = (ListView) popup.findViewById(R.id.id_popup_list);
        menu.performItemClick(null, 2, 2); // "刷新"
        idleUntil(() -> shown().equals(HOME + ",扫地机"));
        assertEquals(HOME + ",扫地机", shown());
    }

    @Test
    public void anEmptyGroupNameIsRefused() {
        // An illegalRemark value is supplied. Clearing the field and confirming must still be
        // refused with the empty-name toast.
        Intent edit = new Intent(RuntimeEnvironment.getApplication(), EditDevRemarkActivity.class).putExtra("illegalRemark", "未命名分组");
        EditDevRemarkActivity e = Robolectric.buildActivity(EditDevRemarkActivity.class, edit).setup().get();
        ((TextView) e.findViewById(R.id.id_remark_edit)).setText("");
        e.findViewById(R.id.id_title_rl_text).performClick(); // "确定"
        ShadowLooper.idleMainLooper();
        assertEquals("名称不能为空", ShadowToast.getTextOfLatestToast());
        // The refused edit leaves the screen open.
        assertFalse(e.isFinishing());
    }

    @Test
    public void skillScreenListsTheHotSmartHomeSkillsAndOpensOne() throws Exception {
        SmartHomeSkillActivity a = Robolectric.buildActivity(SmartHomeSkillActivity.class).setup().get();
        ListView skills = a.findViewById(R.id.id_smart_home_skill_list);
        // The skill list loads asynchronously and must reach three entries before any row is read.
        idleUntil(() -> skills.getAdapter() != null && skills.getAdapter().getCount() == 3);
        TextView first = skills.getAdapter().getView(0, null, skills).findViewById(R.id.id_smart_home_skill_name);
        assertEquals("照明控制", first.getText().toString()); // the market's smart-home skills only
        skills.performItemClick(null, 0, 0);
        Intent page = shadowOf(a).getNextStartedActivity();
        // Tapping the first skill opens the account-link web screen, with the skill's page address
        // in the "linkurl" extra.
        assertEquals(LinkAccountWebActivity.class.getName(), page.getComponent().getClassName());
        assertEquals("https://skills.example/skillmall/skillDet/skill-light/pub", page.getStringExtra("linkurl"));
    }

    @Test
    public void aPrivacyUpdateOnTheServerShowsTheMainScreensDialog() throws Exception {
        long now = System.currentTimeMillis();
        // A stored account valid for a day lets MainActivity start as a logged-in user.
        LoginUtil.saveAccountInfo(app, new LoginUtil.AccountInfo("openid-1", "token-1", now + 86400000L, "r", 0, now, "", TDAppsdk.getSelfUin()));
        Robolectric.buildActivity(MainActivity.class, new Intent(app, MainActivity.class)).setup();
        // The privacy check runs off the main thread, so the test waits for any dialog before
        // reading its text.
        idleUntil(() -> ShadowDialog.getLatestDialog() != null);
        TextView text = ShadowDialog.getLatestDialog().findViewById(R.id.privacy_context_tv);
        assertTrue(text.getText().toString().contains("新增设备群组的说明"));
    }
}
