/*
 * Implements a title bar that inflates a fixed layout, finds its child views once, and passes
 * clicks on the left, right, cover and title areas to listeners the host sets. The side setters
 * switch each side between a text form and an image form, hide the other form, and add touch
 * listeners that tint the pressed view. bindDevice must run first: it shows the current device
 * name and creates the picker builder. After that, tapping the device area rebuilds the device
 * list from the SDK and shows a popup, and a choice there updates deviceId, the label and the
 * host's listener.
 */
package com.tencent.iot.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tencent.device.appsdk.DeviceInfo;
import com.tencent.device.appsdk.TDAppsdk;
import com.tencent.iot.base.BaseActivity;
import com.tencent.iot.base.CommonApplication;
import com.tencent.iot.view.ui.ActionSheet;
import com.tencent.iot.view.ui.FluentMusicSymbolView;
import com.tencent.xiaowei.R;

import java.util.ArrayList;
import java.util.List;

import unnamed.BasePopup;
import unnamed.CommonPresenter;
import unnamed.DevicePickerPopup;
import unnamed.TextViewUtils;

/**
 * The ActionSheet.ActionSheetListener callbacks are empty, so any sheet that reports to this bar
 * gets no reaction.
 */
public class CustomActionBar extends RelativeLayout implements ActionSheet.ActionSheetListener
{
    private Context context;
    private RelativeLayout titleRoot;

    /**
     * 标题栏左按钮
     */
    private TextView leftText;
    private ImageView leftImage;

    private TextView leftBtnText;

    /**
     * 标题中心
     */
    private TextView titleText;

    /**
     * 标题栏右按钮
     */
    private TextView rightText;
    private RedPointImageView rightImage;
    private ExpandRoundImageView coverImage;
    private FluentMusicSymbolView musicSymbolView;

    private LinearLayout deviceLayout;
    private TextView deviceNameText;

    /**
     * loadDevices clears and refills this list each time the popup opens, and the built popup is
     * given this same list, so pay-code callbacks can change its items after the popup is shown.
     */
    private ArrayList<DevicePickerPopup.DeviceItem>  deviceItems = new ArrayList<>();
    private ImageView arrowImage;
    /**
     * Stays null until bindDevice runs, and showDevicePopup does nothing while it is null.
     */
    private DevicePickerPopup.Builder deviceListBuilder;
    private DevicePickerPopup deviceListPopup;

    private OnLeftClickListener leftClickListener;
    private OnRightClickListener rightClickListener;
    private OnRightCoverClickListener rightCoverClickListener;
    private OnTitleClickListener titleClickListener;
    private OnDeviceSelectedListener deviceSelectListener;

    private PageTitleScoller pageTitleScroller;

    /**
     * Id of the device currently shown. bindDevice and a popup selection set it, and the builder
     * gets it as the preselected id.
     */
    private long deviceId;

    private String logTag = "CustomActionBar";

    public void setLeftClickListener(OnLeftClickListener listener) {
        this.leftClickListener = listener;
    }
    /**
     * Fires the left listener as if the left side were tapped. After construction leftImage is
     * non-null, because setClickListeners already uses it, so the image view is the one passed
     * even when setLeftText has hidden it.
     */
    public void triggerLeftClick() {
        if (leftClickListener != null) {
            if (leftImage != null) {
                leftClickListener.onLeftClick(leftImage);
            } else if (leftText != null){
                leftClickListener.onLeftClick(leftText);
            }
        }
    }
    public void setRightClickListener(OnRightClickListener listener) {
        this.rightClickListener = listener;
    }
    public void setRightCoverClickListener(OnRightCoverClickListener listener) {this.rightCoverClickListener = listener;}
    public void setTitleClickListener(OnTitleClickListener listener) {this.titleClickListener = listener;}

