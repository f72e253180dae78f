/*
 * Shows the about screen: a version label, a version-intro entry, a clickable notice line that
 * opens a web page, and an action-bar button that uploads recent logs. onCreate inflates the
 * layout, then startScaleUpAnimation loads the views into fields and startScaleDownAnimation fills
 * them and attaches listeners, so the two must run in that order. Icon taps, tracked in
 * lastTapTime, tapCount and uinShown, switch versionText between the version string and the value
 * of TDAppsdk.getSelfUin. The log upload builds a file for an hour range with QLog.createLogFile,
 * sends it with TDAppsdk.uploadMiniFile, then reports it through TDAppsdk.uploadLogs, with
 * uploadDialog shown in between.
 */
package com.tencent.iot.activities;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.tencent.device.QLog;
import com.tencent.device.appsdk.TDAppsdk;
import com.tencent.iot.base.BaseActivity;
import com.tencent.iot.view.CustomActionBar;
import com.tencent.iot.view.SettingItemView;
import com.tencent.xiaowei.R;

import java.text.SimpleDateFormat;
import java.util.Date;

import unnamed.TipsProgressDialog;
import unnamed.ToastUtils;

public class AboutActivity extends BaseActivity {

    private SettingItemView commentItem;
    private SettingItemView versionItem;
    private TextView versionText;
    private ImageView iconView;
    private TextView icpText;

    /**
     * Time in milliseconds of the last icon tap; 0 until the first tap, which the tap check treats
     * as having no previous tap.
     */
    private long lastTapTime;

