/*
 * Lets the user edit a device remark, starting from the "illegalRemark" intent extra, and hands
 * the final text back through finish() as the "newRemark" extra with result code 2421. Every edit
 * runs verifyRemark, and its callback paints the text black when accepted or red when rejected.
 * The confirm button closes the screen only on acceptance; otherwise it shows a toast. onCreate
 * has to read the extra before bindViews and can fill the field only after bindViews has found it.
 */
package com.tencent.iot.activities;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Toast;

import com.tencent.bind.ui.ClearableEditText;
import com.tencent.device.QLog;
import com.tencent.iot.base.BaseActivity;
import com.tencent.iot.view.CustomActionBar;
import com.tencent.xiaowei.R;

import unnamed.LegalWordFilter;

public class EditDevRemarkActivity extends BaseActivity {

    private ClearableEditText remarkEdit;
    /**
     * Current text that finish() hands back; the watcher updates it on every edit.
     */
    private String remark = "";
    /**
     * Value received in the "illegalRemark" extra. Both cancel paths copy it back into remark, so
     * they return whatever was received, null included.
     */
    private String originalRemark;
    private String logTag = "EditDevRemarkActivity";

    @Override
    public void onBackPressed() {
        // Reset before the superclass handles the key, so if that ends in finish() the caller gets
        // the original value rather than the edit.
        remark = originalRemark;
        super.onBackPressed();
    }

    @Override
    public void clearContentViews() {
        // Masking 0x000000 with 0xFFFFFF leaves 0, which %06X renders as "#000000"; the background
        // below works the same way and gives "#F5F6F8".
        setActionBarLeftImage(R.drawable.ic_back_search, String.format("#%06X", 0xFFFFFF & 0x000000));
        setActionBarTitle("修改名称", String.format("#%06X", 0xFFFFFF & 0x000000));
        setActionBarRightText("确定");
        setActionBarBgColor(String.format("#%06X", 0xFFFFFF & 0xf5f6f8));
        setActionBarRightVisible(true);
        setActionBarRightClickListener(new CustomActionBar.OnRightClickListener() {
            @Override
            public void onRightClick(View view) {
                // Checks the field's current text, not the original, so the activity closes only
                // after the edited text passes.
                verifyRemark(remark, new LegalWordFilter.WordCheckCallback() {
                    @Override
                    public void onResult(boolean result) {
                        if (result) {
                            remarkEdit.setTextColor(Color.parseColor("#000000"));
                            EditDevRemarkActivity.this.finish();
                        } else {
                            // 包含非法字符
                            remarkEdit.setTextColor(Color.parseColor("#f14747"));
                            // verifyRemark rejects empty text without consulting the filter, so an
                            // empty remark gets its own message; any other rejection, including
                            // text over 8 characters, gets the special-character message.
                            if (!TextUtils.isEmpty(remark)) {
                                Toast.makeText(EditDevRemarkActivity.this, "不能包含特殊字符", Toast.LENGTH_SHORT).show();
                            } else {
                                Toast.makeText(EditDevRemarkActivity.this, "名称不能为空", Toast.LENGTH_SHORT).show();
                            }
                        }
                    }
                });
            }
        });

        setActionBarLeftClickListener(new CustomActionBar.OnLeftClickListener() {
            @Override
            public void onLeftClick(View view) {
                // Discards the edit before finish(), the same as the back key.
                remark = originalRemark;
                finish();
            }
        });
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_remark);
        // Must run before startScaleDownAnimation, which fills the field from the remark set here.
        startScaleUpAnimation();

        bindViews();
        // Needs remarkEdit from bindViews, so it cannot move above that call.
        startScaleDownAnimation();
    }

    /**
     * Only recolours the field by the verification result; unlike the confirm handler it never
     * shows a toast or closes.
     */
    private void showKickOutDialog(String remark) {

        verifyRemark(remark, new LegalWordFilter.WordCheckCallback() {
            @Override
            public void onResult(boolean result) {
                if (result) {
                    remarkEdit.setTextColor(Color.parseColor("#000000"));
                } else {
                    // 包含非法字符
                    remarkEdit.setTextColor(Color.parseColor("#f14747"));
                }
            }
        });
    }

    private void startScaleDownAnimation() {

        // The field is filled before the watcher is attached, so setText fires no
        // afterTextChanged, and the colour check is run explicitly here instead.
        if (!TextUtils.isEmpty(remark)) {
            remarkEdit.setText(remark);
            remarkEdit.setSelection(remark.length());
            showKickOutDialog(remark);
        }

        // Installed after the prefill, so a longer received remark is shown in full and then
        // rejected by verifyRemark, while typing is capped at 8 characters.
        InputFilter[] filters = { new InputFilter.LengthFilter(8) };
        remarkEdit.setFilters(filters);

        remarkEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Each keystroke re-verifies the whole text, so the colour follows every edit.
                remark = remarkEdit.getText().toString();
                showKickOutDialog(remark);
                QLog.i(logTag, 2, "aftertextchange remark: " + remark);
            }
        });
    }

    private void startScaleUpAnimation() {
        if (getIntent() != null) {
            originalRemark = getIntent().getStringExtra("illegalRemark");
            // An empty extra leaves remark at its initial value, while originalRemark still keeps
            // what was received.
            if (!TextUtils.isEmpty(originalRemark)) {
                remark = originalRemark;
            }
        }
    }

    private void bindViews() {
        remarkEdit = (ClearableEditText) findViewById(R.id.id_remark_edit);
    }

    @Override
    public void finish() {
        Intent remarkIntent = new Intent();
        remarkIntent.putExtra("newRemark", remark);
        // Confirm and both cancel paths all end here, so each of them returns result 2421 with
        // "newRemark" set to the current remark.
        setResult(2421, remarkIntent);
        super.finish();
    }

    private void verifyRemark(String remark, LegalWordFilter.WordCheckCallback callback) {
        // Empty text, or text longer than 8 characters, fails at once without reaching the filter.
        // Otherwise the filter decides with the same limit of 8 and reports through the callback.
        if (TextUtils.isEmpty(remark) || remark.length() > 8) {
            callback.onResult(false);
        } else {
            LegalWordFilter.getInstance().checkWordWithLimit(getApplicationContext(), remark, 8, callback);
        }
    }
}
