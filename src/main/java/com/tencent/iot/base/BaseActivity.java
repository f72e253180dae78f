/*
 * Base screen that wraps every subclass layout in a shared frame made of a custom action bar, a
 * content container and two dim overlays, and adds common services on top. onCreate installs the
 * frame, registers a network-change listener and the SDK kick-out callback, and prebuilds two
 * scale animations on the content container. Subclasses then call setContentView with their own
 * layout, which is inflated into that container. A static counter shared by all instances tracks
 * whether any activity is started, so onAppForeground and onAppBackground can fire, and the last
 * resumed activity is kept in current.
 */
package com.tencent.iot.base;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.LayoutRes;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.tencent.device.QLog;
import com.tencent.device.appsdk.TDAppsdk;
import com.tencent.device.appsdk.utils.ListenerHelper;
import com.tencent.iot.earphone.utils.HandlerUtils;
import com.tencent.iot.login.LoginAcitivity;
import com.tencent.iot.view.CustomActionBar;
import com.tencent.xiaowei.R;
import com.tencent.xiaowei.virtualspeaker.VirSpeakerIPCUtil;

import unnamed.ActivityStackUtil;
import unnamed.BadgeUtils;
import unnamed.BigProgressDialog;
import unnamed.CommonDialog;
import unnamed.CommonPresenter;
import unnamed.CubicBezierInterpolator;
import unnamed.DeviceCallback;
import unnamed.DialogFactory;
import unnamed.DeviceManager;
import unnamed.NetworkUtils;
import unnamed.StatusBarUtil;

/**
 * 界面基类，对ActionBar、点击事件等公共部分进行处理。
 */
