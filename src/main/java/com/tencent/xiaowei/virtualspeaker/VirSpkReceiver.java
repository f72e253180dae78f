/*
 * Reacts to four broadcast actions, each matched without regard to case. A bind-status message
 * marked unbound starts silent binding for external users or explicit binding for inner users,
 * using the serial it carries. An online-status message copies its online flag, serial, licence
 * and din into the shared application state. It then, on the main thread, updates visibility,
 * notifies playback listeners and resets the current-play din. A key-function result is stored on
 * the earphone info, and a stop-player request is forwarded to PlayerService with the current din.
 */
package com.tencent.xiaowei.virtualspeaker;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.tencent.device.QLog;
import com.tencent.iot.base.CommonApplication;
import com.tencent.iot.earphone.utils.HandlerUtils;
import com.tencent.iot.music.service.PlayerService;
import com.tencent.xiaowei.util.VirSpeakerBindUtil;

import unnamed.CurPlayDinManager;
import unnamed.PlaybackListenerRegistry;

public class VirSpkReceiver extends BroadcastReceiver {

    private String TAG = "VirSpkReceiver";
    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();

        //绑定状态
        if ("vir_spk_bind_stat".equalsIgnoreCase(action))
        {
            // The default of true means a message without the extra is treated as bound and no
            // binding is started.
            boolean isBinded = intent.getBooleanExtra("act_vir_spk_binded", true);
            final String sn = intent.getStringExtra("act_vir_spk_sn");
            QLog.w(TAG, "rev vir_spk_bind_stat, is binded: " + isBinded + ", isInnerUsr: " + CommonApplication.isInnerUser + ", sn: " + sn);
            if (!isBinded) {
                if (!CommonApplication.isInnerUser) {
                    VirSpeakerBindUtil.getInstance().silentBindVirtSpeaker(CommonApplication.earphoneProductId, sn);
                } else {
                    VirSpeakerBindUtil.getInstance().explictBindVirSpeaker(CommonApplication.earphoneProductId, sn);
                }
            }
        }
        else if ("vir_spk_online_stat".equalsIgnoreCase(action))
        {
            // The offline broadcast sends only the flag, so there deviceTag and deviceTagSecondary
            // become null and the din falls back to -1.
            final boolean isOnline = intent.getBooleanExtra("act_vir_spk_online", true);
            CommonApplication.isForeground = isOnline;

            CommonApplication.deviceTag = intent.getStringExtra("vir_sn");
            CommonApplication.deviceTagSecondary = intent.getStringExtra("vir_licence");
            // A missing din gives -1, and virSpeakerDin starts equal to it.
            CommonApplication.curPlayDin = intent.getLongExtra("vir_din", -1L);
            CommonApplication.virSpeakerDin = CommonApplication.curPlayDin;

            QLog.e(TAG, "rev vir_spk_online_stat, is online: " + isOnline + " ; " + CommonApplication.curPlayDin);
            // The visibility change, the listener dispatch and the din reset are posted to the
            // main handler and run after this receiver returns.
            HandlerUtils.getMainHandler().post(new Runnable() {
                @Override
                public void run() {
                    CommonApplication.appVisible = isOnline;
                    PlaybackListenerRegistry.getInstance().dispatchPlayingChanged(isOnline);

                    CurPlayDinManager.getInstance().updateCurPlayDin(-1L);
                }
            });
        }
        else if ("action_def_msg_set_key_function".equalsIgnoreCase(action)) {
            int result = intent.getIntExtra("extra_key_set_function_result", 0);
            // Only results 1 and 2 are stored, and only when earphone info exists; a missing extra
            // gives 0 and is ignored.
            if ((result == 1 || result == 2) && VirSpeakerIPCUtil.mEarphoneInfo != null) {
                VirSpeakerIPCUtil.mEarphoneInfo.keyFunction = result;
            }
        }
        else if("action_def_msg_stop_player".equalsIgnoreCase(action))
        {
            QLog.e(TAG, "receive stop player");
            // The stop request reaches PlayerService through startService, with the flag set to 1
            // and the din of the item now playing.
            Intent newIntent = new Intent(CommonApplication.getAppContext(), PlayerService.class);
            newIntent.putExtra("isEarPhone2VirDeviceCmd",1);
            newIntent.putExtra("EarPhone2VirDeviceDin",CommonApplication.curPlayDin);
            CommonApplication.getAppContext().startService(newIntent);
        }
    }
}
