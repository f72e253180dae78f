/*
 * Feeds an animated expandable list with up to three sections built from one
 * DeviceandDeviceGroupAndScene: scenes, device groups and devices, in that order, each added only
 * when it has items. setDeviceData stores the data and rebuilds the sections, but the list redraws
 * only after notifyDataSetChanged. A section's integer type (0, 1 or 2) drives everything
 * downstream: it is the group id, the child view type, the layout choice and the cast applied to
 * each child. Out-of-range positions resolve to null, and the view methods answer that by
 * returning the recycled view unchanged.
 */
package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tencent.iot.base.CommonApplication;
import com.tencent.iot.device.data.DeviceGroupModel;
import com.tencent.iot.device.data.DeviceModel;
import com.tencent.iot.device.data.DeviceandDeviceGroupAndScene;
import com.tencent.iot.device.data.SceneModel;
import com.tencent.iot.view.AnimatedExpandableListView;
import com.tencent.xiaowei.R;

import java.util.ArrayList;
import java.util.List;

public class SmartHomeAdapter extends AnimatedExpandableListView.AnimatedExpandableListAdapter {
    private LayoutInflater inflater;
    /**
     * Positions index into this list, not by type; e.g. with no scenes and no groups, group 0 is
     * the device section.
     */
    private List<SectionGroup> sections = new ArrayList<>();
    private Context context;
    private DeviceandDeviceGroupAndScene deviceData;
    private String TAG = "SmartHomeAdapter";

    public SmartHomeAdapter(Context context) {
        this.context = context;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        // Gives null for an out-of-range position instead of throwing.
        return this.getChildItem(groupPosition, childPosition);
    }


    @Override
    public Object getGroup(int groupPosition) {
        return this.getSection(groupPosition);
    }

    public void setDeviceData(DeviceandDeviceGroupAndScene deviceData) {
        this.deviceData = deviceData;
        // The sections are rebuilt at once, but no change is notified here.
        refreshSections();
    }

    public void refreshSections() {
        // With null data the existing sections are kept, not cleared.
        if (deviceData != null) {

            sections.clear();
            //  填充场景
            ArrayList<SceneModel> sceneModels = deviceData.getScenes();
            if (sceneModels != null && sceneModels.size() > 0) {
                SectionGroup scensection = new SectionGroup();
                scensection.type = 0;
                scensection.title = "我的场景模式";
                scensection.items.clear();
                // All three models are DataModel, so one list can hold any of them. The
                // section's type decides the cast in getRealChildView.
                scensection.items.addAll(sceneModels);
                sections.add(scensection);
            }

            ArrayList<DeviceGroupModel> groupModels = deviceData.getGroups();
            if (groupModels != null && groupModels.size() > 0) {
                SectionGroup groupsection = new SectionGroup();
                groupsection.type = 1;
                groupsection.title = "我的设备群组";
                groupsection.items.clear();
                groupsection.items.addAll(groupModels);
                sections.add(groupsection);
            }

            ArrayList<DeviceModel> deviceModels = deviceData.getDevices();
            if (deviceModels != null && deviceModels.size() > 0) {
                SectionGroup devicesection = new SectionGroup();
                devicesection.type = 2;
                devicesection.title = "我的设备";
                devicesection.items.clear();
                devicesection.items.addAll(deviceModels);
                sections.add(devicesection);
            }

        }
    }

    @Override
    public View getRealChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        View view = convertView;
        // The type comes from the section, so every child in one group shares a view type.
        int type = this.getRealChildType(groupPosition, childPosition);
        if (type == -1) {
            return view;
        }
        DataModel childItem = this.getChildItem(groupPosition, childPosition);
        if (childItem == null) {
            return view;
        }
        // 如果视图没有初始化或者类型不一致，重新初始化
        if (view == null || ((Integer) view.getTag()).intValue() != type) {
            // The tag holds the section type set at inflation, so a recycled row from another
            // section is inflated anew instead of being rebound.
            switch (type) {
                case 2:
                    // Inflated without a parent, so layout params from the row's root element are
                    // not applied.
                    view = inflater.inflate(R.layout.new_section_device_item, null);
                    view.setTag(type);
                    break;
                case 1:
                    view = inflater.inflate(R.layout.new_section_device_group_item, null);
                    view.setTag(type);
                    break;
                case 0:
                    view = inflater.inflate(R.layout.new_section_scene_item, null);
                    view.setTag(type);
                    break;
                default:
                    break;
            }
        }

        // 查找子视图
        RelativeLayout icon = (RelativeLayout) view.findViewById(R.id.device_icon);
        TextView name = (TextView) view.findViewById(R.id.device_name);
        // des is filled only for devices (type 2).
        TextView des = (TextView) view.findViewById(R.id.tv_des);
        View itemDivider = view.findViewById(R.id.item_divider);
        View itemLongDivider = view.findViewById(R.id.item_long_divider);

