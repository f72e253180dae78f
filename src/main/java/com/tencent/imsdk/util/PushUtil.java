/*
 * A singleton observer of MessageEvent that turns incoming IM messages into stored system notices
 * and, in some cases, Android notifications. Creating the eagerly built instance registers it, so
 * messages reach update only once the class has been initialised, for example through getInstance.
 * PushNotify keeps only messages from group or C2C conversations that are not the user's own, are
 * not muted with ReceiveNotNotify, and can be wrapped by MessageFactory. openThisMsg then checks
 * the first element; if it is custom and its offline push ext parses as a "Standard" notice, the
 * notice is saved unless the system notice view has a listener. The save callback then either
 * posts a notification or flags the app that a notice is ready.
 */
package com.tencent.imsdk.util;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;
import android.util.Log;

import com.tencent.device.QLog;
import com.tencent.imsdk.TIMConversationType;
import com.tencent.imsdk.TIMCustomElem;
import com.tencent.imsdk.TIMElemType;
import com.tencent.imsdk.TIMGroupReceiveMessageOpt;
import com.tencent.imsdk.TIMMessage;
import com.tencent.imsdk.TIMMessageOfflinePushSettings;
import com.tencent.imsdk.event.MessageEvent;
import com.tencent.imsdk.model.Message;
import com.tencent.imsdk.model.MessageFactory;
import com.tencent.iot.activities.BaseFragActivity;
import com.tencent.iot.base.CommonApplication;
import com.tencent.iot.model.msgfrag.sysnotice.SysNoticeInfo;
import com.tencent.xiaowei.R;

import java.util.Observable;
import java.util.Observer;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.MainPresenter;
import unnamed.PlaybackListenerRegistry;
import unnamed.SysNoticeLocalDataSource;
import unnamed.SysNoticePresenter;

public class PushUtil implements Observer {

    /**
     * Read only by reset, which cancels the notification with this id.
     */
    private int pushId = 1;

    private static final String TAG = "PushUtil";
    /**
     * Built during class initialisation; its constructor subscribes it to MessageEvent, so the one
     * instance holds one subscription.
     */
    private static PushUtil instance = new PushUtil();

    private PushUtil() {
        MessageEvent.getInstance().addObserver(this);
    }

    public static PushUtil getInstance() {
        return instance;
    }

    /**
     * 当收到消息时
     */
    private void PushNotify(TIMMessage msg) {
        Log.i(TAG, "imsdk PushUtil PushNotify msg: "+ (msg != null ? msg.toString() : "msg"));
        if (msg == null) {
            return;
        }
        //消息的来源会话类型: 群聊,c2c
        final TIMConversationType type = msg.getConversation().getType();
        // Messages from any other conversation type are ignored.
        if (type == TIMConversationType.Group || type == TIMConversationType.C2C) {
            // 是否是自己的消息,是的话不用弹出
            if (!msg.isSelf()) {
                if (msg.getRecvFlag() == TIMGroupReceiveMessageOpt.ReceiveNotNotify) {// 接收此群的消息不提醒
                    return;
                }

                // A message that MessageFactory cannot wrap ends handling here; the wrapper is
                // used only to log its summary.
                Message message = MessageFactory.getMessage(msg);
                if (message == null) {
                    return;
                }
                String ticker = message.getSummary();
                QLog.e(TAG, "imsdk recv msg " + ticker);

                openThisMsg(msg);
            }
        }
    }

