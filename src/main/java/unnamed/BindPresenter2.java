/*
 * Connects a UI-side BindStateListener to the singleton BindBaseModel, which runs device scanning,
 * BLE, AP and voice linking. Most public methods pass straight through to
 * BindBaseModel.getInstance(). The flow starters hand the model anonymous callbacks that forward
 * events to the current listener. attachListener stores the listener and, when asked, registers a
 * receiver for three broadcast actions; detachListener clears it and unregisters. Bind-flow
 * results from broadcasts and from the AP link both go through the shared flowListener, which also
 * reports outcomes to DeviceBindEventHandler before notifying the UI.
 */
package unnamed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;

import com.tencent.bind.model.BindBaseModel;
import com.tencent.bind.model.BindBaseModel.BindSucOrBySelfType;
import com.tencent.bind.model.BindBaseModel.BindTimeOutOrFailType;
import com.tencent.device.QLog;
import com.tencent.iot.activities.JumpActivity;
import com.tencent.iot.base.CommonApplication;

/**
 * Holds one listener at a time, so a second attachListener call replaces the first listener.
 */
public class BindPresenter2 {

    /**
     * Used only to register and unregister the receiver; when it is null, neither step happens.
     */
    private Context context;
    /**
     * Set by attachListener and cleared by detachListener; callbacks that null-check it drop any
     * event arriving after detach.
     */
    private BindStateListener listener;

    public BindPresenter2(Context context) {
        this.context = context;
    }

    /**
     * A single instance is kept so that unregisterReceiver passes the same object that
     * registerReceiver registered.
     */
    private BindReceiver receiver = new BindReceiver();
    /**
     * Stores the isBleSupport flag rather than the result of registration, so it stays true even
     * when a null context skipped registration.
     */
    private boolean receiverRegistered = false;

    /**
     * The receiver is registered only when isBleSupport is true; otherwise broadcast-driven voice,
     * product and bind-flow events never reach this presenter.
     */
    public void attachListener(BindStateListener listener, boolean isBleSupport) {
        this.listener = listener;
        receiverRegistered = isBleSupport;
        if (receiverRegistered) {
            registerReceiver();
        }

    }

    /**
     * Unregisters only if attachListener was called with true, matching the registration decision.
     */
    public void detachListener() {
        listener = null;
        if (receiverRegistered) {
            unregisterReceiver();
        }
    }

    /**
     * Clears JumpActivity.pendingIntent before scanning, then maps scan start to onBindConnecting
     * and an invalid PID to an unsupported-scan result with fixed title and message.
     */
    public void setStateListener() {
        // 启动扫描
        JumpActivity.pendingIntent = null;
        BindBaseModel.getInstance().startDeviceScan(new DeviceScanListener() {
            @Override
            public void onScanStart() {
                if (listener != null) {
                    listener.onBindConnecting();
                }
            }

            @Override
            public void onDeviceScanParamFail() {
                if (listener != null) {
                    listener.onDeviceScanParamFail();
                }
            }

            @Override
            public void onScanPidInvalid() {
                if (listener != null) {
                    listener.onBindResult(BindStrings.scanUnsupportTitle, BindStrings.scanUnsupportMsg, true);
                }
            }
        });
    }

    public void cancelBind() {
        BindBaseModel.getInstance().startDeviceBind();
    }

    /**
     * Like the other getters below, returns the model's value directly, with no caching or
     * conversion here.
     */
    public String getBindCode() {
        return BindBaseModel.getInstance().getProductName();
    }

    /**
     * Hands the shared flowListener to the model's checkBleLowerMr2.
     */
    public void removeFlowListener() {
        BindBaseModel.getInstance().checkBleLowerMr2(flowListener);
    }

    public void setAutoBind(boolean need) {
        BindBaseModel.getInstance().setBindByOther(need);
    }

    public boolean isBinding() {
        return BindBaseModel.getInstance().isBindByOther();
    }

