/*
 * Screen shown after binding that offers a remark for the bound device and shows it as a sentence
 * under the description. handleIntent builds the screen either from a remark passed in the intent
 * or from CommonApplication.nickName once LegalWordFilter has checked it asynchronously. isChanged
 * decides the main button: with a usable remark it goes to the main page, otherwise it opens the
 * remark editor. handleIntent runs on create and again on onNewIntent, so new extras delivered to
 * a running instance rebuild the screen.
 */
package com.tencent.bind.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tencent.bind.ui.StatableSpanTextView;
import com.tencent.iot.activities.EditBinderRemarkActivity;
import com.tencent.iot.activities.MainActivity;
import com.tencent.iot.base.CommonApplication;
import com.tencent.iot.view.CustomActionBar;
import com.tencent.xiaowei.R;

import unnamed.CommonPresenter;
import unnamed.LegalWordFilter;

public class BindedGuideRemarkActivity extends BindBaseActivity {

    /**
     * True once a usable remark exists, from the intent or from a nickname that passed the word
     * check.
     */
    private boolean isChanged;
    private String changedRemark;
    private TextView remarkView;
    /**
     * Passed on to the editor and used to find the device's product id when replacing the wake
     * word.
     */
    private long soundBinderDin;

    /**
     * Index 0 is the skip label, used both as the bottom text and as the action bar's right text.
     */
    private String[] remarkButtonTexts = {"下次再说","完成"};

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addLayoutView(R.layout.binded_guide_remark, BindLayoutMode.CENTER);
        handleIntent(getIntent());
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        handleIntent(intent);
    }

    private void handleIntent(Intent intent){
        // Reset first, so a new intent without extras does not keep the previous screen's state.
        isChanged = false;
        changedRemark = "";
        if(intent != null) {
            isChanged = intent.getBooleanExtra("is_changed_remark",false);
            // Null when the extra is missing; buildRemarkText then shows the "XXX" placeholder.
            changedRemark = intent.getStringExtra("changed_remark");
            soundBinderDin = intent.getLongExtra("sound_binder_din",0);
        }

        setDes(getString(R.string.change_remark_des));

        // An already changed remark hides the bottom skip text, since setBottomText("") sets it
        // GONE.
        if(isChanged){
            showRemark(changedRemark);
            setBottomText("");
            setBindTitle(getString(R.string.changed_remark_after_title));
            setGuideText(changedRemark);
            setButtonText(getString(R.string.bind_suc_btn_title));
            showTipsSpan();
        }else{
            // The check reports back through a callback; until that callback has run, isChanged is
            // still false, so a button press meanwhile opens the editor.
            LegalWordFilter.getInstance().checkWord(this, CommonApplication.nickName, new LegalWordFilter.WordCheckCallback() {
                @Override
                public void onResult(boolean check) {
                    //合法
                    if(check){
                        showRemark(CommonApplication.nickName);
                        setBottomText("");
                        setBindTitle(getString(R.string.change_remark_before_title));
                        setGuideText(CommonApplication.nickName);
                        setButtonText(getString(R.string.bind_suc_btn_title));
                        showTipsSpan();
                        changedRemark = CommonApplication.nickName;
                        isChanged = true;
                    }else{
                        // A rejected nickname shows the placeholder remark, a blue skip text at
                        // the bottom, and a button that opens the editor.
                        showRemark("");
                        SpannableString later = new SpannableString(remarkButtonTexts[0]);
                        later.setSpan(new StatableSpanTextView.StatableForegroundColorSpan(Color.parseColor("#009FFF")), 0,
                                later.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        setBottomText(later);
                        setBindTitle(getString(R.string.change_remark_before_title));
                        setGuideText(CommonApplication.nickName);
                        setButtonText(getString(R.string.change_remark_btn));
                        showTipsSpan();
                    }
                }
            });
        }
    }

    @Override
    protected void onBindButtonClicked() {
        if(isChanged){
            gotoMain();
        }else{
            gotoEditRemark();
        }
    }

    private void gotoEditRemark(){
        Intent intent = new Intent(BindedGuideRemarkActivity.this, EditBinderRemarkActivity.class);
        intent.putExtra("isAfterBind",true);
        intent.putExtra("sound_binder_din", soundBinderDin);
        // The editor gets the changed remark when one is set, otherwise the raw nickname.
        intent.putExtra("oldRemark",isChanged?changedRemark:CommonApplication.nickName);
        startActivity(intent);
    }

    @Override
    public void clearContentViews() {
        setActionBarBgColor(String.format("#%06X", (0xFFFFFF & Color.WHITE)));
        setActionBarRightText(remarkButtonTexts[0]);
        // The right action bar text skips straight to the main page, the same as the bottom text.
        setActionBarRightClickListener(new CustomActionBar.OnRightClickListener() {
            @Override
            public void onRightClick(View v) {
                gotoMain();
            }
        });
    }

    private void gotoMain(){
        Intent intent  = new Intent(BindedGuideRemarkActivity.this,MainActivity.class);
        intent.putExtra("selectPage",0);
        startActivity(intent);
        finish();
    }

    @Override
    protected void onBottomTextClicked() {
        gotoMain();
    }

    @Override
    protected void onGuideTextClicked() {
        gotoEditRemark();
    }

    private void showRemark(String txt) {
        // One TextView is reused; it is removed from rootLayout before being added again, so
        // repeated calls such as onNewIntent never leave two copies.
        if (remarkView == null) {
            remarkView = new TextView(this);
        } else {
            rootLayout.removeView(remarkView);
        }

        remarkView.setTextColor(Color.parseColor("#000000"));
        remarkView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        remarkView.setText(buildRemarkText(txt));
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
        // Centred horizontally below the description view, with a 15 dp gap above.
        layoutParams.addRule(RelativeLayout.BELOW, R.id.id_bind_des);
        layoutParams.topMargin = dpToPx(15);
        rootLayout.addView(remarkView, layoutParams);
    }

    private String buildRemarkText(String remark) {
        // Null or empty remarks become "XXX", which is formatted into change_remark_two_des before
        // the wake word is replaced for the device's product id.
        if (TextUtils.isEmpty(remark)) {
            remark = "XXX";
        }
        String txt = String.format(getString(R.string.change_remark_two_des), String.valueOf(remark));
        CommonPresenter presenter = CommonPresenter.getInstance();
        String txtBuild = presenter.replaceWakeWord(txt, CommonApplication.getProductIdForDevice(soundBinderDin));
        return txtBuild;
    }

    private void showTipsSpan(){
        SpannableStringBuilder ssb = new SpannableStringBuilder(getString(R.string.change_remark_tips));
        ssb.clearSpans();
        // Colours from offset 7 to the end, leaving the first seven characters in the default
        // colour; the tips string must be at least seven characters long or setSpan throws.
        ssb.setSpan(new StatableSpanTextView.StatableForegroundColorSpan(Color.parseColor("#009FFF")), 7,
                ssb.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        setGuideTipsText(ssb);
    }
    private int dpToPx(int dp) {
        // The cast truncates; for example 15 dp at a density of 2.0 gives 30 px.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
    }
}
