/*
 * Keeps a paged, time-ordered view of system notices stored by SysNoticeLocalDataSource, and feeds
 * pushed notices into that store. Two cursors are kept. loadNewTimeStamp marks the newest point
 * seen and is moved by the first load, pull-to-refresh and each saved push. loadHistoryTimeStamp
 * records where the last older-page load ended. Incoming IM messages arrive through
 * Observer.update, are parsed from their offline-push extension JSON, saved and passed to the
 * listener. Every listener call is skipped when no listener is set, and pushes are not saved at
 * all then.
 */
package unnamed;

import android.net.Uri;
import android.text.TextUtils;

import com.tencent.device.QLog;
import com.tencent.imsdk.TIMCustomElem;
import com.tencent.imsdk.TIMElem;
import com.tencent.imsdk.TIMElemType;
import com.tencent.imsdk.TIMMessage;
import com.tencent.imsdk.TIMMessageOfflinePushSettings;
import com.tencent.imsdk.event.MessageEvent;
import com.tencent.iot.model.msgfrag.sysnotice.SysNoticeInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

import org.json.JSONException;
import org.json.JSONObject;

public class SysNoticePresenter implements Observer {
    /**
     * Created eagerly when the class loads, so the constructor's observer registration happens
     * once per process.
     */
    private static SysNoticePresenter INSTANCE = new SysNoticePresenter();
    /**
     * Page size for every query, passed to the data source unchanged.
     */
    private int pageSize = 10;
    private long loadNewTimeStamp;
    private long loadHistoryTimeStamp;
    private SysNoticeListener listener;

    private SysNoticePresenter() {
        // Stays registered for the singleton's lifetime. setListener and clearListener only switch
        // delivery, not observation.
        MessageEvent.getInstance().addObserver(this);
    }

    public static SysNoticePresenter getInstance() {
        return INSTANCE;
    }

    public void setListener(SysNoticeListener presenterListener) {
        listener = presenterListener;
    }

    public void clearListener() {
        listener = null;
    }

    public void fetchFirstData() {
        // Starts from timestamp 0 in mode 0, the same mode pullToRefresh uses from its cursor.
        SysNoticeLocalDataSource.getInstance().queryNotices(0, pageSize, 0, new SysNoticeLocalDataSource.QueryCallback() {
            @Override
            public void onLoaded(long loadNewTimeStamp, List<SysNoticeInfo> infos) {
                SysNoticePresenter.this.loadNewTimeStamp = loadNewTimeStamp;
                QLog.e("SysNoticeFragPresenter", 2, "fetchFirstData  onItemLoaded mLoadNewTimeStamp: " + loadNewTimeStamp);
                if (listener == null) {
                    return;
                }
                listener.onFirstData(infos);
            }

            @Override
            public void onEmpty() {
                // With no data the cursor becomes the current time, so the next pull-to-refresh
                // queries from this moment. The listener gets null rather than an empty list.
                SysNoticePresenter.this.loadNewTimeStamp = System.currentTimeMillis();
                QLog.i("SysNoticeFragPresenter", 2, "fetchFirstData  onDataNotAvailable mLoadNewTimeStamp: " + loadNewTimeStamp);
                if (listener == null) {
                    return;
                }
                listener.onFirstData(null);
            }
        });
    }

