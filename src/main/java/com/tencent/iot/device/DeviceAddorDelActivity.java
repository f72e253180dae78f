/*
 * Lets the user pick devices to add to a device group, or to create one, or to take devices out of
 * an existing group, and then hands the result to DeviceGroupActivity. readIntent decides the mode
 * and fills the lists. Taps on the searchable list, on the chosen-device grid, or a backspace on
 * an empty search field all change the shared deviceStatus map and selectDeviceModels list
 * together, then call updateTitle and adjustGridView. Those two enable the confirm button, resize
 * the horizontally scrolling chip grid and shift the search field. In delete mode, if no device
 * remains when the user confirms, the group is deleted instead.
 */
package com.tencent.iot.device;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.squareup.picasso.Picasso;
import com.tencent.device.QLog;
import com.tencent.iot.activities.BaseFragActivity;
import com.tencent.iot.base.BaseActivity;
import com.tencent.iot.base.CommonApplication;
import com.tencent.iot.device.data.DeviceGroupModel;
import com.tencent.iot.device.data.DeviceModel;
import com.tencent.iot.device.loadmore.LoadMoreListView;
import com.tencent.iot.view.CustomActionBar;
import com.tencent.iot.view.ExpandRoundImageView;
import com.tencent.xiaowei.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import unnamed.DeviceGroupDeleter;
import unnamed.DisplayUtils;
import unnamed.ImageLayoutHelper;

public class DeviceAddorDelActivity extends BaseActivity {

