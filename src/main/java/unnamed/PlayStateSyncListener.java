/*
 * Single-method callback interface that takes no arguments and returns nothing.
 */
package unnamed;

public interface PlayStateSyncListener {
    void onSyncPlayState();
}
