/*
 * Shows one bound device's settings page and lets the user rename the device, rename, add and
 * remove the people bound to it, open web pages for location, BLE, OTA and control, switch the
 * message proxy, and unbind it. The device comes from the "device" intent extra, and setupContent
 * then builds a SoundPresenter, registers this activity as its DeviceEventListener and wires the
 * views. Most presenter results return through the listener callbacks, which update userInfos and
 * nameBindInfos and call refreshBinders to rebuild the lists that BinderAdapter draws. Position
 * lookups and friend-name updates run on a single-thread executor over list snapshots and post
 * back through mainHandler.
 */
package com.tencent.iot.activities;

import android.Manifest;
import android.annotation.TargetApi;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.squareup.picasso.Picasso;
import com.tencent.device.JNICallCenter.AIAudioEngine;
import com.tencent.device.JNICallCenter.TencentIMEngine;
import com.tencent.device.QLog;
import com.tencent.device.appsdk.DeviceInfo;
import com.tencent.device.datadef.ProductInfo;
import com.tencent.device.info.TXNewAIAudioFriendInfo;
import com.tencent.iot.base.BaseActivity;
import com.tencent.iot.base.CommonApplication;
import com.tencent.iot.model.binder.BinderInfo;
import com.tencent.iot.model.binder.DeviceBinderModel;
import com.tencent.iot.view.ExpandRoundImageView;
import com.tencent.iot.view.ExpandableHeightGridView;
import com.tencent.iot.view.SettingBtnView;
import com.tencent.iot.view.SettingItemView;
import com.tencent.iot.view.ui.ActionSheet;
import com.tencent.xiaowei.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.DisplayUtils;
import unnamed.ImageLoader;
import unnamed.FriendNameFilter;
import unnamed.LegalWordFilter;
import unnamed.PreferenceHelper;
import unnamed.CommonPresenter;
import unnamed.SoundPresenter;
import unnamed.TextViewUtils;
import unnamed.SimpleTextDialog;
import unnamed.DeviceEventListener;

public class SoundDetailActivity extends BaseActivity implements ActionSheet.ActionSheetListener, DeviceEventListener {
    private static final String TAG = SoundDetailActivity.class.getName();
    /**
     * Main-looper handler that runOnBinderIndex uses to bring a found position back to the UI
     * thread; created in setupContent.
     */
    private Handler mainHandler;
    private ImageView backButton;
    private ExpandRoundImageView iconImage;
    private TextView remarkText;
    private ImageView editRemarkButton;
    private TextView deviceIdText;
    private TextView locText;
    private ImageView locArrow;
    private RelativeLayout locationLayout;
    private RelativeLayout binderLayout;
    private ExpandableHeightGridView binderGrid;
    private BinderAdapter binderAdapter;
    private SettingItemView bleItem;
    private SettingItemView otaItem;
    private TextView eraseText;
    private SettingBtnView collectButton;
    private SettingItemView collectionItem;
    private TextView collectDesText;
    private TextView hintText;

    private DeviceInfo deviceInfo;
    private ProductInfo productInfo;
    /**
     * Every bound person, admin first, in the same order as the real entries of binderInfos; the
     * grid's add flow and the rename name filter read it.
     */
    private ArrayList<TXNewAIAudioFriendInfo> friendInfos = new ArrayList<>();
    /**
     * Bound people without admin rights only; it is the candidate list for the delete flow and
     * decides whether the delete entry is shown.
     */
    private ArrayList<TXNewAIAudioFriendInfo> otherFriendInfos = new ArrayList<>();
    /**
     * Backing list of the grid: the people in friendInfos order, then an optional add entry and an
     * optional delete entry at the end.
     */
    private ArrayList<BinderInfo> binderInfos = new ArrayList<>();
    private SoundPresenter presenter;
    /**
     * Custom names keyed by the uin as a decimal string; refreshBinders matches entries by the
     * value's mUin rather than by key.
     */
    private HashMap<String, AIAudioEngine.NameUinBindInfo> nameBindInfos = new HashMap<>();
    /**
     * Bound users keyed by uin, as last fetched, updated or shared; refreshBinders rebuilds the
     * grid from it.
     */
    private HashMap<Long, AIAudioEngine.UserInfo> userInfos = new HashMap<>();
    /**
     * Set from the last admin entry that refreshBinders sees; handleIntent passes it and
     * adminNickName to the share and unshare calls.
     */
    private long adminUin = 0;
    private String adminNickName = "";
    /**
     * Set only after a successful name-list result, so the next refreshBinders may ask the
     * presenter to store missing names.
     */
    private boolean nameListLoaded = false;
    /**
     * Grid position and entry of the binder being renamed; onActivityResult reads editingBinder
     * when the rename screen returns.
     */
    private int editingBinderIndex = 0;
    private BinderInfo editingBinder;
    /**
     * Single worker thread, so lookups and name updates submitted by this screen run one at a time
     * in submission order.
     */
    private ExecutorService executor;
    private SettingItemView ctlItem;