    public CustomActionBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        init(context, attrs, defStyleAttr);
    }

    public CustomActionBar(Context context) {
        this(context, null);
    }

    public CustomActionBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * The order matters: inflation must come before findViews, and findViews before
     * setClickListeners, because the listeners are attached to the children that findViews finds.
     * attrs and defStyleAttr are not read.
     */
    private void init(final Context context, AttributeSet attrs, int defStyleAttr) {

        this.context = context;
        LayoutInflater.from(this.context).inflate(R.layout.custom_title, this);
        findViews();
        setClickListeners();
    }

    /**
     * Each handler reads its listener field when the click happens, so listeners set after
     * construction still take effect, and a null listener makes the click do nothing. Both left
     * views share one listener, and so do both right views.
     */
    private void setClickListeners() {
        leftImage.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if(leftClickListener != null){
                    leftClickListener.onLeftClick(v);
                }
            }
        });
        leftText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if(leftClickListener != null){
                    leftClickListener.onLeftClick(v);
                }
            }
        });
        rightText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if(rightClickListener != null){
                    rightClickListener.onRightClick(v);
                }
            }
        });
        rightImage.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if(rightClickListener != null){
                    rightClickListener.onRightClick(v);
                }
            }
        });
        musicSymbolView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if(rightCoverClickListener != null){
                    rightCoverClickListener.onRightCoverClick(v);
                }
            }
        });
        // No host listener is involved here. The tap opens the picker and switches the arrow to
        // the pushed icon, and the popup's dismiss listener switches it back.
        deviceLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showDevicePopup();
                arrowImage.setImageResource(R.drawable.ic_arrow_push);
            }
        });

        titleText.setOnClickListener(new OnClickListener(){
            @Override
            public void onClick(View v) {
                if(titleClickListener != null){
                    titleClickListener.onTitleClick(v);
                }
            }
        });
    }

    public void selectPage(int page) {
        pageTitleScroller.selectTab(page);
    }

    public void scrollPage(int positionOffsetPixels, float offset, int position) {
        pageTitleScroller.updateSliderPosition(positionOffsetPixels, offset, position);
    }

    /**
     * 设置分页标题并显示标题滚动栏
     */
    public void setPageTitles(List<String> pageTitles, int position, PageTitleScoller.TabSelectListener tabSelectListener) {
        pageTitleScroller.setData(pageTitles, position, tabSelectListener);
        pageTitleScroller.setVisibility(View.VISIBLE);
    }

    public void setTitle(String title) {
        titleText.setText(title);
    }

    public String getTitle() {
        // Converting to String drops any styling spans on the title.
        return titleText.getText().toString();
    }

    /**
     * Scales the dimension radius by percent and applies it only to the top-left and top-right
     * corners. The array holds x/y pairs in the order top-left, top-right, bottom-right,
     * bottom-left. For example, percent 0.5 with a 16px dimension gives 8px top corners and square
     * bottom corners. A percent outside 0..1 leaves the corners as they were.
     */
    public void setBgWithRoundCorner(float percent) {
        // The cast needs the layout's background to be a GradientDrawable. mutate gives this bar
        // its own drawable state, so corner and color changes do not reach other views that share
        // the same background resource.
        GradientDrawable drawable = (GradientDrawable)titleRoot.getBackground().mutate();
        float radius = getResources().getDimension(R.dimen.title_bar_round_corner_radius);
        if (percent < 0 || percent > 1) {
            return;
        }
        float realRadius = percent * radius;
        float arr[] = {realRadius, realRadius, realRadius, realRadius, 0, 0, 0, 0};
        drawable.setCornerRadii(arr);
    }

    public void setBgColor(int color) {
        GradientDrawable drawable = (GradientDrawable)titleRoot.getBackground().mutate();
        drawable.setColor(color);
    }

    /**
     * Non-empty text shows the text form and hides the image. Empty or null input hides only the
     * text and leaves the image as it was.
     */
    public void setLeftText(String leftStr) {
        if (!TextUtils.isEmpty(leftStr)) {
            leftText.setText(leftStr);
            leftText.setVisibility(View.VISIBLE);
            leftImage.setVisibility(View.GONE);

            // Each call sets a new touch listener that replaces the previous one.
            leftText.setOnTouchListener(new OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {

                    if (event.getAction() == MotionEvent.ACTION_UP) {
                        leftText.setTextColor(Color.parseColor("#000000"));//正常状态颜色

                    } else if (event.getAction() == MotionEvent.ACTION_DOWN) { //点击
                        leftText.setTextColor(Color.parseColor("#888888"));//模拟点击颜色
                    }

                    // Returning false leaves the event unconsumed, so the click listener from
                    // setClickListeners still fires.
                    return false;
                }
            });

        } else {
            leftText.setVisibility(View.GONE);
        }
    }

    /**
     * Works like setLeftText for the right side: showing text hides the right image, and empty
     * input hides only the text.
     */
    public void setRightText(String rightStr) {
        if (!TextUtils.isEmpty(rightStr)) {
            rightText.setText(rightStr);
            rightText.setVisibility(View.VISIBLE);
            rightImage.setVisibility(View.GONE);

            rightText.setOnTouchListener(new OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {

                    if (event.getAction() == MotionEvent.ACTION_UP) {
                        rightText.setTextColor(Color.parseColor("#000000"));//正常状态颜色

                    } else if (event.getAction() == MotionEvent.ACTION_DOWN) { //点击
                        rightText.setTextColor(Color.parseColor("#888888"));//模拟点击颜色
                    }

                    return false;
                }
            });
        } else {
            rightText.setVisibility(View.GONE);
        }
    }

    /**
     * This class attaches no click handler to this label; empty or null input hides it.
     */
    public void setLeftBtnText(String leftBtnStr) {
        if (!TextUtils.isEmpty(leftBtnStr)) {
            leftBtnText.setText(leftBtnStr);
            leftBtnText.setVisibility(View.VISIBLE);
        } else {
            leftBtnText.setVisibility(View.GONE);
        }
    }

    /**
     * Colors only the four text views, not the images. A later setSideEnabled call overwrites the
     * side text colors, and so does pressing a side text that has a touch listener from
     * setLeftText or setRightText.
     */
    public void setTitleColor(int color) {
        leftText.setTextColor(color);
        rightText.setTextColor(color);
        titleText.setTextColor(color);
        leftBtnText.setTextColor(color);
    }

    /**
     * Resource id 0 is never a valid Android resource, so it is used to hide the image; the left
     * text's visibility stays unchanged in that case. Any other id shows the image, hides the left
     * text and adds a press tint done with a color filter.
     */
    public void setLeftImg(int resId) {
        if (resId == 0) {
            leftImage.setVisibility(View.GONE);
        } else {
            leftImage.setImageResource(resId);
            leftImage.setVisibility(View.VISIBLE);
            leftText.setVisibility(View.GONE);

            leftImage.setOnTouchListener(new OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) { //监听

                    if (event.getAction() == MotionEvent.ACTION_UP) {
                        // On release the filter is set to a fixed color rather than cleared, so a
                        // tint from setLeftImgBgColor is replaced after the first press.
                        leftImage.setColorFilter(Color.parseColor("#000000"));//正常状态颜色

                    } else if (event.getAction() == MotionEvent.ACTION_DOWN) { //点击
                        leftImage.setColorFilter(Color.parseColor("#888888"));//模拟点击颜色
                    }

                    return false;
                }
            });
        }
    }

    /**
     * Replaces any current filter, including one set by the touch listener; the next press
     * overwrites it again.
     */
    public void setLeftImgBgColor(int color) {
        leftImage.setColorFilter(color);
    }

    public void setRightImgBgColor(int color) {
        rightImage.setColorFilter(color);
    }

    /**
     * Follows the same rules as setLeftImg, but for the right image and right text.
     */
    public void setRightImg(int resId) {
        if (resId == 0) {
            rightImage.setVisibility(View.GONE);
        } else {
            rightImage.setImageResource(resId);
            rightImage.setVisibility(View.VISIBLE);
            rightText.setVisibility(View.GONE);
            rightImage.setOnTouchListener(new OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) { //监听

                    if (event.getAction() == MotionEvent.ACTION_UP) {
                        rightImage.setColorFilter(Color.parseColor("#000000"));//正常状态颜色

                    } else if (event.getAction() == MotionEvent.ACTION_DOWN) { //点击
                        rightImage.setColorFilter(Color.parseColor("#888888"));//模拟点击颜色
                    }

                    return false;
                }
            });
        }
    }

    public void setRightImgPadding(int padding) {
        rightImage.setPadding(padding, padding, padding, padding);
    }

    /**
     * Returns the visible right view, checking the image first. If neither is visible it falls
     * back to the bar itself, so callers always get a non-null view.
     */
    public View getRightImg() {
        if (rightImage != null && rightImage.getVisibility() == VISIBLE) {
            return rightImage;
        } else if (rightText != null && rightText.getVisibility() == VISIBLE) {
            return rightText;
        } else {
            return this;
        }
    }

    /**
     * Passes the badge count to RedPointImageView, which decides how the count is shown.
     */
    public void setRightImgRedPointNum(int num) {
        rightImage.setTextNum(num);
    }

    /**
     *
     * @param isLeft 是否是左边布局 否则是右边
     */
    public void setSideEnabled(boolean isLeft, boolean enabled) {
        if (isLeft) {
            if (enabled) {
                leftText.setEnabled(true);
                leftText.setTextColor(Color.BLACK);//正常状态颜色
            } else {
                leftText.setEnabled(false);
                leftText.setTextColor(Color.GRAY);//禁用状态颜色
            }
        } else {
            if (enabled) {
                rightText.setEnabled(true);
                rightText.setTextColor(Color.BLACK);//正常状态颜色
            } else {
                rightText.setEnabled(false);
                rightText.setTextColor(Color.GRAY);//禁用状态颜色
            }
        }
    }

    /**
     * Each cast assumes the view type used in the layout, so a mismatch fails here with
     * ClassCastException during construction.
     */
    private void findViews() {
        titleRoot = (RelativeLayout) findViewById(R.id.id_title_root);

        leftText = (TextView) findViewById(R.id.id_title_ll_text);
        leftImage = (ImageView) findViewById(R.id.id_title_ll_btn);
        leftBtnText = (TextView) findViewById(R.id.id_title_left_text);

        titleText = (TextView) findViewById(R.id.id_title_center_text);

        rightText = (TextView) findViewById(R.id.id_title_rl_text);
        rightImage = (RedPointImageView) findViewById(R.id.id_title_rl_btn);
        coverImage = (ExpandRoundImageView) findViewById(R.id.id_extra_cover);
        musicSymbolView = (FluentMusicSymbolView) findViewById(R.id.id_fluent_music_symbol_view);

        deviceLayout = (LinearLayout) findViewById(R.id.id_clock_ll);
        deviceNameText = (TextView) findViewById(R.id.tv_select_devicelist);
        arrowImage = (ImageView) findViewById(R.id.ib_arrow_devicelist);

        pageTitleScroller = (PageTitleScoller) findViewById(R.id.id_page_titles);
    }

    /**
     * Does nothing unless the context is a BaseActivity and bindDevice has created the builder.
     * Each call reloads the devices and builds a new popup with deviceId preselected. On a
     * selection, the listener stores the new id, relabels the bar with the name from
     * CommonApplication, and passes the DeviceInfo looked up by that id to the host listener.
     */
    private void showDevicePopup() {
        if((context instanceof BaseActivity) && (null != deviceListBuilder)) {
            loadDevices();
            deviceListBuilder.setItems(deviceItems).setSelectedId(deviceId);
            deviceListPopup = deviceListBuilder.build();
            deviceListPopup.show();
            deviceListPopup.setOnPopupDismissListener(new BasePopup.OnPopupDismissListener() {
                @Override
                public void onDismiss() {
                    arrowImage.setImageResource(R.drawable.ic_arrow_pull);
                }
            });
            // 设备选择来回切换
            deviceListPopup.setOnDeviceSelectedListener(new DevicePickerPopup.OnDeviceSelectedListener() {
                @Override
                public void onDeviceSelected(long selectedId) {
                    deviceId = selectedId;
                    deviceNameText.setText(CommonApplication.getDeviceNameByDin(deviceId));
                    TextViewUtils.ellipsizeText(deviceNameText, 6);
                    DeviceInfo info = CommonApplication.getDeviceInfoByDin(selectedId);
                    if(null != deviceSelectListener) {
                        deviceSelectListener.onDeviceSelected(info);
                    }
                }
            });
        }
    }

    /**
     * Stores the listener and id, then shows the device area only if CommonApplication finds a
     * name for the id. The cover, the right image and the right text are hidden in both cases. The
     * context is cast to BaseActivity, so binding needs the bar to be placed in one.
     */
    public void bindDevice(long deviceId, OnDeviceSelectedListener deviceSelectListener) {
        this.deviceSelectListener = deviceSelectListener;
        this.deviceId = deviceId;
        String deviceName = CommonApplication.getDeviceNameByDin(this.deviceId);
        if(!TextUtils.isEmpty(deviceName)) {
            deviceLayout.setVisibility(View.VISIBLE);
            deviceNameText.setVisibility(View.VISIBLE);
            arrowImage.setVisibility(View.VISIBLE);
            deviceNameText.setText(deviceName);
            TextViewUtils.ellipsizeText(deviceNameText, 6);
        } else {
            deviceLayout.setVisibility(View.GONE);
            deviceNameText.setVisibility(View.GONE);
            arrowImage.setVisibility(View.GONE);
        }
        coverImage.setVisibility(View.GONE);
        rightImage.setVisibility(View.GONE);
        rightText.setVisibility(View.GONE);

        this.deviceListBuilder = new DevicePickerPopup.Builder((BaseActivity)context);
    }
    /**
     * Rebuilds deviceItems from the SDK's server list. It keeps only entries whose isAdmin is 1,
     * and skips the earphone product and any device the presenter reports as a disconnected
     * earphone. A null list leaves the items empty. Each item starts with id 0, and a userStatus
     * of 20 marks it offline.
     */
    private void loadDevices() {
        deviceItems.clear();
        DeviceInfo[] deviceInfos = TDAppsdk.getServerDeviceList();
        if (deviceInfos != null) {
            for (DeviceInfo deviceInfo : deviceInfos) {
                if (deviceInfo.isAdmin != 1) {
                    continue;
                }
                if (deviceInfo.productId == CommonApplication.earphoneProductId) {
                    continue;
                }
                boolean flag = CommonPresenter.getInstance().isEarphoneDisconnected(deviceInfo.din);
                if(flag) {
                    continue;
                }
                final DevicePickerPopup.DeviceItem deviceItem = new DevicePickerPopup.DeviceItem();
                deviceItem.name = CommonApplication.getDeviceDisplayName(deviceInfo);
                deviceItem.uin = deviceInfo.din;
                deviceItem.id = 0;
                deviceItem.offline = false;
                if(deviceInfo.userStatus == 20) {
                    deviceItem.offline = true;
                }
                // This callback may run after the popup is built. A code of 0 sets id to 1 and
                // refreshes the open popup's adapter so the row updates in place; any other code
                // keeps id at 0.
                CommonPresenter.getInstance().getPayCode(deviceInfo.productId, new CommonPresenter.PayCodeCallback() {
                    @Override
                    public void onPayCode(int payCode) {
                        if(payCode == 0) {
                            deviceItem.id = 1;
                            if(deviceListPopup != null) {
                                deviceListPopup.refreshAdapter();
                            }
                        } else {
                            deviceItem.id = 0;
                        }
                    }
                });
                deviceItems.add(deviceItem);
            }
        }
        // When no device qualifies, the device area becomes INVISIBLE and keeps its space. The
        // popup is still built and shown, with an empty list.
        if(deviceItems.size() == 0) {
            deviceLayout.setVisibility(INVISIBLE);
            deviceNameText.setVisibility(INVISIBLE);
            arrowImage.setVisibility(INVISIBLE);
        }
    }


    @Override
    public void onActionSheetDismiss(ActionSheet actionSheet, boolean isCancle) {

    }

    @Override
    public void onActionSheetItemClick(ActionSheet actionSheet, int index) {

    }

    public interface OnLeftClickListener{
        public void onLeftClick(View view);
    }
    public interface OnRightClickListener{
        public void onRightClick(View view);
    }
    public interface OnRightCoverClickListener{
        public void onRightCoverClick(View view);
    }
    public interface OnTitleClickListener{
        public void onTitleClick(View view);
    }
    public interface OnDeviceSelectedListener {
        void onDeviceSelected(DeviceInfo deviceInfo);
    }
}
