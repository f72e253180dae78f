/*
 * Lets the user pick a Wi-Fi network and returns its name to the caller as the string extra "ssid"
 * with RESULT_OK. A WifiScanner is started in onCreate with this activity as its listener. When
 * onScanFinished fires, the scanner's classified results are copied into two parallel lists:
 * childItems holds the networks of each group and groupTypes holds one type per group. A fresh
 * WifiListAdapter then renders them as sections that stay expanded. Tapping a row returns the
 * network at once when it is 2.4 GHz with a non-zero level; otherwise a confirmation dialog
 * appears first. onDestroy dismisses any open dialog and releases the scanner.
 */
package com.tencent.bind.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.tencent.bind.ui.XExpandableListView;
import com.tencent.xiaowei.R;

import java.util.ArrayList;
import java.util.List;

import unnamed.CommonDialog;
import unnamed.DialogFactory;
import unnamed.WifiNetwork;
import unnamed.WifiScanner;

public class DeviceWifiSelectActivity extends BindBaseActivity implements WifiScanner.ScanListener {
    private WifiScanner wifiPresenter;
    /**
     * The confirmation dialog currently open, or null; both dialog buttons and onDestroy clear it.
     */
    private CommonDialog dialog2;
    private WifiListAdapter adapter;
    private XExpandableListView wifiListView;
    /**
     * Index i holds the networks of the group whose type is groupTypes.get(i); the adapter relies
     * on both lists staying aligned.
     */
    private ArrayList<ArrayList<WifiNetwork>> childItems = new ArrayList<ArrayList<WifiNetwork>>();
    private List<Integer> groupTypes = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addLayoutView(R.layout.device_wifi_select, BindBaseActivity.BindLayoutMode.CUSTOM_LOC);

