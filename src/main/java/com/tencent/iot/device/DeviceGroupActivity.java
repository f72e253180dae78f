/*
 * Shows one device group as a grid of its member devices, followed by an add cell and a remove
 * cell. It lets the user rename the group and sends changes through DeviceGroupPresenter. onCreate
 * binds the views, builds the adapter and reads the launching intent, then startScaleUpAnimation
 * sets up the listeners, title, grid and group icon; onNewIntent repeats the read and the setup
 * with the new intent. handleIntent, the adapter and the presenter calls all share
 * hasInGroupModels and displayModels, and groupPosition decides between creating a group (-1) and
 * updating one (anything larger).
 */
package com.tencent.iot.device;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.tencent.device.QLog;
import com.tencent.iot.activities.EditDevRemarkActivity;
import com.tencent.iot.base.BaseActivity;
import com.tencent.iot.base.CommonApplication;
import com.tencent.iot.device.data.DeviceGroupModel;
import com.tencent.iot.device.data.DeviceModel;
import com.tencent.iot.earphone.utils.DeviceUtil;
import com.tencent.iot.view.ExpandableHeightGridView;
import com.tencent.iot.view.RoundImageView;
import com.tencent.xiaowei.R;

import java.util.ArrayList;
import java.util.List;

import unnamed.DeviceGroupPresenter;
import unnamed.ImageLayoutHelper;
import unnamed.TextViewUtils;

public class DeviceGroupActivity extends BaseActivity{
    /**
     * Created once in startScaleDownAnimation and attached to the grid again on every
     * startScaleUpAnimation call.
     */
    private DeviceGroupAdapter groupAdapter;
    private ImageView backButton;
    private RelativeLayout groupIconLayout;
    private ExpandableHeightGridView groupGridView;
    private TextView groupNameView;
    private ImageView editToggleButton;
    /**
     * Measured width of groupIconLayout, known only after the first layout pass inside
     * loadGroupIcon's listener.
     */
    private int groupIconSize;

    private ArrayList<DeviceModel> allDeviceModels; //全部设备
    private ArrayList<DeviceModel> hasInGroupModels = new ArrayList<DeviceModel>(); //分组内的所有设备
    private String groupName;
    /**
     * Replaced with a new presenter on each startScaleUpAnimation call, so it is null until
     * onCreate reaches that step.
     */
    private DeviceGroupPresenter groupController;
    //上级页面点击的分组所在的位置，大于-1表示编辑，等于-1表示新建
    private int groupPosition = -1;
    /**
     * Starts empty, but handleIntent overwrites it with the intent extra, which is null when
     * absent; syncAddedGroupId may later replace it with the id of a newly created group.
     */
    private String groupId = "";
    /**
     * Grid data: the group members in order, then two sentinel entries whose device ids are "1"
     * and "-1"; with 3 members it holds 5 entries, the add cell at index 3 and the remove cell at
     * index 4.
     */
    private ArrayList<DeviceModel> displayModels = new ArrayList<DeviceModel>();
    //新建分组的模型，服务器成功返回后 groupId 回填在这里
    private DeviceGroupModel addedGroupModel;

