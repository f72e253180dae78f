/*
 * Lets the user pick friends to add to, or remove from, a device's binding list, and on
 * confirmation hands the chosen set to a detail screen. A BindAddPresenter holds the friend list,
 * the chosen candidates and the per-friend check and bind states, and the activity redraws from
 * them whenever the presenter calls back through BindView. Chosen friends appear as heads in a
 * one-row grid inside a horizontal scroll view, with the search box shifted right to sit beside
 * them. When confirming an add fails to sync, the screen enters edit mode, where tapping a row
 * opens a remark editor whose result is sent back to the presenter.
 */
package com.tencent.iot.activities;

import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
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
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.tencent.device.QLog;
import com.tencent.device.info.TXNewAIAudioFriendInfo;
import com.tencent.iot.base.BaseActivity;
import com.tencent.iot.base.CommonApplication;
import com.tencent.iot.device.loadmore.LoadMoreListView;
import com.tencent.iot.earphone.utils.HandlerUtils;
import com.tencent.iot.model.binder.DeviceBinderModel;
import com.tencent.iot.view.CustomActionBar;
import com.tencent.iot.view.ExpandRoundImageView;
import com.tencent.xiaowei.R;

import java.util.ArrayList;

import unnamed.BindAddPresenter;
import unnamed.BindView;
import unnamed.TextViewUtils;

/**
 * The presenter drives redraws through the three BindView callbacks: onFriendsLoaded after the
 * first list arrives, onDataChanged after selection changes, and onNicknameUpdated after a remark
 * update.
 */
public class BinderAddorDelActivity extends BaseActivity implements BindView {

    private static final String TAG = "BinderAddorDelActivity";

    /**
     * The request code and the custom result code must both match in onActivityResult before an
     * edited remark is applied.
     */
    private static final int REQUEST_CODE_MODIFY_REMARK = 0x978;
    private static final int RESULT_CODE_MODIFY_REMARK_OK = 0x977;

    /**
     * Created in initData and detached in onDestroy; the null checks cover calls that could arrive
     * before it exists or from listeners.
     */
    private BindAddPresenter model;
    private TextView editDesc1, editDesc2;
    private FriendListAdapter friendAdapter;
    private TextView qqFriendDesc;
    private RelativeLayout headLayout;
    private ChosenFriendAdapter chosenAdapter;
    private HorizontalScrollView selectedScrollView;
    private GridView selectedFriendsGrid;
    private ImageView searchIcon;
    private EditText searchEditText;
    private LoadMoreListView friendListView;
    private CustomActionBar actionBar2;
    private FrameLayout emptyView;
    /**
     * False means the checkbox selection mode. It becomes true only when the add sync fails, and
     * is cleared by a successful sync or by pressing back.
     */
    private boolean editMode = false;
    /**
     * List position of the row sent to the remark editor, read back in onActivityResult to tell
     * the presenter which friend the new remark belongs to.
     */
    private int editPosition;

    //flag during editing text
    private boolean wasTextEmptyOnDelete;
    /**
     * Measured once on the first layout pass; it stays zero until then, so earlier width
     * calculations treat the viewport as empty.
     */
    private int scrollViewWidth;

    /**
     * The search box's left margin from the layout, captured before any shift; updateSearchMargin
     * always adds to this base, so repeated updates don't accumulate.
     */
    private int searchMarginLeft = 0;

