/*
 * Shows devices, device groups and scenes in an expandable list driven by DeviceListPresenter
 * through the DeviceListView callbacks. setupList attaches the presenter, requests a fetch and
 * binds SmartHomeAdapter to the presenter's data, and each lazy resume calls presenter.refresh.
 * Results come back through onPrepareResult, onSyncResult and onDeviceListResult: these either
 * move on to the next step or, on failure, call actionBar.resumeList. The change callbacks redraw
 * the adapter. Tapping a child opens a detail screen chosen by the adapter's row type, and tapping
 * a group header toggles it with a rotating arrow.
 */
package com.tencent.iot.fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.tencent.iot.activities.DeviceDetailActivity;
import com.tencent.iot.base.CommonApplication;
import com.tencent.iot.device.DeviceAddorDelActivity;
import com.tencent.iot.device.DeviceGroupActivity;
import com.tencent.iot.device.data.DeviceGroupModel;
import com.tencent.iot.device.data.DeviceModel;
import com.tencent.iot.device.data.DeviceandDeviceGroupAndScene;
import com.tencent.iot.device.data.SceneModel;
import com.tencent.iot.view.AnimatedExpandableListView;
import com.tencent.iot.view.EmptySmartHomeView;
import com.tencent.iot.view.SmartHomeActionBar;
import com.tencent.xiaowei.R;

import java.util.ArrayList;

import unnamed.DeviceListPresenter;
import unnamed.DeviceListView;
import unnamed.SmartHomeAdapter;

public class NewDeviceListFragment extends BaseFragment implements DeviceListView {

    private String tag = "NewDeviceListFragment";
    private SmartHomeActionBar actionBar;
    private EmptySmartHomeView emptyView;
    private AnimatedExpandableListView listView;
    private RelativeLayout dimLayout;

    private SmartHomeAdapter adapter;
    private DeviceListPresenter presenter;
    /**
     * Shared by the adapter and the click handlers. It is replaced after each successful fetch, so
     * child positions index the same lists the adapter shows.
     */
    private DeviceandDeviceGroupAndScene dataModel;

    private RotateAnimation expandAnimation;
    private RotateAnimation collapseAnimation;

    @Override
    protected void onCreateViewLazy(Bundle savedInstanceState){
        super.onCreateViewLazy(savedInstanceState);

        // Views must be found before setupList wires them to the presenter and adapter.
        setContentView(R.layout.new_fragment_device_list);
        findViews();
        setupList();
    }

    @Override
    protected void onResumeLazy() {
        super.onResumeLazy();
        // Relies on onCreateViewLazy having created the presenter first.
        presenter.refresh();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The null check covers a fragment destroyed before onCreateViewLazy created the
        // presenter.
        if(presenter != null)
            presenter.detachView();
    }