    /**
     * Quick taps counted so far; reset to 0 only on reaching 5, so a slow tap leaves it as is and
     * quick taps from separate bursts add up.
     */
    private int tapCount;
    private String logTag = "AccountActivity";
    /**
     * Progress dialog for the log upload; each new upload replaces it, and onDestroy dismisses it.
     */
    private TipsProgressDialog uploadDialog;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_about);
        startScaleUpAnimation();
        startScaleDownAnimation();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The upload callback only dismisses the dialog and leaves the field set, so the dialog
        // may already be dismissed when this runs.
        if (uploadDialog != null) {
            uploadDialog.dismiss();
            uploadDialog = null;
        }
    }

    /**
     * Loads the layout's views into fields; must run after setContentView and before
     * startScaleDownAnimation, which uses every field set here.
     */
    private void startScaleUpAnimation() {
        commentItem = (SettingItemView) findViewById(R.id.setting_about_comment);
        versionItem = (SettingItemView) findViewById(R.id.setting_about_version);
        versionText = (TextView) findViewById(R.id.id_version_text);
        iconView = (ImageView) findViewById(R.id.id_about_icon);
        icpText = (TextView)findViewById(R.id.app_icp);
    }

    /**
     * True while versionText shows the getSelfUin value instead of the version string.
     */
    private boolean uinShown = false;
    /**
     * Sets the initial version text and wires all click handling; the comment item's listener has
     * an empty body, so tapping it does nothing.
     */
    private void startScaleDownAnimation() {
        versionText.setText("v1.11.101(1)");

        commentItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        versionItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(AboutActivity.this, VersionIntroActivity.class);

                startActivity(intent);
            }
        });

        // 连续快速点击图标6次，在版本号和uin之间切换显示
        iconView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap counts only when it comes within 200 ms of the previous tap. lastTapTime
                // starts at 0, so the first tap after opening only records the time, and six
                // quick taps count five.
                if (lastTapTime > 0 && System.currentTimeMillis() - lastTapTime <= 200) {
                    tapCount++;
                    // The fifth counted tap flips the label and restarts the count at 0, so every
                    // further five counted taps flip it again.
                    if (tapCount == 5) {
                        tapCount = 0;
                        if (!uinShown) {
                            uinShown = true;
                            versionText.setText(String.valueOf(com.tencent.device.appsdk.TDAppsdk.getSelfUin()));
                        } else {
                            uinShown = false;
                            versionText.setText("v1.11.101(1)");
                        }
                    }
                }
                lastTapTime = System.currentTimeMillis();
            }
        });

        // Both spans cover the whole R.string.about_icp text, from 0 to its length, so a tap
        // anywhere on it opens the page in LinkAccountWebActivity through the linkurl extra.
        SpannableString sp = new SpannableString(getString(R.string.about_icp));
        sp.setSpan(new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                final String url = "https://beian.miit.gov.cn/";

                Intent intent = new Intent(AboutActivity.this, LinkAccountWebActivity.class);
                intent.putExtra("linkurl", url);
                startActivity(intent);
            }

            /**
             * @param ds   link文本显示不带下划线
             */
            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                ds.setUnderlineText(false);
            }
        }, 0, sp.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        sp.setSpan(new ForegroundColorSpan(Color.parseColor("#999999")), 0, sp.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        // append keeps any text the layout already put in icpText; LinkMovementMethod routes
        // touches to the ClickableSpan, which does not fire without it.
        icpText.append(sp);
        icpText.setMovementMethod(LinkMovementMethod.getInstance());
        icpText.setLongClickable(false);
    }

    @Override
    public void clearContentViews() {
        // 0xFFFFFF & Color.BLACK drops the alpha byte of 0xFF000000 and leaves 0, which %06X
        // renders as #000000.
        setActionBarLeftImage(R.drawable.ic_back_search, String.format("#%06X", 0xFFFFFF & Color.BLACK));
        setActionBarTitle("关于示例助手", String.format("#%06X", 0xFFFFFF & Color.BLACK));

        setActionBarLeftClickListener(new CustomActionBar.OnLeftClickListener() {
            @Override
            public void onLeftClick(View view) {
                finish();
            }
        });
        setActionBarRightText("上报日志");
        setActionBarRightClickListener(new CustomActionBar.OnRightClickListener() {
            @Override
            public void onRightClick(View view) {
                // Worked example: at 14:30, t is 15:30, so time2 is the hour string ending in 15,
                // and time1, two hours before t, ends in 13.
                long t = System.currentTimeMillis() + 1000 * 60 * 60;
                final String time2 = formatHour(t); // 拿一小时后的当前时间
                final String time1 = formatHour(t - 1000 * 60 *60 * 2); // 拿一小时前的时间
                String filePath = QLog.createLogFile(time1, time2, false);
                // An empty or null path means no log file exists for that range, and nothing is
                // uploaded.
                if (TextUtils.isEmpty(filePath)) {
                    ToastUtils.getInstance().show("该时间段没有日志文件");
                } else {
                    QLog.d(logTag, "准备上报 " + filePath);
                    // Any dialog left from an earlier tap is dismissed before a new one is shown,
                    // so at most one is on screen.
                    if (uploadDialog != null) {
                        uploadDialog.dismiss();
                        uploadDialog = null;
                    }
                    uploadDialog = new TipsProgressDialog(AboutActivity.this);
                    uploadDialog.show();
                    TDAppsdk.uploadMiniFile(filePath, new TDAppsdk.IOnUploadMiniFileCallback() {
                        @Override
                        public void onResult(int result, final String errorInfo) {
                            if (uploadDialog != null) {
                                uploadDialog.dismiss();
                            }

                            // On success, errorInfo becomes the first part of the uploadLogs
                            // argument with &filename=log.zip appended. The success toast shows
                            // without waiting for uploadLogs, and an uploadLogs failure is only
                            // logged.
                            if (result == 0) {
                                TDAppsdk.uploadLogs(errorInfo + "&filename=log.zip", time1 + "-" + time2, new TDAppsdk.IOnUploadLogsCallback() {
                                    @Override
                                    public void onResult(int uploadResult, String uploadInfo) {
                                        if (uploadResult != 0) {
                                            QLog.e(logTag, "uploadLogs " + errorInfo + "&filename=log.zip" + " time1:" + time1 + " time2: " + time2 + " error:" + uploadResult);
                                        }
                                    }
                                });
                                ToastUtils.getInstance().show("上传成功");
                            } else {
                                ToastUtils.getInstance().show("上传失败");
                            }
                        }
                    });
                }
            }
        });
    }

    /**
     * Formats a millisecond time as year, month, day and hour in the default time zone, so 14:30
     * yields a string ending in 14; each call builds a new formatter.
     */
    private String formatHour(long t) {
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHH");
        Date date = new Date(t);
        return format.format(date);
    }
};
