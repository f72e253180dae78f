/*
 * Singleton that adapts WifiSettingPresenter to a listener API. It acts as the presenter's view
 * and forwards each view callback to the IVoiceLinkListener, posted on the main thread through a
 * Handler. init must run before start: it creates and attaches a new presenter, and unInit
 * detaches it. Callbacks that run after unInit find the listener null and do nothing.
 */
package com.tencent.device.appsdk.utils;

import android.content.Context;
import android.os.Handler;

import com.tencent.device.appsdk.TDAppsdk;
import com.tencent.device.appsdk.activites.WifiSettingView;
import com.tencent.device.appsdk.presenter.WifiSettingPresenter;

public class VoiceLinkProcessor implements WifiSettingView {
    static VoiceLinkProcessor voiceLinkProcessor = new VoiceLinkProcessor();

    private VoiceLinkProcessor() {

    }

    public static VoiceLinkProcessor getInstance() {
        return voiceLinkProcessor;
    }

    private TDAppsdk.IVoiceLinkListener voiceLinkListener;
    private WifiSettingPresenter presenter;
    private Context mContext;


    private Handler uiHandler = null;

    /**
     * Before init the handler is null, so events are dropped.
     */
    private void post(Runnable runnable) {
        if (uiHandler != null) {
            uiHandler.post(runnable);
        }
    }

    public void start(String ssid, String pwd, int interval) {
        if (presenter != null) {
            presenter.startSyncWifi(ssid, pwd, interval);
        }
    }

    /**
     * The context and handler are set first because attachView calls getContext. The presenter
     * receives product type 0. Auto-bind is set after presenter.init, which is early enough
     * because it is read only when a config result arrives.
     */
    public void init(Context ctx, String deviceSN, String deviceToken, int productId,
        boolean enableBind, TDAppsdk.IVoiceLinkListener voiceLinkListener) {
        this.mContext = ctx;
        uiHandler = new Handler(this.mContext.getMainLooper());
        this.voiceLinkListener = voiceLinkListener;
        presenter = new WifiSettingPresenter();
        presenter.attachView(this);
        presenter.init(deviceSN, productId, deviceToken,0);
        presenter.setAutoBind(enableBind);
    }


    /**
     * detachView still needs the Context, so mContext is cleared only after it.
     */
    public void unInit() {
        if (presenter != null) {
            presenter.detachView();
            presenter = null;
            mContext = null;
        }
        voiceLinkListener = null;
    }

    @Override
    public void onStartVoiceLink() {
        post(new Runnable() {
            @Override
            public void run() {
                if (voiceLinkListener != null) {
                    voiceLinkListener.onStartVoicePlay();
                }
            }
        });

    }

    @Override
    public void setCurrentSsid(final String ssid) {
        post(new Runnable() {
            @Override
            public void run() {
                if (voiceLinkListener != null) {
                    voiceLinkListener.onSSIDChange(ssid);
                }
            }
        });
    }

    /**
     * The listener has no matching event, so this is ignored.
     */
    @Override
    public void enableVoiceLink() {

    }

    @Override
    public void onWifiSettingStart() {

    }

    @Override
    public void onWifiSettingEnd(final int result) {
        post(new Runnable() {
            @Override
            public void run() {
                if (voiceLinkListener != null) {
                    voiceLinkListener.onResult(result);
                }
            }
        });
    }

    @Override
    public void showHeadsetDlg() {
        post(new Runnable() {
            @Override
            public void run() {
                if (voiceLinkListener != null) {
                    voiceLinkListener.onNeedCloseHeadset();
                }
            }
        });
    }

    @Override
    public void showVolumeDlg() {
        post(new Runnable() {
            @Override
            public void run() {
                if (voiceLinkListener != null) {
                    voiceLinkListener.onNeedUpVolume();
                }
            }
        });
    }

    @Override
    public void onBindEnd(final int result) {
        post(new Runnable() {
            @Override
            public void run() {
                if (voiceLinkListener != null) {
                    voiceLinkListener.onBindResult(result);
                }
            }
        });
    }

    /**
     * Returns null after unInit.
     */
    @Override
    public Context getContext() {
        return mContext;
    }
}
