/*
 * Exposes the singleton DeviceBinderModel's friend list, check states and sync states to a
 * BindView, and forwards the view's actions (toggle, uncheck, search, nickname update) to that
 * model. Results come back through callbacks that reach the view only while one is attached.
 * setPresenter must therefore come before any action whose result the view should see, and
 * detachPresenter silences every later callback. The check, uncheck and search calls share one
 * ResultCallback, which reports a change only when the model passes true.
 */
package unnamed;

import android.os.Bundle;

import com.tencent.device.appsdk.DeviceInfo;
import com.tencent.device.info.TXNewAIAudioFriendInfo;
import com.tencent.iot.model.binder.DeviceBinderModel;

import java.util.ArrayList;
import java.util.HashMap;

public class BindAddPresenter {
    private String tag = "BindAddorDelPresenter";
    /**
     * The attached view. It is null until setPresenter and after detachPresenter, and every
     * callback checks it before use.
     */
    private BindView presenter;

    public void setPresenter(BindView mainPresenter) {
        this.presenter = mainPresenter;
    }

    public void detachPresenter() {
        this.presenter = null;
    }

    /**
     * Starts a friend load in the model. When the load completes, the view gets onFriendsLoaded if
     * it is still attached.
     */
    public void registerListener() {
        DeviceBinderModel.getInstance().loadFriends(new DeviceBinderModel.LoadCallback() {
            @Override
            public void onLoaded() {
                if (presenter != null) {
                    presenter.onFriendsLoaded();
                }

            }
        });
    }

    public boolean isBinding() {
        return DeviceBinderModel.getInstance().isAddMode();
    }

    public HashMap<Long, DeviceBinderModel.CHECK_STAT> getCheckStatus() {
        return DeviceBinderModel.getInstance().getCheckStates();
    }

    public ArrayList<TXNewAIAudioFriendInfo> getFriendList() {
        return DeviceBinderModel.getInstance().getDisplayFriends();
    }

    public ArrayList<TXNewAIAudioFriendInfo> getFriendCandidates() {
        return DeviceBinderModel.getInstance().getCheckedFriends();
    }

    public HashMap<Long, DeviceBinderModel.SyncState> getBindStatusMap() {
        return DeviceBinderModel.getInstance().getSyncStates();
    }

    public DeviceInfo getDeviceInfo() {
        return DeviceBinderModel.getInstance().getDeviceInfo();
    }

    public void checkDevice(int position) {
        DeviceBinderModel.getInstance().toggleCheck(position, binderCallback);
    }

    /**
     * Packs the displayed friend at position and the device's din into a Bundle, skipping each
     * entry whose source is null, so a receiver must handle a missing key. Position must be a
     * valid index into getDisplayFriends, or get throws.
     */
    public Bundle buildBinderBundle(int position) {
        TXNewAIAudioFriendInfo friendInfo = DeviceBinderModel.getInstance().getDisplayFriends().get(position);
        Bundle bundle = new Bundle();
        if (friendInfo != null) {
            bundle.putParcelable("sound_binder_info", friendInfo);
        }
        if (DeviceBinderModel.getInstance().getDeviceInfo() != null) {
            bundle.putLong("sound_binder_din", DeviceBinderModel.getInstance().getDeviceInfo().din);
        }
        return bundle;
    }

    public void bindDevice(final String accountType, final int position) {
        DeviceBinderModel.getInstance().updateNickname(accountType, position, new DeviceBinderModel.NicknameCallback() {
            @Override
            public void onNicknameUpdated() {
                if (presenter != null) {
                    presenter.onNicknameUpdated();
                }
            }
        });
    }

    public boolean isBindSuccess() {
        return DeviceBinderModel.getInstance().isSyncDone();
    }

    public void cancelCheck(int position) {
        DeviceBinderModel.getInstance().uncheckFriend(position, binderCallback);
    }

    /**
     * Asks the model to uncheck its last checked entry; the result arrives through binderCallback,
     * as with the check calls.
     */
    public void unregisterListener() {
        DeviceBinderModel.getInstance().uncheckLast(binderCallback);
    }

    public void checkBindStatus(final String accountType) {
        DeviceBinderModel.getInstance().searchFriends(accountType, binderCallback);
    }

    /**
     * Shared by checkDevice, cancelCheck, unregisterListener and checkBindStatus. A false flag
     * means there is nothing to redraw.
     */
    private DeviceBinderModel.ResultCallback binderCallback = new DeviceBinderModel.ResultCallback() {
        @Override
        public void onResult(boolean checkTip) {
            if (checkTip && presenter != null) {
                presenter.onDataChanged();
            }
        }
    };
}