    private void setupList(){
        presenter = new DeviceListPresenter();
        presenter.attachView(this);

        actionBar.setActivity(baseActivity);
        actionBar.setBackDimView(dimLayout);
        actionBar.setPresenter(presenter);

        // dataModel is read right after the fetch is requested; onDeviceListResult swaps in fresh
        // data when the fetch reports back.
        presenter.fetchDeviceList();
        dataModel = presenter.getDeviceData();
        adapter = new SmartHomeAdapter(context);
        adapter.setDeviceData(dataModel);
        listView.setAdapter(adapter);

        listView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                // The adapter's row type picks the target: 1 opens a group, 2 a device and 0 a
                // scene. childPosition indexes the matching list in dataModel.
                int type = adapter.getRealChildType(groupPosition, childPosition);
                if (type == 1) {
                    Intent intent = new Intent(context, DeviceGroupActivity.class);
                    DeviceGroupModel dm = dataModel.getGroups().get(childPosition);
                    String groupName = dm.getGroupName();
                    String groupId = dm.getGroupId();
                    ArrayList<DeviceModel> hasGroupedModels = dm.getDevices();
                    // DeviceGroupActivity gets both the full device list and the group's own
                    // devices, along with the group's position, id and name.
                    intent.putParcelableArrayListExtra("allDeviceModels", dataModel.getDevices());
                    intent.putParcelableArrayListExtra("hasInGroupModels", hasGroupedModels);
                    intent.putExtra("groupPosition", childPosition);
                    intent.putExtra("groupId", groupId);
                    intent.putExtra("groupName", groupName);
                    startActivity(intent);
                    CommonApplication.reportDcStatistics("device_detail", "show", String.valueOf(groupId), "group");
                } else if (type == 2) {
                    DeviceModel deviceModel = dataModel.getDevices().get(childPosition);
                    CommonApplication.reportDcStatistics("device_detail", "show", String.valueOf(deviceModel.getDeviceId()), "skill");
                    Intent intent = new Intent(context, DeviceDetailActivity.class);
                    intent.putExtra("device", deviceModel);
                    intent.putExtra("devicePos", childPosition);
                    startActivity(intent);
                } else if (type == 0) {
                    SceneModel sceneModel = dataModel.getScenes().get(childPosition);
                    CommonApplication.reportDcStatistics("device_detail", "show", String.valueOf(sceneModel.getDesc()), "scene");
                    Intent intent = new Intent(context, DeviceDetailActivity.class);
                    intent.putExtra("scene", sceneModel);
                    intent.putExtra("scenePos", childPosition);
                    startActivity(intent);
                }
                // Every child click is consumed, including row types not handled above.
                return true;
            }
        });

        listView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                ImageView indicatorView = (ImageView) v.findViewById(R.id.id_anim_arrow);
                // The arrow turns from 0 to 90 degrees on expand and from 90 back to 0 on
                // collapse. A fresh animation is built each time, and clearAnimation first stops
                // one that may still be running.
                if (listView.isGroupExpanded(groupPosition)) {
                    listView.collapseGroupWithAnimation(groupPosition);
                    if (indicatorView != null) {
                        indicatorView.clearAnimation();
                        createCollapseAnimation();
                        indicatorView.startAnimation(collapseAnimation);
                    }
                } else {
                    listView.expandGroupWithAnimation(groupPosition);
                    if (indicatorView != null) {
                        indicatorView.clearAnimation();
                        createExpandAnimation();
                        indicatorView.startAnimation(expandAnimation);
                    }
                }
                // Returning true consumes the click, so the animated expand or collapse replaces
                // the list's default toggle.
                return true;
            }
        });
    }

    private void findViews(){
        actionBar = (SmartHomeActionBar)findViewById(R.id.id_smart_home_title);
        emptyView = (EmptySmartHomeView)findViewById(R.id.id_smart_home_empty);
        listView = (AnimatedExpandableListView)findViewById(R.id.id_smart_home_list_view);
        // The dim layout belongs to the host activity, not to this fragment's layout, so context
        // is cast to Activity.
        dimLayout = (RelativeLayout) ((Activity) context).findViewById(R.id.bac_dim_layout);
    }

    @Override
    public void onPrepareResult(int state) {
        // State 0 moves on to a sync, 98 skips the sync and fetches directly, and any other value
        // calls actionBar.resumeList.
        if(state == 0)
            presenter.syncDeviceList();
        else if(state == 98) {
            presenter.fetchDeviceList();
        } else actionBar.resumeList();
    }

    @Override
    public void onSyncResult(int state) {
        // 0 and 98 both lead to a fetch, so a sync result ends up in onDeviceListResult.
        if(state == 0 || state == 98) {
            presenter.fetchDeviceList();
        }else actionBar.resumeList();
    }

    @Override
    public void onDeviceListResult(int state, boolean hasData) {
        if(state == 0){
            actionBar.pauseList();
            // On success with data, the adapter is set on the list again rather than just
            // notified, and the empty view is hidden. Success without data, or any failure, shows
            // the empty view.
            if(hasData){
                dataModel = presenter.getDeviceData();
                adapter.setDeviceData(dataModel);
                listView.setAdapter(adapter);
                emptyView.setVisibility(View.GONE);
            }else emptyView.setVisibility(View.VISIBLE);
        }else {
            actionBar.resumeList();
            emptyView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onDeviceChanged() {
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onGroupChanged() {
        // An added or removed group changes the rows, so the sections are built again.
        adapter.refreshSections();
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onSceneChanged() {
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onDeviceStateChanged() {
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onListChanged() {
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onAddDeviceClick() {
        CommonApplication.reportDcStatistics("device_popMenu", "2", null, null);
        Intent intent = new Intent(context, DeviceAddorDelActivity.class);
        // Passes the device list from the latest fetch.
        intent.putParcelableArrayListExtra("allDeviceModels", dataModel.getDevices());
        intent.putExtra("isAdd", true);
        startActivity(intent);
    }

    private void createCollapseAnimation(){
        // Pivots at the view's center, half its own width and height, and turns from 90 degrees
        // back to 0.
        collapseAnimation = new RotateAnimation(90,0, Animation.RELATIVE_TO_SELF,0.5f,Animation.RELATIVE_TO_SELF,0.5f);
        // 执行时间300ms
        collapseAnimation.setDuration(300);
        // 动画结束后，动画停留在结束位置
        collapseAnimation.setFillAfter(true);
    }

    private void createExpandAnimation() {
        expandAnimation = new RotateAnimation(0,90,Animation.RELATIVE_TO_SELF,0.5f,Animation.RELATIVE_TO_SELF,0.5f);
        // 执行时间300ms
        expandAnimation.setDuration(300);
        // 动画结束后，动画停留在结束位置
        expandAnimation.setFillAfter(true);
    }
}
