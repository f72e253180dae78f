/*
 * Shows four permission groups (location, camera, Bluetooth and microphone) as rows whose tip text
 * says whether the group is granted, and a click on any row opens the system app-details page.
 * onCreate binds the rows, computes the states once and attaches the click handlers, and onResume
 * recomputes them so a change made in settings shows on return. For each group,
 * refreshPermissionStates fills one shared list, asks isAllPermissionsGranted about it and passes
 * the result to updatePermissionState. That method sets the row text and, for location and camera
 * only, stores a "last ungranted" flag through PreferenceHelper.
 */
package com.tencent.iot.activities;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.view.View;

import com.tencent.iot.base.BaseActivity;
import com.tencent.iot.view.CommonItemView;
import com.tencent.iot.view.CustomActionBar;
import com.tencent.xiaowei.R;

import java.util.ArrayList;
import java.util.List;

import unnamed.PreferenceHelper;

/**
 * @brief Shows whether the app's permissions are granted and opens the system settings to change them
 * 
 */
public class AuthorityManagementActivity extends BaseActivity {

    /**
     * These rows are bound in initViews and must be set before refreshPermissionStates or
     * setupClickListeners touches them.
     */
    private CommonItemView locationPermissionView;
    private CommonItemView bluetoothPermissionView;
    private CommonItemView micPermissionView;
    private CommonItemView cameraPermissionView;

    /**
     * A scratch list that refreshPermissionStates reuses for each group; it is left empty between
     * refreshes.
     */
    private List<String> permissionList;

    @Override
    public void clearContentViews() {
        // String.format("#%06X", 0) yields "#000000", the color passed along with the back icon
        // and the title.
        setActionBarLeftImage(R.drawable.ic_back_search,
                String.format("#%06X", 0));
        setActionBarTitle("权限管理", String.format("#%06X", 0));
        setActionBarLeftClickListener(new CustomActionBar.OnLeftClickListener() {
            @Override
            public void onLeftClick(View view) {
                // The back arrow closes this screen.
                finish();
            }
        });
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_authority_management);
        // initViews must run first, because it binds the rows that setupClickListeners attaches to
        // and creates permissionList before the first refresh.
        initViews();
        setupClickListeners();
    }

    /**
     * All four rows get the same handler, so a click on any row opens the app's settings page,
     * whichever permission that row shows.
     */
    private void setupClickListeners() {
        
        //location permission
        locationPermissionView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startScaleDownAnimation();
            }
        });
        //camera permission
        cameraPermissionView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startScaleDownAnimation();
            }
        });
        //bluetooth permission
        bluetoothPermissionView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startScaleDownAnimation();
            }
        });
        //mic permission
        micPermissionView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startScaleDownAnimation();
            }
        });
    }

    private void initViews(){
        locationPermissionView = (CommonItemView) findViewById(R.id.location_permission);
        bluetoothPermissionView = (CommonItemView) findViewById(R.id.bluetooth_permission);
        cameraPermissionView = (CommonItemView) findViewById(R.id.camera_permission);
        micPermissionView = (CommonItemView) findViewById(R.id.mic_permission);
        permissionList = new ArrayList<>();
        // This is the first state refresh; onResume, which runs after onCreate, repeats it.
        refreshPermissionStates();
    }
    
    
    /**
     * type picks the group: 1 is location and 2 is camera, while 3 and 4 reach the default branch
     * and only change the row text.
     */
    private void updatePermissionState(int type, CommonItemView commonItemView, boolean isGranted) {
        String itemTextTip;
        if(isGranted){
            itemTextTip = getString(R.string.already_open);
        }else {
            itemTextTip = getString(R.string.to_setting);
        }
        // The tip text is set for every type, before the switch runs.
        commonItemView.setItemTipTxtView(itemTextTip);
        switch (type) {
            case 1: {
                if (isGranted) {
                    // The stored flag is the inverse of isGranted, so a denied location group
                    // writes true and a granted one writes false.
                    PreferenceHelper.getInstance().putBoolean2("key_is_last_loc_ungranted", false);
                } else {
                    PreferenceHelper.getInstance().putBoolean2("key_is_last_loc_ungranted", true);
                }
                break;
            }
            case 2:
                if (isGranted) {
                    PreferenceHelper.getInstance().putBoolean2("key_is_last_camera_ungranted", false);
                }else {
                    PreferenceHelper.getInstance().putBoolean2("key_is_last_camera_ungranted", true);
                }
                break;
            default:
                break;
        }
    }
    
    /**
     * The shared list is cleared before each group because isAllPermissionsGranted checks every
     * entry. Leftovers would make one group's result depend on another group's permissions.
     */
    private void refreshPermissionStates(){
        //location
        permissionList.clear();
        permissionList.add(Manifest.permission.ACCESS_COARSE_LOCATION);
        permissionList.add(Manifest.permission.ACCESS_LOCATION_EXTRA_COMMANDS);
        // The row counts as granted only if both location permissions are granted, so one denial
        // marks the whole row as not open.
        boolean isAllLocationGranted = isAllPermissionsGranted(permissionList);
        updatePermissionState(1, locationPermissionView,
                isAllLocationGranted);
        
        //camera
        permissionList.clear();
        permissionList.add(Manifest.permission.CAMERA);
        updatePermissionState(2, cameraPermissionView,
                isAllPermissionsGranted(permissionList));
        
        //bluetooth
        permissionList.clear();
        permissionList.add(Manifest.permission.BLUETOOTH);
        permissionList.add(Manifest.permission.BLUETOOTH_ADMIN);
        updatePermissionState(3, bluetoothPermissionView,
                isAllPermissionsGranted(permissionList));

        //mic
        permissionList.clear();
        permissionList.add(Manifest.permission.RECORD_AUDIO);
        updatePermissionState(4, micPermissionView,
                isAllPermissionsGranted(permissionList));
        // This leaves the list empty after the last group.
        permissionList.clear();
    }

    /**
     * Collects each permission whose check is not PERMISSION_GRANTED and returns true only when
     * none were collected, so an empty input list also yields true.
     */
    private boolean isAllPermissionsGranted(List<String> permissionssList) {
        List<String> list = new ArrayList<>();
        list.clear();
        for (int i = 0; i < permissionssList.size(); i++) {
            if (ActivityCompat
                    .checkSelfPermission(this,permissionssList.get(i)) != PackageManager.PERMISSION_GRANTED) {
                list.add(permissionssList.get(i));
            }
        }
        return list.size() == 0;
    }

    /**
     * Opens this app's details page in the system settings.
     */
    public void startScaleDownAnimation() {
        Intent i = new Intent();
        // This action string equals Settings.ACTION_APPLICATION_DETAILS_SETTINGS, and the
        // "package" URI built from this app's package name selects which app's page opens.
        i.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
        i.setData(Uri.fromParts("package", getPackageName(), null));
        startActivity(i);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Recomputes the states after returning from the settings page, where the user may have
        // changed permissions.
        refreshPermissionStates();
    }
}
