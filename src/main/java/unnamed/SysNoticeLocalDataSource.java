package unnamed;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;

import com.tencent.device.QLog;
import com.tencent.device.appsdk.TDAppsdk;
import com.tencent.iot.base.CommonApplication;
import com.tencent.iot.model.msgfrag.sysnotice.SysNoticeInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Stores notices in the authreq table of a per-user database. All database work runs on one
 * background thread in submission order, and callbacks are posted to the main thread.
 */
public class SysNoticeLocalDataSource {
    private static volatile SysNoticeLocalDataSource instance;
    private static String TAG = "SysNoticeLocalDataSource";
    private SysNoticeDbHelper dbHelper;
    private ExecutorService executor;
    private final String[] columns = { "_id", "serverId", "title",
            "showTime", "imgUrl", "description", "enterdesc", "linkUrl",
            "timestamp", "isReaded"};
    private Handler mainHandler;

    private SysNoticeLocalDataSource() {
        // The file name uses the uin read at construction, so uin 12345 gives sysNotice12345.db.
        // Another user's notices need clearInstance before the next getInstance.
        String tdDb = "sysNotice" + TDAppsdk.getSelfUin() + ".db";
        dbHelper = new SysNoticeDbHelper(CommonApplication.getAppContext(), tdDb);
        executor = Executors.newSingleThreadExecutor();
        mainHandler = new Handler(Looper.getMainLooper());
    }

    public static SysNoticeLocalDataSource getInstance() {
        if (instance == null) {
            synchronized (SysNoticeLocalDataSource.class) {
                if (instance == null) {
                    instance = new SysNoticeLocalDataSource();
                }
            }
        }
        return instance;
    }