    //设置适配器的adapter，设置adapter适配器数据对应缓存
    class DeviceGroupAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return displayModels.size();
        }

        @Override
        public Object getItem(int position) {
            return displayModels.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Recycled cells keep their child views in a holder stored as the view's tag, so
            // findViewById runs only when a new cell is inflated.
            DeviceGroupViewHolder deviceGroupViewHolder = null;
            if (convertView == null) {
                deviceGroupViewHolder = new DeviceGroupViewHolder();
                convertView = getLayoutInflater().inflate(R.layout.item_device_group, parent, false);

                deviceGroupViewHolder.avatarView = convertView.findViewById(R.id.iv_head);
                deviceGroupViewHolder.nameView = convertView.findViewById(R.id.tv_name);
                //对内容的长度进行限制
                TextViewUtils.setMaxLinesWithEllipsis(deviceGroupViewHolder.nameView,1);
                convertView.setTag(deviceGroupViewHolder);
            } else {
                deviceGroupViewHolder = (DeviceGroupViewHolder) convertView.getTag();
            }
            DeviceModel device = displayModels.get(position);
            // Cells are told apart only by device id: "1" draws the add cell and "-1" the remove
            // cell, matching the sentinels appended in handleIntent; any other id draws a real
            // device.
            if ("1".equals(displayModels.get(position).getDeviceId())) {
                deviceGroupViewHolder.avatarView.setImageResource(R.drawable.add_binder);
                deviceGroupViewHolder.nameView.setText("添加");
            } else if ("-1".equals(displayModels.get(position).getDeviceId())) {
                deviceGroupViewHolder.avatarView.setImageResource(R.drawable.remove_binder);
                deviceGroupViewHolder.nameView.setText("删除");
            } else {
                deviceGroupViewHolder.nameView.setText(CommonApplication.getDeviceDisplayName(device));
                // A device without an icon URL gets the default image directly; with a URL,
                // Picasso shows the same default as a placeholder until the download completes.
                if (!TextUtils.isEmpty(device.getIconUrl())) {
                    Picasso.with(CommonApplication.getAppContext())
                            .load(device.getIconUrl())
                            .placeholder(R.drawable.default_device)
                            .into(deviceGroupViewHolder.avatarView);
                } else {
                    deviceGroupViewHolder.avatarView.setImageResource(R.drawable.default_device);
                }
            }
            return convertView;
        }

    }

    /**
     * Holds the two child views of item_device_group so recycled cells skip the lookups.
     */
    class DeviceGroupViewHolder{
        RoundImageView avatarView;
        TextView nameView;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device_group);
        // Order matters: the views must exist before startScaleUpAnimation sets listeners on them,
        // the adapter must exist before it is attached, and handleIntent must fill groupName and
        // the member lists before they are displayed.
        findViews();
        startScaleDownAnimation();

        // Passing null makes handleIntent read the launching intent, which is the only path that
        // reads groupPosition.
        handleIntent(null);
        startScaleUpAnimation();
    }

    @Override
    public void clearContentViews() {
        hideActionBar();
    }

    @Override
    public void onNewIntent(Intent intent) {
        QLog.e("DeviceGroupActivity", 2, "onNewIntent");
        super.onNewIntent(intent);
        // A non-null intent skips the groupPosition read, so the create-or-update choice keeps its
        // earlier value unless syncAddedGroupId changes it.
        handleIntent(intent);
        // Runs before the check so that a group created on this screen, whose id has since
        // arrived, counts as existing and its new membership is sent as an update. A new group
        // without an id yet sends nothing here.
        syncAddedGroupId();
        // 已存在的分组在成员增删后同步到服务器
        if (groupPosition > -1) {
            // The model holds the hasInGroupModels list itself, not a copy.
            groupController.updateDeviceGroup(new DeviceGroupModel(groupName, hasInGroupModels, groupId));
        }
        // Sets everything up again, including attaching the adapter and loading the icon, so the
        // grid and the icon redraw from the refilled lists.
        startScaleUpAnimation();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    private void startScaleDownAnimation() {
        // Only builds the adapter; this must run before startScaleUpAnimation attaches it to the
        // grid.
        groupAdapter = new DeviceGroupAdapter();
    }

    /**
     * 从intent中读取分组数据，intent为空时使用启动页面的intent
     */
    private void handleIntent(Intent intent){
        if(intent == null){
            intent = getIntent();
            if(intent != null){
                // Read only on the launch path; a missing extra defaults to -1, so the screen
                // treats the group as new.
                groupPosition = intent.getIntExtra("groupPosition",-1);
            }
        }

        if(intent != null){
            //拿到数据源
            allDeviceModels = intent.getParcelableArrayListExtra("allDeviceModels");
            ArrayList<DeviceModel> deviceModels  = intent.getParcelableArrayListExtra("hasInGroupModels");
            groupId = intent.getStringExtra("groupId");
            // Missing extras set allDeviceModels, groupId and groupName to null;
            // startScaleUpAnimation replaces a null or empty name with a default name.
            groupName = intent.getStringExtra("groupName");
            // The member lists are replaced by the intent's list; a missing list leaves them empty.
            hasInGroupModels.clear();
            displayModels.clear();
            if(deviceModels != null){
                hasInGroupModels.addAll(deviceModels);
                displayModels.addAll(deviceModels);
            }
            // String.valueOf(1L) and String.valueOf(-1L) give the ids "1" and "-1", which the
            // adapter and the click listener treat as the add and remove buttons. They are
            // appended after the members, so they always fill the last two cells.
            DeviceModel addDeviceModel = new DeviceModel();
            addDeviceModel.setDeviceId(String.valueOf(1L));
            displayModels.add(addDeviceModel);
            DeviceModel removeDeviceModel = new DeviceModel();
            removeDeviceModel.setDeviceId(String.valueOf(-1L));
            displayModels.add(removeDeviceModel);
        }
    }

    private void startScaleUpAnimation() {
        groupController = new DeviceGroupPresenter();

        // listener
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        // While the button is pressed the icon is tinted grey, and on release it turns black
        // again; returning false lets the click listener still receive the event.
        backButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent motionEvent) {
                if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                    backButton.setColorFilter(Color.parseColor("#000000"));
                } else if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                    backButton.setColorFilter(Color.parseColor("#888888"));
                }
                return false;
            }
        });

        editToggleButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent motionEvent) {
                if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                    editToggleButton.setColorFilter(Color.parseColor("#000000"));
                } else if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                    editToggleButton.setColorFilter(Color.parseColor("#888888"));
                }
                return false;
            }
        });

        //根据上级页面传过来的值设置
        if(TextUtils.isEmpty(groupName))
            groupName = "未命名分组";
        groupNameView.setText(groupName);
        TextViewUtils.ellipsizeText(groupNameView, 8);

        editToggleButton.setOnClickListener(new View.OnClickListener() { //跳转到一个修改的地方
            @Override
            public void onClick(View v) { //修改分组名称
                Intent intent = new Intent(DeviceGroupActivity.this, EditDevRemarkActivity.class);
                intent.putExtra("illegalRemark", groupName);
                // Request code 2422 is the one onActivityResult checks; the current name goes out
                // under the extra "illegalRemark".
                startActivityForResult(intent, 2422);
            }
        });

        /**
         *  根据用户的手机屏幕的大小动态计算item的间距和列数
         */
        updateGridLayout();
        groupGridView.setExpanded(true);
        groupGridView.setAdapter(groupAdapter);
        groupGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Only the two sentinel cells react to taps; member cells do nothing.
                if ("1".equals(displayModels.get(position).getDeviceId())) { //1表示添加按钮
                    startAddOrDelActivity(true);
                } else if ("-1".equals(displayModels.get(position).getDeviceId())) {
                    startAddOrDelActivity(false);
                }

            }
        });

        //初始化图片
        if (displayModels != null) {
            List<String> urls = new ArrayList<String>();
            // Icon URLs come only from the real members, in list order, so the sentinel cells
            // never add one; a member without an icon URL adds a null entry.
            for (DeviceModel deviceModel : hasInGroupModels)
                urls.add(deviceModel.getIconUrl());
            loadGroupIcon(urls);
        }
    }

    /**
     * 根据用户的屏幕的分辨率划分一行显示多少个分组，最多显示五个
     */
    private void updateGridLayout() {
        int itemWidth = DeviceUtil.dipToPixels(this, 55.0F);
        int padding = DeviceUtil.dipToPixels(this, 50.0F); // 首尾padding
        int containerWidth = DeviceUtil.getDeviceScale(this).second - padding;

        // Integer division rounds down, then the count is capped at five. Example: if dipToPixels
        // gives 110 for the item and 100 for the padding, and the second value of getDeviceScale
        // is 1080, the container is 980 and 980 / 110 = 8 columns, capped to 5.
        int columnCount = containerWidth / itemWidth;
        if (columnCount > 5) { //最多显示五个
            columnCount = 5;
        }
        // The width left after the columns is split across the columnCount - 1 gaps; continuing
        // the example, (980 - 5 * 110) / 4 = 107 pixels.
        int hSpace = (containerWidth - columnCount * itemWidth) / (columnCount - 1);
        groupGridView.setHorizontalSpacing(hSpace);

        //根据手机屏幕分辨率的大小计算多少列
        groupGridView.setNumColumns(columnCount);
    }

    /**开启一个新的页面进行添加和删除操作和传递模型数据
     *
     * @param isAdd true表示添加，false表示删除
     */
    private void startAddOrDelActivity(boolean isAdd){
        // The extras use the same keys that handleIntent reads, so an intent built this way can be
        // read back by this screen; unlike the rename screen, this one is started without a
        // request code.
        Intent intent = new Intent(this,DeviceAddorDelActivity.class);
        intent.putParcelableArrayListExtra("allDeviceModels",allDeviceModels);
        intent.putParcelableArrayListExtra("hasInGroupModels",hasInGroupModels);
        intent.putExtra("groupPosition",groupPosition);
        intent.putExtra("groupId",groupId);
        intent.putExtra("groupName",groupName);
        intent.putExtra("isAdd",isAdd);
        startActivity(intent);

    }

    /**
     *  统一初始化控件，拿到控件引用
     */
    private void findViews(){
        backButton = this.findViewById(R.id.id_go_back);
        groupIconLayout = this.findViewById(R.id.id_group_icon_rl);
        groupNameView = this.findViewById(R.id.id_group_name);
        editToggleButton = this.findViewById(R.id.id_group_toggle);
        groupGridView = this.findViewById(R.id.id_group_gridview);
    }

    /** 回调之后更新页面的组名，并更新或新建分组
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // All three must hold: request 2422 from the rename launch, result code 2421 and a data
        // intent; anything else leaves the name and the group untouched.
        if (2422 == requestCode && 2421 == resultCode  && data != null) {
            final String text = data.getStringExtra("newRemark");
            QLog.i("DeviceGroupActivity", 2, "after text changed, text: " + text);
            groupName = text;
            groupNameView.setText(groupName);
            TextViewUtils.ellipsizeText(groupNameView, 8);
            // Checked first so that a group created earlier on this screen, whose id has arrived,
            // is renamed by update instead of being created a second time.
            syncAddedGroupId();
            if (groupPosition > -1) { //根据groupId修改groupName
                DeviceGroupModel groupModel = new DeviceGroupModel(groupName, hasInGroupModels, groupId);
                groupController.updateDeviceGroup(groupModel);
            } else {
                DeviceGroupModel addGroupModel = new DeviceGroupModel();
                addGroupModel.setGroupName(groupName);
                addGroupModel.setDevices(hasInGroupModels);
                // Kept so syncAddedGroupId can pick up the id later; its device list is
                // hasInGroupModels itself, so refills by handleIntent also change this model's
                // members.
                addedGroupModel = addGroupModel;
                groupController.addDeviceGroup(addGroupModel);
            }
        }
    }

    /**
     * 新建的分组拿到服务器的 groupId 后按已有分组处理，之后的改名和成员变化都走更新。
     */
    private void syncAddedGroupId() {
        // Does nothing until the created model has a non-empty id.
        if (addedGroupModel != null && !TextUtils.isEmpty(addedGroupModel.getGroupId())) {
            groupId = addedGroupModel.getGroupId();
            if (groupPosition < 0) {
                // Any value above -1 sends later renames and membership changes down the update
                // path; an already non-negative position is kept.
                groupPosition = 0;
            }
        }
    }

    //加载图片的方法
    private void loadGroupIcon(final List<String> iconUrls) {
        // The measured width is zero before layout, so the fill waits for the first global layout
        // callback.
        groupIconLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // The listener removes itself on its first call, so each loadGroupIcon call fills
                // the icon once; older platforms offer only the earlier method name
                // removeGlobalOnLayoutListener.
                if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.JELLY_BEAN) {
                    groupIconLayout.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                } else {
                    groupIconLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                }
                groupIconSize = groupIconLayout.getMeasuredWidth();
                QLog.w("DeviceGroupActivity", 2, "getViewSize mGroupIconSize: " + groupIconSize);
                ImageLayoutHelper.fillImageLayout(DeviceGroupActivity.this, groupIconLayout, groupIconSize, iconUrls.toArray(new String[0]));
            }
        });
    }

}
