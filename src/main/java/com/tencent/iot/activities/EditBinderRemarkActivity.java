/*
 * Lets the user pick or type a remark for a binder and save it. readIntentExtras loads the fixed
 * suggestions, the binder's ids and the existing remark. When isAfterBind is set it takes the
 * admin's user info from AIAudioEngine; otherwise it takes the friend record from the Intent.
 * Every edit, typed or chosen from the grid, updates the shared remark field, then redraws the
 * description and recolours the text after a word-filter check. The done button saves through
 * TDAppsdk.setName2Uin after binding, or otherwise through DeviceBinderModel.syncFriendChanges,
 * then opens the next screen or returns the new remark.
 */
package com.tencent.iot.activities;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.tencent.bind.activity.BindedGuideRemarkActivity;
import com.tencent.bind.ui.ClearableEditText;
import com.tencent.device.JNICallCenter.AIAudioEngine;
import com.tencent.device.QLog;
import com.tencent.device.appsdk.TDAppsdk;
import com.tencent.device.info.TXNewAIAudioFriendInfo;
import com.tencent.iot.base.BaseActivity;
import com.tencent.iot.base.CommonApplication;
import com.tencent.iot.earphone.utils.HandlerUtils;
import com.tencent.iot.model.binder.DeviceBinderModel;
import com.tencent.iot.view.CustomActionBar;
import com.tencent.iot.view.ExpandableHeightGridView;
import com.tencent.xiaowei.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import unnamed.CommonPresenter;
import unnamed.LegalWordFilter;
import unnamed.ToastUtils;

public class EditBinderRemarkActivity extends BaseActivity {
    private TextView descView;
    private ClearableEditText remarkEdit;
    private RemarkAdapter suggestionAdapter;
    private ExpandableHeightGridView suggestionGrid;
    /**
     * Current editor text, kept in sync by the text watcher. It starts empty and takes oldRemark
     * when that is non-empty.
     */
    private String remark = "";
    /**
     * Remark before editing. onBackPressed puts it back into remark.
     */
    private String oldRemark;
    /**
     * Product id looked up for binderDin. It is only used to fill the wake word in the
     * description.
     */
    private int binderUin;
    private long binderDin;
    private String TAG = EditBinderRemarkActivity.class.getSimpleName();
    private ArrayList<String> suggestions = new ArrayList<>();
    private boolean isAfterBind;
    private boolean onlyOneBinder = false;
    /**
     * Binder record being renamed. In the after-bind flow it stays null unless an admin entry is
     * found, and then the done button sends nothing.
     */
    private TXNewAIAudioFriendInfo friendInfo;