    /**
     * A timeStamp of 0 loads the newest notices. Otherwise getType 0 loads notices newer than
     * timeStamp, and any other getType loads older ones. At most getNum rows are read, or 10 when
     * getNum is 0 or less. Items are always delivered newest first.
     */
    public void queryNotices(final long timeStamp, final int getNum, final int getType, @NonNull final QueryCallback callback) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                SQLiteDatabase db;
                try {
                    db = dbHelper.getWritableDatabase();
                } catch (SQLiteException e) {
                    e.printStackTrace();
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onEmpty();
                        }
                    });
                    return;
                }
                List<SysNoticeInfo> items = new ArrayList<>();
                long retTimeStamp = 0;
                String selectionArgs, orderByArgs;
                if (timeStamp == 0) {
                    selectionArgs = " > ?";
                    orderByArgs = " DESC";
                } else if (getType == 0) {
                    selectionArgs = " > ?"; // 获取最新的，timestamp 升序
                    orderByArgs = " ASC";
                } else if (getType == 1) {
                    selectionArgs = " < ?"; // 获取历史的，timestamp 降序
                    orderByArgs = " DESC";
                } else {
                    selectionArgs = " < ?";
                    orderByArgs = " DESC";
                }

                QLog.e(TAG, 2, "timeStamp is " + timeStamp + ", getNum: " +
                        getNum + ", getType: " + getType + ", selectionArgs: " +
                        selectionArgs + ", orderByArgs: " + orderByArgs);
                Cursor cursor = null;
                try {
                    cursor = db.query("authreq", columns, "timestamp" + selectionArgs, new String[]{String
                            .valueOf(timeStamp)}, null, null, "timestamp" + orderByArgs, "0, " + (getNum > 0 ? getNum : 10));
                    int count;
                    if (cursor != null && (count = cursor.getCount()) > 0) {
                        int index = 0;
                        while (cursor.moveToNext()) {
                            long timestamp, sysNoticeId, sysNoticeServerId;
                            String title, showTime, imgUrl, description, enterDesc, linkUrl;
                            int isReaded;
                            sysNoticeId = cursor.getLong(cursor.getColumnIndexOrThrow("_id"));
                            sysNoticeServerId = cursor.getLong(cursor.getColumnIndexOrThrow("serverId"));
                            title = cursor.getString(cursor.getColumnIndexOrThrow("title"));
                            showTime = cursor.getString(cursor.getColumnIndexOrThrow("showTime"));
                            imgUrl = cursor.getString(cursor.getColumnIndexOrThrow("imgUrl"));
                            description = cursor.getString(cursor.getColumnIndexOrThrow("description"));
                            enterDesc = cursor.getString(cursor.getColumnIndexOrThrow("enterdesc"));
                            linkUrl = cursor.getString(cursor.getColumnIndexOrThrow("linkUrl"));
                            timestamp = cursor.getLong(cursor.getColumnIndexOrThrow("timestamp"));
                            isReaded = cursor.getInt(cursor.getColumnIndexOrThrow("isReaded"));
                            boolean isRead = false;
                            if (isReaded == 1) {
                                isRead = true;
                            } else {
                                isRead = false;
                            }
                            QLog.e(TAG, 2, "getItems from db, query result items[" + index + "], timestamp: " + timestamp +
                                    ", title: " + title + ", showTime: " + showTime + ", imgUrl: " + imgUrl + ", description: " +
                                    description + ", linkUrl: " + linkUrl + ",isReaded: " + isRead);
                            index++;

                            SysNoticeInfo info = new SysNoticeInfo();
                            info.setNoticeId(sysNoticeId);
                            info.setServerId(sysNoticeServerId);
                            info.setTitle(title);
                            info.setShowTime(showTime);
                            info.setImgUrl(imgUrl);
                            info.setDescription(description);
                            info.setLinkUrl(enterDesc);
                            info.setEnterStr(linkUrl);
                            info.setTimeStamp(timestamp);
                            info.setReaded(isRead);

                            // Ascending rows are inserted at the head, which reverses them. Rows
                            // with timestamps 110, 120 become [120, 110], matching the
                            // newest-first order of the DESC queries.
                            if (orderByArgs.equals(" ASC")) {
                                QLog.e(TAG, 2, "order asc ,we need add sys notice info at head");
                                items.add(0, info);
                            } else {
                                QLog.e(TAG, 2, "order desc ,we need add sys notice info one by one");
                                items.add(info);
                            }
                        }

                        int pos = items.size();
                        // Newer queries return the newest timestamp, and history queries return
                        // the oldest one for the next page. Rows newer than 100 (110, 120) return
                        // 120. Rows older than 100 (90, 80, 70) return 70.
                        if (selectionArgs.equals(" > ?")) {
                            retTimeStamp = items.get(0).getTimeStamp();
                            QLog.e(TAG, 2, "selection fetch new, rettimestamp use pos 0 , time: " + retTimeStamp);
                        } else {
                            retTimeStamp = items.get(pos - 1).getTimeStamp();
                            QLog.e(TAG, 2, "selection fetch his, rettimestamp use pos size , time: " + retTimeStamp);
                        }
                    }
                } catch (Exception ex) {
                    // A failure while reading resets the paging timestamp, but any items already
                    // read are still passed to onLoaded.
                    retTimeStamp = 0;
                    ex.printStackTrace();
                } finally {
                    if (cursor != null) {
                        cursor.close();
                    }
                }
                // No matching rows, a failed query with nothing read, and a database that cannot
                // be opened all end in onEmpty.
                if (items.size() == 0) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onEmpty();
                        }
                    });
                } else {
                    final long finalRetTimeStamp = retTimeStamp;
                    final List<SysNoticeInfo> finalItems = items;
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onLoaded(finalRetTimeStamp, finalItems);
                        }
                    });
                }
            }
        });
    }

    public void countUnread(@NonNull final UnreadCountCallback callback) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                SQLiteDatabase db;
                try {
                    db = dbHelper.getWritableDatabase();
                } catch (SQLiteException e) {
                    e.printStackTrace();
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            // A database that cannot be opened reports 0, the same as having no
                            // unread notices.
                            callback.onCount(0);
                        }
                    });
                    return;
                }
                // Matches only rows whose isReaded is 0. Rows with a null isReaded are not
                // counted.
                final Cursor cursor = db.query("authreq", columns, "isReaded = ?", new String[]{String.valueOf(0)}, null, null, null);

                if (cursor != null && cursor.getCount() > 0) {
                    int index = 0;
                    while (cursor.moveToNext()) {
                        long timestamp, sysNoticeId, sysNoticeServerId;
                        String title, showTime, imgUrl, description, enterDesc, linkUrl;
                        int isReaded;
                        sysNoticeId = cursor.getLong(cursor.getColumnIndexOrThrow("_id"));
                        sysNoticeServerId = cursor.getLong(cursor.getColumnIndexOrThrow("serverId"));
                        title = cursor.getString(cursor.getColumnIndexOrThrow("title"));
                        showTime = cursor.getString(cursor.getColumnIndexOrThrow("showTime"));
                        imgUrl = cursor.getString(cursor.getColumnIndexOrThrow("imgUrl"));
                        description = cursor.getString(cursor.getColumnIndexOrThrow("description"));
                        enterDesc = cursor.getString(cursor.getColumnIndexOrThrow("enterdesc"));
                        linkUrl = cursor.getString(cursor.getColumnIndexOrThrow("linkUrl"));
                        timestamp = cursor.getLong(cursor.getColumnIndexOrThrow("timestamp"));
                        isReaded = cursor.getInt(cursor.getColumnIndexOrThrow("isReaded"));

                        boolean isRead = false;
                        if (isReaded == 1) {
                            isRead = true;
                        } else {
                            isRead = false;
                        }

                        QLog.e(TAG, 2, "getUnReadSysNoticeCount from db, query result items[" + index + "] timestamp: " + timestamp +
                                ", title: " + title + ", showTime: " + showTime + ", imgUrl: " + imgUrl + ", description: " +
                                description + ", linkUrl: " + linkUrl + ",isReaded: " + isRead);
                        index++;

                        SysNoticeInfo info = new SysNoticeInfo();
                        info.setNoticeId(sysNoticeId);
                        info.setServerId(sysNoticeServerId);
                        info.setTitle(title);
                        info.setShowTime(showTime);
                        info.setImgUrl(imgUrl);
                        info.setDescription(description);
                        info.setLinkUrl(enterDesc);
                        info.setEnterStr(linkUrl);
                        info.setTimeStamp(timestamp);
                        info.setReaded(isRead);
                    }
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onCount(cursor.getCount());
                        }
                    });
                } else {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onCount(0);
                        }
                    });
                }
                if (cursor != null) {
                    cursor.close();
                }
            }
        });
    }

    public void markAllRead(@NonNull final MarkReadCallback callback) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                SQLiteDatabase db;
                try {
                    db = dbHelper.getWritableDatabase();
                } catch (SQLiteException e) {
                    e.printStackTrace();
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            // -1 means only that the database could not be opened.
                            callback.onMarkRead(-1);
                        }
                    });
                    return;
                }
                ContentValues cv = new ContentValues();
                cv.put("isReaded", 1);
                // Marks every row, whatever its current value.
                db.update("authreq", cv, null, null);
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Reports 0 once the update has run, whatever the number of rows changed.
                        callback.onMarkRead(0);
                    }
                });
            }
        });
    }

    public void saveNotice(final SysNoticeInfo info, @NonNull final SaveCallback callback) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                SQLiteDatabase db;
                try {
                    db = dbHelper.getWritableDatabase();
                } catch (SQLiteException e) {
                    e.printStackTrace();
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onResult(-1);
                        }
                    });
                    return;
                }
                ContentValues cv = new ContentValues();
                cv.put("title", info.getTitle());
                cv.put("serverId", info.getServerId());
                cv.put("showTime", info.getShowTime());
                cv.put("imgUrl", info.getImgUrl());
                cv.put("description", info.getDescription());
                cv.put("enterdesc", info.getLinkUrl());
                cv.put("linkUrl", info.getEnterStr());
                cv.put("timestamp", info.getTimeStamp());
                // The boolean is stored as 1 or 0, which matches the isReaded == 1 test on read
                // and the isReaded = 0 unread query.
                cv.put("isReaded", info.isReaded());

                // insert returns -1 instead of throwing when it fails, including when serverId or
                // timestamp is already stored.
                long itemId = db.insert("authreq", null, cv);
                if (itemId != -1) {
                    QLog.e(TAG, 2, "saveSysNotice itemId:" + itemId + ", save success");
                    // The new row id is written into the caller's info object on the background
                    // thread. The callback receives 0, not the id.
                    info.setNoticeId(itemId);
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onResult(0);
                        }
                    });
                } else {
                    QLog.e(TAG, 2, "saveSysNotice itemId:" + itemId + ", save fail");
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onResult(-1);
                        }
                    });
                }
            }
        });
    }

    /**
     * onLoaded receives the paging timestamp and newest-first items. onEmpty is called when
     * nothing was loaded.
     */
    public interface QueryCallback {
        void onLoaded(long retTimestamp, List<SysNoticeInfo> items);
        void onEmpty();
    }

    public interface UnreadCountCallback {
        void onCount(int count);
    }

    public interface MarkReadCallback {
        /**
         * 0 after the update, or -1 when the database could not be opened.
         */
        void onMarkRead(int code);
    }

    public interface SaveCallback {
        /**
         * 0 on a successful insert, -1 on failure.
         */
        void onResult(int itemId);
    }

    /**
     * Closes the old helper after its queued work and shuts its executor down. The next
     * getInstance builds a new instance for the current uin.
     */
    public static void clearInstance() {
        synchronized (SysNoticeLocalDataSource.class) {
            final SysNoticeLocalDataSource old = instance;
            instance = null;
            if (old != null) {
                final SysNoticeDbHelper oldHelper = old.dbHelper;
                old.executor.execute(new Runnable() {
                    @Override
                    public void run() {
                        oldHelper.close();
                    }
                });
                old.executor.shutdown();
            }
        }
    }
}
