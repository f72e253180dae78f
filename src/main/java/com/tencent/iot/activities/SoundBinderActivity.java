/*
 * Lists the binders passed in through the "binderList" intent extra and lets the user tick entries
 * to remove. The confirm button passes the ticked list to SoundBinderPresenter.deleteBinders and
 * then finishes the activity. Selection per entry lives in selectionStates, keyed by bindId (0
 * disabled, 1 selected, 2 normal), while selectedBinders holds the ticked BinderInfo objects; the
 * click handler changes both together. The adapter only reads the map, except that it seeds
 * entries it has not seen yet with the normal state. onCreate must look up the views, load the
 * list and create the adapter before setupListeners uses all three, and pull-to-refresh reloads
 * nothing, only redrawing the local list.
 */
package com.tencent.iot.activities;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.tencent.device.QLog;
import com.tencent.iot.base.BaseActivity;
import com.tencent.iot.base.CommonApplication;
import com.tencent.iot.device.loadmore.LoadMoreListView;
import com.tencent.iot.device.pulltorefresh.PtrClassicFrameLayout;
import com.tencent.iot.device.pulltorefresh.PtrFrameLayout;
import com.tencent.iot.model.binder.BinderInfo;
import com.tencent.iot.view.CustomActionBar;
import com.tencent.iot.view.ExpandRoundImageView;
import com.tencent.xiaowei.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import unnamed.ActionListener;
import unnamed.PtrHandler;
import unnamed.PtrRefreshHandler;
import unnamed.SoundBinderPresenter;

public class SoundBinderActivity extends BaseActivity implements ActionListener {
    /**
     * These values are stored in selectionStates; selected (1) sits between disabled (0) and
     * normal (2), so they are compared by equality, not by order.
     */
    public static int STATE_DISABLED = 0; // 置灰
    public static int STATE_NORMAL = 2; // 正常可用
    public static int STATE_SELECTED = 1; // 已选中
    private LoadMoreListView binderList;
    private BinderAdapter adapter;
    private ArrayList<BinderInfo> binders;
    /**
     * Kept in step with selectionStates by the click handler; its size decides the second argument
     * passed to setSideEnabled.
     */
    private ArrayList<BinderInfo> selectedBinders; // 选中的取消绑定列表
    private int maxSelectCount = 20; // 声音授权列表最大个数
    private boolean checkable = true; // 是否允许多选
    /**
     * Maps a bindId to one of the STATE_ values; a bindId with no entry is treated like normal
     * both when drawn and when tapped.
     */
    private Map<Long, Integer> selectionStates;
    private PtrClassicFrameLayout refreshLayout;
    private SoundBinderPresenter remover;
    private CustomActionBar actionBar4;

