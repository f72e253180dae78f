/*
 * Shows the account-cancellation notice and, after a short countdown, lets one click cancel the
 * account. initViews builds the notice from string resources with color, underline and bold spans,
 * then starts countdownRunnable, which relabels the button once a second and leaves the shared
 * countdown field at -1 when it is done. onClick acts only when countdown is -1: it unbinds QQ
 * Music, unbinds each device in the server device list through unBindCallback, logs out, requests
 * user cancellation, clears the agreement flag and the voice preference, then opens the login
 * screen and finishes.
 */
package com.tencent.iot.activities;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.text.style.UnderlineSpan;
import android.view.View;
import android.widget.TextView;

import com.tencent.device.QLog;
import com.tencent.device.appsdk.DeviceInfo;
import com.tencent.device.appsdk.TDAppsdk;
import com.tencent.iot.base.BaseActivity;
import com.tencent.iot.base.CommonApplication;
import com.tencent.iot.login.LoginAcitivity;
import com.tencent.iot.view.CustomActionBar;
import com.tencent.xiaowei.R;

import unnamed.CommonPresenter;
import unnamed.PreferenceHelper;

public class UnregistActivity extends BaseActivity implements View.OnClickListener{
    private TextView msgView;
    String summaryText;
    String msgUnregist1;
    String msgUnregist1Content;
    String msgUnregist2;
    String msgUnregist2Content;
    String msgUnregist3;
    String msgUnregist3Content;
    String msgUnregist4;
    String msgUnregist4Content;
    String msgUnregist5;
    String msgUnregist5Content;
    TextView unregistButton;

    /**
     * Seconds left before the button accepts clicks; countdownRunnable lowers it by one per tick
     * and onClick acts only at -1. Starting from 5, the label shows (5) down to (1), then the
     * plain label, so the button works about five seconds after the screen opens.
     */
    private int countdown = 5;
    /**
     * Receives each per-device unbind result started in onClick; l is passed on unchanged to
     * eraseAIAppInfo to name the device.
     */
    TDAppsdk.IUnBindCallback unBindCallback = new TDAppsdk.IUnBindCallback() {
        @Override
        public void onComplete(long l, int i) {
            // Only a zero result erases that device's AI app list; any other code is ignored.
            if (i == 0){
                //清空AI应用列表
                TDAppsdk.eraseAIAppInfo(l, new TDAppsdk.ICommonRequestCallback() {
                    @Override
                    public void onResult(int i) {
                        // The erase outcome is only logged; nothing retries it or reports it to
                        // the user.
                        QLog.e("UnregistActivity", 2, "eraseAIAppInfo errCode: " + i);
                    }
                });
            }
        }
    };

    TDAppsdk.IUserCancellationCallback userCancellationCallback = new TDAppsdk.IUserCancellationCallback() {
        @Override
        public void onUserCancellationCallback(int i, int i1, String s) {

        }
    };
    /**
     * Receives the result of the QQ Music bind call made in onClick; on errCode 0 it queries the
     * binding again through getBindQQMusicCallback.
     */
    TDAppsdk.IBindQQMusicInfoCallback bindQQMusicCallback = new TDAppsdk.IBindQQMusicInfoCallback() {
        @Override
        public void onBindQQMusicInfoCallback(int i, int errCode, String s) {
            com.tencent.mobileqq.utils.QLog.d("SettingBindMusicView", 2, "OnBindMusicInfoResult cookie = " + i + " errCode = " + errCode + " errMsg = " + s);
            if (errCode == 0){
                TDAppsdk.GetBindQQMusicInfo(getBindQQMusicCallback);
            }
        }
    };