    /**
     * Parses like the offline push path but from a string: null or empty text, invalid JSON, or a
     * customType other than "Standard" all give null. Missing keys become 0 or an empty string.
     */
    private SysNoticeInfo parseOfflineExt(String data) {
        SysNoticeInfo info = null;
        if (!TextUtils.isEmpty(data)) {
            try {
                JSONObject jsonObject = new JSONObject(data);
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

    /**
     * Only a message whose first element is Custom is handled. The element and push-setting values
     * read into locals feed only the final log line, except offlineExt, which is passed to
     * parseOfflineExt.
     */
    private void openThisMsg(final TIMMessage ms) {
        Log.i(TAG, "msgId: "+ms.getMsgId()+", msgUniqueId: "+ms.getMsgUniqueId());
        String offlineDescr = "", offlineExt = "", androidTitle = "", iosSound = "";
        String data = "";
        String ext = "";
        String sound = "";
        String desc = "";
        Uri androidSound = Uri.parse("x");
        TIMMessageOfflinePushSettings.NotifyMode androidNotifyMode = TIMMessageOfflinePushSettings.NotifyMode.Custom;
        boolean iosIsBadged = false;
        if (ms.getElement(0).getType() == TIMElemType.Custom) {
            TIMCustomElem tiCustomElem = (TIMCustomElem) ms.getElement(0);
            data = new String(tiCustomElem.getData());
            ext = new String(tiCustomElem.getExt());
            sound = new String(tiCustomElem.getSound());
            desc = tiCustomElem.getDesc();
            TIMMessageOfflinePushSettings timMessageOfflinePushSettings = ms.getOfflinePushSettings();
            // Without offline push settings, offlineExt stays empty, so parsing below yields null
            // and the method returns before the final log.
            if (timMessageOfflinePushSettings != null) {
                offlineDescr = timMessageOfflinePushSettings.getDescr();
                offlineExt = new String(timMessageOfflinePushSettings.getExt());
                TIMMessageOfflinePushSettings.AndroidSettings androidSettings = timMessageOfflinePushSettings.getAndroidSettings();
                if (androidSettings != null) {
                    androidTitle = androidSettings.getTitle();
                    androidNotifyMode = androidSettings.getNotifyMode();
                    androidSound = androidSettings.getSound();
                }
                TIMMessageOfflinePushSettings.IOSSettings iosSettings = timMessageOfflinePushSettings.getIosSettings();
                if (iosSettings != null) {
                    iosIsBadged = iosSettings.isBadgeEnabled();
                    iosSound = iosSettings.getSound();
                }
            }
            // Returning here also skips the detailed log at the end, so custom messages that are
            // not "Standard" notices are not logged in detail.
            final SysNoticeInfo info = parseOfflineExt(offlineExt);
            if (info == null) {
                return;
            }
            info.setTimeStamp(System.currentTimeMillis());
            // While SysNoticePresenter has a listener, the notice is neither saved nor notified
            // here; it is only logged.
            boolean isneed = SysNoticePresenter.getInstance().hasListener();
            if (isneed) {
                Log.e(TAG, "PushUtil sys view is open do nothing");
            }
            if (!isneed) {
                // Once the callback reports, the unread count is reloaded for any errorCode. Only
                // errorCode 0 leads to one of the two branches, and isNeedGoSysNotice decides
                // which one.
                SysNoticeLocalDataSource.getInstance().saveNotice(info, new SysNoticeLocalDataSource.SaveCallback() {
                    @Override
                    public void onResult(int errorCode) {
                        QLog.e(TAG, 2, "PushUtil saveSysNotice errorCode: "+errorCode+", isNeedGoSysNotice: "+CommonApplication.isNeedGoSysNotice);
                        MainPresenter.getInstance().loadUnreadCount();
                        // A successful save posts a system notification only when isNeedGoSysNotice is
                        // off.
                        if (errorCode == 0 && !CommonApplication.isNeedGoSysNotice) {
                            NotificationManager notificationManager = (NotificationManager) CommonApplication.getAppContext().getSystemService(Context.NOTIFICATION_SERVICE);
                            // API 26+ shows a notification only on a channel.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                notificationManager.createNotificationChannel(new NotificationChannel("sys_notice", "系统通知", NotificationManager.IMPORTANCE_DEFAULT));
                            }
                            NotificationCompat.Builder builder = new NotificationCompat.Builder(CommonApplication.getAppContext(), "sys_notice");
                            Intent use = new Intent(CommonApplication.getAppContext(), BaseFragActivity.class);
                            use.putExtra("title", "系统通知");
                            use.putExtra("fragType", 2);

                            use.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                            PendingIntent resultPend = PendingIntent.getActivity(CommonApplication.getAppContext(), 0, use,
                                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

                            // Both fallbacks test the title: an empty title gives the sender id as
                            // title and "[custom]" as text. A notice with a title but an empty
                            // description shows empty text.
                            String title = TextUtils.isEmpty(info.getTitle()) ? ms.getSender() : info.getTitle();
                            String description = TextUtils.isEmpty(info.getTitle()) ? "[custom]" : info.getDescription();
                            builder.setContentTitle(title)//通知标题
                                    .setContentText(description)//通知内容
                                    .setContentIntent(resultPend)//设置自动启动intent
                                    .setTicker(title)//仅最初通知时报警提示语
                                    .setWhen(System.currentTimeMillis())//通知时间
                                    .setDefaults(Notification.DEFAULT_ALL)//默认气泡，声音
                                    .setSmallIcon(R.mipmap.logo);//默认图标
                            Notification n = builder.build();
                            n.flags |= Notification.FLAG_AUTO_CANCEL;
                            // Keyed by the notice id narrowed to int, not by the MsgRandom server
                            // id used on the offline push path. A later notice with the same id
                            // replaces the shown one.
                            notificationManager.notify((int) info.getNoticeId(), n);
                        }
                        // When isNeedGoSysNotice is on, a successful save sets sysNoticeReady and reports busy
                        // instead of showing a notification.
                        if (errorCode == 0 && CommonApplication.isNeedGoSysNotice) {
                            CommonApplication.sysNoticeReady = true;
                            PlaybackListenerRegistry.getInstance().dispatchBusyChanged(true);
                        }
                    }
                });
            }
            // Runs whether or not the save was skipped for an open notice view.
            QLog.w(TAG, 2, "imsdk push notify custom msg, " +
                    ", lineData: " + data +
                    ", lineExt: " + ext +
                    ", lineSound: " + sound +
                    ", lineDesc: " + desc +
                    ", \nofflineDescr: " + offlineDescr +
                    ", offlineExt: " + offlineExt +
                    ", androidTitle: " + androidTitle +
                    ", androidNotifyMode: " + androidNotifyMode +
                    ", iosIsBadged: " + iosIsBadged +
                    ", iosSound: " + iosSound);
        }
    }

    /**
     * Cancels the notification whose id equals pushId; cancelling an id that is not showing has no
     * effect.
     */
    public void reset() {
        NotificationManager nM = (NotificationManager) CommonApplication.getAppContext().getSystemService(Context.NOTIFICATION_SERVICE);
        nM.cancel(pushId);
    }

    @Override
    public void update(Observable o, Object arg) {
        if (o instanceof MessageEvent) {
            TIMMessage msg = (TIMMessage) arg;
            if (msg != null) {
                PushNotify(msg);
            }
        }
    }
}
