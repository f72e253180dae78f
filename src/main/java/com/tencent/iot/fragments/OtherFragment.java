/*
 * Builds the account tab: the signed-in user's avatar, account-type icon and nickname, a list of
 * sound devices from DeviceAdminPresenter, a list holding at most one Bluetooth headset, and
 * settings rows that open web pages or activities. Device lists arrive through
 * onAdminDevicesChanged and headset state through onEarPhoneConnChange. Both write shared fields
 * and then call refreshSoundList. That calls updateSoundDeviceList to move the headset entry
 * between soundDeviceList and btHeadsetList, then redraws both adapters. View fields exist only
 * after onCreateViewLazy has run findViews, so most entry points null-check them. Registrations
 * made in onCreateViewLazy and initListeners are released in onDestroy.
 */
package com.tencent.iot.fragments;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.ColorDrawable;
import android.lib_api.event.EventManager;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.tencent.device.QLog;
import com.tencent.device.appsdk.DeviceInfo;
import com.tencent.device.appsdk.TDAppsdk;
import com.tencent.iot.activities.AccountActivity;
import com.tencent.iot.activities.AddDeviceWebActivity;
import com.tencent.iot.activities.BaseFragActivity;
import com.tencent.iot.activities.LinkAccountWebActivity;
import com.tencent.iot.activities.MainActivity;
import com.tencent.iot.activities.SoundDetailActivity;
import com.tencent.iot.base.CommonApplication;
import com.tencent.iot.earphone.utils.HandlerUtils;
import com.tencent.iot.model.entity.BTHeadSetInfo;
import com.tencent.iot.net.APN;
import com.tencent.iot.view.BetterScrollView;
import com.tencent.iot.view.CustomActionBar;
import com.tencent.iot.view.ExpandRoundImageView;
import com.tencent.iot.view.ExpandableHeightListView;
import com.tencent.iot.view.MusicPlayBanner;
import com.tencent.iot.view.SettingBindMusicView;
import com.tencent.iot.view.SettingItemCenterView;
import com.tencent.iot.view.SettingItemView;
import com.tencent.iot.view.SettingSwitchBtnView;
import com.tencent.xiaowei.R;
import com.tencent.xiaowei.util.VirSpakerDef;
import com.tencent.xiaowei.virtualspeaker.VirSpeakerIPCUtil;
import com.tencent.xiaoweitest.EarPhoneInfoInBle;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.DeviceAdminView;
import unnamed.CommonPresenter;
import unnamed.DeviceAdminPresenter;
import unnamed.DinChangeNotifier;
import unnamed.DismissablePopupWindow;
import unnamed.PlaybackListenerRegistry;
import unnamed.PopupLocationHelper;
import unnamed.PreferenceHelper;
import unnamed.RedPointLocalDataSource;
import unnamed.ShortConnConfig;
import unnamed.TextViewUtils;

/**
 * Presenter, DIN-change and playback callbacks reach this fragment through the overriding methods
 * further down; view-model state lives in the fields below.
 */
public class OtherFragment extends BaseFragment implements DinChangeNotifier.DinChangeListener, PlaybackListenerRegistry.PlaybackListener, DeviceAdminView {
    private static final String TAG = OtherFragment.class.getSimpleName();
    private RelativeLayout accountLayout;
    private BetterScrollView   scrollView;
    private ExpandRoundImageView accountIcon;
    private ImageView accountTypeIcon;
    private TextView   accountRemarkName;
    /**
     * Created and registered in initListeners and unregistered in onDestroy; null until the lazy
     * view has been created.
     */
    private DeviceAdminPresenter aivocPresenter;
    private ExpandableHeightListView soundListView;
    private ExpandableHeightListView   btDeviceListView;//蓝牙耳机设备列表
    private BtHeadsetAdapter   btHeadsetAdapter;

    private SettingItemCenterView addSoundView;
    private SettingItemView smartCityItem;
    private SettingBindMusicView   bindMusicView;
    private SettingItemView clockItem;
    private SettingItemView feedbackItem;
    private SettingItemView guideItem;
    private SettingItemView musicItem;
    private SettingItemView aivocEnvItem;
    private SettingSwitchBtnView testEnvSwitch;
    private SettingSwitchBtnView testQqMusicSwitch;
    private SoundDeviceAdapter   soundDeviceAdapter;
    private DismissablePopupWindow aivocPopup;
    /**
     * Current environment choice: 2, 1 and 0 select the formal, huidu and liantiao rows of the
     * popup. It starts at 2 until onEnvTypeChanged reports a value.
     */
    private int aivocEnvMode = 2;
    /**
     * Backing list of SoundDeviceAdapter. onAdminDevicesChanged replaces its contents, and
     * updateSoundDeviceList may take the headset entry out or put it back.
     */
    private ArrayList<DeviceInfo> soundDeviceList = new ArrayList<>();
    /**
     * Backing list of BtHeadsetAdapter; updateSoundDeviceList clears it on every run and adds at
     * most one entry, and only while a headset is connecting.
     */
    private ArrayList<BTHeadSetInfo> btHeadsetList = new ArrayList<>();