public abstract class BaseActivity extends FragmentActivity {
    /**
     * Receives each subclass layout; it is assigned only once, when the base layout is installed.
     */
    private LinearLayout contentLayout = null;// 内容容器
    private CustomActionBar actionBar = null;// 自定义标题栏
    private Handler handler;
    /**
     * Indicate how many activities is started.
     */
    private static int startedCount;
    /**
     * Mirrors startedCount reaching zero; it is updated only in onStart and onStop.
     */
    protected static boolean inBackground;
    private CommonDialog kickOutDialog;
    /**
     * One callback object per activity. It is handed to TDAppsdk in onCreate and again in every
     * onResume, so the most recently resumed activity is the last one registered.
     */
    private final TDAppsdk.IKickOutCallback kickOutCallback = new TDAppsdk.IKickOutCallback() {
        @Override
        public void onKickOutMsg(String msg) {
            QLog.e("BaseActivity", 2, "onKickOutMsg kickOutMsg: " + msg);
            showKickOutDialog(msg);
        }
    };
    /**
     * dialog backs showConfirmDialog and alertDialog backs showOkDialog; each is created on first
     * use and reused for later calls.
     */
    CommonDialog dialog;
    CommonDialog alertDialog;
    private BigProgressDialog loadingDialog;
    /**
     * showContentWithAnimation shows both dim overlays, but hideAnimator hides only the outer one
     * when it ends.
     */
    private View dimInnerView;
    private AnimatorSet showAnimator;
    private View dimOuterView;
    private AnimatorSet hideAnimator;
    /**
     * Gates both content animations. showContentWithAnimation runs only while this is true, and
     * hideContentWithAnimation clears it before starting.
     */
    public boolean contentVisible = false;
    /**
     * Set in onResume and cleared in onStop only if it still points to the stopping activity, so
     * an older activity stopping later does not wipe a newer one's reference.
     */
    public static BaseActivity current;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        QLog.w("BaseActivity", "onCreate: " + this);
        super.onCreate(savedInstanceState);
        // Must run before the animators are built and before a subclass sets its own layout,
        // because this call is what assigns contentLayout, the dim views and actionBar.
        setContentView(R.layout.activity_base);
        applyStatusBar();
        DeviceManager.register(CommonApplication.getAppContext(), netListener);
        TDAppsdk.setKickOutCallback(kickOutCallback);
        // Both builders need contentLayout. startScaleUpAnimation builds hideAnimator and
        // startScaleDownAnimation builds showAnimator.
        startScaleUpAnimation();
        startScaleDownAnimation();
    }

    protected void applyStatusBar() {
        StatusBarUtil.setStatusBarColor(BaseActivity.this, Color.BLACK);
    }

    @Override
    public void setContentView(@LayoutRes int layoutResID) {
        // The base layout is installed only the first time; passing it again later is ignored. Any
        // other layout id replaces the container's subclass content. A subclass that sets its own
        // layout before super.onCreate would find contentLayout still null.
        if (contentLayout == null && R.layout.activity_base == layoutResID) {
            super.setContentView(R.layout.activity_base);
            dimInnerView = findViewById(R.id.id_dim_inest_view);
            dimOuterView = findViewById(R.id.id_dim_oust_view);
            contentLayout = (LinearLayout) findViewById(R.id.layout_center);
            actionBar = (CustomActionBar) findViewById(com.tencent.iot.R.id.action_bar);
            contentLayout.removeAllViews();
        } else if (layoutResID != R.layout.activity_base) {
            clearContentViews();
            // 往下面的代码结构来看始终都是一个布局文件
            View view = LayoutInflater.from(this).inflate(layoutResID, null);
            contentLayout.addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
    }

    /**
     * Called before each new subclass layout is added to the content container.
     */
    public abstract void clearContentViews();

    /**
     * 设置ActionBar.Title及其颜色
     *
     * @param color 色值格式为"#454545"
     */
    public void setActionBarTitle(String title, String color) {
        actionBar.setTitle(title);
        // A null or empty color leaves the title color untouched. A string that Color.parseColor
        // rejects is printed and ignored, as in setActionBarBgColor and setActionBarLeftImage.
        if (!TextUtils.isEmpty(color)) {
            try {
                actionBar.setTitleColor(Color.parseColor(color));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void setActionBarBgColor(String color) {
        try {
            actionBar.setBgColor(Color.parseColor(color));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 设置ActionBar.LeftImg图片资源
     *
     * @param color 色值格式为"#454545"
     */
    public void setActionBarLeftImage(int imgId, String color) {
        actionBar.setLeftImg(imgId);
        if (!TextUtils.isEmpty(color)) {
            try {
                actionBar.setLeftImgBgColor(Color.parseColor(color));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 设置ActionBar.LeftImg.点击事件
     */
    public void setActionBarLeftClickListener(CustomActionBar.OnLeftClickListener leftClickListener) {
        actionBar.setLeftClickListener(leftClickListener);
    }

    public void resetActionBar() {
        actionBar.triggerLeftClick();
    }

    /**
     * 设置ActionBar.RighImg及其背景色
     *
     * @param color 色值格式为"#454545"
     */
    public void setActionBarRightImage(int imgId, String color) {
        actionBar.setRightImg(imgId);
        if (!TextUtils.isEmpty(color)) {
            // Here a color string that Color.parseColor rejects is not caught, so its
            // IllegalArgumentException reaches the caller.
            actionBar.setRightImgBgColor(Color.parseColor(color));
        }
    }

    public void setActionBarRightPadding(int padding) {
        actionBar.setRightImgPadding(padding);
    }

    public void setActionBarRightText(String text) {
        actionBar.setRightText(text);
    }

    public void setActionBarRightVisible(boolean visible) {
        actionBar.setSideEnabled(false, visible);
    }

    /**
     * 设置ActionBar.Right点击事件
     */
    public void setActionBarRightClickListener(CustomActionBar.OnRightClickListener rightClickListener) {
        actionBar.setRightClickListener(rightClickListener);
    }

    /**
     * hide actionBar
     */
    public void hideActionBar() {
        actionBar.setVisibility(View.GONE);
    }

    @Override
    public void onResume() {
        super.onResume();
        QLog.w("BaseActivity", "onResume: " + this);
        ListenerHelper.getInstance().checkHearBeat();
        current = this;
        TDAppsdk.setKickOutCallback(kickOutCallback);
    }

    @Override
    public void onStop() {
        super.onStop();
        QLog.w("BaseActivity", "onStop: " + this);
        if (current == this) {
            current = null;
        }
        // The count is shared across all instances, the guard keeps it from going below zero, and
        // reaching zero marks the app as in the background. For example, A starts (1), B starts
        // (2), A stops (1), and B stops (0); only then does onAppBackground run.
        if (startedCount > 0)
            startedCount--;
        if (startedCount == 0) {
            inBackground = true;
            onAppBackground();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        QLog.w("BaseActivity", "onStart: " + this);
        // Only the start that lifts the count from zero to one clears inBackground and fires
        // onAppForeground; later starts just raise the count.
        startedCount++;
        if (startedCount == 1) {
            inBackground = false;
            onAppForeground();
        }
    }


    /**
     * 应用退後台时回调。见onStop实现。
     */
    protected void onAppBackground() {
    }

    /**
     * 应用返回前台时回调，见onStart实现
     */
    protected void onAppForeground() {

    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        QLog.w("BaseActivity", "onNewIntent");
    }

    /**
     * The Handler is created lazily on the first caller's thread and bound to its looper.
     * onDestroy removes every runnable still pending there.
     */
    public void runDelayed(Runnable runnable, long delay) {
        if (handler == null) {
            handler = new Handler();
        }
        handler.postDelayed(runnable, delay);
    }

    /**
     * Network hooks for subclasses; the defaults only log. netListener calls each of them through
     * the main handler, so they run on the main thread.
     */
    protected void onNetLost() {
        QLog.w("BaseActivity", 2, "onNet2None");
    }

    protected void onNetRestored() {
        QLog.w("BaseActivity", 2, "onNone2Net");
    }

    protected void onSwitchedToWifi() {
        QLog.w("BaseActivity", 2, "onMobile2Wifi");
    }

    protected void onSwitchedToMobile() {
        QLog.w("BaseActivity", 2, "onWifi2Mobile");
    }

    @Override
    public void onDestroy() {
        // Pairs with the register call in onCreate.
        DeviceManager.unregister(netListener);
        super.onDestroy();
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
    }

    /**
     * onStart and onStop set netUnavailable to true and post onNetLost. onError and
     * onStartWithMessage set it to false, ask VirSpeakerIPCUtil to reconnect if needed, and post
     * onNetRestored. onSuccess posts onSwitchedToWifi, and onStopWithMessage posts
     * onSwitchedToMobile.
     */
    DeviceCallback netListener = new DeviceCallback() {
        @Override
        public void onSuccess(String curNet) {
            QLog.w("BaseActivity", 2, "onNetMobile2Wifi ssid: " + curNet);
            HandlerUtils.getMainHandler().post(new Runnable() {
                @Override
                public void run() {
                    onSwitchedToWifi();
                }
            });
        }

        @Override
        public void onStart() {
            QLog.w("BaseActivity", 2, "onNetMobile2None");
            CommonApplication.netUnavailable = true;
            HandlerUtils.getMainHandler().post(new Runnable() {
                @Override
                public void run() {
                    onNetLost();
                }
            });
        }

        @Override
        public void onError(String preNet) {
            CommonApplication.netUnavailable = false;
            QLog.w("BaseActivity", 2, "onNetNone2Wifi ssid: " + preNet);
            VirSpeakerIPCUtil.getInstance().virDeviceReconnectIfNeed();
            HandlerUtils.getMainHandler().post(new Runnable() {
                @Override
                public void run() {
                    onNetRestored();
                }
            });
        }

        @Override
        public void onStartWithMessage(String curNet) {
            CommonApplication.netUnavailable = false;
            QLog.w("BaseActivity", 2, "onNetNone2Mobile apn: " + curNet);
            VirSpeakerIPCUtil.getInstance().virDeviceReconnectIfNeed();
            HandlerUtils.getMainHandler().post(new Runnable() {
                @Override
                public void run() {
                    onNetRestored();
                }
            });
        }

        @Override
        public void onStopWithMessage(String errLog) {
            QLog.w("BaseActivity", 2, "onNetWifi2Mobile apn: " + errLog + ", net_type: " + getNetworkType());
            HandlerUtils.getMainHandler().post(new Runnable() {
                @Override
                public void run() {
                    onSwitchedToMobile();
                }
            });
        }

        @Override
        public void onStop() {
            QLog.w("BaseActivity", 2, "onNetWifi2None");
            CommonApplication.netUnavailable = true;
            HandlerUtils.getMainHandler().post(new Runnable() {
                @Override
                public void run() {
                    onNetLost();
                }
            });
        }
    };

    /**
     * Turns the integer from NetworkUtils.getNetworkTypeOrDefault into the label logged by
     * onStopWithMessage. 1 gives WIFI, 0 gives MOBILE_NONE, and 2 to 4 give the generation labels;
     * any other value keeps MOBILE_UNKNOWN.
     */
    public String getNetworkType() {
        String netType = "MOBILE_UNKNOWN";
        switch (NetworkUtils.getNetworkTypeOrDefault(CommonApplication.application)) {
            case 1:
                netType = "WIFI";
                break;
            case 0:
                netType = "MOBILE_NONE";
                break;
            case 2:
                netType = "MOBILE_2G";
                break;
            case 3:
                netType = "MOBILE_3G";
                break;
            case 4:
                netType = "MOBILE_4G";
                break;
            default:
        }
        return netType;
    }

    public void showConfirmDialog(String title, String msg, final boolean isToFinishOnClick) {
        // Dismissing a dialog that is already showing lets the isShowing check below pass, so the
        // updated dialog is shown again.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }

        if (dialog == null) {
            dialog = DialogFactory.createDialog(BaseActivity.this, 230);
        }
        dialog.setLeftButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // Each call installs a new listener, and the isToFinishOnClick captured by that
                // call decides whether the button also finishes the activity.
                if (isToFinishOnClick) {
                    finish();
                }
            }
        });
        dialog.setTitleText(title);
        dialog.setMessage(msg);
        if (!isFinishing() && !dialog.isShowing())
            dialog.show();
    }

    public void showOkDialog(String title, String msg, final DialogInterface.OnClickListener onClickListener) {
        // Unlike showConfirmDialog, a dialog already on screen is not dismissed: its button, title
        // and message are updated in place, and show is skipped.
        if (alertDialog == null) {
            alertDialog = DialogFactory.createDialog(BaseActivity.this, 230);
        }
        alertDialog.setLeftButton("确定", onClickListener);
        alertDialog.setTitleText(title);
        alertDialog.setMessage(msg);
        if (!isFinishing() && !alertDialog.isShowing())
            alertDialog.show();
    }


    public void showTwoButtonDialog(String title, String msg, String leftButtonText, String rightButtonText,
                                    DialogInterface.OnClickListener leftOnclickListener, DialogInterface.OnClickListener rightOnclickListener) {
        // A new dialog is built on every call and no reference is kept, so it cannot be dismissed
        // from here later.
        CommonDialog dialog = DialogFactory.createDialogWithTexts(this, 0, title, msg, leftButtonText, rightButtonText,
                leftOnclickListener, rightOnclickListener);

        if (!isFinishing())
            dialog.show();
    }

    public void showCancelableDialog(String title, String msg, String leftButtonText,
                                     DialogInterface.OnClickListener leftOnclickListener, DialogInterface.OnClickListener rightOnclickListener,
                                     DialogInterface.OnCancelListener onCancelListener) {
        CommonDialog dialog = DialogFactory.createCenteredDialog(this, title, msg, leftButtonText,
                leftOnclickListener, rightOnclickListener);

        if (!isFinishing())
            dialog.show();

        // The cancel listener is attached after show. When the activity is finishing, the dialog
        // is built and given the listener but never shown.
        dialog.setOnCancelListener(onCancelListener);
    }


    public void showLoading(String msg, boolean cancelable) {
        showLoadingDialog(msg, cancelable, 0);
    }

    public void showLoadingDialog(String msg, boolean cancelable, int iconid) {
        // A loading dialog already on screen is replaced by a new one, not updated. An iconid of 0
        // keeps the dialog's default icon, and an exception thrown by show is swallowed.
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
        if (!isFinishing()) {
            loadingDialog = new BigProgressDialog(BaseActivity.this);
            if (iconid != 0)
                loadingDialog.setIconResource(iconid);
            loadingDialog.setMessage(msg);
            loadingDialog.setCancelable(cancelable);

            try {
                loadingDialog.show();
            } catch (Exception e) {
            }
        }

    }

    public void dismissLoadingDialog() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    @Override
    public void onBackPressed() {
        try {
            // ActivityStackUtil.handleBackPressed gets the first chance at the back press. Default
            // handling runs only when it returns false, and an exception from either call is
            // swallowed.
            if (!ActivityStackUtil.handleBackPressed(this)) {
                super.onBackPressed();
            }
        } catch (Exception e) {
        }
    }


    /**
     * Sizes the ListView so all its rows fit without scrolling. Each adapter row is measured at an
     * unspecified height, and the heights are summed with one divider between each pair. For
     * example, rows of 40, 40 and 60 pixels with a 2-pixel divider give 140 + 2 × 2 = 144. The
     * list's current width feeds the measure spec, so it should already be laid out.
     */
    public void fitListViewHeight(final ListView lv) {
        ListAdapter listAdapter = lv.getAdapter();
        if (listAdapter == null) {
            return;
        }

        int totalHeight = 0;
        int spec = View.MeasureSpec.makeMeasureSpec(lv.getWidth(), View.MeasureSpec.UNSPECIFIED);

        View listItem = null;
        for (int i = 0; i < listAdapter.getCount(); i++) {
            // Passing the previous row back as the convert view lets the adapter reuse one view
            // for all the measurements.
            listItem = listAdapter.getView(i, listItem, lv);

            if (i == 0) {
                listItem.setLayoutParams(new ViewGroup.LayoutParams(spec, ViewGroup.LayoutParams.WRAP_CONTENT));
            }


            listItem.measure(spec, View.MeasureSpec.UNSPECIFIED);

            totalHeight += listItem.getMeasuredHeight();
        }

        ViewGroup.LayoutParams params = lv.getLayoutParams();
        params.height = totalHeight + (lv.getDividerHeight() * (listAdapter.getCount() - 1));
        lv.setLayoutParams(params);
    }

    public void setBadgeCount(int count) {
        // Skipped entirely when Build.MANUFACTURER exactly matches the listed name; otherwise the
        // BadgeUtils result is only logged.
        if (Build.MANUFACTURER.equals("Xiaomi"))
            return;
        boolean ret = BadgeUtils.setBadgeCount(this, count);
        QLog.w("BaseActivity", 2, "Set  badge count=" + count + ", success=" + ret);

    }

    public void clearBadge() {
        if (Build.MANUFACTURER.equals("Xiaomi"))
            return;
        boolean ret = BadgeUtils.clearBadge(this);
        QLog.w("BaseActivity", 2, "Set  remove badge count success=" + ret);

    }

    /**
     * Any earlier kick-out dialog is dismissed and a new non-cancelable one is built, so back
     * presses do not close it. Its button kills the virtual speaker process, logs out through
     * CommonPresenter, opens the login screen and finishes this activity. An empty message falls
     * back to a fixed default text.
     */
    private void showKickOutDialog(String dailogTitle) {
        if (kickOutDialog != null && kickOutDialog.isShowing()) {
            kickOutDialog.dismiss();
        }
        kickOutDialog = DialogFactory.createDialog(BaseActivity.this, 230);
        kickOutDialog.setLeftButton("好的", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                VirSpeakerIPCUtil.getInstance().killVirSpeakerProc();
                CommonPresenter.getInstance().logout();
                startActivity(new Intent(BaseActivity.this, LoginAcitivity.class));
                finish();
            }
        });
        kickOutDialog.setTitleText("下线通知");
        if (TextUtils.isEmpty(dailogTitle)) {
            dailogTitle = "你的帐号在另外一台手机登录。";
        }
        kickOutDialog.setMessage(dailogTitle);
        kickOutDialog.setCancelable(false);
        if (!isFinishing())
            kickOutDialog.show();
    }

    @Override
    public void startActivity(Intent intent) {
        // Every launch uses the right-to-left slide. A launch that throws, such as one with no
        // matching activity, is swallowed without a log.
        try {
            super.startActivity(intent);
            overridePendingTransition(R.anim.translate_right_to_left, R.anim.translate_stable);
        } catch (Exception e) {
        }
    }

    @Override
    public void finish() {
        super.finish();
        // Called after super.finish so the fade transition replaces the default exit animation.
        overridePendingTransition(0, R.anim.translate_right_to_fade);
    }


    /**
     * Receives the scale progress from 0 to 1 while showAnimator shrinks the content, and from 1
     * back to 0 while hideAnimator grows it. Only the scaleX animator reports progress, since both
     * axes share one duration.
     */
    protected void onScaleProgress(float scale) {

    }

    /**
     * use when your page need full screen.
     */
    public void setImmersiveMode() {
        // Strictly between HONEYCOMB and KITKAT only the navigation bar is hidden. From KITKAT on,
        // the sticky immersive flag is added so the bar can be swiped back temporarily. At
        // HONEYCOMB and below nothing changes.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB
                && Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            View v = getWindow().getDecorView();
            v.setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            View decorView = getWindow().getDecorView();
            int uiOptions = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
            decorView.setSystemUiVisibility(uiOptions);
        }
    }

    private void startScaleDownAnimation() {
        // Builds showAnimator, which shrinks the content container from full size to 0.9 on both
        // axes.
        ObjectAnimator scaleX = ObjectAnimator.ofFloat(contentLayout, "scaleX", 1F, 0.9F);
        ObjectAnimator scaleY = ObjectAnimator.ofFloat(contentLayout, "scaleY", 1F, 0.9F);
        // Posted so it runs after layout, once measured sizes exist. The pivot sits at the
        // horizontal center and one sixteenth of the height, using integer division; for example,
        // 100 px down on a 1600 px tall container.
        contentLayout.post(new Runnable() {
            @Override
            public void run() {
                contentLayout.setPivotY(contentLayout.getMeasuredHeight() / 16);
                contentLayout.setPivotX(contentLayout.getMeasuredWidth() / 2);
            }
        });
        showAnimator = new AnimatorSet();
        showAnimator.setDuration(getResources().getInteger(R.integer.music_card_below_scale_dur));
        showAnimator.setInterpolator(new CubicBezierInterpolator(0.28, 0.13, 0.29, 0.99));
        showAnimator.playTogether(scaleX, scaleY);
        scaleX.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float ra = animation.getAnimatedFraction();
                onScaleProgress(ra);
            }
        });
    }

    private void startScaleUpAnimation() {
        // Builds hideAnimator, the reverse of showAnimator: from 0.9 back to full size, with the
        // same duration resource and curve.
        ObjectAnimator scaleX = ObjectAnimator.ofFloat(contentLayout, "scaleX", 0.9F, 1F);
        ObjectAnimator scaleY = ObjectAnimator.ofFloat(contentLayout, "scaleY", 0.9F, 1F);
        hideAnimator = new AnimatorSet();
        hideAnimator.setDuration(getResources().getInteger(R.integer.music_card_below_scale_dur));
        hideAnimator.setInterpolator(new CubicBezierInterpolator(0.28, 0.13, 0.29, 0.99));
        hideAnimator.playTogether(scaleX, scaleY);
        hideAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // Only the outer dim view is hidden when the animation ends; the inner one stays
                // visible.
                dimOuterView.setVisibility(View.GONE);
            }
        });
        scaleX.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float ra = animation.getAnimatedFraction();
                onScaleProgress(1 - ra);
            }
        });
    }

    public final void showContentWithAnimation() {
        // Does nothing unless contentVisible is already true, and leaves it unchanged.
        if (contentVisible) {
            dimInnerView.setVisibility(View.VISIBLE);
            dimOuterView.setVisibility(View.VISIBLE);
            showAnimator.start();
        }
    }

    public final void hideContentWithAnimation() {
        if (contentVisible) {
            contentVisible = false;
            hideAnimator.start();
        }
    }
}
