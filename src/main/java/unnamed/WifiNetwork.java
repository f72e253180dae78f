/*
 * One scanned hotspot. Sorting compares signal level, while equality and hashing ignore SSID case,
 * so "Home" and "HOME" are treated as one network.
 */
package unnamed;

/**
 * Wifi 热点
 */
public class WifiNetwork implements Comparable {
    public String ssid;
    public boolean encrypted;
    public boolean is24GHz;
    public int band;
    public int level;

    @Override
    public int compareTo(Object another) {
        return compareLevel((WifiNetwork) another);
    }

    public int compareLevel(WifiNetwork another) {
        // Returns only -1, 0 or 1. For example, levels 3 and 1 give 1.
        return (level - another.level) == 0 ? 0 : (level - another.level) < 0 ? -1 : 1;
    }

    @Override
    public boolean equals(Object network) {
        return ssid.toLowerCase().equals(
                ((WifiNetwork) network).ssid.toLowerCase());
    }

    @Override
    public int hashCode() {
        return ssid.toLowerCase().hashCode();
    }
}
