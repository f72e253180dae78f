/*
 * A title bar for the smart home screen. It shows a back icon and an add icon, greys each icon
 * while it is pressed, and finishes the host activity when back is tapped. The first add tap
 * builds the operation popup and a SkillDiscoverDialogHelper, but only after both the activity and
 * the presenter have been set; later taps show the popup and the dim overlay. Choosing an item
 * records a pending action and dismisses the popup. The dismiss listener then runs that action and
 * resets it. pauseList and resumeList forward discovery states to the helper once it exists.
 */
package com.tencent.iot.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.tencent.iot.activities.SmartHomeSkillActivity;
import com.tencent.iot.base.BaseActivity;
import com.tencent.iot.base.CommonApplication;
import com.tencent.xiaowei.R;

import unnamed.BasePopup;
import unnamed.DeviceListPresenter;
import unnamed.SkillDiscoverDialogHelper;
import unnamed.ToastUtils;

public class SmartHomeActionBar extends RelativeLayout {

    private Context context;
    private ImageView backButton;
    private ImageView addButton;

    private SkillDiscoverDialogHelper smartListHelper;
    private BaseActivity activity;
    private View backDimView;

    private SmartHomePopup popup;
    /**
     * Holds the popup choice until the dismiss listener runs. It is reset to DEFAULE_TYPE after
     * every dismiss, so closing the popup with the finish button or the outer view runs no action.
     */
    private DisType pendingAction = DisType.DEFAULE_TYPE;
    private DeviceListPresenter presenter;

    enum DisType{
        ADD_SMART_HOME_SKILL, CREATE_SMART_GROUP, REFRESH_SMART_LIST, DEFAULE_TYPE
    }

    public void setActivity(BaseActivity activity){
        this.activity = activity;
    }

    public void setBackDimView(View dimView) {
        backDimView = dimView;
    }

    public void setPresenter(DeviceListPresenter presenter) {
        this.presenter = presenter;
    }

    public SmartHomeActionBar(Context context) {
        this(context, null);
    }

    public SmartHomeActionBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Both shorter constructors chain here, so views are inflated and listeners bound before any
     * setter runs. Back does nothing until setActivity is called, and add does nothing until both
     * setActivity and setPresenter are called.
     */
    public SmartHomeActionBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        initViews();
        bindListeners();
    }

    /**
     * Tints the pressed icon grey on ACTION_DOWN and back to black on ACTION_UP. Other actions
     * leave the current tint unchanged.
     */
    private OnTouchListener touchListener = new OnTouchListener() {
        @Override
        public boolean onTouch(View view, MotionEvent motionEvent) {
            if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                if (view instanceof ImageView){
                    ((ImageView)view).setColorFilter(Color.parseColor("#888888"));
                }
            } else if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                if (view instanceof ImageView){
                    ((ImageView)view).setColorFilter(Color.parseColor("#000000"));
                }
            }
            // Returning false leaves the event unconsumed, so the click listeners bound below
            // still fire.
            return false;
        }
    };

    private void bindListeners() {
        backButton.setOnTouchListener(touchListener);
        addButton.setOnTouchListener(touchListener);
        backButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (activity != null){
                    activity.finish();
                }
            }
        });

        addButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // A null helper means the popup has not been built yet. showOperationPopup builds
                // both only when activity and presenter are non-null, so an early tap simply
                // retries on the next tap.
                if (smartListHelper == null) {
                    showOperationPopup();
                }

                if (presenter == null) {
                    return;
                }

                // On the first tap that builds the popup, the popup is also shown within the same
                // call.
                if (popup != null) {
                    popup.show();
                }

                if (backDimView != null) {
                    backDimView.setVisibility(VISIBLE);
                }
            }
        });
    }

    private void initViews() {
        // Inflating with a null root means the XML root's layout params are not applied before the
        // view is added as a child.
        View view = LayoutInflater.from(context).inflate(R.layout.smart_home_title, null);
        addView(view);
        backButton = (ImageView)view.findViewById(R.id.id_smart_home_back);
        addButton = (ImageView)view.findViewById(R.id.id_smart_home_add);
    }

    private void showOperationPopup() {
        if (activity != null && presenter != null) {
            smartListHelper = new SkillDiscoverDialogHelper(activity);
            // Each callback only records the choice and dismisses; the real work runs from the
            // dismiss listener. Create group with no devices shows a toast, leaves pendingAction
            // unchanged and keeps the popup open.
            popup = new SmartHomePopup(activity) {
                @Override
                public void onAddSkillClicked() {
                    pendingAction = DisType.ADD_SMART_HOME_SKILL;
                    popup.dismiss();
                }

                @Override
                public void onCreateGroupClicked() {
                    if (presenter.hasDevices()) {
                        pendingAction = DisType.CREATE_SMART_GROUP;
                        popup.dismiss();
                    } else {
                        ToastUtils.getInstance().show(SmartHomeActionBar.this.getResources().getString(R.string.no_smart_home_device));
                    }
                }

                @Override
                public void onRefreshClicked() {
                    pendingAction = DisType.REFRESH_SMART_LIST;
                    popup.dismiss();
                }
            };
            popup.setOnPopupDismissListener(new BasePopup.OnPopupDismissListener() {
                @Override
                public void onDismiss() {
                    if (backDimView != null) {
                        backDimView.setVisibility(GONE);
                    }

                    // Example: tapping refresh sets REFRESH_SMART_LIST and dismisses. Here
                    // showDiscovering runs, then showNoNetwork if CommonApplication.netUnavailable
                    // is set, otherwise presenter.refreshList.
                    switch (pendingAction){
                        case CREATE_SMART_GROUP:
                            presenter.createSmartGroup();
                            break;
                        case ADD_SMART_HOME_SKILL:
                            Intent intent = new Intent(activity, SmartHomeSkillActivity.class);
                            activity.startActivity(intent);
                            break;
                        case REFRESH_SMART_LIST:
                            smartListHelper.showDiscovering();
                            if (CommonApplication.netUnavailable) {
                                smartListHelper.showNoNetwork();
                            } else {
                                presenter.refreshList();
                            }
                            break;
                        default:
                            break;
                    }
                    // Clearing the choice here stops a later plain dismiss from repeating the
                    // previous action.
                    pendingAction = DisType.DEFAULE_TYPE;
                }
            });
        }
    }

    /**
     * Calls showDiscoverSuccess on the helper. It does nothing until the first add tap has built
     * the helper; resumeList below follows the same rule with showDiscoverFail.
     */
    public void pauseList() {
        if (smartListHelper != null) {
            smartListHelper.showDiscoverSuccess();
        }
    }

    public void resumeList() {
        if (smartListHelper != null) {
            smartListHelper.showDiscoverFail();
        }
    }
}
