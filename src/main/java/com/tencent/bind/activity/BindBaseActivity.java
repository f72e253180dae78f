/*
 * Base screen for the binding flow: it inflates a shared layout holding a title, description,
 * button, bottom texts, guide texts and three empty containers that subclasses fill through
 * addLayoutView. It hands itself to a BindPresenter2 in onCreate and turns the presenter's
 * navigation callbacks into starting the next screen and finishing this one. Subclasses react to
 * clicks by overriding empty hooks and set text through setters that hide any view given empty
 * text. A static count of live instances lets the last one destroyed reset the shared
 * BindBaseModel singleton.
 */
package com.tencent.bind.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tencent.bind.model.BindBaseModel;
import com.tencent.bind.ui.ClickableColorSpanTextView;
import com.tencent.bind.ui.StatableSpanTextView;
import com.tencent.device.QLog;
import com.tencent.iot.base.BaseActivity;
import com.tencent.iot.earphone.utils.HandlerUtils;
import com.tencent.iot.view.CustomActionBar;
import com.tencent.xiaowei.R;

import unnamed.BindPresenter2;
import unnamed.BindStateListener;
import unnamed.BindStrings;

public class BindBaseActivity extends BaseActivity implements BindStateListener {

    /**
     * Static, so it is shared by every subclass; it is raised in onCreate and lowered in
     * onDestroy, and reaching zero triggers the model reset.
     */
    private static int instanceCount;
    /**定制位置的layout*/
    private RelativeLayout customLocLayout;
    /**上半部分居中的layout*/
    private RelativeLayout upperCenterLayout;
    /**正中间layout*/
    private RelativeLayout centerLayout;
    /**标题*/
    private TextView titleView;
    private TextView desView;
    private Button bindButton;
    private ClickableColorSpanTextView bottomRuleTextView;
    private ClickableColorSpanTextView bottomTextView;
    private TextView guideTextView;
    private TextView guideTipsTextView;

    /**
     * Built in onCreate with this activity; subclasses call attachListener on it themselves to
     * receive state callbacks.
     */
    protected BindPresenter2 presenter;
    protected RelativeLayout rootLayout;
    private String logTag = BindBaseActivity.class.getSimpleName();
    /**
     * Extra key under which gotoBindSucOrBySelf passes the result type to DeviceBindedActivity.
     */
    protected String bindSucOrBySelfExtraKey = "BindSucOrBySelfType";

    /**
     * The state callbacks below are empty by default; subclasses override only the ones their
     * screen reacts to.
     */
    @Override
    public void onBindSearching() {
    }

    @Override
    public void onBindConnecting() {
    }

    @Override
    public void onBindSuccessPending() {
    }

    @Override
    public void onBindFinished() {
    }

    @Override
    public void onBindResult(final String type, final String msg, final boolean success) {
        // Passes type, message and outcome unchanged to showConfirmDialog from the base class.
        showConfirmDialog(type, msg, success);
    }