    /**
     * The model reports a found device as five values, which are forwarded unchanged to
     * onBindInfo.
     */
    public void setProductListener() {
        BindBaseModel.getInstance().fetchLinkStepInfo(new DeviceFoundCallback() {
            @Override
            public void onDeviceFound(String serialNumber, String deviceName, int pid, String networkName, String accessToken) {
                if (listener != null) {
                    listener.onBindInfo(serialNumber, deviceName, pid, networkName, accessToken);
                }
            }
        });
    }

    public BindTimeOutOrFailData getFailInfo(BindTimeOutOrFailType failInfo) {
        return BindBaseModel.getInstance().getTimeOutOrFailInfo(failInfo);
    }

    /**
     * Also used by flowListener as the PID field of every bind-result report.
     */
    public int getBindState() {
        return BindBaseModel.getInstance().getDevicePid();
    }

    public String getDeviceId() {
        return BindBaseModel.getInstance().getDeviceSerialNumber();
    }

    public long getBindTime() {
        return BindBaseModel.getInstance().getDeviceBindDin();
    }

    public boolean isVoiceBind() {
        return BindBaseModel.getInstance().supportsBleLink();
    }

    public boolean isBindAvailable() {
        return BindBaseModel.getInstance().supportsApLink();
    }


    public boolean isConnected() {
        return BindBaseModel.getInstance().supportsVoiceLink();
    }

    public boolean isSupported() {
        return BindBaseModel.getInstance().isInApConfigWhenBleSupported();
    }

    public void setVerbose(boolean isDebug) {
        BindBaseModel.getInstance().updateBleLinkSupport(isDebug);
    }

    public boolean isBound() {
        return BindBaseModel.getInstance().isEarphoneScan();
    }

    public String getProductId() {
        return BindBaseModel.getInstance().getDeviceName();
    }

    public String getProductName() {
        return BindBaseModel.getInstance().getHotspotName();
    }

    public String getDeviceType() {
        return BindBaseModel.getInstance().getLinkTip();
    }

    /**
     * Starts a BLE link: onFinish becomes onBleCancelByUser, a timeout or failure goes to
     * gotoBindTimeoutOrFail with its type, and onDismiss does nothing.
     */
    public void startBind(BleLinkManager client) {
        BindBaseModel.getInstance().startBleLink(client, new BindFailListener() {
            @Override
            public void onFinish() {
                if (listener != null) {
                    listener.onBleCancelByUser();
                }
            }

            @Override
            public void onTimeoutOrFail(BindTimeOutOrFailType type) {
                if (listener != null) {
                    listener.gotoBindTimeoutOrFail(type);
                }
            }

            @Override
            public void onDismiss() {

            }
        });
    }

    /**
     * Uses the same flowListener as the bind-flow broadcast, so AP-link results and broadcast
     * results reach the UI through identical callbacks.
     */
    public void addFlowListener() {
        BindBaseModel.getInstance().startApLink(flowListener);
    }

    public void stopBind() {
        BindBaseModel.getInstance().gotoVoiceLink();
    }

    public void setConfig(AudioPlayer config) {
        BindBaseModel.getInstance().startVoiceLink(config);
    }

    public String getAccessToken() {
        return BindBaseModel.getInstance().getCurrentWifiSsid();
    }

    public String getSessionId() {
        return BindBaseModel.getInstance().getSignalStrengthText();
    }

    /**
     * Passes both strings unchanged to the model's setWifiCredentials.
     */
    public void setCredentials(String userId, String password) {
        BindBaseModel.getInstance().setWifiCredentials(userId, password);
    }

    public String getUserId() {
        return BindBaseModel.getInstance().getWifiPassword();
    }


    /**
     * From API 33, registers the receiver as not exported; before that, senders must hold the
     * app's inner broadcast permission. The null handler means onReceive runs on the main thread.
     */
    private void registerReceiver() {
        if (context != null) {
            IntentFilter filter = new IntentFilter();
            filter.addAction("tds_onVoiceLinkNotify");
            filter.addAction("tds_ProductFetchRst");
            filter.addAction("tds_onBindFlowNotify");
            if (Build.VERSION.SDK_INT >= 33) {
                context.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
            } else {
                context.registerReceiver(receiver, filter, CommonApplication.INNER_BROADCAST_PERMISSION, null);
            }
        }
    }