    /**
     * One grid cell is columnWidth + horizontalSpacing wide, e.g. 40 + 8 = 48, so three candidates
     * need 144 pixels. Both stay zero until the grid's first layout pass.
     */
    private int columnWidth;
    private int horizontalSpacing;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_binder_add_or_del);
        // initViews must run first, because initData wires listeners and adapters onto the views
        // it finds.
        initViews();
        initData();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (model != null) {
            model.detachPresenter();
        }
    }

    @Override
    public void clearContentViews() {
        // Hides the base activity's action bar; this screen uses the CustomActionBar from its own
        // layout.
        hideActionBar();
    }

    private void initViews() {
        editDesc1 = (TextView) findViewById(R.id.id_edit_des_1);
        editDesc2 = (TextView) findViewById(R.id.id_edit_des_2);
        qqFriendDesc = (TextView) findViewById(R.id.id_qq_fri_des);
        headLayout = (RelativeLayout) findViewById(R.id.id_head);
        selectedScrollView = (HorizontalScrollView) findViewById(R.id.scroll_view);
        selectedFriendsGrid = (GridView) findViewById(R.id.selected_friends);
        searchIcon = (ImageView) findViewById(R.id.search_Icon);
        searchEditText = (EditText) findViewById(R.id.search_keyword_btn);
        friendListView = (LoadMoreListView) findViewById(R.id.id_friend_search_list);
        actionBar2 = (CustomActionBar) findViewById(R.id.id_proxy_add_bar);
        emptyView = (FrameLayout) findViewById(R.id.id_proxy_empty_view);

        friendListView.setNeedFetched(false);
        selectedScrollView.setSmoothScrollingEnabled(true);

        // setOverScrollMode exists only from API level 9, so older devices keep the default
        // over-scroll behaviour.
        if (Build.VERSION.SDK_INT >= 9) {
            selectedScrollView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        }
    }

    @Override
    public void onFriendsLoaded() {
        // In adding mode this closes the loading dialog and reveals the list that initData hid.
        // With an empty friend list only the empty view is shown and the layout is not redrawn.
        QLog.w(TAG, 2, "onFirstData");
        if (model != null && model.isBinding()) {
            dismissLoadingDialog();
            friendListView.setVisibility(View.VISIBLE);
        }
        if (model != null && model.getFriendList().size() > 0) {
            emptyView.setVisibility(View.GONE);
            showNormalLayout();
        } else {
            emptyView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onDataChanged() {
        showNormalLayout();
    }

    @Override
    public void onNicknameUpdated() {
        showEditLayout();
    }

    private void initData() {
        model = new BindAddPresenter();
        // Gives the presenter this activity as its view, so later presenter events arrive at the
        // BindView callbacks below.
        model.setPresenter(this);
        // In adding mode the list stays invisible behind the loading dialog until
        // onFriendsLoaded runs.
        if (model != null && model.isBinding()) {
            showLoading("加载中...", true);
            friendListView.setVisibility(View.INVISIBLE);
            model.registerListener();
        }

        // Must be registered before the first layout pass so that the widths used for the
        // chosen-friend grid get measured; the showNormalLayout call below still runs with zero
        // widths and so sets the grid width to zero.
        registerLayoutListeners();

        // Both adapters read the presenter's lists on every call, so notifyDataSetChanged is
        // enough to refresh them.
        friendAdapter = new FriendListAdapter();
        chosenAdapter = new ChosenFriendAdapter();
        friendListView.setAdapter(friendAdapter);
        selectedFriendsGrid.setAdapter(chosenAdapter);
        showNormalLayout();

        actionBar2.setLeftImg(R.drawable.ic_back_search);
        // Runs after showNormalLayout, so this text replaces whatever updateActionBar set until
        // the next redraw.
        actionBar2.setRightText("确定");

        // Back and the left arrow share onBackPressed, so the arrow also leaves edit mode instead
        // of closing the screen.
        actionBar2.setLeftClickListener(new CustomActionBar.OnLeftClickListener() {
            @Override
            public void onLeftClick(View v) {
                onBackPressed();
            }
        });

        actionBar2.setRightClickListener(new CustomActionBar.OnRightClickListener() {
            @Override
            public void onRightClick(View v) {
                // Adding: the sync call decides the next step. Success opens the detail page
                // with the candidates; failure switches to edit mode, and with a single candidate
                // goes straight to its remark editor.
                if (model != null && model.isBinding()) {
                    // The callback decides the next screen from the sync result alone; the
                    // candidates list is read from the presenter only at that moment.
                    DeviceBinderModel.getInstance().syncFriendChanges(null, new DeviceBinderModel.UpdateCallback() {
                        @Override
                        public void onUpdated(boolean success) {
                            if (success) {
                                editMode = false;
                                Intent intent = new Intent(BinderAddorDelActivity.this, SoundDetailActivity.class);
                                ArrayList<TXNewAIAudioFriendInfo> addModels = model.getFriendCandidates();

                                // The adding and deleting paths send the same candidate list under
                                // different extra keys, "addBindList" and "delBindList", so the
                                // detail screen can tell the two apart.
                                intent.putParcelableArrayListExtra("addBindList", addModels);
                                intent.putExtra("device", (Parcelable) model.getDeviceInfo());
                                BinderAddorDelActivity.this.startActivity(intent);
                                finish();
                            } else {
                                editMode = true;
                                if (model.getFriendCandidates().size() == 1) {
                                    // Uses index 0, the same bundle builder the list uses for a
                                    // tapped row, and marks the intent with "sound_bind_only_one";
                                    // this screen then finishes rather than waiting for a result.
                                    Bundle data = model.buildBinderBundle(0);
                                    Intent intent = new Intent(BinderAddorDelActivity.this, EditBinderRemarkActivity.class);
                                    intent.putExtras(data);
                                    intent.putExtra("sound_bind_only_one", true);
                                    BinderAddorDelActivity.this.startActivity(intent);
                                    finish();
                                } else {
                                    // With several candidates the user chooses a row to edit here,
                                    // and editMode makes row taps open the remark editor.
                                    showEditLayout();
                                }
                            }
                        }
                    });
                } else {
                    //go immediatly to detail page while deleting
                    Intent intent = new Intent(BinderAddorDelActivity.this, SoundDetailActivity.class);
                    ArrayList<TXNewAIAudioFriendInfo> delModels = model.getFriendCandidates();

                    intent.putParcelableArrayListExtra("delBindList", delModels);
                    intent.putExtra("device", (Parcelable) model.getDeviceInfo());
                    BinderAddorDelActivity.this.startActivity(intent);
                    finish();
                }
            }
        });

        friendListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (model == null) return;

                // In edit mode the tapped position is saved so the returned remark can be matched
                // to it. Otherwise the presenter toggles that row's check state and reports back
                // through a callback.
                if (editMode) {
                    editPosition = position;
                    Bundle data = model.buildBinderBundle(position);
                    Intent intent = new Intent(BinderAddorDelActivity.this, EditBinderRemarkActivity.class);
                    intent.putExtras(data);
                    startActivityForResult(intent, REQUEST_CODE_MODIFY_REMARK);
                } else {
                    model.checkDevice(position);
                }
            }
        });
        selectedFriendsGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (model != null) {
                    // Grid positions follow the candidate list, because ChosenFriendAdapter
                    // indexes getFriendCandidates directly, so tapping a head removes that
                    // candidate.
                    model.cancelCheck(position);
                }
            }
        });

        //listen to delete before the current character is removed
        searchEditText.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Delete is handled in two phases: ACTION_DOWN records whether the box was already
                // empty before the key removes a character, and ACTION_UP acts only if it was.
                // Deleting the last character therefore doesn't count, but a further delete on the
                // empty box does.
                if (keyCode == KeyEvent.KEYCODE_DEL) {
                    if (event.getAction() == KeyEvent.ACTION_DOWN) {
                        wasTextEmptyOnDelete = searchEditText.getText().toString().isEmpty();
                    } else if (event.getAction() == KeyEvent.ACTION_UP) {
                        if (wasTextEmptyOnDelete && model != null) {
                            model.unregisterListener();
                        }
                    }
                }
                // Returning false leaves the key to the EditText, so deletion itself still
                // happens.
                return false;
            }
        });

        searchEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Every edit passes the whole current text, including the empty string after
                // clearing, to the presenter.
                if (model != null) {
                    model.checkBindStatus(searchEditText.getText().toString());
                }
            }
        });
    }

    /**
     * Cached child views of one friend row, stored in the row's tag so recycled rows skip
     * findViewById.
     */
    class FriendViewHolder {
        ExpandRoundImageView iconImage;

        TextView nameText;

        RelativeLayout editModeLayout;

        TextView descText;

        TextView duplicateNameText;

        CheckBox checkBox;

        View divider;
    }

    /**
     * Hides the chosen-friend header and shows the edit descriptions; unlike showNormalLayout it
     * leaves the grid size and search margin as they were.
     */
    private void showEditLayout() {
        headLayout.setVisibility(View.GONE);
        editDesc1.setVisibility(View.VISIBLE);
        editDesc2.setVisibility(View.VISIBLE);
        qqFriendDesc.setVisibility(View.GONE);
        updateActionBar();
        friendAdapter.notifyDataSetChanged();
    }

    /**
     * Besides switching the visible sections, this recomputes the grid size and search position,
     * since the candidate count may have changed.
     */
    private void showNormalLayout() {
        headLayout.setVisibility(View.VISIBLE);
        editDesc1.setVisibility(View.GONE);
        editDesc2.setVisibility(View.GONE);
        qqFriendDesc.setVisibility(View.VISIBLE);
        updateActionBar();
        friendAdapter.notifyDataSetChanged();
        updateSelectedGrid();
        updateSearchMargin();
    }

    /**
     * One column per candidate keeps the grid in a single row, and the explicit width is what lets
     * the horizontal scroll view scroll it.
     */
    private void updateSelectedGrid() {
        if (model == null) {
            return;
        }

        selectedFriendsGrid.setNumColumns(model.getFriendCandidates().size());

        ViewGroup.LayoutParams params = selectedFriendsGrid.getLayoutParams();
        params.width = model.getFriendCandidates().size() * (columnWidth + horizontalSpacing);
        selectedFriendsGrid.setLayoutParams(params);

        chosenAdapter.notifyDataSetChanged();

        // Example: 8 candidates at 48 pixels each make 384; with a 300-pixel viewport the delayed
        // scroll moves to x = 84, so the newest heads at the right end stay visible. The delay
        // lets the new width take effect in layout before scrolling.
        if (params.width > scrollViewWidth) {
            HandlerUtils.getMainHandler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    int scrollToX = selectedFriendsGrid.getLayoutParams().width - scrollViewWidth;
                    selectedScrollView.scrollTo(scrollToX, 0);
                }
            }, 200);
        }
    }

    /**
     * Places the search box just right of the visible heads: base + min(total width, viewport).
     * With base 16 and viewport 300, 144 pixels of heads give a margin of 160, while 384 pixels
     * are capped at 316.
     */
    private void updateSearchMargin() {
        if (model == null) {
            return;
        }

        RelativeLayout.LayoutParams searchParams = (RelativeLayout.LayoutParams) searchEditText.getLayoutParams();
        // The search icon shows only when nothing is chosen, because the heads take its place.
        if (model.getFriendCandidates().size() > 0) {
            searchIcon.setVisibility(View.GONE);
        } else {
            searchIcon.setVisibility(View.VISIBLE);
        }

        int totalFriendsWidth = model.getFriendCandidates().size() * (columnWidth + horizontalSpacing);
        if (totalFriendsWidth < scrollViewWidth) {
            searchParams.leftMargin = searchMarginLeft + totalFriendsWidth;
        } else {
            searchParams.leftMargin = searchMarginLeft + scrollViewWidth;
        }
        searchEditText.setLayoutParams(searchParams);
    }

    /**
     * The second flag passed to setSideEnabled follows isBindSuccess in edit mode and otherwise
     * whether any candidate is chosen. The chosen count appears in the right text, e.g. "完成(3)",
     * only in adding mode; in deleting mode the right text keeps what initData set.
     */
    private void updateActionBar() {
        if (model == null) {
            return;
        }

        if (editMode) {
            actionBar2.setTitle("修改称呼");
            actionBar2.setRightText("完成");
            if (model.isBindSuccess()) {
                actionBar2.setSideEnabled(false, true);
            } else {
                actionBar2.setSideEnabled(false, false);
            }
        } else {
            if (model.isBinding()) {
                actionBar2.setTitle("选择好友");
                if (model.getFriendCandidates().size() > 0) {
                    actionBar2.setRightText("完成(" + model.getFriendCandidates().size() + ")");
                } else {
                    actionBar2.setRightText("完成");
                }
            } else {
                actionBar2.setTitle("删除好友");
            }
            if (model.getFriendCandidates().size() > 0) {
                actionBar2.setSideEnabled(false, true);
            } else {
                actionBar2.setSideEnabled(false, false);
            }
        }
    }

    /**
     * Holds the head image view of one chosen-friend cell, kept in the cell's tag.
     */
    private class ChosenViewHolder {
        ExpandRoundImageView headImage;
    }

    /**
     * Feeds the chosen-heads grid from the presenter's candidate list; getItem and getItemId both
     * return the position itself.
     */
    private class ChosenFriendAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return model != null ? model.getFriendCandidates().size() : 0;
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
        public View getView(int position, View contentView, ViewGroup parent) {
            View view;
            ChosenViewHolder holder;
            if (contentView == null) {
                holder = new ChosenViewHolder();
                view = getLayoutInflater().inflate(R.layout.item_friend_chosen_grid, parent, false);
                holder.headImage = (ExpandRoundImageView) view.findViewById(R.id.id_item_friend_chosen);
                view.setTag(holder);
            } else {
                view = contentView;
                holder = (ChosenViewHolder) view.getTag();
            }
            if (model == null || model.getFriendCandidates().size() <= 0) {
                return null;
            }
            TXNewAIAudioFriendInfo friend = model.getFriendCandidates().get(position);
            String iconUrl = friend.headUrl;
            // The default image is set before loading, so a recycled cell doesn't show a previous
            // friend's head while Picasso fetches the new one.
            holder.headImage.setImageResource(R.drawable.account_default);
            if (!TextUtils.isEmpty(iconUrl)) {
                Picasso.with(CommonApplication.getAppContext()).load(iconUrl).placeholder(R.drawable.account_default).into(holder.headImage);
            } else {
                holder.headImage.setImageResource(R.drawable.account_default);
            }

            return view;
        }
    }

    /**
     * Feeds the main list from the presenter's friend list; each row's look depends on editMode
     * together with the state maps keyed by the friend's qq number.
     */
    private class FriendListAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return model != null ? model.getFriendList().size() : 0;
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
        public View getView(int position, View contentView, ViewGroup parent) {
            View view;
            FriendViewHolder holder;

            if (contentView == null) {
                holder = new FriendViewHolder();
                view = getLayoutInflater().inflate(R.layout.item_friend_list, parent, false);
                holder.iconImage = (ExpandRoundImageView) view.findViewById(R.id.id_item_friend_icon);
                holder.nameText = (TextView) view.findViewById(R.id.id_item_friend_name);
                holder.editModeLayout = (RelativeLayout) view.findViewById(R.id.id_edit_mode_rl);
                holder.descText = (TextView) view.findViewById(R.id.item_description);
                holder.duplicateNameText = (TextView) view.findViewById(R.id.id_nick_dupli_tv);
                holder.checkBox = (CheckBox) view.findViewById(R.id.id_item_friend_check);
                holder.divider = view.findViewById(R.id.item_divider);
                view.setTag(holder);
            } else {
                view = contentView;
                holder = (FriendViewHolder) view.getTag();
            }

            if (model == null || model.getFriendList().size() <= 0) {
                return null;
            }

            TXNewAIAudioFriendInfo friend = model.getFriendList().get(position);
            String name = getDisplayName(friend);
            long qq = friend.qq;

            // Sync state for this friend, looked up by qq number; a missing entry is treated below
            // as still adding.
            DeviceBinderModel.SyncState state = model.getBindStatusMap().get(qq);
            holder.nameText.setText(name);

            if (editMode) {
                holder.editModeLayout.setVisibility(View.VISIBLE);
                holder.checkBox.setVisibility(View.GONE);

                // A friend with no state entry defaults to adding, so it is drawn red with the
                // description shown. Neither flag set gives a plain black row; a deleting friend
                // also shows the duplicate-name label.
                boolean isAdded = true, isDeleted = false;
                if (state != null) {
                    isAdded = state.adding;
                    isDeleted = state.deleting;
                }

                if (!isAdded && !isDeleted) {
                    holder.nameText.setTextColor(Color.parseColor("#000000"));
                    holder.duplicateNameText.setVisibility(View.GONE);
                    holder.descText.setVisibility(View.GONE);
                } else {
                    holder.nameText.setTextColor(Color.parseColor("#f14747"));
                    if (isDeleted) {
                        holder.duplicateNameText.setVisibility(View.VISIBLE);
                    } else {
                        holder.duplicateNameText.setVisibility(View.GONE);
                    }
                    holder.descText.setVisibility(View.VISIBLE);
                }

            } else {
                // Check states map as follows: CHECK_STAT_UNENABLE shows checked and locked,
                // CHECK_STAT_UNCHECKED shows an enabled empty box, any other value shows enabled
                // and checked, and a friend with no entry shows an enabled empty box.
                holder.editModeLayout.setVisibility(View.GONE);
                holder.checkBox.setVisibility(View.VISIBLE);
                holder.nameText.setTextColor(Color.parseColor("#000000"));
                holder.duplicateNameText.setVisibility(View.GONE);
                if (model.getCheckStatus().get(qq) != null) {
                    if (model.getCheckStatus().get(qq) == DeviceBinderModel.CHECK_STAT.CHECK_STAT_UNENABLE) {
                        //already adding or deleting
                        holder.checkBox.setEnabled(false);
                        holder.checkBox.setChecked(true);
                    } else if (model.getCheckStatus().get(qq) == DeviceBinderModel.CHECK_STAT.CHECK_STAT_UNCHECKED) {
                        //not checked
                        holder.checkBox.setEnabled(true);
                        holder.checkBox.setChecked(false);
                    } else {
                        holder.checkBox.setEnabled(true);
                        holder.checkBox.setChecked(true);
                    }
                } else {
                    holder.checkBox.setEnabled(true);
                    holder.checkBox.setChecked(false);
                }
            }

            String iconUrl = friend.headUrl;
            // Reset first because rows are recycled; Picasso replaces it only when a head URL
            // exists.
            holder.iconImage.setImageResource(R.drawable.account_default);
            if (!TextUtils.isEmpty(iconUrl)) {
                Picasso.with(CommonApplication.getAppContext()).load(iconUrl).placeholder(R.drawable.account_default).into(holder.iconImage);
            } else {
                holder.iconImage.setImageResource(R.drawable.account_default);
            }

            // Limits the displayed name to 20, after the text and color have been set.
            TextViewUtils.ellipsizeText(holder.nameText, 20);
            // The divider is hidden on the last row only.
            if (position == getCount() - 1) {
                holder.divider.setVisibility(View.GONE);
            } else {
                holder.divider.setVisibility(View.VISIBLE);
            }

            return view;
        }

    }

    /**
     * Prefers the remark, then the nickname, else the empty string; a null remark falls through
     * because TextUtils.isEmpty treats null as empty. A null nickName stays "" rather than being
     * converted.
     */
    private String getDisplayName(TXNewAIAudioFriendInfo friend) {
        String remark = friend.remark;
        String nickName = "";
        if (friend.nickName != null) {
            nickName = new String(friend.nickName);
        }
        if (!TextUtils.isEmpty(remark)) {
            return remark;
        } else if (!TextUtils.isEmpty(nickName)) {
            return nickName;
        } else {
            return "";
        }
    }

    /**
     * Both listeners remove themselves on their first call, so each width is captured only once;
     * if a width changes later, the stored values stay as first measured. The API 16 check picks
     * between the old and the renamed remove method.
     */
    private void registerLayoutListeners() {
        //get scroll view width
        ViewTreeObserver vto = selectedScrollView.getViewTreeObserver();
        ViewTreeObserver.OnGlobalLayoutListener vtoListener = new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if (Build.VERSION.SDK_INT < 16) {
                    selectedScrollView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                } else {
                    selectedScrollView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                }
                scrollViewWidth = selectedScrollView.getMeasuredWidth();
            }
        };
        // Read now, before any updateSearchMargin call changes it, so the stored base is the
        // layout's own margin.
        RelativeLayout.LayoutParams searchParams = (RelativeLayout.LayoutParams) searchEditText.getLayoutParams();
        searchMarginLeft = searchParams.leftMargin;
        vto.addOnGlobalLayoutListener(vtoListener);

        //get one cell width
        ViewTreeObserver.OnGlobalLayoutListener vtoListener2 = new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if (Build.VERSION.SDK_INT < 16) {
                    selectedFriendsGrid.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                } else {
                    selectedFriendsGrid.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                }
                columnWidth = selectedFriendsGrid.getColumnWidth();
                horizontalSpacing = selectedFriendsGrid.getHorizontalSpacing();
            }
        };
        vto.addOnGlobalLayoutListener(vtoListener2);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the remark request with the custom OK code is handled; a cancel or any other result
        // leaves the presenter untouched.
        if (requestCode == REQUEST_CODE_MODIFY_REMARK && resultCode == RESULT_CODE_MODIFY_REMARK_OK) {
            if (data != null) {
                String remark = data.getStringExtra("newRemark");
                QLog.e(TAG, "newRemark: " + remark);
                if (model != null) {
                    // The remark is sent as read, even if the "newRemark" extra was absent and it
                    // is null, together with the position saved when the editor was opened.
                    model.bindDevice(remark, editPosition);
                }
            }
        }
    }

    @Override
    public void onBackPressed() {
        // In edit mode back returns to selection instead of closing and re-registers the
        // presenter's listener; the layout isn't redrawn here but by the presenter's next
        // callback.
        if (editMode) {
            editMode = false;
            model.registerListener();
        } else {
            super.onBackPressed();
        }
    }
}