    public void pullToRefresh() {
        // Queries from loadNewTimeStamp, which fetchFirstData or a saved push should have set.
        // Before that it is 0, and this behaves like a first load.
        SysNoticeLocalDataSource.getInstance().queryNotices(loadNewTimeStamp, pageSize, 0, new SysNoticeLocalDataSource.QueryCallback() {
            @Override
            public void onLoaded(long loadNewTimeStamp, List<SysNoticeInfo> infos) {
                SysNoticePresenter.this.loadNewTimeStamp = loadNewTimeStamp;
                QLog.e("SysNoticeFragPresenter", 2, "pull2Refresh  onItemLoaded mLoadNewTimeStamp: " + SysNoticePresenter.this.loadNewTimeStamp);
                if (listener == null) {
                    return;
                }

                listener.onPull2RefreshData(infos);
            }

            @Override
            public void onEmpty() {
                SysNoticePresenter.this.loadNewTimeStamp = System.currentTimeMillis();
                QLog.e("SysNoticeFragPresenter", 2, "pull2Refresh  onDataNotAvailable mLoadNewTimeStamp: " + SysNoticePresenter.this.loadNewTimeStamp);
                if (listener == null) {
                    return;
                }
                listener.onPull2RefreshData(null);
            }
        });
    }

    public void loadMoreData(final long searchCondition) {
        // Mode 1 from the caller's timestamp. loadNewTimeStamp is left untouched.
        SysNoticeLocalDataSource.getInstance().queryNotices(searchCondition, pageSize, 1, new SysNoticeLocalDataSource.QueryCallback() {
            @Override
            public void onLoaded(long loadedTimeStamp, List<SysNoticeInfo> infos) {
                SysNoticePresenter.this.loadHistoryTimeStamp = loadedTimeStamp;
                QLog.e("SysNoticeFragPresenter", 2, "loadMoreData  onItemLoaded mLoadHistoryTimeStamp: " + SysNoticePresenter.this.loadHistoryTimeStamp);
                if (listener == null) {
                    return;
                }

                listener.onLoadMoreData(infos);
            }

            @Override
            public void onEmpty() {
                // On empty the history cursor stays at the requested point: a search from 5000
                // with nothing found leaves it at 5000.
                SysNoticePresenter.this.loadHistoryTimeStamp = searchCondition;
                QLog.e("SysNoticeFragPresenter", 2, "loadMoreData  onDataNotAvailable mLoadHistoryTimeStamp: " + SysNoticePresenter.this.loadHistoryTimeStamp);
                if (listener == null) {
                    return;
                }
                listener.onLoadMoreData(null);
            }
        });

    }

    public void resetAllUnReadState() {
        // The result is only logged; the listener is not told.
        SysNoticeLocalDataSource.getInstance().markAllRead(new SysNoticeLocalDataSource.MarkReadCallback() {
            @Override
            public void onMarkRead(int errorCode) {
                QLog.e("SysNoticeFragPresenter", 2, "resetAllUnReadState errorCode: " + errorCode);
            }
        });
    }

    @Override
    public void update(Observable o, Object arg) {
        // Only MessageEvent notifications that carry a TIMMessage are handled; every other
        // argument is ignored.
        if ((o instanceof MessageEvent) && (arg instanceof TIMMessage)) {
            TIMMessage message = (TIMMessage) arg;
            if (message != null) {
                saveSysNotice(message);
            }
        }
    }


    public boolean hasListener() {
        return listener != null;
    }

    private void saveSysNotice(TIMMessage message) {
        final SysNoticeInfo info = parseCustomMessage(message);
        // Saving happens only when a listener is set at arrival, so a push that comes while
        // nothing listens is parsed and then discarded.
        if (null != listener && null != info) {
            // The notice is stamped with the local arrival time and stored as already read.
            info.setTimeStamp(System.currentTimeMillis());
            info.setReaded(true);
            final List<SysNoticeInfo> infos = new ArrayList<>();
            infos.add(info);
            SysNoticeLocalDataSource.getInstance().saveNotice(info, new SysNoticeLocalDataSource.SaveCallback() {

                @Override
                public void onResult(int errorCode) {
                    QLog.e("SysNoticeFragPresenter", 2, "SysPresenter saveSysNotice errorCode: " + errorCode);
                    if (errorCode == 0) {
                        // Moving the new cursor to the saved notice's time makes the next
                        // pull-to-refresh query from that point.
                        SysNoticePresenter.this.loadNewTimeStamp = info.getTimeStamp();
                        listener.onPushData(infos);
                    }
                }
            });
        }
    }

