/*
 * Hosts a single fragment in one container, chosen by the intent's "fragType" extra, with an
 * action bar title taken from the "title" extra. onCreate first checks that the application has
 * finished initializing; if it has not, it redirects to WelcomeActivity and stops there. Otherwise
 * it fetches the support FragmentManager and loads the fragment. onNewIntent replaces the stored
 * intent and loads again, so a reused instance shows the newly requested fragment.
 */
package com.tencent.iot.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.View;

import com.tencent.device.QLog;
import com.tencent.iot.base.BaseActivity;
import com.tencent.iot.base.CommonApplication;
import com.tencent.iot.fragments.FeedFragment;
import com.tencent.iot.fragments.NewDeviceListFragment;
import com.tencent.iot.fragments.SysNoticeFragment;
import com.tencent.iot.view.CustomActionBar;
import com.tencent.xiaowei.R;

/**
 * @brief Hosts the fragment selected by the "fragType" extra of the intent
 * 
 */
public class BaseFragActivity extends BaseActivity {
	/**
	 * Set by startScaleUpAnimation, and showFragment dereferences it, so that call must come
	 * before any fragment load.
	 */
	private FragmentManager mFragmentManager;
	private String tag = "BaseFragActivity";

	@Override
	public void clearContentViews() {

		// Same back icon and "#000000" color as the title uses, with no title set here because
		// loadFragmentFromIntent decides it.
		setActionBarLeftImage(R.drawable.ic_back_search,
				String.format("#%06X", 0));
		setActionBarLeftClickListener(new CustomActionBar.OnLeftClickListener() {
			@Override
			public void onLeftClick(View view) {
				finish();
			}
		});
	}

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
        QLog.e(tag, 2, "onCreate");
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_msg_frag);

		// When the redirect fires, the activity is already finishing, so no fragment manager is
		// fetched and no fragment is shown.
		if (!startScaleDownAnimation()) {
			startScaleUpAnimation();
			loadFragmentFromIntent();
		}

	}

	/**
	 * Goes to the welcome screen when the application has not finished initializing.
	 * Returns true if this activity was finished for that.
	 */
	private boolean startScaleDownAnimation(){
		if(!CommonApplication.initDone){
			QLog.e(tag, 2, "jump welcomeActivity from check if goto main");
			Intent intent = new Intent(this, WelcomeActivity.class);
            // isNeedGoSysNotice is switched on only along this redirect path.
            CommonApplication.isNeedGoSysNotice = true;
            startActivity(intent);
            finish();
			return true;
		}
		return false;
	}

	@Override
	public void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// setIntent is needed because loadFragmentFromIntent reads getIntent(); without it, the
		// extras of the first intent would be used again.
		setIntent(intent);
		loadFragmentFromIntent();
	}

	private void loadFragmentFromIntent(){
		Intent intent = getIntent();
		if(intent ==null){
			setActionBarTitle("标题", String.format("#%06X", 0));
		}else{
			String title = intent.getStringExtra("title");
			if(TextUtils.isEmpty(title)){
				// An empty or missing title hides the bar rather than showing a blank title.
				hideActionBar();
			}else{
				setActionBarTitle(title, String.format("#%06X", 0));
			}
			// Only the feed fragment receives this flag, while the other fragments get an empty
			// Bundle.
			boolean isNeedShowPlay = intent.getBooleanExtra("isNeedShowPlay", false);
			// The default of 3 only logs, so a missing "fragType" leaves the container empty. So
			// does any value outside 0, 2, 3, 4 and 5.
			int type = intent.getIntExtra("fragType", 3);
			switch (type){
				case 3:
					QLog.e(tag, 2, "TYPE_MSG_SOUND");
					break;
				case 0:
					QLog.e(tag, 2, "TYPE_MSG_FEEDS");
					FeedFragment feedFragment = new FeedFragment();
					Bundle data = new Bundle();
					data.putBoolean("isNeedShowPlay", isNeedShowPlay);
					feedFragment.setArguments(data);
					showFragment(feedFragment);
					break;
				case 2:
					SysNoticeFragment sysNoticeFragment = new SysNoticeFragment();
					Bundle data2 = new Bundle();
					sysNoticeFragment.setArguments(data2);
					showFragment(sysNoticeFragment);
					QLog.e(tag, 2, "TYPE_MSG_NOTICE");
					break;
				case 4: // DeviceAddorDelActivity returns to the device list after deleting a group
				case 5:
					NewDeviceListFragment newDeviceListFragment = new NewDeviceListFragment();
					Bundle data3 = new Bundle();
					newDeviceListFragment.setArguments(data3);
					showFragment(newDeviceListFragment);
					QLog.e(tag, 2, "TYPE_MSG_SMART_HOME");
					break;
				default:
					break;
			}
		}
	}

	/**
	 * Only stores the support FragmentManager for later use by showFragment.
	 */
	private void startScaleUpAnimation() {
		mFragmentManager = getSupportFragmentManager();

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}


	private void showFragment(Fragment fragment){
		FragmentTransaction ft = mFragmentManager.beginTransaction();
		// replace removes whatever fragment is already in the container, so each load leaves
		// exactly one fragment showing.
		ft.replace(R.id.id_msg_frag_rl, fragment);
		// The transaction is not added to the back stack, so Back leaves the activity instead of
		// returning to the previous fragment.
		ft.commit();
	}
}