    /**
     * A missing device ends setup early: handleIntent has already called finish(), and no views or
     * presenter are created.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sound);
        handleIntent(getIntent());

        if (deviceInfo == null) {
            return;
        }

        findViews();
        initAdapter();
        setupContent();
    }

    /**
     * A new intent can carry addBindList or delBindList from the binder add/delete screen; since
     * presenter is already set by then, handleIntent sends them on.
     */
    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        handleIntent(intent);
    }

    /**
     * Returns to MainActivity on its page 3 in a new task and closes this screen; does nothing
     * while current is null.
     */
    public void startScaleDownAnimation() {
        if (current != null) {
            Intent intent = new Intent(current, MainActivity.class);
            intent.putExtra("selectPage", 3);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
            finish();
        }
    }

    /**
     * Back does not simply pop this screen: it opens MainActivity on page 3 the same way
     * startScaleDownAnimation does, and it is ignored when current is null.
     */
    @Override
    public void onBackPressed() {
        if (current != null) {
            Intent intent = new Intent(current, MainActivity.class);
            intent.putExtra("selectPage", 3);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
            finish();
        }
    }

    /**
     * Refreshes the location text on every return to the screen; the answer arrives in
     * onDeviceLocation.
     */
    @Override
    public void onResume() {
        super.onResume();

        if (presenter != null) {
            presenter.getDeviceLocation(deviceInfo.din);
        }
    }

    private void initAdapter() {

        binderAdapter = new BinderAdapter();
    }

    /**
     * Detaches this listener from the presenter so no callbacks reach the destroyed activity.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();

        if (presenter != null) {
            presenter.unregister();
        }
    }

    // 只显示开启或者关闭
    private void setCollectOpen(boolean isOpen) {
        // Only shows the switch state; the change itself goes through the presenter.
        if (collectButton != null) {
            collectButton.setOpenState(isOpen);
        }
    }

    private void setupContent() {
        // Created here rather than in a field initializer, so runOnBinderIndex and
        // updateBinderNickName need setupContent to have run first.
        executor = Executors.newSingleThreadExecutor();
        mainHandler = new Handler(Looper.getMainLooper());
        presenter = new SoundPresenter();
        // From here on the presenter delivers its results to the DeviceEventListener methods
        // below.
        presenter.register(this);

        // With isNotQQAccount() true, the cached users and names are shown at once and
        // updateDeviceList is asked for fresh data, which later arrives through the user
        // callbacks.
        if (CommonPresenter.getInstance().isNotQQAccount()) {
            userInfos = presenter.fetchUserInfos(deviceInfo.din);
            nameBindInfos = presenter.getName2Uin(deviceInfo.din);
            refreshBinders(userInfos, nameBindInfos);
            presenter.updateDeviceList(deviceInfo.din);
        } else {
            // QQ accounts get one synthetic admin entry with uin -2. Its name and avatar come from
            // the application's nickName and headImgUrl, and the map from the presenter is not
            // used.
            userInfos.clear();
            AIAudioEngine.UserInfo userInfo = new AIAudioEngine.UserInfo();
            userInfo.mUin = -2;
            userInfo.mIsAdmin = 1;
            userInfo.mNickName = CommonApplication.nickName;
            userInfo.mImageUrl = CommonApplication.headImgUrl;
            userInfo.mTinyId = 0;
            userInfos.put(userInfo.mUin, userInfo);
            refreshBinders(userInfos, nameBindInfos);
        }

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        // Darkens the back icon while pressed and restores it on release; returning false leaves
        // the event to the click listener, so a tap still goes back.
        backButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                    backButton.setColorFilter(Color.parseColor("#000000"));
                } else if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                    backButton.setColorFilter(Color.parseColor("#888888"));
                }

                return false;
            }
        });

        editRemarkButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                    editRemarkButton.setColorFilter(Color.parseColor("#000000"));
                } else if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                    editRemarkButton.setColorFilter(Color.parseColor("#888888"));
                }

                return false;
            }
        });

        String icon = CommonApplication.getDeviceIconUrl(String.valueOf(deviceInfo.productId));
        // An empty URL is turned into null, which makes Picasso show the placeholder instead of
        // trying a blank path.
        if (TextUtils.isEmpty(icon)) {
            icon = null;
        }
        Picasso.with(CommonApplication.getAppContext()).load(icon).placeholder(R.drawable.device_head_default).into(iconImage);

        remarkText.setText(CommonApplication.getDeviceDisplayName(deviceInfo));
        TextViewUtils.setMaxLinesWithEllipsis(remarkText, 1);

        editRemarkButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(SoundDetailActivity.this, EditDevRemarkActivity.class);
                intent.putExtra("illegalRemark", TextUtils.isEmpty(remarkText.getText()) ? "" : remarkText.getText().toString());
                // Request code 0x976 is matched with result code 0x975 in onActivityResult, which
                // saves the new device remark.
                startActivityForResult(intent, 0x976);
            }
        });

        String deviceId = "ID:" + deviceInfo.din;
        deviceIdText.setText(deviceId);

        // Only the admin gets the arrow and a clickable location row; for others the row just
        // shows the location text.
        if (deviceInfo.isAdmin == 1) {
            locArrow.setVisibility(View.VISIBLE);
            locationLayout.setClickable(true);
        } else {
            locArrow.setVisibility(View.GONE);
            locationLayout.setClickable(false);
        }

        // The control entry appears only for products with ctlType 1, and a click opens ctlUrl
        // with a title bar only when that URL is non-empty.
        if (productInfo != null && productInfo.ctlType == 1) {
            ctlItem.setVisibility(View.VISIBLE);
            ctlItem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!TextUtils.isEmpty(productInfo.ctlUrl)){
                        openTitledWebPage(productInfo.ctlUrl);
                    }
                }
            });
        }else{
            ctlItem.setVisibility(View.GONE);
        }

        // When the BLE row is hidden, the OTA row gets a 10 dp top margin instead of 0.
        if (productInfo != null && productInfo.isSupportBle) {
            bleItem.setVisibility(View.VISIBLE);
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) otaItem.getLayoutParams();
            layoutParams.topMargin = 0;
            otaItem.setLayoutParams(layoutParams);
        } else {
            bleItem.setVisibility(View.GONE);
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) otaItem.getLayoutParams();
            layoutParams.topMargin = DisplayUtils.dpToPx(this, 10.0F);
            otaItem.setLayoutParams(layoutParams);
        }

        // A missing productInfo counts as supporting the message proxy. In that case the proxy
        // rows are shown only when isNotQQAccount() is true, and location, binders, BLE and OTA
        // are hidden.
        if (productInfo == null || productInfo.isSupportQQMsgProxy) {
            if (CommonPresenter.getInstance().isNotQQAccount()) {
                collectButton.setVisibility(View.VISIBLE);
                collectButton.setListener(new SettingBtnView.ItemClickListener() {
                    @Override
                    public void onItemClick(View view) {
                            // The switch click always asks to close the proxy;
                            // onProxyQQSwitchClosed then shows it as off.
                            presenter.closeProxyQQSwitch();
                    }
                });
                collectionItem.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(SoundDetailActivity.this, NewFriendProxyActivity.class);

                        startActivity(intent);
                    }
                });
                collectionItem.setVisibility(View.VISIBLE);
                collectDesText.setVisibility(View.VISIBLE);
            } else {
                collectButton.setVisibility(View.GONE);
                collectionItem.setVisibility(View.GONE);
                collectDesText.setVisibility(View.GONE);
            }

            locationLayout.setVisibility(View.GONE);
            binderLayout.setVisibility(View.GONE);
            bleItem.setVisibility(View.GONE);
            otaItem.setVisibility(View.GONE);
            // The answer arrives in onProxyQQSwitchState, which sets the switch.
            presenter.getProxyQQSwitchState(deviceInfo.din);
        } else {
            collectButton.setVisibility(View.GONE);
            collectionItem.setVisibility(View.GONE);
            collectDesText.setVisibility(View.GONE);
            locationLayout.setVisibility(View.VISIBLE);
            binderLayout.setVisibility(View.VISIBLE);
            otaItem.setVisibility(View.VISIBLE);
        }

        binderGrid.setExpanded(true);
        binderGrid.setAdapter(binderAdapter);
        binderGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                // Grid clicks do nothing when isNotQQAccount() is false.
                if (!CommonPresenter.getInstance().isNotQQAccount()){
                    return;
                }

                FriendNameFilter.getInstance().updateNickNames(friendInfos);
                final BinderInfo binderInfo = binderInfos.get(position);

                // Add and delete are the extra entries that refreshBinders appends with bindId 1
                // and -1; both hand a list to DeviceBinderModel and open BinderAddorDelActivity
                // once setup is done.
                if (binderInfo.bindId == 1 || binderInfo.bindId == -1) {  // 添加或删除
                    final DeviceBinderModel.DEV_BINDER_MODE mode = (binderInfo.bindId == 1 ? DeviceBinderModel.DEV_BINDER_MODE.ADD : DeviceBinderModel.DEV_BINDER_MODE.DEL);

                    // Add gets friendInfos (everyone, admin included) and delete gets
                    // otherFriendInfos (non-admins only).
                    DeviceBinderModel.getInstance().setBinderMode(mode, binderInfo.bindId == 1 ? friendInfos : otherFriendInfos, deviceInfo, new DeviceBinderModel.SetupCallback(){
                        @Override
                        public void onSetup() {
                            Intent intentToDel = new Intent(SoundDetailActivity.this, BinderAddorDelActivity.class);
                            SoundDetailActivity.this.startActivity(intentToDel);
                        }
                    });
                } else {
                    // Entries with bindType 2 are not editable; the clicked cell is disabled
                    // instead.
                    if (binderInfo.bindType == 2) {
                        v.setEnabled(false);
                    } else {
                        // Because friendInfos has the same order as the people part of
                        // binderInfos, removing index position drops the clicked person, so the
                        // name filter checks only the other names.
                        ArrayList<TXNewAIAudioFriendInfo> beFilterList = new ArrayList<>();
                        beFilterList.addAll(friendInfos);
                        beFilterList.remove(position);
                        FriendNameFilter.getInstance().updateNickNames(beFilterList);
                        v.setEnabled(true);

                        final Intent intent = new Intent(SoundDetailActivity.this, EditBinderRemarkActivity.class);
                        // Remembered for onActivityResult, which renames this binder when the
                        // edit screen returns.
                        editingBinderIndex = position;
                        editingBinder = binderInfo;
                        // The entry is passed as a TXNewAIAudioFriendInfo: deviceId becomes
                        // nickName, bindKey becomes headUrl, bindId becomes qq and timestamp
                        // becomes tinyID.
                        TXNewAIAudioFriendInfo friendInfo = new TXNewAIAudioFriendInfo();
                        friendInfo.nickName = binderInfo.deviceId.getBytes();
                        friendInfo.headUrl = binderInfo.bindKey;
                        friendInfo.qq = binderInfo.bindId;
                        friendInfo.tinyID = binderInfo.timestamp;
                        intent.putExtra("sound_binder_info", friendInfo);
                        intent.putExtra("sound_binder_din", deviceInfo.din);
                        // Request code 0x978 pairs with result code 0x977 in onActivityResult.
                        startActivityForResult(intent, 0x978);
                    }
                }
            }
        });


        bleItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(SoundDetailActivity.this, LinkAccountWebActivity.class);
                Bundle bundle = new Bundle();
                String url = "https://app.example/app-bluetooth?din=" + deviceInfo.din;
                bundle.putString("linkurl", url);
                bundle.putParcelable("DeviceInfo", deviceInfo);
                intent.putExtras(bundle);
                SoundDetailActivity.this.startActivity(intent);
            }
        });

        locationLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Below API 23 location permission is granted at install, so the page opens at
                // once. On newer versions the explanation dialog stays up until the permission
                // outcome is known.
                if (Build.VERSION.SDK_INT >= 23) {
                    Log.e(TAG, "sdk int > 23,checkStorageAndIMEIPermission");
                    SimpleTextDialog.showPermissionDialog(SoundDetailActivity.this, getString(R.string.location_permission_title), getString(R.string.location_permission_content));
                    requestLocationPermission();
                } else {
                    Log.e(TAG, "sdk int <= 23, getIMEI direct, loginEventAfterHasPermission dirent");
                    openPoiPage();
                }
            }
        });

        // Reports an OTA click statistic, then opens the OTA web page for this device.
        otaItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                CommonApplication.reportDcStatistics("device_OTA", "click", String.valueOf(deviceInfo.din), null);
                Intent intent = new Intent(SoundDetailActivity.this, LinkAccountWebActivity.class);
                Bundle bundle = new Bundle();
                String url = "https://app.example/app-ota?din=" + deviceInfo.din;

                bundle.putString("linkurl", url);
                bundle.putParcelable("DeviceInfo", deviceInfo);
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });

        // The answer arrives in onOtaRedPoint.
        presenter.queryOtaRedPoint(deviceInfo);

        eraseText.setClickable(true);
        eraseText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The warning text depends on isNotQQAccount(); cancel does nothing and confirm
                // asks the presenter to unbind, with the outcome in onUnBindResult.
                showTwoButtonDialog("是否确定解绑", CommonPresenter.getInstance().isNotQQAccount() ? "解除绑定后，你及被授权好友均将无法再对设备进行操控，相关数据也将全部删除，请谨慎操作" : "解除绑定后，你将无法再对设备进行操控，相关数据也将全部删除，请谨慎操作",
                        "取消", "确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                }, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        presenter.unBindDevice(deviceInfo);
                    }
                });
            }
        });

        updateHintText();
    }

    /**
     * Because && binds tighter than ||, the hint is hidden when isNotQQAccount() is false or the
     * product supports the proxy. Otherwise it shows only for qqcallType above 1: qqcallType 2
     * shows it, and 1 or a null productInfo hides it.
     */
    private void updateHintText() {
        if (!CommonPresenter.getInstance().isNotQQAccount()
                || productInfo != null && productInfo.isSupportQQMsgProxy) {
            hintText.setVisibility(View.GONE);
        } else if (productInfo != null && productInfo.qqcallType > 1){
            hintText.setVisibility(View.VISIBLE);
            String hint = CommonPresenter.getInstance().replaceWakeWord(getResources().getString(R.string.sound_detail_hint_key_word_1), deviceInfo.productId);
            hintText.setText(hint);
        } else {
            hintText.setVisibility(View.GONE);
        }
    }

    /**
     * Finishes the screen on a null intent or missing "device" extra; each pass replaces
     * deviceInfo and productInfo.
     */
    private void handleIntent(Intent intent) {
        if (intent == null) {
            QLog.e(TAG, 2, "device info is null, finish now!");
            finish();
            return;
        }

        deviceInfo = intent.getParcelableExtra("device");
        if (deviceInfo == null) {
            QLog.e(TAG, 2, "device info is null, finish now!");
            finish();
            return;
        }

        // Product details come from the engine by productId and can be null, which the setup code
        // treats as supporting the proxy and hiding BLE and control.
        productInfo = TencentIMEngine.getProductInfo(deviceInfo.productId);

        ArrayList<TXNewAIAudioFriendInfo> addBindList = intent.getParcelableArrayListExtra("addBindList");
        ArrayList<TXNewAIAudioFriendInfo> delBindList = intent.getParcelableArrayListExtra("delBindList");

        // These lists are sent only when presenter exists, so lists in the intent that first
        // creates the screen are ignored; later ones use the admin uin and name from the last
        // refreshBinders.
        if (addBindList != null){
            if (presenter != null){
                presenter.shareDeviceToQQ(adminUin, adminNickName, addBindList, deviceInfo);
            }
        }

        if (delBindList != null){
            if (presenter != null){
                presenter.unBindShareDevice(adminUin, delBindList, deviceInfo);
            }
        }
    }

    /**
     * Hides the base class's action bar.
     */
    @Override
    public void clearContentViews(){
        hideActionBar();
    }

    private void findViews() {
        backButton = (ImageView)findViewById(R.id.id_go_back);

        iconImage = (ExpandRoundImageView)findViewById(R.id.id_sound_icon);
        remarkText = (TextView)findViewById(R.id.id_sound_remark);
        editRemarkButton = (ImageView)findViewById(R.id.id_edit_sound_remark);
        deviceIdText = (TextView)findViewById(R.id.id_device_id);
        locText = (TextView)findViewById(R.id.id_sound_loc);
        locArrow = (ImageView)findViewById(R.id.id_sound_loc_arrow);
        locationLayout = (RelativeLayout)findViewById(R.id.id_sound_location_rl);
        binderLayout = (RelativeLayout)findViewById(R.id.id_sound_binder_rl);
        binderGrid = (ExpandableHeightGridView)findViewById(R.id.id_sound_binder_grid);
        bleItem = (SettingItemView)findViewById(R.id.id_sound_ble);
        otaItem = (SettingItemView)findViewById(R.id.id_sound_ota);
        eraseText = (TextView)findViewById(R.id.id_sound_erase);
        collectButton = (SettingBtnView) findViewById(R.id.id_collect_btn);
        collectionItem = (SettingItemView) findViewById(R.id.id_go_collection);
        collectDesText = (TextView) findViewById(R.id.id_collect_des);
        hintText = (TextView) findViewById(R.id.id_sound_hint_key_word);
        ctlItem = (SettingItemView) findViewById(R.id.id_sound_ctl);
    }

    /**
     * Rebuilds binderInfos, friendInfos and otherFriendInfos from the user map and the custom
     * names, then redraws the grid; a null or empty user map leaves all three lists and the grid
     * as they were.
     */
    private void refreshBinders(HashMap<Long, AIAudioEngine.UserInfo> userInfos, HashMap<String, AIAudioEngine.NameUinBindInfo> nameBindInfos) {
        if (userInfos != null && userInfos.size() > 0) {
            binderInfos.clear();
            friendInfos.clear();
            otherFriendInfos.clear();

            for (Map.Entry<Long, AIAudioEngine.UserInfo> entry : userInfos.entrySet()) {
                AIAudioEngine.UserInfo userInfo = entry.getValue();
                String headUrl = userInfo.mImageUrl;
                // When isNotQQAccount() is true, the avatar URL is built from the uin and the
                // user's own mImageUrl is ignored.
                if (CommonPresenter.getInstance().isNotQQAccount()) {
                    headUrl = String.format("https://q4.qlogo.cn/g?b=qq&nk=%s&s=100", userInfo.mUin);
                }
                String realRemark = userInfo.mNickName;
                boolean hasRemarked = false;
                // A custom name whose mUin matches this user replaces the nickname, and
                // hasRemarked records that one was found.
                if (nameBindInfos != null && nameBindInfos.size() > 0) {
                    for (Map.Entry<String, AIAudioEngine.NameUinBindInfo> entryNickName : nameBindInfos.entrySet()) {
                        AIAudioEngine.NameUinBindInfo nameUinBindInfo = entryNickName.getValue();
                        if (nameUinBindInfo.mUin == userInfo.mUin) {
                            realRemark = nameUinBindInfo.mName;
                            hasRemarked = true;
                            break;
                        }
                    }
                }

                QLog.w(TAG, 2, "getUIBinderInfo,icon url: " + headUrl + " userInfo nickName " + userInfo.mNickName + ",final info name: " + realRemark + ", isAdmin: " + userInfo.mIsAdmin);
                BinderInfo binderInfo = new BinderInfo(userInfo.mUin, realRemark, userInfo.mTinyId, headUrl, userInfo.mIsAdmin);
                // Runs only on the pass right after a name-list result, letting the presenter
                // store a name for this entry depending on hasRemarked.
                if (presenter != null && nameListLoaded) presenter.setName2UinSilentIfNeed(hasRemarked, binderInfo, this);

                TXNewAIAudioFriendInfo friendInfo = new TXNewAIAudioFriendInfo();
                friendInfo.nickName = realRemark.getBytes();
                friendInfo.headUrl = headUrl;
                friendInfo.qq = userInfo.mUin;
                friendInfo.tinyID = userInfo.mTinyId;

                // Admins are inserted at index 0 of both lists and kept out of otherFriendInfos.
                // Example: admin A with users B and C gives binderInfos [A, B, C, add, delete],
                // friendInfos [A, B, C] and otherFriendInfos [B, C]; B and C follow HashMap
                // iteration order.
                if (userInfo.mIsAdmin == 1) {
                    adminNickName = userInfo.mNickName;
                    adminUin = userInfo.mUin;
                    binderInfos.add(0, binderInfo);
                    friendInfos.add(0, friendInfo);
                } else {
                    binderInfos.add(binderInfo);
                    friendInfos.add(friendInfo);
                    otherFriendInfos.add(friendInfo);
                }
            }

            // nameListLoaded is cleared after one pass, so setName2UinSilentIfNeed runs only
            // during the refresh triggered by onName2UinListResult and not on later refreshes.
            nameListLoaded = false;

            // The add entry exists only when isNotQQAccount() is true, so the single entry with
            // uin -2 from setupContent gets no add entry.
            if (CommonPresenter.getInstance().isNotQQAccount()) {
                BinderInfo addBinder = new BinderInfo(1, "添加", 1);
                binderInfos.add(addBinder);
            }

            // The delete entry appears only when there is at least one non-admin to remove.
            if (otherFriendInfos.size() > 0) {
                BinderInfo delBinder = new BinderInfo(-1, "删除", -1);
                binderInfos.add(delBinder);
            }

            binderAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onName2UinListResult(int errCode, HashMap<String, AIAudioEngine.NameUinBindInfo> nameBindInfos) {
        if (errCode != 0) {
            QLog.e(TAG, 2, "onGetName2UinList get errCode: " + errCode);
        } else {
            this.nameBindInfos = nameBindInfos;
            nameListLoaded = true;
            refreshBinders(userInfos, this.nameBindInfos);
        }
    }

    /**
     * Results for another din are dropped. Success reports the unbind, shows a toast and closes
     * the screen; failure reports it and shows a toast.
     */
    @Override
    public void onUnBindResult(long din, int errCode) {
        if (din != deviceInfo.din) {
            QLog.e(TAG, 2, "unBindDevice get din: " + din + ", device din: " + deviceInfo.din + ", not equal! return");
            return;
        }

        if (errCode == 0) {
            Toast.makeText(this, "解绑成功", Toast.LENGTH_SHORT).show();
            CommonApplication.reportDcStatistics("device_unbind", "Y", String.valueOf(deviceInfo.din), null);
            finish();
        } else {
            CommonApplication.reportDcStatistics("device_unbind", "N", String.valueOf(deviceInfo.din), null);
            Toast.makeText(this, "解绑失败", Toast.LENGTH_SHORT).show();
        }
    }


    /**
     * Shows the presenter's location text in black, cut to one line.
     */
    @Override
    public void onDeviceLocation(String reason) {
        locText.setText(reason);
        locText.setTextColor(Color.parseColor("#000000"));
        TextViewUtils.setMaxLinesWithEllipsis(locText, 1);
    }

    /**
     * Skipped when views were never found.
     */
    @Override
    public void onOtaRedPoint(boolean state) {
        if (otaItem != null) {
            otaItem.setOtaVisiblity(state);
        }
    }

    /**
     * When this device is unbound, the screen leaves for MainActivity the same way back does.
     */
    @Override
    public void onDeviceUnbound(long din) {
        if (deviceInfo != null && deviceInfo.din == din) {
            startScaleDownAnimation();
        }
    }

    /**
     * On success the new name goes to three places: the friend info objects, via
     * updateBinderNickName; the name map under the uin's string key; and the matching grid entry.
     */
    @Override
    public void onSetName2UinResult(final long bindId, final String nickName, int errCode) {
        if (errCode != 0) {
            Log.e(TAG, "修改绑定者昵称失败");
            Toast.makeText(this, "修改绑定者昵称失败", Toast.LENGTH_SHORT).show();
        } else {
            updateBinderNickName(bindId, nickName);

            // The map may be null if a presenter callback delivered null.
            if (nameBindInfos == null) {
                nameBindInfos = new HashMap<>();
            }

            // An existing entry is renamed in place; otherwise a new one is added with 0 as its
            // third argument.
            if (nameBindInfos.get(String.valueOf(bindId)) != null) {
                nameBindInfos.get(String.valueOf(bindId)).mName = nickName;
            } else {
                AIAudioEngine.NameUinBindInfo nameUinBindInfo = new AIAudioEngine.NameUinBindInfo(bindId, nickName, 0);
                nameBindInfos.put(String.valueOf(bindId), nameUinBindInfo);
            }

            // The position search runs on the executor, and the grid entry is changed on the main
            // thread when the result comes back.
            runOnBinderIndex(bindId, new PositionCallback() {
                @Override
                public void onPosition(int position) {
                    // The list may have been rebuilt since the lookup, so the entry is changed
                    // only if the same position still holds this bindId; otherwise the new name
                    // appears on the next refreshBinders, which reads it from nameBindInfos.
                    if (binderInfos != null && binderInfos.size() > position && binderInfos.get(position).bindId == bindId) {
                        BinderInfo binderInfo = binderInfos.get(position);
                        binderInfo.deviceId = nickName;
                        binderAdapter.notifyDataSetChanged();
                    }
                }
            });
        }
    }

    /**
     * Ignores answers for a different din; otherwise the fetched map replaces the current users.
     */
    @Override
    public void onUserInfosFetched(long din, HashMap<Long, AIAudioEngine.UserInfo> userInfos) {
        if (din != deviceInfo.din) {
            QLog.w(TAG, 2, "onFetchUserInfos get din: " + din + ", device din: " + deviceInfo.din + ", not equal! return");
            return;
        }

        this.userInfos = userInfos;
        refreshBinders(this.userInfos, nameBindInfos);
    }

    /**
     * Unlike onUserInfosFetched, no din check is made before replacing the users.
     */
    @Override
    public void onUserInfosUpdated(HashMap<Long, AIAudioEngine.UserInfo> userInfos) {
        this.userInfos = userInfos;
        refreshBinders(this.userInfos, nameBindInfos);
    }

    /**
     * New users are merged into the current map, shown, and then each one's nickname is saved
     * through setName2Uin; those saves return through onSetName2UinResult.
     */
    @Override
    public void onShareDeviceSuccess(HashMap<Long, AIAudioEngine.UserInfo> userInfos) {
        this.userInfos.putAll(userInfos);
        refreshBinders(this.userInfos, this.nameBindInfos);

        if (presenter != null && userInfos != null) {
            for (Map.Entry<Long, AIAudioEngine.UserInfo> entry : userInfos.entrySet()) {
                AIAudioEngine.UserInfo userInfo = entry.getValue();
                presenter.setName2Uin(deviceInfo.din, userInfo.mUin, userInfo.mNickName, userInfo.mTinyId);
            }
        }
    }

    /**
     * Follows a close request from the switch.
     */
    @Override
    public void onProxyQQSwitchClosed() {
        setCollectOpen(false);
    }

    /**
     * The value is read inverted: errCode 0 shows the switch off and any other value shows it on.
     */
    @Override
    public void onProxyQQSwitchState(int errCode) {
        boolean isOpen = errCode != 0;
        setCollectOpen(isOpen);
    }

    /**
     * Only events whose uin equals this device's din change the switch, again with errCode 0
     * meaning off.
     */
    @Override
    public void onDeviceQQMsgProxyChanged(long uin, int errCode) {
        if (deviceInfo.din == uin){
            boolean isOpen = errCode != 0;
            setCollectOpen(isOpen);
        }
    }

    /**
     * Removes the unshared users from userInfos (keySet removal deletes the map entries) and their
     * names from nameBindInfos under the same uins as strings.
     */
    @Override
    public void onUnBindShareSuccess(HashMap<Long, AIAudioEngine.UserInfo> userInfos) {
        if (userInfos != null) {
            Set<Long> longKeys = userInfos.keySet();
            if (null != this.userInfos) this.userInfos.keySet().removeAll(longKeys);

            Set<String> stringKeys = new HashSet<>();
            for (Long key : longKeys) {
                stringKeys.add(String.valueOf(key));
            }

            if (null != nameBindInfos) nameBindInfos.keySet().removeAll(stringKeys);
        }

        // Runs even when the result map is null; if no users remain, refreshBinders keeps the grid
        // unchanged.
        refreshBinders(this.userInfos, this.nameBindInfos);
    }

    /**
     * Finds the first entry whose bindId equals the given id and calls back on the main thread
     * with its position; an empty list or no match means no callback.
     */
    private void runOnBinderIndex(final long bindId, @NonNull final PositionCallback callback) {
        if (binderInfos == null || binderInfos.size() <= 0) {
            return;
        }

        // The search reads a copy taken on the calling thread, so later rebuilds of binderInfos do
        // not affect the loop; the returned index refers to that copy.
        final ArrayList<BinderInfo> binderInfos = new ArrayList<>(this.binderInfos);
        executor.execute(new Runnable() {
            @Override
            public void run() {
                for (int i = 0; i < binderInfos.size(); i++) {
                    if (binderInfos.get(i).bindId == bindId) {
                        final int position = i;
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                callback.onPosition(position);
                            }
                        });
                        break;
                    }
                }
            }
        });

    }

    /**
     * Sets the new name as bytes on every friend info whose qq equals bindId, in both lists, on
     * the executor thread.
     */
    private void updateBinderNickName(final long bindId, final String nickName) {
        // The copies hold the same element objects as the fields, so the nickName writes change
        // the friend infos the activity still holds.
        final ArrayList<TXNewAIAudioFriendInfo> friendInfos = new ArrayList<>(this.friendInfos);
        final ArrayList<TXNewAIAudioFriendInfo> otherFriendInfos = new ArrayList<>(this.otherFriendInfos);
        executor.execute(new Runnable() {
            @Override
            public void run() {
                if (friendInfos != null && friendInfos.size() > 0) {
                    for (int i = 0; i < friendInfos.size(); i++) {
                        if (friendInfos.get(i).qq == bindId) {
                            friendInfos.get(i).nickName = nickName.getBytes();
                        }
                    }
                }

                if (otherFriendInfos != null && otherFriendInfos.size() > 0) {
                    for (int i = 0; i < otherFriendInfos.size(); i++) {
                        if (otherFriendInfos.get(i).qq == bindId) {
                            otherFriendInfos.get(i).nickName = nickName.getBytes();
                        }
                    }
                }
            }
        });
    }

    @Override
    public void onActionSheetDismiss(ActionSheet actionSheet, boolean isCancel) {

    }

    /**
     * Any sheet item unbinds the device; the outcome arrives in onUnBindResult.
     */
    @Override
    public void onActionSheetItemClick(ActionSheet actionSheet, int index) {
        presenter.unBindDevice(deviceInfo);
    }

    /**
     * Opens the location web page for this device's din, passing the DeviceInfo along.
     */
    private void openPoiPage() {
        Intent intent = new Intent(this, LinkAccountWebActivity.class);
        Bundle bundle = new Bundle();
        String url = "https://app.example/app-poi?din=" + deviceInfo.din;
        bundle.putString("linkurl", url);
        bundle.putParcelable("DeviceInfo", deviceInfo);
        intent.putExtras(bundle);
        startActivity(intent);
    }

    /**
     * Same web screen, plus a titleBar JSON that shows the bar with its back and close icons and
     * sets the back callback.
     */
    private void openTitledWebPage(String url){
        Intent intent = new Intent(this, LinkAccountWebActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("linkurl", url);
        bundle.putParcelable("DeviceInfo", deviceInfo);
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("backIconShow", 1);
            jsonObject.put("show", 1);
            jsonObject.put("closeIconShow", 1);
            jsonObject.put("backIconCB", "$$nativeDefault$$");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        bundle.putString("titleBar", jsonObject.toString());
        intent.putExtras(bundle);
        startActivity(intent);
    }

    /**
     * Both branches need the matching request and result code pair and non-null data; any other
     * pair is ignored.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Uses editingBinder saved by the grid click; the rename is sent with the entry's bindId
        // and timestamp, and the grid updates later in onSetName2UinResult.
        if (requestCode == 0x978 && resultCode == 0x977) {  // 编辑绑定者昵称
            if (data != null) {
                String newNickName = data.getStringExtra("newRemark");

                final BinderInfo binderInfo = editingBinder;
                if (presenter != null && binderInfo != null) {
                    presenter.setName2Uin(deviceInfo.din, binderInfo.bindId, newNickName, binderInfo.timestamp);
                }
            }
        } else if (requestCode == 0x976 && resultCode == 0x975) {   // 编辑设备昵称
            if (data != null) {
                String newRemark = data.getStringExtra("newRemark");
                QLog.i(TAG, 2, "after text changed, text: " + newRemark);
                // setRemark answers at once: on true the new remark is shown ellipsized at 8, on
                // false a failure toast appears and the old text stays.
                if (presenter.setRemark(deviceInfo.serialNum, deviceInfo.productId, newRemark)) {
                    QLog.w(TAG, 2, "change remark success.");
                    remarkText.setText(newRemark);
                    TextViewUtils.ellipsizeText(remarkText, 8);
                } else {
                    QLog.e(TAG, 2, "change remark fail.");
                    Toast.makeText(this, "修改备注失败", Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    /**
     * Reports true only when the name passes the legal-word check with limit 6 and no other entry
     * has the same name. Example: entries 0 and 1 both named "Mom", checking index 1 finds index 0
     * and reports false.
     */
    private void checkDuplicateNickName(final String nickName, final int index, final BooleanCallback callback) {
        LegalWordFilter.getInstance().checkWordWithLimit(getApplicationContext(), nickName, 6, new LegalWordFilter.WordCheckCallback() {
            @Override
            public void onResult(boolean legal) {
                if (legal && binderInfos != null && binderInfos.size() > 0) {
                    for (int i = 0; i < binderInfos.size(); i++) {
                        // The checked entry's own index is skipped so it does not match itself.
                        if (i != index) {
                            BinderInfo info = binderInfos.get(i);

                            // Entries with an empty bindKey or empty name are never counted as
                            // duplicates.
                            if (!TextUtils.isEmpty(info.bindKey) &&
                                    !TextUtils.isEmpty(info.deviceId) && info.deviceId.equals(nickName)) {
                                callback.onCheckResult(false);
                                return;
                            }
                        }
                    }
                }

                // Reached on no duplicate or when the word is not legal, so the callback gets the
                // legal flag itself.
                callback.onCheckResult(legal);
            }
        });
    }

    /**
     * Answer for checkDuplicateNickName: true means the name may stay.
     */
    interface BooleanCallback {
        void onCheckResult(boolean result);
    }

    /**
     * Grid adapter over binderInfos; positions and item ids are list indexes, and each cell shows
     * an avatar, a name cut to 6, and a marker for names that fail the check.
     */
    class BinderAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return binderInfos.size();
        }

        @Override
        public Object getItem(int position) {
            return binderInfos.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                holder = new ViewHolder();

                convertView = getLayoutInflater().inflate(R.layout.item_sound, parent, false);
                holder.headImage = (ExpandRoundImageView)convertView.findViewById(R.id.iv_head);
                holder.nameText = (TextView)convertView.findViewById(R.id.tv_name);
                holder.floatRemarkText = (TextView)convertView.findViewById(R.id.id_remark_float_tv);

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder)convertView.getTag();
            }

            // A cell is bound only when its position equals the grid's current child count;
            // otherwise the inflated or recycled view is returned unchanged.
            if (position != parent.getChildCount()) {
                return convertView;
            }

            // Picks the add and delete icons by testing timestamp against 1 and -1, while the
            // click handler tests bindId.
            long bindId = binderInfos.get(position).timestamp;
            int bindType = binderInfos.get(position).bindType;
            final String deviceId = binderInfos.get(position).deviceId;
            if (!TextUtils.isEmpty(deviceId)) {
                holder.nameText.setText(deviceId);
            }
            TextViewUtils.ellipsizeText(holder.nameText, 6);

            holder.floatRemarkText.setVisibility(View.GONE);
            holder.floatRemarkText.setTag(binderInfos.get(position));

            if (bindId == 1) {
                holder.headImage.setTag(1L);
                holder.floatRemarkText.setVisibility(View.GONE);
                holder.headImage.setImageResource(R.drawable.add_binder);
            } else if (bindId == -1) {
                holder.headImage.setTag(-1L);
                holder.floatRemarkText.setVisibility(View.GONE);
                holder.headImage.setImageResource(R.drawable.remove_binder);
            } else {
                final ViewHolder holderRef = holder;
                final BinderInfo boundInfo = binderInfos.get(position);
                String avatarUrl = binderInfos.get(position).bindKey;
                if (!TextUtils.isEmpty(avatarUrl)) {
                    // bindType 2 entries load the avatar with the flag true and keep the marker
                    // INVISIBLE, so they skip the name check.
                    if (bindType == 2){
                        ImageLoader.getInstance().display(avatarUrl, holder.headImage, R.drawable.account_default, true);
                        holder.floatRemarkText.setVisibility(View.INVISIBLE);
                    } else {
                        ImageLoader.getInstance().display(avatarUrl, holder.headImage, R.drawable.account_default, false);
                        checkDuplicateNickName(deviceId, position, new BooleanCallback() {
                            @Override
                            public void onCheckResult(boolean result) {
                                // The check may finish after this view was recycled for another
                                // entry, so the result is applied only if the marker's tag is
                                // still this entry.
                                if (holderRef.floatRemarkText.getTag() != boundInfo) {
                                    return;
                                }
                                if (CommonPresenter.getInstance().isNotQQAccount()){
                                    holderRef.floatRemarkText.setVisibility(result ? View.GONE : View.VISIBLE);
                                }else {
                                    holderRef.floatRemarkText.setVisibility(View.GONE);
                                }
                            }
                        });
                    }
                }
            }

            return convertView;
        }
    }

    /**
     * Cell views cached in the convertView tag so recycled cells skip findViewById.
     */
    class ViewHolder {
        ExpandRoundImageView headImage;
        TextView nameText;
        TextView floatRemarkText;
    }

    /**
     * Receives a grid position on the main thread from runOnBinderIndex.
     */
    interface PositionCallback {
        void onPosition(int position);
    }

    /**
     * Opens the location page at once if coarse location is already granted. If the user denied it
     * before and the system will no longer ask, it shows a toast and closes the dialog. Otherwise
     * it asks, with request code 0x11, for onRequestPermissionsResult.
     */
    public void requestLocationPermission() {
        // 检查权限，如果没有授权，则提示用户授权。授权之后回调 onRequestPermissionsResult 执行正常流程。
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) {
            // 检查是否之前点击过禁止提示按钮
            boolean isLastLocUngranted = PreferenceHelper.getInstance().getBoolean("key_is_last_loc_ungranted");
            boolean isShouldShowRationale = ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.ACCESS_COARSE_LOCATION);
            QLog.w(TAG, 2, "isLastLocUngranted: " + isLastLocUngranted + ", isShouldShowRationale: " + isShouldShowRationale);

            // With the stored denial flag true and shouldShowRequestPermissionRationale false, a
            // request would not show a prompt, so the user is told to enable it in settings.
            if (isLastLocUngranted && !isShouldShowRationale) { // 之前点击过禁止，不再提示按钮; 则无法会调。需要提示用户打开权限
                Toast.makeText(this, getString(R.string.please_open_xw_location_permission), Toast.LENGTH_LONG).show();
                if (SimpleTextDialog.getDialog() != null) {
                    SimpleTextDialog.getDialog().dismiss();
                }
            } else { // 申请定位权限
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_COARSE_LOCATION},
                        0x11);
            }
        } else {
            QLog.d(TAG, 2, "已经授权");
            if (SimpleTextDialog.getDialog() != null) {
                SimpleTextDialog.getDialog().dismiss();
            }
            openPoiPage();
        }
    }

    /**
     * Handles only request code 0x11; the explanation dialog shown before the request is closed on
     * both outcomes.
     */
    @TargetApi(Build.VERSION_CODES.M)
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        if (requestCode == 0x11) {
            // 无论授权成功与否都将内建的弹窗关闭
            SimpleTextDialog.getDialog().dismiss();

            // An empty result array counts as a denial: the flag is stored as true and a toast is
            // shown, while a grant clears the flag and opens the location page.
            if (grantResults.length > 0 && (grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
                PreferenceHelper.getInstance().putBoolean2("key_is_last_loc_ungranted", false);
                QLog.d(TAG, 2, "位置权限授权成功");
                openPoiPage();
            } else {
                PreferenceHelper.getInstance().putBoolean2("key_is_last_loc_ungranted", true);
                Toast.makeText(this, getString(R.string.please_open_xw_location_permission), Toast.LENGTH_LONG).show();
            }
        }
    }
}