        wifiListView = (XExpandableListView) super.findViewById(R.id.wifi_list);
        wifiListView.setGroupIndicator(null);
        wifiListView.setDivider(null);
        wifiListView.setDividerHeight(0);
        wifiListView.setCacheColorHint(0);
        wifiListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                // Returning true consumes the click, so the list never collapses a group expanded
                // by onScanFinished.
                return true;
            }
        });

        wifiPresenter = new WifiScanner(this);
        wifiPresenter.setListener(this);
        // Results arrive later through onScanFinished.
        wifiPresenter.startScan();
    }

    private void returnSelectedWifi(WifiNetwork selectedNetwork){
        Intent intent = new Intent();
        // The key "ssid" must match the extra that WifiDeviceBindActivity reads in
        // onActivityResult.
        intent.putExtra("ssid", selectedNetwork.ssid);
        super.setResult(Activity.RESULT_OK, intent);
        super.finish();
    }

    public void showConnectDialog(final WifiNetwork selectedNetwork) {
        // A second call while a dialog is open only closes it and shows nothing new.
        if (dialog2 != null && dialog2.isShowing()) {
            dialog2.dismiss();
            return;
        }
        String tips = getResources().getString(R.string.device_wifi_select_dialog_tips);
        dialog2 = DialogFactory.createDialogWithClicks(this, 230, getResources().getString(R.string.device_wifi_select_dialog_title),
                String.format(tips, selectedNetwork.ssid),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface arg0, int arg1) {
                        returnSelectedWifi(selectedNetwork);
                        // Both buttons clear dialog2, so the next tap opens a fresh dialog instead
                        // of taking the dismiss-only branch above.
                        dialog2.dismiss();
                        dialog2 = null;
                    }
                },
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface arg0, int arg1) {
                        dialog2.dismiss();
                        dialog2 = null;
                    }
                });
        dialog2.show();
    }

    @Override
    public void onDestroy() {
        // Dismisses first, then tears down the base class, then releases the scanner and drops the
        // reference.
        if (dialog2 != null) {
            dialog2.dismiss();
            dialog2 = null;
        }
        super.onDestroy();
        if (wifiPresenter != null) {
            wifiPresenter.unregister();
            wifiPresenter = null;
        }
    }

    @Override
    public void onScanFinished() {
        // classifyResults runs before groups and types are read, and every completed scan rebuilds
        // both lists from scratch.
        wifiPresenter.classifyResults();
        // The lists are cleared and refilled in place because the adapter reads these same fields
        // directly.
        childItems.clear();
        childItems.addAll(wifiPresenter.getGroups());
        groupTypes.clear();
        groupTypes.addAll(wifiPresenter.getGroupTypes());
        // A new adapter is created for every finished scan rather than notifying the old one.
        adapter = new WifiListAdapter();
        wifiListView.setAdapter(adapter);
        // Expanding every group shows all networks, and the consumed group clicks keep them
        // expanded.
        for (int i = 0; i < adapter.getGroupCount(); i++) {
            wifiListView.expandGroup(i);
        }
    }

    /**
     * Reads childItems and groupTypes straight from the enclosing activity; ids are plain
     * positions and hasStableIds reports false.
     */
    final class WifiListAdapter extends BaseExpandableListAdapter {
        WifiListAdapter() {}

        @Override
        public Object getChild(int groupPosition, int childPosition) {
            return getChildItem(groupPosition, childPosition);
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            return childPosition;
        }

        @Override
        public Object getGroup(int groupPosition) {
            return getGroupTypeAt(groupPosition);
        }

        @Override
        public int getGroupCount() {
            // The group count follows groupTypes, not childItems.
            return (groupTypes == null) ? 0 : groupTypes.size();
        }

        @Override
        public long getGroupId(int groupPosition) {
            return groupPosition;
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            // Returns 0 for empty lists, an unknown group type, or an index past childItems.
            // getGroupTypeAt checks only groupTypes, so childItems gets its own bounds check.
            if (childItems == null || childItems.size() == 0
                    || getGroupTypeAt(groupPosition) == null) {
                return 0;
            }
            if (groupPosition < 0 || groupPosition >= childItems.size()) {
                return 0;
            }

            return childItems.get(groupPosition).size();
        }

        public Integer getGroupTypeAt(int groupPosition) {
            // Returns null for an empty list or any position outside 0..getGroupCount()-1; callers
            // treat null as "no such group".
            if (groupTypes == null || getGroupCount() == 0) {
                return null;
            }

            if (groupPosition < 0 || groupPosition >= getGroupCount()) {
                return null;
            }

            return groupTypes.get(groupPosition);
        }

        public WifiNetwork getChildItem(int groupPosition, int childPosition) {
            // Returns null for an empty or unknown group, or for a child index outside its size;
            // for example, a group of 3 returns null for index 3 or -1.
            if (getChildrenCount(groupPosition) == 0) {
                return null;
            }

            if (childPosition < 0 || childPosition >= getChildrenCount(groupPosition)) {
                return null;
            }

            return childItems.get(groupPosition).get(childPosition);
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            // Rows are not selectable through the list; each tap goes to the click listener that
            // getChildView installs on the row.
            return false;
        }

        @Override
        public boolean hasStableIds() {
            return false;
        }

        @Override
        public View getGroupView(int groupPosition, boolean isExpanded,
                View convertView, ViewGroup parent) {
            Integer grouptype = getGroupTypeAt(groupPosition);
            // For an unknown position, the incoming view (possibly null) is handed back unchanged.
            if (grouptype == null) {
                return convertView;
            }

            GroupViewHolder holder;
            if (convertView == null) {
                convertView = LayoutInflater.from(
                        DeviceWifiSelectActivity.this).inflate(R.layout.device_wifi_select_group_item, null);
                holder = new GroupViewHolder();
                holder.titleText = (TextView) convertView.findViewById(R.id.group_text);
                convertView.setTag(holder);
            } else {
                holder = (GroupViewHolder) convertView.getTag();
            }

            // Type 1 gets the recommended-networks title and type 2 the not-connectable title; any
            // other type keeps the text a recycled view already had.
            if (grouptype.intValue() == 1) {
                holder.titleText.setText("推荐连接的网络");
            } else if (grouptype.intValue() == 2) {
                holder.titleText.setText("不可连接的网络");
            }

            convertView.setClickable(false);
            return convertView;
        }

        @Override
        public View getChildView(final int groupPosition, final int childPosition,
                boolean isLastChild, View convertView, ViewGroup parent) {
            final WifiNetwork network = getChildItem(groupPosition, childPosition);
            // When there is no network at this position, the view is returned unchanged, possibly
            // null.
            if(network == null) {
                return convertView;
            }

            ChildViewHolder holder;
            if (convertView == null) {
                convertView = LayoutInflater.from(
                        DeviceWifiSelectActivity.this).inflate(R.layout.device_wifi_select_item, null);
                holder = new ChildViewHolder();
                holder.levelImage = (ImageView) convertView.findViewById(R.id.lev_image);
                holder.lockImage = (ImageView) convertView.findViewById(R.id.lock_image);
                holder.ssidText = (TextView) convertView.findViewById(R.id.ssid_text);
                holder.dividerLastShort = convertView.findViewById(R.id.item_divider_last_short);
                holder.dividerLastLong = convertView.findViewById(R.id.item_divider_last_long);
                holder.dividerFirst = convertView.findViewById(R.id.item_divider_first);
                convertView.setTag(holder);
            } else {
                holder = (ChildViewHolder) convertView.getTag();
            }

            // The last row of a group shows the long bottom divider and other rows the short one;
            // INVISIBLE keeps the space, so row heights match.
            if (isLastChild) {
                holder.dividerLastShort.setVisibility(View.INVISIBLE);
                holder.dividerLastLong.setVisibility(View.VISIBLE);
            } else {
                holder.dividerLastShort.setVisibility(View.VISIBLE);
                holder.dividerLastLong.setVisibility(View.INVISIBLE);
            }

            // Only the first row of each group shows the top divider.
            if (childPosition == 0) {
                holder.dividerFirst.setVisibility(View.VISIBLE);
            } else {
                holder.dividerFirst.setVisibility(View.INVISIBLE);
            }

            holder.ssidText.setText(network.ssid);
            // Networks that are not 2.4 GHz are drawn in dark gray and 2.4 GHz ones in black.
            if (network.is24GHz) {
                holder.ssidText.setTextColor(getResources().getColor(android.R.color.black));
            } else {
                holder.ssidText.setTextColor(getResources().getColor(android.R.color.darker_gray));
            }

            holder.lockImage.setVisibility(network.encrypted ? View.VISIBLE : View.INVISIBLE);
            // Levels 0 to 3 each pick an icon; any other value leaves the image from a recycled
            // row in place.
            switch (network.level) {
                case 0:
                    holder.levelImage.setImageResource(R.drawable.wifi_0);
                    break;
                case 1:
                    holder.levelImage.setImageResource(R.drawable.wifi_1);
                    break;
                case 2:
                    holder.levelImage.setImageResource(R.drawable.wifi_2);
                    break;
                case 3:
                    holder.levelImage.setImageResource(R.drawable.wifi_3);
                    break;
            }

            // A new listener is set on every bind because recycled views move between networks.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Example: a 2.4 GHz network at level 2 is returned at once. A non-2.4 GHz
                    // network at level 3, or a 2.4 GHz one at level 0, must be confirmed in the
                    // dialog first.
                    if (!network.is24GHz || network.level == 0) {
                        showConnectDialog(network);
                        return;
                    }

                    returnSelectedWifi(network);
                }
            });

            return convertView;
        }

        /**
         * Caches the row's child views in the view tag, so recycled rows skip findViewById.
         */
        final class ChildViewHolder {
            public ImageView levelImage;
            public ImageView lockImage;
            public TextView ssidText;
            public View dividerFirst;
            public View dividerLastShort;
            public View dividerLastLong;
        }

        final class GroupViewHolder {
            public TextView titleText;
        }
    }
}