    /**
     * Per-device row states kept in deviceStatus. STATE_NONE marks a device already in the group
     * in add mode; such a row is shown ticked and disabled and ignores taps. STATE_SELECTED and
     * STATE_UNSELECTED are toggled by taps.
     */
    public static int STATE_NONE = 0;
    public static int STATE_SELECTED = 1;
    public static int STATE_UNSELECTED = 2;
    /**
     * Left margin of the search field as laid out from XML; updateSearchMargin adds the width of
     * the chip row to it.
     */
    private int mOriEditLeftMargin = 0;
    private HorizontalScrollView scrollView;
    private ChosenAdapter chosenAdapter;
    private GridView selectedGrid;
    private ImageView searchIcon;
    private EditText searchEdit;
    private LoadMoreListView deviceListView;
    private DeviceListAdapter deviceAdapter;
    /**
     * Rows currently shown in the device list. List click positions index into it, and filtering
     * replaces its contents.
     */
    private ArrayList<DeviceModel> displayDeviceModels = new ArrayList();
    /**
     * Full device set received from the intent, forwarded unchanged to DeviceGroupActivity on
     * confirm.
     */
    private ArrayList<DeviceModel> allDeviceModels = new ArrayList();
    /**
     * Devices ticked in this session, in tap order; it backs the chip grid, enables the confirm
     * button when non-empty, and its last element is what backspace removes.
     */
    private ArrayList<DeviceModel> selectDeviceModels = new ArrayList();
    /**
     * Keyed by device id; a missing entry is treated like STATE_UNSELECTED, and
     * DeviceListAdapter.getView fills one in the first time a row is drawn.
     */
    private Map<String, Integer> deviceStatus = new HashMap();
    /**
     * Upper bound on selectDeviceModels size; 0 makes every unselected row ignore taps.
     */
    private int mSelectionMode = 100;
    private boolean isShowCheckBox = true;
    private boolean isAdd = true;
    /**
     * Current members of the group from the intent, may be null; in add mode they are placed
     * before the new picks in the result, in delete mode they seed the list.
     */
    private ArrayList<DeviceModel> alreadyModels = new ArrayList();
    /**
     * Delete mode only: devices that will stay in the group. It starts as all members, ticking a
     * device removes it and unticking puts it back; an empty list on confirm deletes the whole
     * group.
     */
    private ArrayList<DeviceModel> deleteDeviceModels = new ArrayList();
    /**
     * Recorded on the DEL key-down, because by key-up the character is already gone and deleting
     * the last letter would otherwise also remove a chip.
     */
    private boolean emptyOnKeyDown;
    private CustomActionBar actionBar5;
    private DeviceGroupDeleter groupController;
    /**
     * True when adding with no groupPosition in the intent; only changes the title.
     */
    private boolean isCreateGroup = false;
    /**
     * Scroll view width and grid column metrics, measured once after first layout; until then they
     * are 0, so any chip-width sum computed earlier is 0.
     */
    private int mScrollViewWidth;
    private int mGridColumnWidth;
    private int mGridHorizonSpace;
    private String groupId = "";
    private int groupPosition = -1;
    /**
     * Snapshot of the list as it was before the first search; every later filter runs against it
     * rather than the already-filtered rows.
     */
    private ArrayList<DeviceModel> mOldDisplayData = new ArrayList();
    /**
     * True until filterDeviceDataManager takes the snapshot.
     */
    private boolean mResetSearchData = true;
    /**
     * Message 4117 scrolls the chip row to its right end so the newest chip is visible, e.g. grid
     * width 600 and scroll view width 400 give scrollTo(200, 0).
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if(msg.what == 4117){
                int i = DeviceAddorDelActivity.this.selectedGrid.getLayoutParams().width - mScrollViewWidth;
                QLog.w("DeviceAddorDelActivity", 2, "scrollX : " + i);
                scrollView.scrollTo(i, 0);
            }
            super.handleMessage(msg);
        }
    };
    private String groupName;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Views must be found before setupListeners uses them, and readIntent must run before it
        // because updateTitle there reads isAdd, isCreateGroup and the selection.
        setContentView(R.layout.activity_device_add_or_del);
        findViews();
        readIntent();
        initAdapters();
        setupListeners();

    }

    @Override
    public void clearContentViews(){
        hideActionBar();
    }
    private void findViews() {
        scrollView = (HorizontalScrollView) findViewById(R.id.scroll_view);
        selectedGrid = (GridView) findViewById(R.id.selected_devices);
        searchIcon = (ImageView) findViewById(R.id.search_Icon);
        searchEdit = (EditText) findViewById(R.id.search_keyword_btn);
        deviceListView = (LoadMoreListView) findViewById(R.id.id_device_search_list);
        actionBar5 = (CustomActionBar) findViewById(R.id.id_group_add_bar);

    }

    /**
     * isAdd defaults to false, so an intent without that extra opens delete mode. In delete mode
     * with no hasInGroupModels the list stays empty.
     */
    private void readIntent() {
        Intent intent = getIntent();
        if (intent != null) {
            @SuppressWarnings("unchecked")
            ArrayList<DeviceModel> all_device = intent.getParcelableArrayListExtra("allDeviceModels");
            alreadyModels = intent.getParcelableArrayListExtra("hasInGroupModels");
            groupPosition = intent.getIntExtra("groupPosition", -1);
            groupId = intent.getStringExtra("groupId");
            groupName = intent.getStringExtra("groupName");
            isAdd = intent.getBooleanExtra("isAdd", false);

            // A missing or empty device list leaves allDeviceModels empty rather than cleared to
            // null.
            if (all_device != null && all_device.size() > 0) {
                allDeviceModels.clear();
                allDeviceModels.addAll(all_device);
            }

            deviceStatus.clear();
            // Add mode lists every device and pre-marks current members STATE_NONE so they show
            // ticked but locked.
            if (isAdd) {
                if (alreadyModels != null) {
                    for (DeviceModel model : alreadyModels) {
                        deviceStatus.put(model.getDeviceId(), STATE_NONE);
                    }
                }
                displayDeviceModels.clear();
                displayDeviceModels.addAll(allDeviceModels);
                if(groupPosition == -1){
                    //没有groupPostion则为创建群组
                    isCreateGroup = true;
                }
            } else {
                // Delete mode lists only current members, all counted as remaining until ticked.
                if (alreadyModels != null) {
                    displayDeviceModels.clear();
                    displayDeviceModels.addAll(alreadyModels);
                    deleteDeviceModels.clear();
                    deleteDeviceModels.addAll(displayDeviceModels);
                    isCreateGroup = false;
                }
            }
        }
    }