    /**
     * Only logs the returned binding fields; nothing in this activity reads them.
     */
    TDAppsdk.IGetBindQQMusicInfoCallback  getBindQQMusicCallback = new TDAppsdk.IGetBindQQMusicInfoCallback () {
        @Override
        public void onGetBindQQMusicInfoCallback(final boolean hasInfo,final String access_token,final String auth_type,final String open_id,final String area_code,final String bind_phone_number,final boolean isGreenVip,final String startTime,final String endTime) {
            com.tencent.mobileqq.utils.QLog.d("SettingBindMusicView", 2, "onGetBindQQMusicInfoCallback hasInfo = " + hasInfo + " headUrl = " + area_code + " nickName = " + bind_phone_number +" isGreenVip = " + isGreenVip + " greenVipStartTime = " + startTime + " greenVipEndTime = " + endTime);
        }
    };
    /**
     * One countdown tick. While countdown is positive it puts the remaining seconds in full-width
     * parentheses before the label, giving "（3） " plus the label, and schedules itself again in
     * 1000 ms; at 0 it restores the plain label and the black background and does not reschedule.
     */
    private Runnable countdownRunnable = new Runnable() {
        @Override
        public void run() {
            if (countdown == 0){
                unregistButton.setText(R.string.unregist_button);
                unregistButton.setBackgroundResource(R.drawable.black_bg_button);
            }else{
                String unregistInfo = getResources().getString(R.string.unregist_button);
                String unregistInfoToDisplay = "（" + String.valueOf(countdown) + "） " + unregistInfo;
                unregistButton.setText(unregistInfoToDisplay);
                runDelayed(countdownRunnable, 1000);
            }
            // Runs on every tick, including the last, so the 0 tick leaves countdown at -1, the
            // value onClick waits for.
            countdown--;
        }
    };