    private ImageView accountSettingIcon;
    private CustomActionBar actionBar;
    private MusicPlayBanner musicPlayBanner;//底部正在播放的bar

    private int actionBarHeight = 0;
    private int accountHeight = 0;
    /**
     * Scroll offset at which the action bar appears, equal to accountHeight minus actionBarHeight.
     * For example, 300 px minus 120 px gives 180. It stays 0 until the first layout pass, so
     * before then any positive scroll shows the bar.
     */
    private int scrollThreshold = 0;
    /**
     * True for every headset state except EARSTAT_NONE and EARSTAT_DISCONNED; it decides which
     * branch updateSoundDeviceList takes.
     */
    private boolean earphoneConnecting;
    private BTHeadSetInfo   earphoneInfo;
    /**
     * Headset entry that was taken out of soundDeviceList, kept so it can be appended again later;
     * each new device list from the presenter resets it to null.
     */
    private DeviceInfo removedHeadSetInfo;
    private View aivocEnvView;
    private RelativeLayout dimLayout;
    /**
     * Time of the last avatar tap; together with clickCount it detects a burst of quick taps.
     */
    private long lastClickTime = 0;
    private int clickCount = 0;

    /**
     * Puts the lazy-load flag into the argument bundle, which Android keeps when it recreates the
     * fragment.
     */
    public static OtherFragment newInstance(boolean lazyload) {
        Bundle args = new Bundle();
        args.putBoolean("intent_boolean_lazyLoad", lazyload);
        OtherFragment fragment = new OtherFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected void onCreateViewLazy(Bundle savedInstanceState) {
        super.onCreateViewLazy(savedInstanceState);
        setContentView(R.layout.fragment_other);
        findViews();
        refreshAccountInfo();
        initListeners();
        EventManager.getInstance().registerEvent(this);
    }

    @Override
    public void onResume() {
        QLog.e(TAG, "onResume");
        super.onResume();
        refreshSoundList();
        refreshRedPoint();
        updateBannerLayout();
        if (bindMusicView != null) {
            bindMusicView.pollQrLoginAuth();
        }
    }

    //刷新Sound设备列表和蓝牙耳机列表
    private void refreshSoundList() {
        // The adapters exist only after initListeners. btHeadsetAdapter is assigned before
        // soundDeviceAdapter, so a non-null soundDeviceAdapter means both can be notified.
        if (soundDeviceAdapter != null && baseActivity != null && soundListView != null) {
            updateSoundDeviceList();
            soundDeviceAdapter.notifyDataSetChanged();
            btHeadsetAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onDestroy() {
        // Releases the presenter, event and playback registrations made during view creation.
        super.onDestroy();
        if (aivocPresenter != null) {
            aivocPresenter.unregister();
        }
        EventManager.getInstance().unRegisterEvent(this);
        PlaybackListenerRegistry.getInstance().removeListener(this);
    }

    private void initListeners() {
        // The view is registered with the presenter before the two requests, so any callback they
        // produce can reach onAdminDevicesChanged or onEnvTypeChanged.
        aivocPresenter = new DeviceAdminPresenter();
        aivocPresenter.register(this);
        aivocPresenter.updateServerDeviceList();
        aivocPresenter.fetchCurEnvType();
        DinChangeNotifier.getInstance().setListener(this);
        PlaybackListenerRegistry.getInstance().addListener(this);

        // Measures the account header and action bar once, on the first layout pass, to set
        // scrollThreshold for the scroll listener below.
        addLayoutListener();
        actionBar.setClickable(true);
        actionBar.setRightImg(R.drawable.ic_dark_setting_selector);
        actionBar.setTitle("我的");
        actionBar.setRightClickListener(new CustomActionBar.OnRightClickListener() {
            @Override public void onRightClick(View view) {
                Intent intent = new Intent(baseActivity, AccountActivity.class);
                startActivity(intent);
            }
        });
        scrollView.setListener(new BetterScrollView.OnScrollListener() {
            @Override public void onScrollDirection(boolean isUp) {

            }

            // Compares the offset with scrollThreshold: with a threshold of 180, y=200 shows the
            // bar, y=100 hides it, and y=180 leaves it unchanged.
            @Override public void onScroll(int l, int y, int oldl, int oldy) {
                if (y > scrollThreshold) {
                    actionBar.setVisibility(View.VISIBLE);
                } else if (y < scrollThreshold) {
                    actionBar.setVisibility(View.INVISIBLE);
                }
            }
        });
        // The environment and test rows are hidden; their listeners are still attached below.
        aivocEnvItem.setVisibility(View.GONE);
        testEnvSwitch.setVisibility(View.GONE);
        testQqMusicSwitch.setVisibility(View.GONE);
        //读取是否是测试环境
        boolean isTestEnv = PreferenceHelper.getInstance().getBoolean("key_is_test_env");
        boolean isTestMode = VirSpeakerIPCUtil.getInstance().isTestQQMusicMode();
        testEnvSwitch.setSwitchBtnCheck(isTestEnv);
        testQqMusicSwitch.setSwitchBtnCheck(isTestMode);
        btHeadsetAdapter = new BtHeadsetAdapter();
        btDeviceListView.setAdapter(btHeadsetAdapter);
        btDeviceListView.setFocusable(false);
        // Both lists get focusable(false) and setExpanded(true) so their rows sit inside the outer
        // scroll view.
        btDeviceListView.setExpanded(true);

        soundDeviceAdapter = new SoundDeviceAdapter();
        soundListView.setAdapter(soundDeviceAdapter);
        soundListView.setFocusable(false);
        soundListView.setExpanded(true);
        scrollView.setVerticalScrollBarEnabled(false);
        addSoundView.setOnClickListener(new View.OnClickListener() {
            // Records a statistic and calls earphonePlugIn with the host cast to MainActivity, so
            // the host must be a MainActivity; then opens AddDeviceWebActivity.
            @Override public void onClick(View v) {

                CommonApplication.reportDcStatistics("device_popMenu", "1", null, null);
                VirSpeakerIPCUtil.getInstance().earphonePlugIn((MainActivity)baseActivity);
                QLog.d(TAG, 2, "lower 23 api ,open camera direct.");
                startActivity(new Intent(baseActivity, AddDeviceWebActivity.class));
            }
        });
        smartCityItem.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                Intent intent = new Intent(baseActivity, BaseFragActivity.class);
                // The target activity receives the number 5 under the "fragType" extra.
                intent.putExtra("fragType", 5);
                startActivity(intent);
            }
        });
        clockItem.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                CommonApplication.reportDcStatistics("my_alarm", "click", null, null);
                // The web activity receives its page address in the "linkurl" bundle entry; the
                // feedback and guide rows below work the same way.
                Intent intent = new Intent(baseActivity, LinkAccountWebActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("linkurl", "https://speaker.example/speaker/html/alarms?_bid=2595");
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });
        feedbackItem.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                CommonApplication.reportDcStatistics("feedback", "click", null, null);
                Intent intent = new Intent(baseActivity, LinkAccountWebActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("linkurl", "https://feedback.example/product/YOUR_PRODUCT_ID");
                intent.putExtras(bundle);
                // The "titleBar" extra is a JSON string with show, title and backIconShow keys. A
                // JSONException is only printed, and the intent is still started.
                JSONObject obj = new JSONObject();
                try {
                    obj.put("show", 1);
                    obj.put("title", "用户反馈");
                    obj.put("backIconShow", 1);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                intent.putExtra("titleBar", obj.toString());
                startActivity(intent);
            }
        });
        guideItem.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                CommonApplication.reportDcStatistics("guide", "click", null, null);
                Intent intent = new Intent(baseActivity, LinkAccountWebActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("linkurl", "https://speaker.example/guide/index.html");
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });
        musicItem.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                CommonApplication.reportDcStatistics("my_qqmusic", "click", null, null);
                // Marks the red point as shown before opening the music page; this row uses
                // context rather than baseActivity to start the activity.
                RedPointLocalDataSource.getInstance().markRedPointShown();
                Intent intent = new Intent(context, LinkAccountWebActivity.class);
                intent.putExtra("linkurl", "https://speaker.example/media/music-vip.html");
                context.startActivity(intent);
            }
        });

        //点击切换测试环境
        testEnvSwitch.setOnClickListener(new View.OnClickListener() {
            // Clicking the row flips the switch; the checked-change listener below then stores the
            // new value.
            @Override public void onClick(View v) {
                if (testEnvSwitch.isSwitchChecked()) {
                    testEnvSwitch.setSwitchBtnCheck(false);
                } else {
                    testEnvSwitch.setSwitchBtnCheck(true);
                }
            }
        });
        testEnvSwitch.setOnSwitchBtnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                //保存是否是测试环境
                PreferenceHelper.getInstance().putBoolean2("key_is_test_env", isChecked);
            }
        });

        testQqMusicSwitch.setOnSwitchBtnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Hands the QQ Music test mode to VirSpeakerIPCUtil, which initListeners also
                // reads it back from.
                VirSpeakerIPCUtil.getInstance().setTestQQMusicMode(isChecked);
            }
        });

        aivocEnvItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The popup is anchored to the row's right arrow. The dim layer shown here is
                // hidden again by the popup's dismiss listener.
                showAivocEnvPopup(aivocEnvItem.findViewById(R.id.id_right_arrow));
                dimLayout.setVisibility(View.VISIBLE);
            }
        });
        accountSettingIcon.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                Intent intent = new Intent(baseActivity, AccountActivity.class);
                startActivity(intent);
            }
        });
    }

    /**
     * Loads the avatar through Picasso when headImgUrl is non-empty and uses the default head
     * image otherwise. Runs at view creation and again on the main thread after onDinChanged.
     */
    private void refreshAccountInfo() {
        if (!TextUtils.isEmpty(CommonApplication.headImgUrl)) {
            Picasso.with(CommonApplication.getAppContext()).load(CommonApplication.headImgUrl).placeholder(R.drawable.device_head_default).into(accountIcon);
        } else {
            accountIcon.setImageResource(R.drawable.device_head_default);
        }
        // Double negative: the QQ icon is shown when isNotQQAccount() returns false, and the
        // WeChat-style icon when it returns true.
        if (!CommonPresenter.getInstance().isNotQQAccount()) {
            accountTypeIcon.setImageResource(R.drawable.default_qq);
        } else {
            accountTypeIcon.setImageResource(R.drawable.default_wx);
        }
        accountRemarkName.setText(CommonApplication.nickName);
    }

    private void findViews() {
        scrollView = (BetterScrollView)findView(R.id.id_scrollView);
        accountLayout = (RelativeLayout)findView(R.id.id_account_rl);
        accountIcon = (ExpandRoundImageView)findView(R.id.id_account_icon);
        accountTypeIcon = (ImageView)findView(R.id.id_account_type);
        accountRemarkName= (TextView)findView(R.id.id_account_remark_name);
        soundListView = (ExpandableHeightListView)findView(R.id.id_sound_list);
        btDeviceListView = (ExpandableHeightListView)findView(R.id.id_bt_device_list);
        addSoundView = (SettingItemCenterView)findView(R.id.setting_add_sound);
        smartCityItem = (SettingItemView)findView(R.id.setting_item_smart_city);
        clockItem = (SettingItemView)findView(R.id.setting_item_clock);
        feedbackItem = (SettingItemView)findView(R.id.setting_item_feedback);
        guideItem = (SettingItemView)findView(R.id.setting_item_guide);
        musicItem = (SettingItemView)findView(R.id.setting_item_music);
        bindMusicView=(SettingBindMusicView)findView(R.id.setting_item_bind_music);
        aivocEnvItem = (SettingItemView) findView(R.id.setting_aivoc_env);
        testEnvSwitch = (SettingSwitchBtnView)findView(R.id.switch_test_env);
        testQqMusicSwitch = (SettingSwitchBtnView)findView(R.id.switch_test_qqmusic);
        accountSettingIcon = (ImageView) findView(R.id.id_account_setting);
        // dimLayout and musicPlayBanner belong to the host activity's layout rather than the
        // fragment's, so they are looked up through the activity and are null if the host lacks
        // them.
        dimLayout = (RelativeLayout) ((Activity)context).findViewById(R.id.bac_dim_layout);
        actionBar = (CustomActionBar)findView(R.id.id_other_title);
        musicPlayBanner = (MusicPlayBanner)baseActivity.findViewById(R.id.id_music_play_banner);

        // Counts quick taps: a tap less than 200 ms after the previous one increments clickCount,
        // and a slower tap resets it to 0 without counting. Starting from idle, a first tap resets
        // the count and six more quick taps bring it to 6. At 6 it sets the short-connection flag
        // for the current uin from ShortConnConfig and returns the count to 0.
        accountIcon.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                long currentTime = System.currentTimeMillis();
                // 判断时间间隔，200ms内任意两次点击视为连续
                if (currentTime - lastClickTime < 200) {
                    clickCount++;
                    // Moving lastClickTime to this tap makes the 200 ms window slide, so each tap
                    // only needs to follow the one before it.
                    lastClickTime = System.currentTimeMillis();
                    //连续点击计数达到6次时，按当前账号设置短连接开关
                    if (clickCount == 6) {
                        boolean isUin = ShortConnConfig.getInstance().isShortConnAllowed(TDAppsdk.getSelfUin());
                        TDAppsdk.setShortConnectionEnable(isUin);
                        clickCount = 0;
                    }
                } else {
                    clickCount = 0;
                    lastClickTime = currentTime;
                }
                QLog.e(TAG, "onClick clickCount:" + clickCount);
            }
        });
    }

    /**
     * Fetches the server device list again, redraws the local lists, shows the clock row with its
     * divider, and refreshes the bind info, banner margin and red point. The tap counter is reset
     * so a tap burst cannot span a visibility change.
     */
    @Override public void onUserVisible() {
        QLog.i(TAG, 2, "onVisible");
        super.onUserVisible();
        if (aivocPresenter != null) {
            aivocPresenter.updateServerDeviceList();
        }
        refreshSoundList();
        if (clockItem != null) {
            clockItem.setVisibility(View.VISIBLE);
            smartCityItem.setDividerVisibility(true);
        }

        if (bindMusicView != null){
            bindMusicView.refreshBindInfo();
        }
        updateBannerLayout();
        refreshRedPoint();
        clickCount = 0;
    }

    private void refreshRedPoint() {
        // The music row's red point is visible exactly when the callback reports a valid token;
        // musicItem is null before findViews.
        CommonPresenter.getInstance().checkLoginStatus(new CommonPresenter.LoginStateCallback() {
            @Override public void onLoginResult(boolean isTokenValid) {
                if (musicItem != null) {
                    musicItem.setRedPointVisiblity(isTokenValid);
                }
            }
        });
    }


    /**
     * Recomputes the banner margin and resets the avatar tap counter when the tab leaves view.
     */
    @Override public void onUserInvisible() {
        QLog.i(TAG, 2, "onDismiss");
        super.onUserInvisible();
        updateBannerLayout();
        clickCount = 0;
    }

    @Override public void onShow() {

    }

    /**
     * Clicks the first row view of the headset list, which runs BtHeadsetAdapter's click listener.
     * With no rows nothing happens, and a plug-in is started only when the first entry is
     * EARSTAT_DISCONNED.
     */
    @Override public void onHide() {
        //模拟点击第一个蓝牙耳机条目
        if (btDeviceListView != null) {
            QLog.w(TAG, "earphone scan qrcode, want connect ble!!");
            View firstItem = btDeviceListView.getChildAt(0);
            if (firstItem != null) {
                firstItem.performClick();
            }
        }
    }

    @Override
    public void onDinChanged() {
        QLog.e(TAG, 2, "onAccountSwitchSuccess");
        //刷新账号信息
        HandlerUtils.getMainHandler().post(new Runnable() {
            @Override public void run() {
                refreshAccountInfo();
            }
        });
    }

    @Override public void onAdminUnBound() {
        QLog.e(TAG, 2, "updateRedPointForUnBind");
        refreshRedPoint();
    }

    @Override public void onEnvTypeChanged(int mode) {
        // Stores the mode and updates the popup's check marks if the popup view has been created.
        aivocEnvMode = mode;
        refreshAivocEnvSelection();
    }

    @Override public void onAdminDevicesChanged(ArrayList<DeviceInfo> sounds) {
        QLog.i(TAG, "onSoundDeviceChange " + (sounds == null ? "sounds is null" : sounds.size()));
        // Cleared first, so a headset removed from an earlier list is not appended into this new
        // one.
        removedHeadSetInfo = null;
        // For a null or empty list the sound list is emptied and hidden, but the adapters are not
        // notified here. Otherwise the list is replaced, and refreshSoundList may still move the
        // headset entry out.
        if (sounds == null || sounds.size() == 0) {
            soundDeviceList.clear();
            soundListView.setVisibility(View.GONE);
        } else {
            soundListView.setVisibility(View.VISIBLE);
            soundDeviceList.clear();
            soundDeviceList.addAll(sounds);
            refreshSoundList();
        }
    }

    /**
     * Inflates a new popup view on each open and keeps it in aivocEnvView, so onEnvTypeChanged
     * updates the latest copy. A row click sends 2, 1 or 0 to the presenter and closes the popup;
     * the check marks change only through refreshAivocEnvSelection.
     */
    private View createAivocEnvView() {
        aivocEnvView = LayoutInflater.from(context).inflate(R.layout.layout_aivoc_env, null);
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (v.getId() == R.id.id_formal_rl) {
                    aivocPresenter.setCurEnvType(2);
                }
                if (v.getId() == R.id.id_huidu_rl) {
                    aivocPresenter.setCurEnvType(1);
                }
                if (v.getId() == R.id.id_liantiao_rl) {
                    aivocPresenter.setCurEnvType(0);
                }
                if (aivocPopup != null) {
                    aivocPopup.dismiss();
                }
            }
        };
        aivocEnvView.findViewById(R.id.id_formal_rl).setOnClickListener(listener);
        aivocEnvView.findViewById(R.id.id_huidu_rl).setOnClickListener(listener);
        aivocEnvView.findViewById(R.id.id_liantiao_rl).setOnClickListener(listener);
        refreshAivocEnvSelection();
        return aivocEnvView;
    }

    /**
     * For modes 0, 1 and 2 exactly one marker is visible; any other value hides all three.
     */
    private void refreshAivocEnvSelection() {
        if (aivocEnvView != null) {
            aivocEnvView.findViewById(R.id.id_select_formal).setVisibility(
                    aivocEnvMode == 2 ? View.VISIBLE : View.INVISIBLE);
            aivocEnvView.findViewById(R.id.id_select_huidu).setVisibility(
                    aivocEnvMode == 1 ? View.VISIBLE : View.INVISIBLE);
            aivocEnvView.findViewById(R.id.id_select_liantiao).setVisibility(
                    aivocEnvMode == 0 ? View.VISIBLE : View.INVISIBLE);
        }
    }

    /**
     * Show environment selection popup window
     *
     * @param aivocEnvItem The view relative to popup window
     */
    private void showAivocEnvPopup(View aivocEnvItem) {
        // The parameter and this local share names with fields: the parameter is the arrow view,
        // not the row field, and the local is the same object createAivocEnvView stored in the
        // field.
        View aivocEnvView = createAivocEnvView();
        // Create popup window
        aivocPopup = new DismissablePopupWindow(aivocEnvView, ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, true);
        aivocPopup.setBackgroundDrawable(new ColorDrawable());
        // Get popup window location
        int position[] = PopupLocationHelper.calculatePopupPosition(aivocEnvItem, aivocEnvView);
        // Offset to left a little
        position[0] -= 20;
        // Show popup window
        aivocPopup.showAtLocation(aivocEnvItem, Gravity.START | Gravity.TOP, position[0], position[1]);
        // The dismiss listener hides the dim layer that the row click made visible.
        aivocPopup.setDismissListener(new DismissablePopupWindow.OnDismissListener() {
            @Override public void onDismiss() {
                if (dimLayout != null) {
                    dimLayout.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * The global-layout listener removes itself on its first call, so the heights are measured
     * once. Below API 16 only the older removeGlobalOnLayoutListener name is available.
     */
    private void addLayoutListener() {
        if (actionBar != null) {
            ViewTreeObserver vto = actionBar.getViewTreeObserver();
            if (vto != null) {
                vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override public void onGlobalLayout() {
                        if (android.os.Build.VERSION.SDK_INT < 16) {
                            actionBar.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                        } else {
                            actionBar.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        }
                        accountHeight = accountLayout.getMeasuredHeight();
                        actionBarHeight = actionBar.getMeasuredHeight();
                        scrollThreshold = accountHeight - actionBarHeight;
                    }
                });
            }
        }
    }

    //更新Banner状态
    private void updateBannerLayout() {
        // The scroll view fills the screen when no banner is visible and otherwise leaves room for
        // it.
        if (scrollView != null && musicPlayBanner != null) {
            adjustBottomMargin(!musicPlayBanner.isBannerVisible());
        }
    }

    /**
     * With isNeedFullScreen true, a positive bottom margin is set to 0. Otherwise the margin is
     * set to the banner's measured height, for example 0 becomes 150 for a 150 px banner. Layout
     * params are rewritten only when the value changes. The scroll view's params must be
     * RelativeLayout.LayoutParams for the cast to succeed.
     */
    public void adjustBottomMargin(boolean isNeedFullScreen) {
        if (scrollView == null || musicPlayBanner == null) {
            return;
        }
        int bannerHeight = musicPlayBanner.getMeasuredHeight();
        //获取到ScrollView使用的RelativeLayout.LayoutParams
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)scrollView.getLayoutParams();
        //获取到ScrollView原来的底边距
        int oldBotMargin = layoutParams.bottomMargin;
        QLog.w(TAG, "bannerHeight: " + bannerHeight + ", oldBotMargin: " + oldBotMargin +
                ", isPlayBannerVisible: " + musicPlayBanner.isBannerVisible() +
                ",isNeedFullScreen: " + isNeedFullScreen);
        if (isNeedFullScreen) {
            //全屏模式下底边距置为0
            if (oldBotMargin > 0) {
                layoutParams.bottomMargin = 0;
                scrollView.setLayoutParams(layoutParams);
            }
        } else {
            if (oldBotMargin != bannerHeight) {
                layoutParams.bottomMargin = bannerHeight;
                scrollView.setLayoutParams(layoutParams);
            }
        }
    }

    public void onApnChange(APN apn) {
        //网络变化后，主动拉取userInfo信息
        CommonPresenter.getInstance().fetchUserInfo();

    }

    public void onApnSwitch(APN currentAPN, APN targetAPN) {

    }

    public void onApnDisconnect(APN currentAPN) {

    }

    /**
     * Playback changes need no action here; the banner margin is recomputed only on resume and on
     * visibility changes.
     */
    @Override public void onPlayingChanged(boolean isPlaying) {

    }

    @Override public void onBusyChanged(boolean isBusy) {

    }

    public void onEarPhoneConnChange(int earStat, int headPid, EarPhoneInfoInBle earphoneResolveInfo) {
        QLog.i(TAG, "onEarPhoneConnChange,will cancel loading count down timer!!! earStat: " + earStat);

        // EARSTAT_NONE or EARSTAT_DISCONNED clear the connecting state and the headset info. Any
        // other state records a new BTHeadSetInfo from the product id and state. The lists are
        // then rebuilt.
        if (earStat == VirSpakerDef.EARSTAT_NONE || earStat == VirSpakerDef.EARSTAT_DISCONNED) {
            earphoneConnecting = false;
            earphoneInfo = null;
        } else {
            earphoneConnecting = true;
            earphoneInfo = new BTHeadSetInfo(headPid,earStat);
        }
        refreshSoundList();
    }

    /**
     * Shared by both adapters; startScanText and progressIcon are filled only by BtHeadsetAdapter.
     */
    class ViewHolder {
        ExpandRoundImageView iconView;
        TextView nameText;
        TextView statusText;
        TextView startScanText;
        ImageView progressIcon;
        View itemView;
    }

    /**
     * Handles three cases for the headset entry, the first sound device whose productId equals
     * earphoneProductId. Example with [A, H, B]: while connecting, H is taken out into
     * removedHeadSetInfo, leaving [A, B] and btHeadsetList holding earphoneInfo. If the headset is
     * disabled, H is removed the same way. If it is enabled and not connecting, H comes back from
     * removedHeadSetInfo and is appended, giving [A, B, H].
     */
    private void updateSoundDeviceList(){
        DeviceInfo headSetInfo = null;
        int foundSoundIndex = -1;
        if(baseActivity==null || soundDeviceList==null) {
            return;
        }

        // Cleared on every run, so the headset list keeps an entry only while the connecting
        // branch below refills it.
        btHeadsetList.clear();

        //获取耳机
        for (int i = 0; i < soundDeviceList.size(); i++) {
            if (soundDeviceList.get(i).productId == CommonApplication.earphoneProductId) {
                headSetInfo = soundDeviceList.get(i);
                foundSoundIndex = i;
                break;
            }
        }

        //处于正在连接的场景
        if(earphoneConnecting){
            //已存在先移除
            if(foundSoundIndex!=-1) {
                // The removed entry is kept so the enabled branch can append it again once
                // connecting ends.
                removedHeadSetInfo = soundDeviceList.remove(foundSoundIndex);
            }
            if(earphoneInfo!=null) {
                btHeadsetList.add(earphoneInfo);
            }
            return;
        }

        //未处于连接中且耳机未启用的场景
        if(!CommonApplication.earphoneEnabled){
            if(foundSoundIndex!=-1) {
                removedHeadSetInfo = soundDeviceList.remove(foundSoundIndex);
            }
            return;
        }

        //未处于连接中且耳机已启用的场景
        if (headSetInfo == null) {
            headSetInfo = removedHeadSetInfo;
        }
        // The contains check stops a duplicate when the headset was found in the list itself.
        if(headSetInfo!=null && !soundDeviceList.contains(headSetInfo)) {
            soundDeviceList.add(headSetInfo);
        }
    }

    /**
     * Reads soundDeviceList directly, so callers must notify it after changes; refreshSoundList
     * does that.
     */
    class SoundDeviceAdapter extends BaseAdapter {
        @Override public int getCount() {
            return soundDeviceList.size();
        }

        @Override public Object getItem(int position) {
            return soundDeviceList.get(position);
        }

        @Override public long getItemId(int position) {
            return position;
        }

        @Override public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            View soundView;
            // A recycled row keeps its ViewHolder in the view tag, so findViewById runs only when
            // a row is first inflated.
            if (convertView == null) {
                viewHolder = new ViewHolder();
                soundView = LayoutInflater.from(baseActivity).inflate(R.layout.item_sound_device, parent, false);
                viewHolder.itemView = soundView;
                viewHolder.iconView = (ExpandRoundImageView)soundView.findViewById(R.id.item_sound_icon);
                viewHolder.nameText = (TextView)soundView.findViewById(R.id.item_sound_name);
                viewHolder.statusText = (TextView)soundView.findViewById(R.id.item_sound_status);
                soundView.setTag(viewHolder);
            } else {
                soundView = convertView;
                viewHolder = (ViewHolder)soundView.getTag();
            }
            final DeviceInfo device = soundDeviceList.get(position);

            String url = CommonApplication.getDeviceIconUrl(device.productId + "");
            if (!TextUtils.isEmpty(url)) {
                Picasso.with(CommonApplication.getAppContext())
                        .load(url)
                        .placeholder(R.drawable.default_device)
                        .into(viewHolder.iconView);
            }
            viewHolder.nameText.setText(CommonApplication.getDeviceDisplayName(device));
            // "在线" is shown only when userStatus equals 10; every other value shows "离线".
            String status = "在线";
            if (device.userStatus != 10) {
                status = "离线";
            }
            viewHolder.statusText.setText(status);
            TextViewUtils.setMaxLinesWithEllipsis(viewHolder.nameText, 1);
            // The listener is set again on each bind so the captured device matches the row's
            // current position. The extra casts DeviceInfo to Parcelable.
            viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override public void onClick(View v) {
                    Intent intent = new Intent(context, SoundDetailActivity.class);
                    intent.putExtra("device", (Parcelable) device);
                    CommonApplication.reportDcStatistics("device_detail", "show", String.valueOf(device.din), "sound");
                    startActivity(intent);
                }
            });
            return soundView;
        }

    }

    /**
     * Renders btHeadsetList, which holds at most one entry, with a scan prompt or a progress
     * animation depending on the headset state.
     */
    class BtHeadsetAdapter extends BaseAdapter{
        @Override
        public int getCount() {
            return btHeadsetList.size();
        }

        @Override
        public Object getItem(int position) {
            return btHeadsetList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            View view;
            ImageView progressIcon;
            if (convertView == null) {
                viewHolder = new ViewHolder();
                view = LayoutInflater.from(baseActivity).inflate(R.layout.item_sound_btheadset_device, parent, false);
                viewHolder.itemView = view;
                viewHolder.iconView = (ExpandRoundImageView)view.findViewById(R.id.item_sound_icon);
                viewHolder.nameText = (TextView)view.findViewById(R.id.item_sound_name);
                viewHolder.statusText = (TextView)view.findViewById(R.id.item_sound_status);
                viewHolder.startScanText = (TextView)view.findViewById(R.id.id_start_scan);
                viewHolder.progressIcon = (ImageView) view.findViewById(R.id.id_progress_iv);
                view.setTag(viewHolder);
            } else {
                view = convertView;
                viewHolder = (ViewHolder)view.getTag();
            }
            final BTHeadSetInfo btHeadSettDevice = btHeadsetList.get(position);


            String url = CommonApplication.getDeviceIconUrl(btHeadSettDevice.pid + "");
            if (!TextUtils.isEmpty(url)) {
                Picasso.with(CommonApplication.getAppContext())
                    .load(url)
                    .placeholder(R.drawable.default_device)
                    .into(viewHolder.iconView);
            }
            viewHolder.nameText.setText(VirSpeakerIPCUtil.mEarProdName);
            String status;
            progressIcon = viewHolder.progressIcon;
            // The progress image's drawable is cast to Animatable, so the layout must supply an
            // animatable drawable or none.
            Animatable animatable = (Animatable) progressIcon.getDrawable();
            // EARSTAT_CONNED hides both the scan prompt and the progress icon. EARSTAT_DISCONNED
            // shows the prompt and stops a running animation. Any other state shows the progress
            // icon and starts its animation.
            if (btHeadSettDevice.earStat==VirSpakerDef.EARSTAT_CONNED) {
                status = "已连接";
                viewHolder.startScanText.setVisibility(View.GONE);
                progressIcon.setVisibility(View.GONE);
            } else if (btHeadSettDevice.earStat==VirSpakerDef.EARSTAT_DISCONNED) {
                status = "未连接";
                viewHolder.startScanText.setVisibility(View.VISIBLE);
                progressIcon.setVisibility(View.GONE);
                if (animatable != null && animatable.isRunning()) {
                    animatable.stop();
                }
            } else {
                status="连接中";
                viewHolder.startScanText.setVisibility(View.GONE);
                progressIcon.setVisibility(View.VISIBLE);
                if (animatable != null){
                    animatable.start();
                }
            }
            viewHolder.statusText.setText(status);

            TextViewUtils.setMaxLinesWithEllipsis(viewHolder.nameText, 1);
            viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The click checks the first list entry, not the clicked position. CONNED only
                    // logs, DISCONNED starts a plug-in, and any other state only logs.
                    if (!(btHeadsetList.size() <= 0)){
                        if (btHeadsetList.get(0).earStat == VirSpakerDef.EARSTAT_CONNED) {
                            QLog.w(TAG, "earPhone is already cycling, go earphone activity !!!");
                        } else {
                            if (btHeadsetList.get(0).earStat == VirSpakerDef.EARSTAT_DISCONNED) {
                                QLog.w(TAG, "earPhone will cycling !!! ");

                                // earphoneInfo is the same object updateSoundDeviceList put into
                                // btHeadsetList, so this also changes the entry the adapter shows
                                // after the refresh.
                                if(earphoneInfo!=null) {
                                    earphoneInfo.earStat= VirSpakerDef.EARSTAT_DISCONNED;
                                }

                                VirSpeakerIPCUtil.getInstance().earphonePlugIn((MainActivity)baseActivity);
                                refreshSoundList();
                            } else {
                                QLog.w(TAG, "earphone already ble connected, do nothing!!!");
                            }
                        }
                    }
                }
            });
            return view;
        }

    }
}
