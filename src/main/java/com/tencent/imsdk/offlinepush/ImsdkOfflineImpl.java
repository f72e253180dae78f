/*
 * Hooks the IM SDK's offline push callback and turns qualifying pushes into Android system
 * notifications. The listener passes non-null pushes whose group receive option is
 * ReceiveAndNotify to openthisNotification. That method decodes the push's ext bytes as JSON
 * through parseOfflineExt. Only a "Standard" customType yields a SysNoticeInfo; anything else ends
 * the path without a notification. The notice is shown on the "sys_notice" channel and, when
 * tapped, opens BaseFragActivity. Pushes are handled only after initIMSdkOfflinePushListener has
 * run.
 */
package com.tencent.imsdk.offlinepush;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import com.tencent.device.QLog;
import com.tencent.imsdk.TIMGroupReceiveMessageOpt;
import com.tencent.imsdk.TIMManager;
import com.tencent.imsdk.TIMOfflinePushListener;
import com.tencent.imsdk.TIMOfflinePushNotification;
import com.tencent.iot.activities.BaseFragActivity;
import com.tencent.iot.base.CommonApplication;
import com.tencent.iot.model.msgfrag.sysnotice.SysNoticeInfo;
import com.tencent.xiaowei.R;

import org.json.JSONException;
import org.json.JSONObject;

public class ImsdkOfflineImpl {

    private String TAG = "ImsdkOfflineImpl";

    public ImsdkOfflineImpl() {
    }

    public void initIMSdkOfflinePushListener(Application application) {
        QLog.w(TAG, 2, "imsdk tencent initIMSdkOfflinePushListener");
        TIMManager.getInstance().setOfflinePushListener(new TIMOfflinePushListener() {
            @Override
            public void handleNotification(TIMOfflinePushNotification notification) {
                QLog.e(TAG, 2, "imsdk handleNotification");
                // Null pushes and pushes from conversations set to any other option, such as
                // ReceiveNotNotify, are dropped here with no notification.
                if (notification != null && notification.getGroupReceiveMsgOpt() == TIMGroupReceiveMessageOpt.ReceiveAndNotify) {
                    // The ext bytes are turned into text only when present, so a push without ext
                    // logs null.
                    QLog.e(TAG, "imsdk setOfflinePushListener notification title: "+
                                    notification.getTitle() + ", getContent: "+
                                    notification.getContent() + ", getMsgId: "+
                                    notification.getConversationId() + ", getSenderIdentifier: "+
                                    notification.getSenderIdentifier() + ", getSenderNickName: "+
                                    notification.getSenderNickName() + ", getExt: "+
                                    (notification.getExt() != null ? new String(notification.getExt()) : null));
                    openthisNotification(notification);
                }
            }
        });
    }

    /**
     * Posts one notification per parsed push, or nothing when the ext is missing, is not a JSON
     * object, or is not of customType "Standard".
     */
    private void openthisNotification(TIMOfflinePushNotification notification) {
        SysNoticeInfo info = parseOfflineExt(notification.getExt());
        if (info == null) {
            return;
        }
        info.setTimeStamp(System.currentTimeMillis());
        NotificationManager notificationManager = (NotificationManager) CommonApplication.getAppContext().getSystemService(Context.NOTIFICATION_SERVICE);
        // API 26+ shows a notification only on a channel.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Repeating this call for an existing channel id keeps the channel and the importance
            // the user chose.
            notificationManager.createNotificationChannel(new NotificationChannel("sys_notice", "系统通知", NotificationManager.IMPORTANCE_DEFAULT));
        }
        NotificationCompat.Builder builder = new NotificationCompat.Builder(CommonApplication.getAppContext(), "sys_notice");
        Intent use = new Intent(CommonApplication.getAppContext(), BaseFragActivity.class);
        use.putExtra("title", "系统通知");
        use.putExtra("fragType", 2);

        // With CLEAR_TOP and SINGLE_TOP, a BaseFragActivity already in the task is brought forward
        // and the activities above it are removed. If it is already on top, it receives the intent
        // through onNewIntent instead of being recreated.
        use.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // Request code 0 means every such PendingIntent matches the same one (extras do not
        // count); the existing one is reused with its extras updated.
        PendingIntent resultPend = PendingIntent.getActivity(CommonApplication.getAppContext(), 0, use,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        // Title and ticker both come from the notice title and the text from its description;
        // DEFAULT_ALL turns on the default sound, vibration and lights.
        builder.setContentTitle(info.getTitle())//通知标题
                .setContentText(info.getDescription())//通知内容
                .setContentIntent(resultPend)//设置自动启动intent
                .setTicker(info.getTitle())//仅最初通知时报警提示语
                .setWhen(System.currentTimeMillis())//通知时间
                .setDefaults(Notification.DEFAULT_ALL)//默认气泡，声音
                .setSmallIcon(R.mipmap.logo);//默认图标
        Notification n = builder.build();
        // FLAG_AUTO_CANCEL removes the notification once the user taps it.
        n.flags |= Notification.FLAG_AUTO_CANCEL;
        // The id is the MsgRandom value narrowed to int, and a later notice with the same id
        // replaces this one; for example, 4294967297 and 1 both give id 1.
        notificationManager.notify((int)info.getServerId(), n);
    }

    /**
     * Null bytes, text that is not a JSON object, and a customType other than "Standard" all yield
     * null; a JSONException is printed, not thrown.
     */
    private SysNoticeInfo parseOfflineExt(byte[] data) {
        SysNoticeInfo info = null;
        if (data != null) {
            try {
                String ext = new String(data);
                JSONObject jsonObject = new JSONObject(ext);
                String customdType = jsonObject.optString("customType");
                if ("Standard".equals(customdType)) {
                    // 解析系统通知Ext
                    long serverId = jsonObject.optLong("MsgRandom");
                    String showime = jsonObject.optString("showTime");
                    String title = jsonObject.optString("title");
                    String imgurl = jsonObject.optString("imgUrl");
                    String enterstr = jsonObject.optString("linkUrl");
                    String description = jsonObject.optString("description");
                    String stretchurl = jsonObject.optString("enterDesc");

                    info = new SysNoticeInfo();
                    info.setServerId(serverId);

                    info.setShowTime(showime);
                    info.setTitle(title);
                    info.setImgUrl(imgurl);
                    info.setEnterStr(enterstr);
                    info.setDescription(description);
                    info.setLinkUrl(stretchurl);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return info;
    }
}
