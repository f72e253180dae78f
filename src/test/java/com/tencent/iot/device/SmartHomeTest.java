package com.tencent.iot.device;

import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.tencent.device.appsdk.TDAppsdk;
import com.tencent.device.shadows.DevicePlatform;
import com.tencent.iot.activities.BaseFragActivity;
import com.tencent.iot.activities.DeviceDetailActivity;
import com.tencent.iot.activities.EditDevRemarkActivity;
import com.tencent.iot.base.CommonApplication;
import com.tencent.iot.device.data.DeviceModel;
import com.tencent.xiaowei.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Smart home without its cloud (api.example): the list falls back to empty; detail, rename and group picking run locally. */
@RunWith(RobolectricTestRunner.class)
public class SmartHomeTest {
    @Before
    public void login() {
        DevicePlatform.reset();
        TDAppsdk.login("YOUR_QQ_APP_ID", "openid-1", "token-1", "xiaowei", code -> { }, "1", false);
        ShadowLooper.idleMainLooper();
    }

    private static DeviceModel device(String id, String name) {
        DeviceModel d = new DeviceModel();
        d.setId(id);
        d.setDeviceId(id);
        d.setName(name);
        return d;
    }

    @Test
    public void deviceListWithoutServerShowsTheEmptyView() throws Exception {
        CommonApplication.initDone = true; // else it goes to the welcome screen
        BaseFragActivity a = Robolectric.buildActivity(BaseFragActivity.class, new Intent(RuntimeEnvironment.getApplication(), BaseFragActivity.class).putExtra("fragType", 5)).setup().get();
        View empty = a.findViewById(R.id.id_smart_home_empty);
        for (int n = 0; n < 200 && empty.getVisibility() != View.VISIBLE; n++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        CommonApplication.initDone = false;
        assertEquals(View.VISIBLE, empty.getVisibility()); // the query fails (no server), so no list
    }

    @Test
    public void detailShowsTheDeviceAndEditAsksForANewRemark() {
        Intent i = new Intent(RuntimeEnvironment.getApplication(), DeviceDetailActivity.class).putExtra("device", device("d1", "台灯"));
        DeviceDetailActivity a = Robolectric.buildActivity(DeviceDetailActivity.class, i).setup().get();
        assertEquals("台灯", ((TextView) a.findViewById(R.id.tv_device_name)).getText().toString());
        assertEquals("ID:d1", ((TextView) a.findViewById(R.id.tv_device_id)).getText().toString());
        a.findViewById(R.id.iv_edit).performClick();
        ShadowActivity.IntentForResult edit = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(EditDevRemarkActivity.class.getName(), edit.intent.getComponent().getClassName());
        assertEquals(2422, edit.requestCode);
        assertEquals("台灯", edit.intent.getStringExtra("illegalRemark"));
    }

    @Test
    public void pickingADeviceCreatesAGroupScreenWithIt() {
        ArrayList<DeviceModel> all = new ArrayList<>();
        all.add(device("d1", "台灯"));
        all.add(device("d2", "空调"));
        Intent i = new Intent(RuntimeEnvironment.getApplication(), DeviceAddorDelActivity.class).putParcelableArrayListExtra("allDeviceModels", all).putExtra("isAdd", true);
        DeviceAddorDelActivity a = Robolectric.buildActivity(DeviceAddorDelActivity.class, i).setup().get();
        ListView list = a.findViewById(R.id.id_device_search_list);
        list.performItemClick(null, 1, 1);
        a.findViewById(R.id.id_group_add_bar).findViewById(R.id.id_title_rl_text).performClick(); // "确定" (BaseActivity has its own title bar)
        Intent group = shadowOf(a).getNextStartedActivity();
        assertEquals(DeviceGroupActivity.class.getName(), group.getComponent().getClassName());
        assertEquals(-1, group.getIntExtra("groupPosition", 0)); // a new group
        ArrayList<DeviceModel> members = group.getParcelableArrayListExtra("hasInGroupModels");
        assertEquals("空调", members.get(0).getName());
        assertEquals(1, members.size());
        DeviceGroupActivity g = Robolectric.buildActivity(DeviceGroupActivity.class, group).setup().get();
        GridView grid = g.findViewById(R.id.id_group_gridview);
        assertEquals(3, grid.getAdapter().getCount()); // the member, then the add and remove tiles
    }
}