    private void initAdapters() {
        deviceAdapter = new DeviceListAdapter();
        chosenAdapter = new ChosenAdapter();

    }

    /**
     * Picks the title from the mode, and enables the action bar's right side only while at least
     * one device is selected.
     */
    private void updateTitle(){
        if (isAdd){
            if (isCreateGroup) {
                actionBar5.setTitle("创建设备群组");
            } else {
                actionBar5.setTitle("添加设备");
            }
        }else {
            actionBar5.setTitle("删除设备");
        }
        if(selectDeviceModels.size()>0){
            actionBar5.setSideEnabled(false,true);
        }else{
            actionBar5.setSideEnabled(false,false);
        }
    }

    private void setupListeners() {
        groupController = new DeviceGroupDeleter();
        actionBar5.setLeftImg(R.drawable.ic_back_search);
        actionBar5.setRightText("确定");
        actionBar5.setLeftClickListener(new CustomActionBar.OnLeftClickListener() {
            @Override
            public void onLeftClick(View v) {
                onBackPressed();
            }
        });

        // Add mode confirms with existing members followed by new picks; delete mode confirms with
        // the remaining devices.
        actionBar5.setRightClickListener(new CustomActionBar.OnRightClickListener() {
            @Override
            public void onRightClick(View v) {
                Intent intent = new Intent(DeviceAddorDelActivity.this, DeviceGroupActivity.class);
                ArrayList<DeviceModel> resultDeviceModels = new ArrayList();
                if(isAdd){
                    if(alreadyModels!= null){
                        resultDeviceModels.addAll(alreadyModels);
                    }
                    if(selectDeviceModels != null){
                        resultDeviceModels.addAll(selectDeviceModels);
                    }
                    openDeviceGroup(resultDeviceModels);
                }else {
                    resultDeviceModels = deleteDeviceModels;
                    if(resultDeviceModels.size() > 0){
                        openDeviceGroup(resultDeviceModels);
                    }else{
                        DeviceGroupModel model = new DeviceGroupModel();
                        model.setGroupId(groupId);
                        groupController.deleteDeviceGroup(model);
                        Intent i = new Intent(DeviceAddorDelActivity.this,BaseFragActivity.class);
                        i.putExtra("fragType", 4);
                        i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(i);
                        finish();
                    }
                }
            }
        });
        updateTitle();
        deviceListView.setNeedFetched(false);
        setupLayoutListeners();
        scrollView.setSmoothScrollingEnabled(true);
        // setOverScrollMode exists only from API 9.
        if (Build.VERSION.SDK_INT >= 9) {
            scrollView.setOverScrollMode(HorizontalScrollView.OVER_SCROLL_NEVER);
        }
        deviceListView.setAdapter(deviceAdapter);
        selectedGrid.setAdapter(chosenAdapter);

        deviceListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (position < 0) {
                    return;
                }
                // position indexes displayDeviceModels, which is the filtered list while a search
                // is active, not the full device list.
                String userId = displayDeviceModels.get(position).getDeviceId();
                // Unticking: in delete mode the device goes back into the keep list. STATE_NONE
                // rows match neither branch, so tapping an existing member in add mode does
                // nothing.
                if (deviceStatus.get(userId) != null && deviceStatus.get(userId) == STATE_SELECTED) {
                    deviceStatus.put(userId, STATE_UNSELECTED);
                    deviceAdapter.notifyDataSetChanged();
                    selectDeviceModels.remove(displayDeviceModels.get(position));
                    if (!isAdd)deleteDeviceModels.add(displayDeviceModels.get(position));
                    updateTitle();
                    adjustGridView();
                } else if (deviceStatus.get(userId) == null || deviceStatus.get(userId) == STATE_UNSELECTED) {
                    if (mSelectionMode == 0) {
                        return;
                    }
                    // Example: with the limit at 100 and 100 already chosen, a 101st tap only
                    // shows the toast and changes nothing.
                    if (selectDeviceModels.size() >= mSelectionMode) {
                        showToast("已达到" + mSelectionMode + "人上限");
                        return;
                    }
                    deviceStatus.put(userId, STATE_SELECTED);
                    deviceAdapter.notifyDataSetChanged();
                    selectDeviceModels.add(displayDeviceModels.get(position));
                    if (!isAdd)deleteDeviceModels.remove(displayDeviceModels.get(position));
                    updateTitle();
                    adjustGridView();
                }
            }
        });

        selectedGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {

                // Grid positions match selectDeviceModels order. The device is copied into the
                // keep list before it is removed by position, since the removal would shift the
                // index.
                String userId = selectDeviceModels.get(position).getDeviceId();
                deviceStatus.put(userId, STATE_UNSELECTED);
                deviceAdapter.notifyDataSetChanged();
                if (!isAdd)deleteDeviceModels.add(selectDeviceModels.get(position));
                selectDeviceModels.remove(position);
                updateTitle();
                adjustGridView();

            }
        });

        searchEdit.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View view, int keyCode, KeyEvent keyEvent) {
                // Returning false lets the EditText still handle the key itself.
                if (keyCode == KeyEvent.KEYCODE_DEL) {
                    if (keyEvent.getAction() == KeyEvent.ACTION_DOWN) {
                        emptyOnKeyDown = searchEdit.getText().toString().isEmpty();
                    } else if (keyEvent.getAction() == KeyEvent.ACTION_UP) {
                        if (emptyOnKeyDown) {
                            chosenAdapter.removeLastSelected();
                        }
                    }
                }
                return false;
            }
        });

        searchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Every edit refilters the list from the snapshot.
                String searchKey = searchEdit.getText().toString();
                filterDeviceDataManager(searchKey);
            }
        });
    }

    /**
     * Uses the same extra keys readIntent reads, with the result list sent as the new member list,
     * then finishes so this screen is not left on the back stack.
     */
    private void openDeviceGroup(ArrayList<DeviceModel> resultDeviceModels) {
        Intent intent = new Intent(this, DeviceGroupActivity.class);
        intent.putParcelableArrayListExtra("allDeviceModels", allDeviceModels);
        intent.putParcelableArrayListExtra("hasInGroupModels", resultDeviceModels);
        intent.putExtra("groupPosition", groupPosition);
        intent.putExtra("groupId", groupId);
        intent.putExtra("groupName", groupName);
        startActivity(intent);
        finish();
    }

    /**
     * Case-insensitive ranking over name, remark name, model name and manufacturer: exact matches
     * first, then prefix matches, then matches found further inside. Each device lands in at most
     * one bucket, and snapshot order is kept within a bucket. For query "lamp", a device named
     * "Lamp" comes first, "lamp2" second and "desklamp" third. An empty query restores the
     * snapshot.
     */
    private void filterDeviceDataManager(String query) {
        // The snapshot is taken on the first text change and never refreshed here, so later
        // filters always start from the original rows.
        if (mResetSearchData) {
            mResetSearchData = false;
            for (DeviceModel adapterData : displayDeviceModels) {
                mOldDisplayData.add(adapterData);
            }
        }
        displayDeviceModels.clear();
        if (TextUtils.isEmpty(query)) {
            displayDeviceModels.addAll(mOldDisplayData);
            deviceAdapter.notifyDataSetChanged();
        } else {
            List<DeviceModel> friendSearchAllResults = new ArrayList<DeviceModel>();
            List<DeviceModel> friendSearchBeginResults = new ArrayList<DeviceModel>();
            List<DeviceModel> friendSearchMiddleResults = new ArrayList<DeviceModel>();
            query = query.toLowerCase();

            // The else-if chain tests all four fields for an exact match before any prefix test,
            // so an exact remark-name match outranks a prefix match on the name.
            for (int i = 0; i < mOldDisplayData.size(); i++) {
                DeviceModel friendDataManager = mOldDisplayData.get(i);
                if (query.equals(friendDataManager.getName().toLowerCase())) {
                    friendSearchAllResults.add(friendDataManager);
                } else if (query.equals(friendDataManager.getRemarkName().toLowerCase())) {
                    friendSearchAllResults.add(friendDataManager);
                }  else if (query.equals(friendDataManager.getModelName().toLowerCase())) {
                    friendSearchAllResults.add(friendDataManager);
                } else if (query.equals(friendDataManager.getManufacturer().toLowerCase())) {
                    friendSearchAllResults.add(friendDataManager);
                } else if (friendDataManager.getName().toLowerCase().indexOf(query) == 0) {
                    friendSearchBeginResults.add(friendDataManager);
                } else if (friendDataManager.getRemarkName().toLowerCase().indexOf(query) ==0) {
                    friendSearchBeginResults.add(friendDataManager);
                } else if (friendDataManager.getModelName().toLowerCase().indexOf(query)==0){
                    friendSearchBeginResults.add(friendDataManager);
                } else if (friendDataManager.getManufacturer().toLowerCase().indexOf(query)==0){
                    friendSearchBeginResults.add(friendDataManager);
                } else if (friendDataManager.getName().toLowerCase().indexOf(query) > 0) {
                    friendSearchMiddleResults.add(friendDataManager);
                } else if (friendDataManager.getRemarkName().toLowerCase().indexOf(query) > 0) {
                    friendSearchMiddleResults.add(friendDataManager);
                } else if (friendDataManager.getModelName().toLowerCase().indexOf(query) > 0) {
                    friendSearchMiddleResults.add(friendDataManager);
                } else if (friendDataManager.getManufacturer().toLowerCase().indexOf(query) > 0) {
                    friendSearchMiddleResults.add(friendDataManager);
                }
            }
            displayDeviceModels.addAll(friendSearchAllResults);
            displayDeviceModels.addAll(friendSearchBeginResults);
            displayDeviceModels.addAll(friendSearchMiddleResults);
            deviceAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Both listeners are added to the scroll view's observer and remove themselves after the first
     * layout, so the widths are read once; the grid metrics must be non-zero before adjustGridView
     * can size chips correctly.
     */
    private void setupLayoutListeners() {
        ViewTreeObserver vto = scrollView.getViewTreeObserver();
        vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // removeOnGlobalLayoutListener only exists from API 16; older versions use the
                // deprecated name.
                if (Build.VERSION.SDK_INT < 16) {
                    scrollView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                } else {
                    scrollView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                }
                mScrollViewWidth = scrollView.getMeasuredWidth();
                QLog.w("DeviceAddorDelActivity", 2, "getViewSize mScrollViewWidth: " + mScrollViewWidth);
            }
        });
        // The margin is read from layout params right away, since they come from the XML and need
        // no layout pass.
        mOriEditLeftMargin = ((RelativeLayout.LayoutParams)searchEdit.getLayoutParams()).leftMargin;
        QLog.w("DeviceAddorDelActivity", 2, "getViewSize mOriEditLeftMargin: " + mOriEditLeftMargin);

        vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if (Build.VERSION.SDK_INT < 16) {
                    selectedGrid.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                } else {
                    selectedGrid.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                }
                mGridColumnWidth = selectedGrid.getColumnWidth();
                mGridHorizonSpace = selectedGrid.getHorizontalSpacing();
                QLog.w("DeviceAddorDelActivity", 2, "getViewSize mGridColumnWidth: " + mGridColumnWidth + ",mGridHorizonSpace: " + mGridHorizonSpace);
            }
        });
    }

    /**
     * Uses one column per chip, with width = count × (column width + spacing); e.g. 3 chips at 40
     * px plus 10 px spacing give 150 px.
     */
    private void adjustGridView() {
        selectedGrid.setNumColumns(selectDeviceModels.size());
        ViewGroup.LayoutParams params = selectedGrid.getLayoutParams();
        params.width = selectDeviceModels.size() * (mGridColumnWidth + mGridHorizonSpace);
        QLog.w("DeviceAddorDelActivity", 2, "adjustGridView: cols: " + selectDeviceModels.size() + ", width: " + params.width);
        selectedGrid.setLayoutParams(params);
        chosenAdapter.notifyDataSetChanged();
        // When the chips overflow the scroll view, the scroll is posted 200 ms later so it runs
        // after the grid has been laid out at its new width.
        if (params.width > mScrollViewWidth) {
            handler.sendEmptyMessageDelayed(4117, 200);
        }
        updateSearchMargin();
    }

    /**
     * The search icon shows only when nothing is chosen. The field is pushed right by the chip
     * width, capped at the scroll view width; e.g. with a 20 px base and a 400 px scroll view, 150
     * px of chips give 170 and 600 px give 420.
     */
    private void updateSearchMargin() {
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) searchEdit.getLayoutParams();

        if (selectDeviceModels.size() > 0) {
            searchIcon.setVisibility(View.GONE);
        } else {
            searchIcon.setVisibility(View.VISIBLE);
        }
        int margin4View = selectDeviceModels.size() * (mGridColumnWidth + mGridHorizonSpace);
        if (margin4View < mScrollViewWidth) {
            params.leftMargin = mOriEditLeftMargin + margin4View;
        } else {
            params.leftMargin = mOriEditLeftMargin + mScrollViewWidth;
        }

        searchEdit.setLayoutParams(params);
    }

    private void showToast(final String toast) {
        Toast.makeText(this, toast, Toast.LENGTH_SHORT).show();
    }

    /**
     * Adapter for the chip grid, drawing one icon per entry in selectDeviceModels.
     */
    private class ChosenAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return selectDeviceModels.size();
        }

        @Override
        public Object getItem(int position) {
            return selectDeviceModels.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ChosenViewHolder viewHolder;
            if (convertView == null) {
                viewHolder = new ChosenViewHolder();
                convertView = getLayoutInflater().inflate(R.layout.item_device_chosen_grid, parent, false);
                viewHolder.imageView = (ExpandRoundImageView) convertView.findViewById(R.id.id_item_device_chosen);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ChosenViewHolder) convertView.getTag();
            }
            DeviceModel model = selectDeviceModels.get(position);

            String imageUrl = model.getIconUrl();
            // The default image is set first so a recycled chip never shows the previous device's
            // icon. An empty URL becomes null because Picasso rejects an empty path but shows the
            // placeholder for null.
            viewHolder.imageView.setImageResource(R.drawable.default_device);
            if (TextUtils.isEmpty(imageUrl)) {
                imageUrl = null;
            }
            Picasso.with(CommonApplication.getAppContext())
                    .load(imageUrl)
                    .placeholder(R.drawable.default_device)
                    .into(viewHolder.imageView);

            return convertView;
        }

        // Backspace on an empty search field removes the most recently chosen device
        public void removeLastSelected() {
            // Same steps as tapping the last chip; does nothing when no device is chosen.
            if (selectDeviceModels.size() <= 0) {
                return;
            }
            String userId = selectDeviceModels.get(selectDeviceModels.size() - 1).getDeviceId();
            deviceStatus.put(userId, STATE_UNSELECTED);
            deviceAdapter.notifyDataSetChanged();
            // In delete mode the device returns to the keep list before it is removed from the
            // selection.
            if (!isAdd)deleteDeviceModels.add(selectDeviceModels.get(selectDeviceModels.size() - 1));
            selectDeviceModels.remove(selectDeviceModels.size() - 1);
            notifyDataSetChanged();
            updateTitle();
            adjustGridView();

        }
    }

    /**
     * Adapter for the searchable device list, reading displayDeviceModels and showing each row's
     * deviceStatus as a check box.
     */
    private class DeviceListAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return displayDeviceModels.size();
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            DeviceViewHolder viewHolder;
            if (convertView == null) {
                viewHolder = new DeviceViewHolder();
                convertView = getLayoutInflater().inflate(R.layout.item_device_list, parent, false);
                viewHolder.iconContainer = (RelativeLayout)
                        convertView.findViewById(R.id.id_item_device_icon);
                viewHolder.nameText = (TextView)
                        convertView.findViewById(R.id.id_item_device_name);
                viewHolder.manufacturerText = (TextView)
                        convertView.findViewById(R.id.id_item_device_manufac);
                viewHolder.checkBox = (CheckBox)
                        convertView.findViewById(R.id.id_item_device_check);
                viewHolder.divider = convertView.findViewById(R.id.item_divider);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (DeviceViewHolder) convertView.getTag();
            }

            // Guards the empty list; getView is not expected to be called then, since getCount is
            // 0.
            if (displayDeviceModels.size() <= 0) {
                return null;
            }
            DeviceModel deviceModel = displayDeviceModels.get(position);
            if (!isShowCheckBox) {
                viewHolder.checkBox.setVisibility(View.GONE);
            } else {
                viewHolder.checkBox.setVisibility(View.VISIBLE);
                String userId = deviceModel.getDeviceId();
                // Check box state mirrors deviceStatus; STATE_SELECTED falls to the last branch.
                if (deviceStatus.get(userId) != null) {

                    // STATE_NONE disables the box and shows it ticked, since the device is already
                    // in the group.
                    if (deviceStatus.get(userId) == STATE_NONE) {
                        viewHolder.checkBox.setEnabled(false);
                        viewHolder.checkBox.setChecked(true);
                    } else if (deviceStatus.get(userId) == STATE_UNSELECTED) {
                        viewHolder.checkBox.setEnabled(true);
                        viewHolder.checkBox.setChecked(false);
                    } else {
                        viewHolder.checkBox.setEnabled(true);
                        viewHolder.checkBox.setChecked(true);
                    }
                } else {
                    // The first time a device's row is drawn it is recorded as STATE_UNSELECTED,
                    // so this getView also writes to the shared status map.
                    viewHolder.checkBox.setEnabled(true);
                    viewHolder.checkBox.setChecked(false);
                    deviceStatus.put(userId, STATE_UNSELECTED);
                }
            }

            String name = CommonApplication.getDeviceDisplayName(deviceModel);
            String iconUrl = deviceModel.getIconUrl();
            // Icon is drawn at 35 dp from the single URL.
            ImageLayoutHelper.fillImageLayout(DeviceAddorDelActivity.this,
                    viewHolder.iconContainer,
                    DisplayUtils.dpToPx(DeviceAddorDelActivity.this, 35.0F),
                    new String[]{iconUrl});
            viewHolder.nameText.setText(name);
            viewHolder.manufacturerText.setText(deviceModel.getManufacturer());

            // The divider is hidden under the last row only.
            if (position == getCount() - 1) {
                viewHolder.divider.setVisibility(View.GONE);
            } else {
                viewHolder.divider.setVisibility(View.VISIBLE);
            }

            return convertView;
        }
    }

    /**
     * Child views of one list row, cached in the row's tag so recycled rows skip findViewById.
     */
    private class DeviceViewHolder {
        RelativeLayout iconContainer;
        TextView nameText;
        TextView manufacturerText;
        CheckBox checkBox;
        View divider;
    }

    /**
     * Holds the single chip image of a recycled grid cell.
     */
    private class ChosenViewHolder {
        ExpandRoundImageView imageView;
    }
}