        switch (type) {
            case 0:
                SceneModel sceneModel = (SceneModel) childItem;
                String s1 = sceneModel.getIconUrl();
                name.setText(sceneModel.getName());
                TextViewUtils.ellipsizeText(name, 15);
                // Icons are drawn at 40 dp converted to pixels; a scene passes its one icon url as
                // a one-element array.
                ImageLayoutHelper.fillImageLayout(context, icon, ScreenUtils.dpToPx(CommonApplication.getAppContext(), 40.0F), new String[]{s1});
                break;
            case 1:
                DeviceGroupModel groupModel = (DeviceGroupModel) childItem;
                String groupName = groupModel.getGroupName();
                // A group's icon is built from each member device's icon url, in member order; a
                // group with no devices passes an empty array.
                List<String> list = new ArrayList<String>();
                ArrayList<DeviceModel> devices = groupModel.getDevices();
                if (devices != null && devices.size() > 0) {
                    for (DeviceModel deviceModel : devices) {
                        list.add(deviceModel.getIconUrl());
                    }
                }
                name.setText(groupName);
                TextViewUtils.ellipsizeText(name, 15);
                ImageLayoutHelper.fillImageLayout(context, icon, ScreenUtils.dpToPx(CommonApplication.getAppContext(), 40.0F), list.toArray(new String[0]));
                break;
            case 2:
                DeviceModel deviceModel = (DeviceModel) childItem;
                String url = deviceModel.getIconUrl();
                // The name shown comes from CommonApplication, not straight from the model.
                String displayName = CommonApplication.getDeviceDisplayName(deviceModel);
                String deviceDes = deviceModel.getDesc();
                name.setText(displayName);
                TextViewUtils.ellipsizeText(name, 15);
                des.setText(deviceDes);
                TextViewUtils.ellipsizeText(des, 15);
                ImageLayoutHelper.fillImageLayout(context, icon, ScreenUtils.dpToPx(CommonApplication.getAppContext(), 40.0F), new String[]{url});
                break;
            default:
                break;
        }

        // The last child of a section shows the long divider and hides the short one; e.g. with 3
        // devices, child 2 gets the long divider.
        int size = getRealChildrenCount(groupPosition);
        if (childPosition == size - 1) {
            itemLongDivider.setVisibility(View.VISIBLE);
            itemDivider.setVisibility(View.GONE);
        } else {
            itemLongDivider.setVisibility(View.GONE);
            itemDivider.setVisibility(View.VISIBLE);
        }
        return view;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        View view = convertView;
        SectionGroup group = this.getSection(groupPosition);
        if (group == null) {
            return view;
        }

        GroupViewHolder holder = null;
        // 第一次填充数据
        if (view == null) {
            view = inflater.inflate(R.layout.new_smart_home_group_item, null);
            // The holder caches the view lookups in the tag, so a recycled group row skips
            // findViewById.
            holder = new GroupViewHolder();
            holder.arrowView = (ImageView) view.findViewById(R.id.id_anim_arrow);
            holder.nameView = (TextView) view.findViewById(R.id.id_smart_home_group_name);
            holder.countView = (TextView) view.findViewById(R.id.id_smart_home_group_count);
            holder.divider = view.findViewById(R.id.id_smart_home_group_divider);
            view.setTag(holder);
        } else {
            holder = (GroupViewHolder) view.getTag();
        }
        // 填充数据
        holder.nameView.setText(group.title);
        // The count shown is the number of items in the section.
        holder.countView.setText(String.valueOf(group.items.size()));

        return view;
    }

    @Override
    public int getRealChildTypeCount() {
        // Three child view types, one for each of section types 0, 1 and 2.
        return 1 + 2;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // The id is the child's position inside its section; e.g. the second device has id 1.
        return childPosition;
    }



    @Override
    public int getRealChildrenCount(int groupPosition) {
        SectionGroup group = this.getSection(groupPosition);
        if (group != null) {
            return group.items.size();
        }
        return 0;
    }

    @Override
    public int getGroupCount() {
        return this.sections.size();
    }

    @Override
    public long getGroupId(int groupPosition) {
        // The group id is the section type, so a section keeps its id even when earlier sections
        // are absent; e.g. the device section has id 2.
        SectionGroup group = this.getSection(groupPosition);
        return group != null ? group.type : -1;
    }


    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    /**
     * Negative or too-large positions give null instead of an exception.
     */
    public SectionGroup getSection(int groupPosition) {
        int groupSize = this.sections.size();
        if (groupPosition >= 0 && groupPosition < groupSize) {
            return this.sections.get(groupPosition);
        }
        return null;
    }

    // 获取数据
    public DataModel getChildItem(int groupPosition, int childPosition) {
        SectionGroup group = this.getSection(groupPosition);
        if (group != null) {
            int childSize = group.items.size();
            if (childPosition >= 0 && childPosition < childSize) {
                return group.items.get(childPosition);
            }
        }
        return null;
    }

    @Override
    public int getRealChildType(int groupPosition, int childPosition) {
        SectionGroup group = this.getSection(groupPosition);
        // Every child of a section reports the section type, or -1 for an unknown group.
        return group != null ? group.type : -1;
    }

    /**
     * Filled by refreshSections; items holds SceneModel, DeviceGroupModel or DeviceModel objects
     * according to type.
     */
    static class SectionGroup {
        public int type;  // 0: 场景, 1: 设备群组, 2: 设备
        public String title;

        public ArrayList<DataModel> items = new ArrayList<DataModel>();

        private SectionGroup() {
        }
    }

    /**
     * Stored in the group row's tag by getGroupView.
     */
    static class GroupViewHolder {
        View divider;
        ImageView arrowView;
        TextView nameView;
        TextView countView;

        private GroupViewHolder() {
        }
    }

    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
    }

    @Override
    public void onGroupCollapsed(int groupPosition) {
        super.onGroupCollapsed(groupPosition);
    }

    @Override
    public void onGroupExpanded(int groupPosition) {
        super.onGroupExpanded(groupPosition);
    }
}