    /**
     * Sets up this screen's action bar with a black back icon and title; tapping the back icon
     * closes the activity.
     */
    @Override
    public void clearContentViews() {
        // Formatting 0 as six upper-case hex digits gives the color string "#000000".
        setActionBarLeftImage(R.drawable.ic_back_search, String.format("#%06X", 0));
        setActionBarTitle("注销账号", String.format("#%06X", 0));
        setActionBarLeftClickListener(new CustomActionBar.OnLeftClickListener() {
            @Override
            public void onLeftClick(View view) {
                finish();
            }
        });
    }


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout has to be set before initViews, which looks up msg_unregist and unregist by
        // id.
        setContentView(R.layout.activity_unregist);
        initViews();
    }

    /**
     * Fills the notice text and starts the countdown. The text is the summary followed by five
     * heading and content pairs, each part on its own line; headings stay plain, every content is
     * gray, and contents 2 and 4 are also underlined and bold.
     */
    private void initViews() {
        msgView = (TextView) findViewById(R.id.msg_unregist);
        // Adds no extra pixels and multiplies the line height by 1.2.
        msgView.setLineSpacing(0, 1.2f);

        unregistButton = (TextView) findViewById(R.id.unregist);

        summaryText = CommonApplication.getAppContext().getString(R.string.msg_unregist_summery);

        msgUnregist1 = CommonApplication.getAppContext().getString(R.string.msg_unregist1);
        msgUnregist1Content = CommonApplication.getAppContext().getString(R.string.msg_unregist1_content);
        msgUnregist2 = CommonApplication.getAppContext().getString(R.string.msg_unregist2);
        msgUnregist2Content = CommonApplication.getAppContext().getString(R.string.msg_unregist2_content);
        msgUnregist3 = CommonApplication.getAppContext().getString(R.string.msg_unregist3);
        msgUnregist3Content = CommonApplication.getAppContext().getString(R.string.msg_unregist3_content);
        msgUnregist4 = CommonApplication.getAppContext().getString(R.string.msg_unregist4);
        msgUnregist4Content = CommonApplication.getAppContext().getString(R.string.msg_unregist4_content);
        msgUnregist5 = CommonApplication.getAppContext().getString(R.string.msg_unregist5);
        msgUnregist5Content = CommonApplication.getAppContext().getString(R.string.msg_unregist5_content);

        unregistButton.setOnClickListener(this);
        // The first tick is posted with zero delay, so the button shows the (5) label right away.
        runDelayed(countdownRunnable,0);
        SpannableString summarySpan = new SpannableString(summaryText);
        // The end index is length, so a 10-character string gets a span over indices 0 to 9.
        // An empty string gives an empty span and nothing is styled.
        summarySpan.setSpan(new ForegroundColorSpan(Color.parseColor("#009FFF")), 0, summaryText.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);

        SpannableString msgUnregist1ContentSpan = new SpannableString(msgUnregist1Content);
        msgUnregist1ContentSpan.setSpan(new ForegroundColorSpan(Color.parseColor("#999999")), 0, msgUnregist1Content.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);

        SpannableString msgUnregist2ContentSpan = new SpannableString(msgUnregist2Content);
        msgUnregist2ContentSpan.setSpan(new ForegroundColorSpan(Color.parseColor("#999999")), 0, msgUnregist2Content.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        // Three spans cover the same range, so this content is gray, underlined and bold at once.
        msgUnregist2ContentSpan.setSpan(new UnderlineSpan(),0, msgUnregist2Content.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        msgUnregist2ContentSpan.setSpan(new StyleSpan(Typeface.BOLD),0, msgUnregist2Content.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);


        SpannableString msgUnregist3ContentSpan = new SpannableString(msgUnregist3Content);
        msgUnregist3ContentSpan.setSpan(new ForegroundColorSpan(Color.parseColor("#999999")), 0, msgUnregist3Content.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);

        SpannableString msgUnregist4ContentSpan = new SpannableString(msgUnregist4Content);
        msgUnregist4ContentSpan.setSpan(new ForegroundColorSpan(Color.parseColor("#999999")), 0, msgUnregist4Content.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        msgUnregist4ContentSpan.setSpan(new UnderlineSpan(),0, msgUnregist4Content.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        msgUnregist4ContentSpan.setSpan(new StyleSpan(Typeface.BOLD),0, msgUnregist4Content.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);


        SpannableString msgUnregist5ContentSpan = new SpannableString(msgUnregist5Content);
        msgUnregist5ContentSpan.setSpan(new ForegroundColorSpan(Color.parseColor("#999999")), 0, msgUnregist5Content.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);


        // The append order sets the visible order; a "\n" goes between parts but none follows the
        // last content.
        msgView.append(summarySpan);
        msgView.append("\n");
        msgView.append(msgUnregist1);
        msgView.append("\n");
        msgView.append(msgUnregist1ContentSpan);
        msgView.append("\n");
        msgView.append(msgUnregist2);
        msgView.append("\n");
        msgView.append(msgUnregist2ContentSpan);
        msgView.append("\n");
        msgView.append(msgUnregist3);
        msgView.append("\n");
        msgView.append(msgUnregist3ContentSpan);
        msgView.append("\n");
        msgView.append(msgUnregist4);
        msgView.append("\n");
        msgView.append(msgUnregist4ContentSpan);
        msgView.append("\n");
        msgView.append(msgUnregist5);
        msgView.append("\n");
        msgView.append(msgUnregist5ContentSpan);
        msgView.setMovementMethod(LinkMovementMethod.getInstance());
        msgView.setLongClickable(false);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.unregist:
                // Any other value means the countdown is still running, so the click does nothing;
                // at -1 the whole cancellation runs in one pass.
                if (countdown == -1){
                    //解绑QQMUSIC
                    TDAppsdk.BindQQMusicInfo("106", "", "", bindQQMusicCallback);
                    //解绑账号下的设备
                    DeviceInfo[] deviceInfos = TDAppsdk.getServerDeviceList();
                    // Each device gets its own unbind request, and each result goes to
                    // unBindCallback, which erases that device's AI app list on success.
                    for (DeviceInfo deviceInfo : deviceInfos) {
                        TDAppsdk.unBindDevice(deviceInfo, unBindCallback);
                    }
                    CommonPresenter.getInstance().logout();
                    TDAppsdk.UserCancellation(System.currentTimeMillis(),userCancellationCallback);
                    CommonPresenter.getInstance().setAgreementDone(false);
                    PreferenceHelper.getInstance().putBoolean2("key_is_open_voice",false);
                    // The login screen is started before finish(), so it replaces this screen and
                    // the user cannot return here with back.
                    startActivity(new Intent(this, LoginAcitivity.class));
                    finish();
                }
                break;
            default:
                break;
        }
    }
}
