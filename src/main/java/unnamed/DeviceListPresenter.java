package unnamed;

import android.os.Handler;
import android.os.Looper;

import com.tencent.iot.device.data.DeviceGroupModel;
import com.tencent.iot.device.data.DeviceModel;
import com.tencent.iot.device.data.DeviceandDeviceGroupAndScene;
import com.tencent.iot.device.data.SceneModel;

/**
 * Drives the smart-home list over SmartHomeModel: discover (refreshList), wait for the skill sync
 * push, query the list; and passes device, group and scene edits from DeviceEventDispatcher to the
 * model and the view. All view calls run on the main thread.
 */
public class DeviceListPresenter {
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private DeviceListView view;
    private int syncSeq;

    private final DeviceEventDispatcher.DeviceListener editListener = new DeviceEventDispatcher.DeviceListener() {
        @Override
        public void onGroupRemoved(String groupId) {
            SmartHomeModel.getInstance().removeDeviceGroup(groupId);
            post(1);
        }

        @Override
        public void onGroupAdded(DeviceGroupModel group) {
            SmartHomeModel.getInstance().addDeviceGroup(group);
            post(1);
        }

        @Override
        public void onGroupUpdated(DeviceGroupModel group) {
            SmartHomeModel.getInstance().updateDeviceGroup(group);
            post(1);
        }

        @Override
        public void onDeviceChanged(DeviceModel device) {
            SmartHomeModel.getInstance().updateDevice(device);
            post(0);
        }

        @Override
        public void onSceneChanged(SceneModel scene) {
            SmartHomeModel.getInstance().updateScene(scene);
            post(2);
        }
    };

    private void post(final int what) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (view == null) {
                    return;
                }
                if (what == 0) {
                    view.onDeviceChanged();
                } else if (what == 1) {
                    view.onGroupChanged();
                } else {
                    view.onSceneChanged();
                }
            }
        });
    }

    public void attachView(DeviceListView view) {
        this.view = view;
        DeviceEventDispatcher.getInstance().setListener(editListener);
    }

    public void detachView() {
        view = null;
    }

    public DeviceandDeviceGroupAndScene getDeviceData() {
        return SmartHomeModel.getInstance().getSceneData();
    }

    public boolean hasDevices() {
        return SmartHomeModel.getInstance().getDevices().size() > 0;
    }

    /** Re-reads the list, e.g. when the screen comes back. */
    public void refresh() {
        fetchDeviceList();
    }

    public void fetchDeviceList() {
        SmartHomeModel.getInstance().queryDevices(new StateChangeListener() {
            @Override
            public void onStateChanged(final int state, final boolean hasData) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (view != null) {
                            view.onDeviceListResult(state, hasData);
                        }
                    }
                });
            }
        });
    }

    /** Asks the server to discover devices; the view then syncs and fetches. */
    public void refreshList() {
        SmartHomeModel.getInstance().discoverDevices(new DiscoveryCallback() {
            @Override
            public void onDiscovered(final int errorCode) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (view != null) {
                            view.onPrepareResult(errorCode);
                        }
                    }
                });
            }
        });
    }

    /** Waits for the skill push that ends the sync, or 8 s. */
    public void syncDeviceList() {
        final int seq = ++syncSeq;
        SkillPushCallback callback = new SkillPushCallback() {
            @Override
            public void onSkillPush(final int result) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Only the first answer of the latest sync counts.
                        if (seq == syncSeq && view != null) {
                            syncSeq++;
                            view.onSyncResult(result);
                        }
                    }
                });
            }
        };
        SmartHomeModel.getInstance().listenSkillPush(callback);
        SmartHomeModel.getInstance().waitForSkillPush(callback);
    }

    public void createSmartGroup() {
        if (view != null) {
            view.onAddDeviceClick();
        }
    }
}