    /**
     * The collections are created here so they exist before onCreate fills binders from the
     * intent.
     */
    public SoundBinderActivity() {
        binders = new ArrayList<BinderInfo>();
        selectedBinders = new ArrayList<BinderInfo>();
        selectionStates = new HashMap<Long, Integer>();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sound_binder_del);
        // Order matters: the views, the binder list and the adapter must exist before
        // setupListeners sets up the action bar, the refresh handler and the list adapter.
        startScaleDownAnimation();
        startScaleUpAnimation();
        initAdapter();
        setupListeners();
    }

    @Override
    public void clearContentViews() {
        // Hides the base action bar; the layout's own CustomActionBar, held in actionBar4, is used
        // instead.
        hideActionBar();
    }

    private void startScaleDownAnimation() {
        binderList = (LoadMoreListView) findViewById(R.id.id_sound_binder_list);
        refreshLayout = (PtrClassicFrameLayout)findViewById(R.id.rotate_header_list_view_frame);
        actionBar4 = (CustomActionBar)findViewById(R.id.id_sound_binder_bar);
    }

    private void startScaleUpAnimation() {
        Intent intent = getIntent();
        if (intent != null) {
            // A missing extra leaves binders empty; otherwise its contents replace the whole list.
            ArrayList<BinderInfo> binderList = intent.getParcelableArrayListExtra("binderList");
            if (binderList != null) {
                binders.clear();
                binders.addAll(binderList);
            }
        }
    }

    private void initAdapter() {
        adapter = new BinderAdapter();
    }

    class BinderAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return binders.size();
        }

        @Override
        public Object getItem(int position) {
            // Returns the position itself rather than the BinderInfo at that position.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            BinderHolder holder = null;
            View rootView = convertView;
            // Inflates a row only when there is no recycled view, and caches its three child views
            // in the tag.
            if (convertView == null) {
                holder = new BinderHolder();
                rootView = getLayoutInflater().inflate(R.layout.item_remove_binder_list, parent, false);
                holder.iconView = (ExpandRoundImageView) rootView.findViewById(R.id.id_item_binder_icon);
                holder.nameView = (TextView) rootView.findViewById(R.id.id_item_binder_name);
                holder.checkBox = (CheckBox) rootView.findViewById(R.id.id_item_binder_check);
                rootView.setTag(holder);
            } else {
                holder = (BinderHolder) rootView.getTag();
            }
            if (binders.size() <= 0) {
                return null;
            }
            BinderInfo binder = binders.get(position);
            // With checkable false, the checkbox is hidden and no state is seeded for the entry.
            if (!checkable) {
                holder.checkBox.setVisibility(View.GONE);
            } else {
                holder.checkBox.setVisibility(View.VISIBLE);
                long bindId = binder.bindId;
                if (selectionStates.get(bindId) != null) {
                    if (selectionStates.get(bindId) == STATE_DISABLED) {
                        QLog.d("SoundBinderActivity", 2, "no enable at pos:" + position);
                        holder.checkBox.setEnabled(false);
                    } else if (selectionStates.get(bindId) == STATE_NORMAL) {
                        holder.checkBox.setEnabled(true);
                        holder.checkBox.setChecked(false);
                    } else {
                        holder.checkBox.setEnabled(true);
                        holder.checkBox.setChecked(true);
                    }
                } else {
                    holder.checkBox.setEnabled(true);
                    holder.checkBox.setChecked(false);
                    // The first render of an unseen bindId records it as normal, so later lookups
                    // find a state.
                    selectionStates.put(bindId, STATE_NORMAL);
                }
            }

            String avatar = binder.bindKey;
            if (TextUtils.isEmpty(avatar)) {
                // An empty bindKey is turned into null, so Picasso makes no request and shows the
                // account_default placeholder.
                avatar = null;
            }
            Picasso.with(CommonApplication.getAppContext()).load(avatar).placeholder(R.drawable.account_default).into(holder.iconView);
            // The row label is the binder's deviceId.
            holder.nameView.setText(binder.deviceId);
            return rootView;
        }
    }

    class BinderHolder {
        ExpandRoundImageView iconView;
        TextView nameView;
        CheckBox checkBox;
    }

    private void refreshData() {
        // Even with a 0 delay this is posted to the UI queue, so it runs after the refresh
        // callback returns; it only ends the refresh and redraws the local data.
        refreshLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                QLog.d("SoundBinderActivity", 2, "update Data pull to fresh!!!");
                refreshLayout.refreshComplete();
                adapter.notifyDataSetChanged(); // 刷新本地数据
            }
        }, 0);
    }

    private void updateActionBarTitle() {
        // The second argument of setSideEnabled is true only while at least one binder is
        // selected: one tap makes it true, and untapping that row makes it false again.
        actionBar4.setTitle("删除授权用户");
        if (selectedBinders.size() > 0) {
            actionBar4.setSideEnabled(false, true);
        } else {
            actionBar4.setSideEnabled(false, false);
        }
    }

    private void setupListeners() {
        remover = new SoundBinderPresenter(this);
        actionBar4.setLeftText("取消");
        actionBar4.setRightText("确定");
        actionBar4.setLeftClickListener(new CustomActionBar.OnLeftClickListener() {
            @Override
            public void onLeftClick(View view) {
                onBackPressed();
            }
        });

        actionBar4.setRightClickListener(new CustomActionBar.OnRightClickListener() {
            @Override
            public void onRightClick(View view) {
                // 提交要删除的列表
                remover.deleteBinders(selectedBinders);
                // The activity finishes right after handing the list over, without waiting for any
                // result from the presenter.
                finish();
            }
        });
        updateActionBarTitle();

        binderList.setNeedFetched(false);

        refreshLayout.setLastUpdateTimeRelateObject(this);
        refreshLayout.setPtrHandler(new PtrHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                refreshData();
            }

            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                return PtrRefreshHandler.checkCanDoRefresh2(frame, content, header);
            }
        });
        refreshLayout.setResistance(1.7f);
        refreshLayout.setRatioOfHeaderHeightToRefresh(1.2f);
        refreshLayout.setDurationToClose(200);
        refreshLayout.setDurationToCloseHeader(1000);
        refreshLayout.setPullToRefresh(false);
        refreshLayout.setKeepHeaderWhenRefresh(true);

        binderList.setAdapter(adapter);
        binderList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (position < 0) {
                    return;
                }
                long bindId = binders.get(position).bindId;
                // Three cases by stored state: selected (1) returns to normal and leaves
                // selectedBinders; a recorded state that is neither selected nor normal, i.e.
                // disabled (0), ignores the tap; normal or unrecorded becomes selected.
                if (selectionStates.get(bindId) != null
                        && selectionStates.get(bindId) == STATE_SELECTED) { // 已选中再次点击为非选状态
                    selectionStates.put(bindId, STATE_NORMAL);
                    adapter.notifyDataSetChanged();
                    // ArrayList.remove(Object) drops the first element equal to this binder.
                    selectedBinders.remove(binders.get(position));
                    updateActionBarTitle();
                    return;
                } else if (selectionStates.get(bindId) != null
                        && selectionStates.get(bindId) != STATE_NORMAL) { // 不可点击
                    return;
                } else {
                    // Only a zero limit blocks selection here; the number already selected is not
                    // compared with maxSelectCount.
                    if (maxSelectCount == 0) {
                        return;
                    }
                    selectionStates.put(bindId, STATE_SELECTED);
                    adapter.notifyDataSetChanged();
                    selectedBinders.add(binders.get(position));
                    updateActionBarTitle();
                }
            }
        });
    }

}