    @Override
    public void gotoBindConfirm() {
        QLog.e(logTag, "gotoBindConfirm");
        startActivity(new Intent(this, DeviceBindConfirmActivity.class));
        // finish is posted 500 ms later on the main handler instead of being called at once, so
        // this screen stays alive for half a second after the confirm screen is started.
        HandlerUtils.getMainHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                finish();
            }
        }, 500);
    }

    @Override
    public void gotoBindSucOrBySelf(BindBaseModel.BindSucOrBySelfType type) {
        QLog.e(logTag, "gotoBindSucOrBySelf type : " + type);
        // Unlike gotoBindConfirm, this and gotoBindTimeoutOrFail finish immediately after starting
        // the next screen.
        Intent intent = new Intent(BindBaseActivity.this, DeviceBindedActivity.class);
        intent.putExtra(bindSucOrBySelfExtraKey, type);
        startActivity(intent);
        finish();
    }

    @Override
    public void gotoBindTimeoutOrFail(BindBaseModel.BindTimeOutOrFailType type) {
        QLog.e(logTag, "gotoBindTimeoutOrFail type : " + type);
        Intent intent = new Intent(BindBaseActivity.this, DeviceBindConTimeOutAc.class);
        intent.putExtra(BindStrings.bindTimeOutOrFailTypeKey, type);
        startActivity(intent);
        finish();
    }

    @Override
    public void onDeviceScanParamFail() {
        // A failure to get scan parameters just closes the screen, with no message to the user.
        QLog.e(logTag, "onDeviceScanParamFail");
        finish();
    }

    @Override
    public void onBindInfo(String deviceSn, String deviceToken, int bindType, String wifiName, String pwd) {
    }

    @Override
    public void showKickOutDialog(String s) {
    }

    @Override
    public void onBleCancelByUser() {
        QLog.e(logTag, "bleCancelByUser");
        finish();
    }

    @Override
    public void startScaleUpAnimation() {
    }

    @Override
    public void startScaleDownAnimation() {
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // findViews must come after setContentView, or every lookup returns null; setupListeners
        // must come after findViews, so its null checks see the real views.
        setContentView(R.layout.activity_bind_base);
        findViews();
        instanceCount++;
        presenter = new BindPresenter2(this);
        setupListeners();
    }

    /**
     * Wires each click to an overridable hook, skipping any view the layout does not contain.
     */
    private void setupListeners() {

        if(bindButton!=null){
            bindButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onBindButtonClicked();
                }
            });
        }

        if(bottomRuleTextView!=null){
            bottomRuleTextView.setSpanClickListener(new ClickableColorSpanTextView.SpanClickListener() {
                @Override
                public void onSpanClick(ClickableColorSpanTextView clickableColorSpanTextView, StatableSpanTextView.StatableForegroundColorSpan statableForegroundColorSpan) {
                    onBottomRuleClicked();
                }
            });

            // This block is nested inside the rule-text check, so the bottom text gets a listener
            // only if the rule text view was found too.
            if(bottomTextView!=null){
                bottomTextView.setSpanClickListener(new ClickableColorSpanTextView.SpanClickListener() {
                    @Override
                    public void onSpanClick(ClickableColorSpanTextView clickableColorSpanTextView, StatableSpanTextView.StatableForegroundColorSpan statableForegroundColorSpan) {
                        onBottomTextClicked();
                    }
                });
            }
        }

        if(guideTextView!=null){
            guideTextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onGuideTextClicked();
                }
            });
        }
    }

    /**
     * Click hooks that do nothing by default; a subclass overrides the ones its screen uses.
     */
    protected void onBindButtonClicked(){

    }

    protected void onBottomRuleClicked(){

    }

    protected void onBottomTextClicked(){

    }

    protected void onGuideTextClicked(){

    }

    /**
     * Chooses which of the three containers addLayoutView appends to.
     */
    public enum BindLayoutMode{
        UPPER_CENTER,CENTER,CUSTOM_LOC
    }

    protected final void addLayoutView(int layoutId, BindLayoutMode mode){
        LayoutInflater inflater = LayoutInflater.from(this);
        // Inflated with no parent, so the layout_* attributes on the XML root are not resolved
        // against the target container.
        View view = inflater.inflate(layoutId,null);
        if(view!=null){
            switch (mode){
                case UPPER_CENTER:{
                    upperCenterLayout.addView(view);
                    break;
                }

                case CENTER:{
                    centerLayout.addView(view);
                    break;
                }

                case CUSTOM_LOC:{
                    customLocLayout.addView(view);
                    break;
                }
            }
        }
    }

    /**
     * All text setters go through setTextOrHide, so passing null or empty text hides that part of
     * the screen.
     */
    protected final void setBindTitle(CharSequence txt){
        setTextOrHide(titleView,txt);
    }

    protected final void setDes(CharSequence txt){
        setTextOrHide(desView,txt);
    }

    protected final void setButtonText(CharSequence txt){
        setTextOrHide(bindButton,txt);
    }

    protected final void setBottomText(CharSequence txt){
        setTextOrHide(bottomTextView,txt);
    }

    protected final void setBottomRuleText(CharSequence txt){
        setTextOrHide(bottomRuleTextView,txt);
    }

    protected final void setGuideText(CharSequence txt){
        setTextOrHide(guideTextView,txt);
    }

    protected final void setGuideTipsText(CharSequence txt){
        setTextOrHide(guideTipsTextView,txt);
    }

    protected void setBindButtonEnabled(boolean enable){
        if(bindButton!=null){
            // Turns off both click handling and the enabled state, so the button ignores taps and
            // shows its disabled state.
            bindButton.setClickable(enable);
            bindButton.setEnabled(enable);
        }
    }

    private void setTextOrHide(TextView textView,CharSequence txt){
        // A view absent from the layout is null and simply ignored.
        if(textView==null){
            return;
        }
        // Empty text sets GONE and leaves the old text in place; for example setBottomText("")
        // hides the bottom line. Non-empty text sets VISIBLE, so a view hidden earlier reappears.
        if(TextUtils.isEmpty(txt)){
            textView.setVisibility(View.GONE);
        }else{
            textView.setText(txt);
            textView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // With two bind screens open, destroying one takes the count from 2 to 1 and keeps the
        // model; destroying the second takes it to 0 and resets it.
        instanceCount--;
        if (instanceCount == 0) {
            BindBaseModel.getInstance().reset();
        }
        if(presenter!=null){
            // Detaches this activity from the presenter it was handed to in onCreate.
            presenter.detachListener();
        }
    }


    /**
     * Views missing from the layout stay null, which the setters and setupListeners check for.
     */
    private void findViews() {
        customLocLayout = (RelativeLayout) findViewById(R.id.id_bind_custom_loc_layout);
        upperCenterLayout = (RelativeLayout) findViewById(R.id.id_bind_upper_center_layout);
        centerLayout = (RelativeLayout) findViewById(R.id.id_bind_center_layout);
        titleView = (TextView) findViewById(R.id.id_bind_title);
        guideTextView = (TextView) findViewById(R.id.id_binded_guide_tv);
        guideTipsTextView = (TextView) findViewById(R.id.id_binded_guide_tips_tv);
        desView = (TextView) findViewById(R.id.id_bind_des);
        bindButton = (Button) findViewById(R.id.id_bind_btn);
        rootLayout = (RelativeLayout) findViewById(R.id.id_root_bind);
        bottomTextView = (ClickableColorSpanTextView) findViewById(R.id.id_bin_bottom_text);
        bottomRuleTextView = (ClickableColorSpanTextView) findViewById(R.id.id_bin_bottom_rule_text);
    }

    @Override
    public void clearContentViews() {
        // Color.WHITE is 0xFFFFFFFF; masking with 0xFFFFFF drops the alpha byte, so the format
        // yields "#FFFFFF". The same mask on 0x00 yields "#000000" for the back icon.
        setActionBarBgColor(String.format("#%06X", (0xFFFFFF & Color.WHITE)));
        setActionBarLeftImage(R.drawable.ic_back_search, String.format("#%06X", (0xFFFFFF & 0x00)));
        setActionBarLeftClickListener(new CustomActionBar.OnLeftClickListener() {
            @Override
            public void onLeftClick(View v) {
                BindBaseActivity.this.finish();
            }
        });
    }

    @Override
    public void onBackPressed() {
        // super is not called, so this method does not run the default back behaviour of finishing
        // the activity; it only resets the action bar.
        resetActionBar();
    }
}
