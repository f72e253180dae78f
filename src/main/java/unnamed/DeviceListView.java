package unnamed;

/**
 * Smart-home list screen driven by DeviceListPresenter.
 */
public interface DeviceListView {
    /** Result of asking the server to discover devices: 0 ok, 98 nothing new, else failure. */
    void onPrepareResult(int state);

    /** Result of waiting for the skill sync push: 0 or 98 ok, else failure (-1 on timeout). */
    void onSyncResult(int state);

    /** Result of the list query, and whether any device, group or scene exists. */
    void onDeviceListResult(int state, boolean hasData);

    void onDeviceChanged();

    void onGroupChanged();

    void onSceneChanged();

    void onDeviceStateChanged();

    void onListChanged();

    /** Opens the device picker to create a group. */
    void onAddDeviceClick();
}