    /**
     * unregisterReceiver throws IllegalArgumentException when the receiver is not registered; the
     * catch logs that instead of crashing detach.
     */
    private void unregisterReceiver() {
        if (context != null) {
            try {
                context.unregisterReceiver(receiver);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Sends each of the three registered actions to its own branch, matching action names
     * case-insensitively.
     */
    class BindReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("tds_ProductFetchRst".equalsIgnoreCase(intent.getAction())) {
                Bundle bundle = intent.getExtras();
                // The fetched product name is shown through showKickOutDialog.
                BindBaseModel.getInstance().handleFetchProductInfoResult(bundle, new ProductInfoListener() {
                    @Override
                    public void onProductNameFetched(String product) {
                        listener.showKickOutDialog(product);
                    }
                });
            } else if ("tds_onBindFlowNotify".equalsIgnoreCase(intent.getAction())) {
                Bundle bundle = intent.getExtras();
                // The model decodes the bundle and reports the outcome through flowListener.
                BindBaseModel.getInstance().handleBindFlowResult(bundle, flowListener);
            } else if ("tds_onVoiceLinkNotify".equalsIgnoreCase(intent.getAction())) {
                String cmd = intent.getExtras().getString("cmd");
                // A null or empty cmd is ignored, and so is any value other than start or stop.
                if (!TextUtils.isEmpty(cmd)) {
                    QLog.d("BindBasePresenter", 2, "receive voiceLink cmd: " + cmd);
                    if (cmd.equalsIgnoreCase("start")) {
                        if (listener != null) {
                            listener.onBindSuccessPending();
                        }
                    } else if (cmd.equalsIgnoreCase("stop")) {
                        if (listener != null) {
                            listener.onBindFinished();
                        }
                    }
                }
            }
        }
    }

    /**
     * Shared by addFlowListener, removeFlowListener and the bind-flow broadcast branch; its
     * success and failure handlers report to DeviceBindEventHandler before notifying the listener.
     */
    private BindStatusListener flowListener = new BindStatusListener() {
        @Override
        public void onShowTips(String title, String tips) {
            if (listener != null) {
                listener.onBindResult(title, tips, true);
            }
        }

        @Override
        public void onStepReady() {
            if (listener != null) {
                listener.startScaleDownAnimation();
            }
        }

        @Override
        public void onBackPressed() {
            if (listener != null) {
                listener.startScaleUpAnimation();
            }
        }

        @Override
        public void onRetry() {
            if (listener != null) {
                listener.gotoBindConfirm();
            }
        }

        @Override
        public void onBindSucceeded(BindSucOrBySelfType selfBind) {

            // The report string embeds the din, so a din of 12345 produces "success$din=12345",
            // sent with the device PID and serial number.
            DeviceBindEventHandler.getInstance().reportBindResult("success$din=" + getBindTime(),
                    getBindState(), getDeviceId());

            if (listener != null) {
                listener.gotoBindSucOrBySelf(selfBind);
            }
        }

        @Override
        public void onBindFailed(BindTimeOutOrFailType failBean) {

            // Only these two "by other" types produce a bindedbyother report with the din; every
            // other failure type reports plain "fail" with no din.
            if (failBean == BindTimeOutOrFailType.SELFBIND_BY_OTHER || failBean == BindTimeOutOrFailType.BIND_VOICE_BY_OTHER) {
                DeviceBindEventHandler.getInstance().reportBindResult("bindedbyother$din=" + getBindTime(),
                        getBindState(), getDeviceId());
            } else {
                DeviceBindEventHandler.getInstance().reportBindResult("fail",
                        getBindState(), getDeviceId());
            }

            // Reporting happens first, so the event is recorded even when no listener is attached.
            if (listener != null) {
                listener.gotoBindTimeoutOrFail(failBean);
            }
        }

        @Override
        public void onUseAp() {
            // Reports the same success string as onBindSucceeded, then tells the UI to show
            // searching.
            DeviceBindEventHandler.getInstance().reportBindResult("success$din=" + getBindTime(),
                    getBindState(), getDeviceId());
            if (listener != null) {
                listener.onBindSearching();
            }
        }
    };

}