    private SysNoticeInfo parseCustomMessage(TIMMessage message) {
        SysNoticeInfo customInfo = null;
        // Only the first element is examined, and only a Custom element can produce a notice.
        TIMElem elem = message.getElement(0);
        if (elem.getType() == TIMElemType.Custom) {
            TIMCustomElem customElem = (TIMCustomElem) elem;
            String desc = customElem.getDesc();
            String lineData = new String(customElem.getData());
            String lineExt = new String(customElem.getExt());
            String lineSound = new String(customElem.getSound());


            TIMMessageOfflinePushSettings settings = message.getOfflinePushSettings();
            String offlineDescr = "";
            String offlineExt = "";
            TIMMessageOfflinePushSettings.IOSSettings iosSettings = null;
            TIMMessageOfflinePushSettings.AndroidSettings androidSettings = null;
            String androidTitle = "";
            // These defaults go into the log when the message has no offline-push or Android
            // settings.
            TIMMessageOfflinePushSettings.NotifyMode androidNotifyMode = TIMMessageOfflinePushSettings.NotifyMode.Custom;
            Uri androidSound = Uri.parse("x");
            String iosSound = "";
            boolean iosIsBadged = false;
            if (null != settings) {
                offlineDescr = settings.getDescr();
                offlineExt = new String(settings.getExt());
                androidSettings = settings.getAndroidSettings();
                if (androidSettings != null) {
                    androidTitle = androidSettings.getTitle();
                    androidNotifyMode = androidSettings.getNotifyMode();
                    androidSound = androidSettings.getSound();
                }

                iosSettings = settings.getIosSettings();
                if (iosSettings != null) {
                    iosIsBadged = iosSettings.isBadgeEnabled();
                    iosSound = iosSettings.getSound();
                }
            }

            // The notice comes from the offline-push extension, not from the custom element's
            // data. The other values read here only feed the log.
            customInfo = parseSysNoticeInfo(offlineExt);

            QLog.e("SysNoticeFragPresenter", 2, "imsdk push notify custom msg, " + ", lineData: " + lineData + ", lineExt: " + lineExt + ", lineSound: " + lineSound + ", lineDesc: " + desc  + ", \nofflineDescr: " + offlineDescr + ", offlineExt: " + offlineExt + ", androidSound: " + androidSound.toString() + ", androidTitle: " + androidTitle + ", androidNotifyMode: " + androidNotifyMode
                    + ", iosIsBadged: " + iosIsBadged + ", iosSound: " + iosSound);
        }
        return customInfo;
    }
    
    private SysNoticeInfo parseSysNoticeInfo(String lineData) {
        SysNoticeInfo info = null;
        // Empty or null text returns null without parsing.
        if (!TextUtils.isEmpty(lineData)) {
            try {
                JSONObject lineDataJson = new JSONObject(lineData);
                String dataType = lineDataJson.optString("customType");
                // Only customType Standard builds a notice; any other type, or malformed JSON,
                // returns null. Missing keys read as empty strings, and a missing MsgRandom reads
                // as 0.
                if ("Standard".equals(dataType)) {
                    long MsgRandom = lineDataJson.optLong("MsgRandom");
                    String showTime = lineDataJson.optString("showTime");
                    String title = lineDataJson.optString("title");
                    String imgUrl = lineDataJson.optString("imgUrl");
                    String linkUrl = lineDataJson.optString("linkUrl");
                    String description = lineDataJson.optString("description");
                    String enterDesc = lineDataJson.optString("enterDesc");

                    info = new SysNoticeInfo();
                    // MsgRandom becomes the notice's server id.
                    info.setServerId(MsgRandom);
                    info.setShowTime(showTime);
                    info.setTitle(title);
                    info.setImgUrl(imgUrl);
                    info.setEnterStr(linkUrl);
                    info.setDescription(description);
                    info.setLinkUrl(enterDesc);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return info;
    }
}