    @Override
    public void clearContentViews() {
        // Formatting 0x000000 with %06X gives "000000", so the left image and the title both get
        // the colour "#000000".
        setActionBarLeftImage(R.drawable.ic_back_search, String.format("#%06X", 0x000000));
        setActionBarTitle("修改称呼", String.format("#%06X", 0x000000));
        setActionBarRightText("完成");
        setActionBarRightVisible(true);
        setActionBarRightClickListener(new CustomActionBar.OnRightClickListener() {
            @Override
            public void onRightClick(View view) {
                // After binding, the remark must pass the word filter before it is sent; an
                // illegal one only shows a toast.
                if(isAfterBind){
                    LegalWordFilter.getInstance().checkWord(EditBinderRemarkActivity.this,remark, new LegalWordFilter.WordCheckCallback() {
                        @Override
                        public void onResult(boolean isLegal) {
                            if(isLegal){
                                if(friendInfo!=null){
                                    setRemark(binderDin,friendInfo.qq,
                                            remark,friendInfo.tinyID);
                                }
                            }else {
                                ToastUtils.getInstance().show(getString(R.string.edit_binder_illegal));
                            }
                        }
                    });
                }else {
                    // An empty remark clears the nickname to null; otherwise its bytes in the
                    // default charset are stored.
                    friendInfo.nickName = TextUtils.isEmpty(remark) ? null : remark.getBytes();
                    DeviceBinderModel.getInstance().syncFriendChanges(friendInfo, new DeviceBinderModel.UpdateCallback() {
                        @Override
                        public void onUpdated(boolean suc) {
                            if(suc){
                                // With a single binder, the flow goes on to SoundDetailActivity
                                // carrying just this friend and the device looked up by din.
                                // Otherwise the new remark goes back to the caller under
                                // "newRemark" with result code 2423.
                                if(onlyOneBinder){
                                    Intent intent = new Intent(EditBinderRemarkActivity.this,SoundDetailActivity.class);
                                    ArrayList<TXNewAIAudioFriendInfo> friendList = new ArrayList<>(Arrays.asList(new TXNewAIAudioFriendInfo[]{friendInfo}));
                                    intent.putParcelableArrayListExtra("addBindList",friendList);
                                    intent.putExtra("device",(Parcelable) CommonApplication.getDeviceInfoByDin(binderDin));
                                    startActivity(intent);
                                    finish();
                                }else {
                                    Intent intent = new Intent();
                                    intent.putExtra("newRemark",remark);
                                    setResult(2423, intent);
                                    EditBinderRemarkActivity.super.finish();
                                }
                            }else {
                                // When the sync fails, the word filter picks the message: an
                                // illegal remark gets the illegal toast, and any other failure is
                                // reported as a duplicate.
                                LegalWordFilter.getInstance().checkWord(EditBinderRemarkActivity.this,remark, new LegalWordFilter.WordCheckCallback() {
                                    @Override
                                    public void onResult(boolean isLegal) {
                                        if(!isLegal){
                                            ToastUtils.getInstance().show(getString(R.string.edit_binder_illegal));
                                        }else {
                                            ToastUtils.getInstance().show(getString(R.string.edit_binder_duplicate));
                                        }
                                    }
                                });
                            }
                        }
                    });
                }
            }
        });
        setActionBarLeftClickListener(new CustomActionBar.OnLeftClickListener() {
            @Override
            public void onLeftClick(View view) {
                onBackPressed();
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Discards the edit by restoring the old remark. With only one binder, back leads to
        // BinderAddorDelActivity instead of the previous screen.
        remark = oldRemark;
        if(onlyOneBinder){
            startActivity(new Intent(EditBinderRemarkActivity.this,BinderAddorDelActivity.class));
            finish();
        }else {
            super.onBackPressed();
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_binder);
        // readIntentExtras runs first, because the adapter reads suggestions and the next steps
        // show remark.
        readIntentExtras();
        findViews();
        startScaleDownAnimation();
        startScaleUpAnimation();
    }

    private void startScaleDownAnimation() {
        // Only creates the suggestion adapter; it is attached in startScaleUpAnimation.
        suggestionAdapter = new RemarkAdapter();
    }

    /**
     * Wires the suggestion grid and the editor, then draws the first description.
     */
    private void startScaleUpAnimation() {
        suggestionGrid.setExpanded(true);
        suggestionGrid.setAdapter(suggestionAdapter);
        suggestionGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String remarkDb = suggestions.get(position);
                // setText fires the text watcher, which already sets remark to the chosen word.
                // remark.length() is therefore the new word's length, and the cursor lands at its
                // end.
                remarkEdit.setText(remarkDb);
                remarkEdit.setSelection(remark.length());
                updateDescription();
                refreshTextColor();
            }
        });
        // Pre-fills the existing remark before the watcher is attached, so this setText does not
        // go through afterTextChanged.
        if (!TextUtils.isEmpty(remark)){
            remarkEdit.setText(remark);
            remarkEdit.setSelection(remark.length());
        }
            
        remarkEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Every change copies the editor text into remark, which the done button and the
                // description both read.
                remark = remarkEdit.getText().toString();
                QLog.i(TAG,2,"aftertextchange remark: "+remark);
                updateDescription();
                refreshTextColor();
            }
        });

        // Draws the first description and colour for the pre-filled remark, since the watcher was
        // not yet attached when it was set.
        updateDescription();
        refreshTextColor();
    }

    // shows the remark in red when it is rejected
    private void refreshTextColor() {
        // Both branches run the same check with the same colours; the colour is set from the
        // filter's callback.
        if(isAfterBind){
            LegalWordFilter.getInstance().checkWord(this, remark, new LegalWordFilter.WordCheckCallback() {
                @Override
                public void onResult(boolean isLegal) {
                    remarkEdit.setTextColor(Color.parseColor(isLegal ? "#000000" : "#f14747"));
                }
            });
        }else {
            // Only the word filter is checked here; the remark is synced when the edit is confirmed.
            LegalWordFilter.getInstance().checkWord(this, remark, new LegalWordFilter.WordCheckCallback() {
                @Override
                public void onResult(boolean isLegal) {
                    remarkEdit.setTextColor(Color.parseColor(isLegal ? "#000000" : "#f14747"));
                }
            });
        }
    }

    /**
     * Builds des1_1 + remark + des2 with the remark coloured. For example, if des1_1 has 6
     * characters and remark has 2, the span covers 6 to 8.
     */
    private void updateDescription() {
        SpannableStringBuilder spannableString = new SpannableStringBuilder();
        // Fills the wake word into the first part using binderUin.
        String des1_1= CommonPresenter.getInstance().replaceWakeWord(getResources().getString(R.string.binder_remark_des1_1),binderUin);
        int des_1_1_length = des1_1.length();
        String des2 = getResources().getString(R.string.binder_remark_des2);
        spannableString.append(des1_1);
        if(!TextUtils.isEmpty(remark)){
            spannableString.append(remark);
        }
        spannableString.append(des2);
        ForegroundColorSpan yellowSpan = new ForegroundColorSpan(Color.parseColor("#009fff"));
        if(!TextUtils.isEmpty(remark)){
            // The span is applied only when there is a remark to colour.
            spannableString.setSpan(yellowSpan, des_1_1_length, des_1_1_length + remark.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        }
        descView.setText(spannableString);
    }

    private void readIntentExtras() {
        // Twelve fixed suggestions for the grid, set even when there is no Intent.
        suggestions = new ArrayList<>(Arrays.asList(new String[]{"爸爸", "妈妈", "爷爷", "奶奶", "外公", "外婆", "姥姥", "姥爷", "哥哥", "姐姐", "弟弟", "妹妹"}));

        if (getIntent() == null)
            return;
        Intent data = getIntent();
        isAfterBind = data.getBooleanExtra("isAfterBind",false);
        // Defaults to 0 when the extra is absent.
        binderDin = data.getLongExtra("sound_binder_din",0);
        onlyOneBinder = data.getBooleanExtra("sound_bind_only_one",false);
        binderUin = CommonApplication.getProductIdForDevice(binderDin);

        // After binding, the remark being edited belongs to the admin user reported by
        // AIAudioEngine for this din.
        if(isAfterBind){
            oldRemark = data.getStringExtra("oldRemark");
            HashMap<?, AIAudioEngine.UserInfo> map = (HashMap<?, AIAudioEngine.UserInfo>) AIAudioEngine.fetchUserInfos(binderDin);
            // Returning here also skips copying oldRemark into remark, so the editor starts empty
            // and friendInfo stays null.
            if(map == null)
                return;
            // the admin's info is the one being edited
            for (Map.Entry<?, AIAudioEngine.UserInfo> entry : map.entrySet()) {
                // If several entries are admins, each one replaces friendInfo and the last one
                // iterated is kept.
                if (entry.getValue().mIsAdmin == 1) {
                    friendInfo = new TXNewAIAudioFriendInfo();
                    friendInfo.nickName = entry.getValue().mNickName.getBytes();
                    friendInfo.headUrl = entry.getValue().mImageUrl;
                    friendInfo.qq = entry.getValue().mUin;
                    friendInfo.tinyID = entry.getValue().mTinyId;
                }
            }
        }else {
            // Otherwise the friend record comes from the Intent. A missing one becomes an empty
            // record so that the done button can fill it in.
            friendInfo = data.getParcelableExtra("sound_binder_info");
            if(friendInfo == null)
                friendInfo = new TXNewAIAudioFriendInfo();
            // The nickname bytes are decoded with the default charset; a null nickname gives an
            // empty old remark.
            oldRemark = friendInfo.nickName == null ? "" : new String(friendInfo.nickName);
        }

        if (!TextUtils.isEmpty(oldRemark))
            remark = oldRemark;

    }

    private void findViews() {
        descView = (TextView) findViewById(R.id.id_binder_remrk_desc);
        remarkEdit = (ClearableEditText) findViewById(R.id.id_remark_edit);
        suggestionGrid = (ExpandableHeightGridView) findViewById(R.id.id_binder_remark_db_grid);
    }

    /**
     * The binderUin parameter shadows the field; the done button passes friendInfo.qq here. The
     * result is posted to the main handler so the toast and the activity start run on the main
     * thread.
     */
    private void setRemark(long binderDin,long binderUin,String binderNickName,long binderTinyID){
        TDAppsdk.setName2Uin(binderDin, binderUin, binderNickName, binderTinyID, new TDAppsdk.ISetName2UinCallback() {
            @Override
            public void onResult(final int i) {
                HandlerUtils.getMainHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        // Any non-zero result shows a failure toast and leaves the screen open.
                        if (i != 0) {
                            ToastUtils.getInstance().show(getString(R.string.setting_remark_fail));
                            return;
                        }
                        Intent intent = new Intent(EditBinderRemarkActivity.this, BindedGuideRemarkActivity.class);
                        intent.putExtra("is_changed_remark", true);
                        // Passes on the remark field, the same text that was sent.
                        intent.putExtra("changed_remark", remark);
                        intent.putExtra("sound_binder_din", EditBinderRemarkActivity.this.binderDin);
                        startActivity(intent);
                        EditBinderRemarkActivity.super.finish();
                    }
                });
            }
        });
    }

    class RemarkViewHolder {
        /**
         * Cached label of a recycled grid cell.
         */
        TextView label;

        private RemarkViewHolder() {}
    }

    /**
     * Serves the suggestions list to the grid, one text cell per entry.
     */
    class RemarkAdapter extends BaseAdapter {
        private RemarkAdapter() {}

        @Override
        public int getCount() {
            return suggestions.size();
        }

        @Override
        public Object getItem(int position) {
            return suggestions.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            RemarkViewHolder holder = null;
            // A new cell is inflated only when there is none to recycle; otherwise the holder
            // comes from the view's tag.
            if (convertView == null) {
                holder = new RemarkViewHolder();
                convertView = getLayoutInflater().inflate(R.layout.item_sound_binder_remark, parent, false);
                holder.label = (TextView) convertView.findViewById(R.id.tv_name);
                convertView.setTag(holder);
            } else {
                holder = (RemarkViewHolder) convertView.getTag();
            }

            String remark = suggestions.get(position);
            // Only non-empty suggestions are written to the label.
            if (!TextUtils.isEmpty(remark)) {
                holder.label.setText(remark);
            }
            return convertView;
        }
    }
}
