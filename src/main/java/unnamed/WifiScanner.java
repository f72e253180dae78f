/*
 * Collects Wi-Fi scan results through a broadcast receiver registered in the constructor and turns
 * them into groups by band. startScan asks WifiManager for a scan. When the results broadcast
 * arrives, the receiver copies the results into scanResults and calls onScanFinished.
 * classifyResults works on whatever scanResults holds at that moment, so calling it from
 * onScanFinished uses the fresh results. getGroups and getGroupTypes then expose the sorted
 * groups, and unregister drops the receiver.
 */
package unnamed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * 扫描周边热点列表
 */
public class WifiScanner {
    private Context context;
    private WifiManager wifiManager;
    private ScanReceiver receiver;
    private ScanListener listener;

    // classified networks
    private ArrayList<ScanResult> scanResults = new ArrayList<>();
    /**
     * groups and groupTypes are parallel lists. Entry i of groupTypes gives the band of
     * groups.get(i): 1 for the 2.4 GHz list and 2 for the other list.
     */
    private ArrayList<ArrayList<WifiNetwork>> groups = new ArrayList<>();
    private ArrayList<Integer> groupTypes = new ArrayList<>();

    class ScanReceiver extends BroadcastReceiver {
        private ScanReceiver() {
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(
                    WifiManager.SCAN_RESULTS_AVAILABLE_ACTION)) {
                List<ScanResult> results = wifiManager.getScanResults();
                // A null result list keeps the previous results, but the listener is still told
                // the scan finished.
                if (results != null) {
                    scanResults.clear();
                    scanResults.addAll(results);
                }

                if (listener != null) listener.onScanFinished();
            }
        }
    }

    public interface ScanListener {
        void onScanFinished();
    }

    public WifiScanner(Context context) {
        this.context = context;
        wifiManager = (WifiManager) context.getSystemService(
                Context.WIFI_SERVICE);

        this.receiver = new ScanReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION);
        this.context.registerReceiver(receiver, filter);
    }

    /**
     * 扫描wifi
     */
    public void startScan() {
        if (wifiManager != null) wifiManager.startScan();
    }

    /**
     * Returns the live list, which the next classifyResults or unregister clears and refills.
     */
    public ArrayList<ArrayList<WifiNetwork>> getGroups() {
        return this.groups;
    }

    public List<Integer> getGroupTypes() {
        // The wrapper shares the underlying list, so it reflects any later changes made by
        // classifyResults.
        return Collections.synchronizedList(this.groupTypes);
    }

    /**
     * merge networks with same ssid and get network with a highest
     * signal level.
     */
    private void mergeResults(ArrayList<WifiNetwork> scanNetworks,
                              ArrayList<WifiNetwork> mergedNetworks) {
        if (scanNetworks == null || scanNetworks.size() <= 0) {
            return;
        }

        for (int i = 0; i < scanNetworks.size(); i++) {
            WifiNetwork network = scanNetworks.get(i);
            if (network == null) continue;

            // contains and indexOf use WifiNetwork.equals, which ignores SSID case. The stronger
            // entry is moved to the end, and a tie keeps the existing one. For example, "Home" at
            // level 1 followed by "HOME" at level 3 leaves only the level-3 entry.
            if (mergedNetworks.contains(network)) {
                int index = mergedNetworks.indexOf(network);
                WifiNetwork existing = mergedNetworks.remove(index);
                mergedNetworks.add(existing.level < network.level ? network : existing);
            } else {
                mergedNetworks.add(network);
            }
        }
    }

    /**
     * classify and sort networks
     */
    public void classifyResults() {
        clearGroups();

        ArrayList<WifiNetwork> networks = new ArrayList<>();
        ArrayList<WifiNetwork> mergedNetworks = new ArrayList<>();
        ArrayList<WifiNetwork> network24 = new ArrayList<>();
        ArrayList<WifiNetwork> network5 = new ArrayList<>();

        // classify scan results
        for (ScanResult result : scanResults) {
            if (result == null || TextUtils.isEmpty(result.SSID)) continue;

            WifiNetwork network = new WifiNetwork();
            network.ssid = result.SSID;
            // Raw signal strength is bucketed into levels 0 to 3, so networks compare by bucket.
            // Collections.sort is stable, so equal buckets keep their merge order.
            network.level = WifiManager.calculateSignalLevel(result.level, 4);
            network.band = frequencyToBand(result.frequency);
            network.encrypted = isWpa(result.capabilities);
            networks.add(network);
        }

        mergeResults(networks, mergedNetworks);

        for (WifiNetwork network : mergedNetworks) {
            // Only band 0 goes to the 2.4 GHz list. Band 1, and -1 for an unrecognised frequency,
            // both go to network5.
            if (network.band == 0) {
                network.is24GHz = true;
                network24.add(network);
            } else {
                network.is24GHz = false;
                network5.add(network);
            }
        }

        // sort
        Collections.sort(network24, new Comparator<WifiNetwork>() {
            @Override
            public int compare(WifiNetwork left, WifiNetwork right) {
                return compareNetworks(left, right);
            }

            public int compareNetworks(WifiNetwork left, WifiNetwork right) {
                return right.compareLevel(left);
            }
        });

        Collections.sort(network5, new Comparator<WifiNetwork>() {
            @Override
            public int compare(WifiNetwork left, WifiNetwork right) {
                return compareNetworks(left, right);
            }

            public int compareNetworks(WifiNetwork left, WifiNetwork right) {
                return right.compareLevel(left);
            }
        });

        // add to group
        if (network24.size() > 0) {
            // A type is added only for a non-empty list. With only 5 GHz networks, groupTypes is
            // [2] and groups holds one list.
            groupTypes.add(1);
            groups.add(network24);
        }

        if (network5.size() > 0) {
            groupTypes.add(2);
            groups.add(network5);
        }
    }

    /**
     * Any capabilities string that contains "WPA", such as one listing WPA2-PSK, marks the network
     * as encrypted. Strings without "WPA" count as unencrypted.
     */
    private static boolean isWpa(String capabilities) {
        if (TextUtils.isEmpty(capabilities)) return false;
        return capabilities.contains("WPA");
    }

    private void clearGroups() {
        groups.clear();
        groupTypes.clear();
    }

    /**
     * 回收资源，必须调用，否则无法回收context
     */
    public void unregister() {
        // receiver is always set by the constructor, so each call unregisters it. Android's
        // unregisterReceiver throws IllegalArgumentException for a receiver that is no longer
        // registered, so call this only once.
        if (receiver != null)
            context.unregisterReceiver(receiver);

        clearGroups();
    }

    public void setListener(ScanListener listener) {
        this.listener = listener;
    }

    /*
     * bands: 0: 2,400-2,500 MHz (2.4G), 1: 4,900-5,900 MHz (5G), otherwise -1
     */
    private static int frequencyToBand(int freq) {
        // The bounds are exclusive. 2412 MHz gives 0 and 5180 gives 1, while exactly 2400 or 2500
        // gives -1.
        if (freq > 2400 && freq < 2500) return 0; // 2.4GHz
        else if (freq > 4900 && freq < 5900) return 1; // 5GHz
        else return -1;
    }
}
