/*
 * Keeps AI feed items in a per-account SQLite table "aiitems" and does every read and write on one
 * background thread, reporting results on the main thread. getInstance builds the shared object
 * lazily, and resetInstance tears it down once queued work is done. Each operation opens the
 * database on dbExecutor, runs a query or a transaction, and posts the callback through
 * mainHandler. Because dbExecutor is single-threaded, operations run one at a time in submission
 * order. Several methods delete rows although their names suggest counting.
 */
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
import com.tencent.iot.model.entity.AIItem;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Implements the data-source callbacks. A failure to open the database ends in a fallback value
 * (0, onNoData or onSaved(false)) rather than an exception, except in clearAllItems, which just
 * returns.
 */
public class AIItemsLocalDataResource implements AIItemsDataSource {
    /**
     * Volatile so the double-checked read in getInstance never sees a partly built instance.
     */
    private static volatile AIItemsLocalDataResource sInstance;
    private AIItemsDbHelper dbHelper;

    private static final int cpuCount = Runtime.getRuntime().availableProcessors();
    /**
     * Sized from the CPU count: with 8 cores min(7, 4) = 4 and max(2, 4) = 4; with 2 cores min(1,
     * 4) = 1, raised to 2.
     */
    private static final int corePoolSize = Math.max(2, Math.min(cpuCount - 1, 4));
    /**
     * With 8 cores this gives 17 threads.
     */
    private static final int maxPoolSize = 2 * cpuCount + 1;
    private static final ThreadFactory threadFactory = new ThreadFactory() {
        private final AtomicInteger threadCounter = new AtomicInteger(1);

        @Override
        public Thread newThread(Runnable runnable) {
            return new Thread(runnable, "AsyncTask #" + this.threadCounter.getAndIncrement());
        }
    };
    /**
     * Bounded to 128 tasks, so the pool only grows past corePoolSize once this queue is full.
     */
    private static final BlockingQueue<Runnable> workQueue = new LinkedBlockingQueue<Runnable>(128);

    private ThreadPoolExecutor threadPool;

    private ExecutorService dbExecutor;
    private Handler mainHandler;

    /**
     * Projection shared by every query; its names must match the table built by AIItemsDbHelper or
     * getColumnIndexOrThrow fails.
     */
    private final String[] columns = {
            "_id", "type", "fromtype",
            "title", "titleurl", "content",
            "din", "timestamp", "sessionid",
            "appName", "appId", "intentName",
            "extendBuf", "feedtype", "apptype",
            "picurl", "redirectUrl", "pid",
            "deviceName", "slotInfo", "isReported"};

    private String tag = "AIItemsLoaclDataResource";
    // Prevent direct instantiation.
    private AIItemsLocalDataResource() {
        // The file name embeds getSelfUin(), so each different value gets a separate database
        // file.
        String db_name = "aiitems" + TDAppsdk.getSelfUin() + ".db";
        this.dbHelper = new AIItemsDbHelper(CommonApplication.getAppContext(), db_name);
        this.threadPool = new ThreadPoolExecutor(corePoolSize, maxPoolSize, 30L, TimeUnit.SECONDS, workQueue, threadFactory);
        // One thread serializes all database work, so no further locking is needed around
        // dbHelper.
        this.dbExecutor = Executors.newSingleThreadExecutor();
        // Bound to the main looper, so every callback runs on the UI thread.
        this.mainHandler = new Handler(Looper.getMainLooper());
    }

    public static AIItemsLocalDataResource getInstance() {
        if (sInstance == null) {
            synchronized (AIItemsLocalDataResource.class) {
                if (sInstance == null) {
                    sInstance = new AIItemsLocalDataResource();
                }
            }
        }

        return sInstance;
    }

    /**
     * Clears the singleton first, so the next getInstance call builds a new object while the old
     * one drains.
     */
    public static void resetInstance() {
        synchronized (AIItemsLocalDataResource.class) {
            final AIItemsLocalDataResource old = sInstance;
            sInstance = null;
            if (old != null) {
                old.threadPool.shutdown();
                // Queuing close on dbExecutor makes it run after every task already submitted, so
                // none of them finds a closed helper.
                old.dbExecutor.execute(new Runnable() {
                    @Override
                    public void run() {
                        old.dbHelper.close();
                    }
                });
                // Called after execute, because a shut-down executor would reject the close task;
                // the queued tasks still run.
                old.dbExecutor.shutdown();
            }
        }
    }

    /**
     * Despite the name, this deletes nothing: it reports the newest timestamp in the table, or 0
     * when the table is empty or cannot be opened.
     */
    @Override
    public void removeItemsOlderThan(@NonNull final TimestampCallback callback) {
        // Execute on db executor.
        this.dbExecutor.execute(new Runnable() {
            @Override
            public void run() {
                SQLiteDatabase db = null;
                try {
                    db = dbHelper.getWritableDatabase();
                } catch (SQLiteException e) {
                    e.printStackTrace();
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onTimestamp(0);
                        }
                    });
                    return;
                }

                // Sorted newest first, so the first row holds the maximum timestamp.
                Cursor cursor = db.query("aiitems", columns, null, null, null, null, "timestamp" + " DESC");
                if (cursor != null && cursor.getCount() > 0) {
                    cursor.moveToNext();
                    final long lastTimestamp = cursor.getLong(cursor.getColumnIndexOrThrow("timestamp"));
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onTimestamp(lastTimestamp);
                        }
                    });
                } else {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onTimestamp(0);
                        }
                    });
                }
                if (null != cursor) {
                    cursor.close();
                }
            }
        });
    }

    /**
     * Trims the table to about the 500 newest rows. Nothing is reported back, and it returns
     * silently if the database cannot be opened.
     */
    @Override
    public void clearAllItems() {

        QLog.i(tag, 2, "checkIfNeedClearBeyondLimitData ");
        this.dbExecutor.execute(new Runnable() {
            @Override
            public void run() {
                SQLiteDatabase db = null;
                try {
                    db = dbHelper.getWritableDatabase();
                } catch (SQLiteException e) {
                    e.printStackTrace();
                    return;
                }

                Cursor cursor = db.query("aiitems", columns, null, null, null, null, "timestamp" + " DESC");

                // Example: with 600 rows, position 499 is the 500th newest; the 100 rows older
                // than it are deleted.
                if(cursor != null && cursor.getCount() > 500) {//本地数据超过500条，就要进行递进删除消息操作
                    cursor.moveToPosition(500 - 1);
                    final long lastTimestamp = cursor.getLong(cursor.getColumnIndexOrThrow("timestamp"));
                    QLog.w(tag, 2, "limit timestamp: " + lastTimestamp);

                    // Strict less-than keeps every row that ties with the cutoff, so more than 500
                    // rows can remain when timestamps repeat.
                    db.delete("aiitems", "timestamp" + " < " + "?", new String[]{String.valueOf(lastTimestamp)});

                    // Closed before the variable is reused, since the final close below only sees
                    // the second cursor.
                    cursor.close();
                    // Re-read oldest first only to log the new minimum timestamp.
                    cursor = db.query("aiitems", columns, null, null, null, null, "timestamp" + " ASC");
                    if(cursor != null && cursor.getCount() > 0) {
                        cursor.moveToNext();
                        long afterClearTimestamp = cursor.getLong(cursor.getColumnIndexOrThrow("timestamp"));
                        QLog.w(tag, 2, "after checkIfNeedClearBeyondLimitData timestamp: " + afterClearTimestamp);
                    }


                }
                if (null != cursor) {
                    cursor.close();
                }
            }
        });

    }

    /**
     * Pages through items by timestamp and returns them newest first. The direction comes from
     * getType, except that timeStamp 0 always loads the newest rows. Read errors are only printed,
     * and any rows collected before the error are still delivered.
     */
    @Override
    public void fetchItems(final long timeStamp, final int getNum, final int getType,
                               @NonNull final FetchCallback callback) {
        this.dbExecutor.execute(new Runnable() {
            @Override
            public void run() {
                SQLiteDatabase db = null;
                try {
                    db = dbHelper.getWritableDatabase();
                } catch (SQLiteException e) {
                    e.printStackTrace();
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onNoData();
                        }
                    });
                    return;
                }

                String selection = null;
                // orderby picks both the SQL sort and how rows are placed in itemlist; orderType
                // is only passed through to the callback.
                String orderby = " DESC";
                String limit = null;
                int orderType = 1;//默认按倒序方式排列
                List<AIItem> itemlist = new ArrayList<AIItem>();
                Cursor cursor = null;
                int feed_type = 0;
                long lastAITimeStamp = 0;
                try {
                    // With timeStamp 0 the filter is "timestamp > 0", so any getType returns the
                    // newest getNum rows.
                    if (timeStamp == 0) {//本地最后没有条消息
                        orderType = 1;//按DESC倒序方式排列，最近的消息在前面，最老的消息在后面
                        selection = "timestamp" + " > ?";
                        orderby = " DESC";
                    } else if (getType == 0) {		//显示最新数据，取完消息按TIMESTAMP按DESC倒序方式排列，最近的消息在前面，最老的消息在后面
                        // Ascending order with a limit picks the getNum rows just after timeStamp;
                        // sorting descending would skip to the very newest ones.
                        orderType = 0;//按ESC正序方式排列，最近的消息在后面，最老的消息在前面
                        selection = "timestamp" + " > ?";
                        orderby = " ASC";
                    } else if (getType == 1) {		//往下加载更多历史数据，取完消息按TIMESTAMP按DESC倒序方式排列，最近的消息在前面，最老的消息在后面
                        // getType 1 and any other value take the same older-than path.
                        orderType = 1;//按DESC倒序方式排列，最近的消息在前面，最老的消息在后面
                        selection = "timestamp" + " < ?";
                        orderby = " DESC";
                    } else {
                        selection = "timestamp" + " < ?";
                        orderby = " DESC";
                        orderType = 1;
                    }

                    //默认获取 20 条数据
                    limit = "0, " + (getNum > 0 ? getNum : 20);

                    QLog.e(tag, 2, "getItems from db, timeStamp: " + timeStamp + ", getNum: " + getNum + ", getType: " + getType);
                    // timeStamp is bound as the single selection argument in every branch. The
                    // limit "0, N" means offset 0 and at most N rows, with N = 20 when getNum is
                    // zero or negative.
                    cursor = db.query("aiitems", columns, selection,
                            new String[]{String.valueOf(timeStamp)}, null, null, "timestamp" + orderby, limit);

                    if (null != cursor && cursor.getCount() > 0) {
                        while (cursor.moveToNext()) {
                            long id = cursor.getLong(cursor.getColumnIndexOrThrow("_id"));
                            int type = cursor.getInt(cursor.getColumnIndexOrThrow("type"));
                            int fromType = cursor.getInt(cursor.getColumnIndexOrThrow("fromtype"));
                            String title = cursor.getString(cursor.getColumnIndexOrThrow("title"));
                            String titleUrl = cursor.getString(cursor.getColumnIndexOrThrow("titleurl"));
                            String content = cursor.getString(cursor.getColumnIndexOrThrow("content"));
                            long din = cursor.getLong(cursor.getColumnIndexOrThrow("din"));
                            long timestamp = cursor.getLong(cursor.getColumnIndexOrThrow("timestamp"));
                            String sessionID = cursor.getString(cursor.getColumnIndexOrThrow("sessionid"));
                            String appName = cursor.getString(cursor.getColumnIndexOrThrow("appName"));
                            String appId = cursor.getString(cursor.getColumnIndexOrThrow("appId"));
                            String intentName = cursor.getString(cursor.getColumnIndexOrThrow("intentName"));
                            String extendBuf = cursor.getString(cursor.getColumnIndexOrThrow("extendBuf"));
                            feed_type = cursor.getInt(cursor.getColumnIndexOrThrow("feedtype"));
                            int apptype = cursor.getInt(cursor.getColumnIndexOrThrow("apptype"));
                            String picUrl = cursor.getString(cursor.getColumnIndexOrThrow("picurl"));
                            String redirectUrl = cursor.getString(cursor.getColumnIndexOrThrow("redirectUrl"));
                            int pid = cursor.getInt(cursor.getColumnIndexOrThrow("pid"));
                            String prodName = cursor.getString(cursor.getColumnIndexOrThrow("deviceName"));
                            String slotinfo= cursor.getString(cursor.getColumnIndexOrThrow("slotInfo"));

                            // The flag is read back as an integer, where 1 means reported.
                            boolean isReported = cursor.getInt(cursor.getColumnIndexOrThrow("isReported")) == 1 ? true : false;//读取是否已上报

                            AIItem aiItem = new AIItem(id, din, timestamp, title, content, isReported);
                            aiItem.setType(type);
                            aiItem.setFromType(fromType);
                            aiItem.setTitleUrl(titleUrl);
                            aiItem.setSessionID(sessionID);
                            aiItem.setAppName(appName);
                            aiItem.setAppId(appId);
                            aiItem.setIntentName(intentName);
                            aiItem.setExtendBuf(extendBuf);
                            aiItem.setFeedType(feed_type);
                            aiItem.setAppType(apptype);
                            aiItem.setPicUrl(picUrl);
                            aiItem.setRedirectUrl(redirectUrl);
                            aiItem.setPid(pid);
                            aiItem.setProName(prodName);
                            aiItem.setIntentSlotJson(slotinfo);

                            // Example: timeStamp 100, getType 0, getNum 2, rows 90/110/120/130:
                            // SQL yields 110 then 120, and inserting at the head gives [120, 110].
                            if (orderby.equals(" ASC"))//升序取出的消息逐条插到表头，使列表保持从新到旧
                            {
                                QLog.w(tag, 2, "order asc, we need add data at head");
                                itemlist.add(0, aiItem);
                            } else {
                                itemlist.add(aiItem);
                            }
                        }
                        // In both cases this picks the boundary the next call in the same
                        // direction needs: the newest item after an ascending fetch (120 above)
                        // and the oldest item after a descending one.
                        if (orderby.equals(" ASC")){
                            lastAITimeStamp = itemlist.get(0).getTimestamp();
                        }else {
                            lastAITimeStamp = itemlist.get(itemlist.size() - 1).getTimestamp();
                        }
                    }
                } catch (Exception e) {
                    // Swallowed, so a failure during the read shows up as onNoData when nothing
                    // was collected.
                    e.printStackTrace();
                } finally {
                    if (null != cursor) {
                        cursor.close();
                    }
                }

                if (itemlist.isEmpty()) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onNoData();
                        }
                    });
                } else {
                    final long lastTimestamp = lastAITimeStamp;
                    // Copied into final locals so the posted Runnable can capture them.
                    final int traceID = orderType;
                    final List<AIItem> lastmessageItems = itemlist;
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            // The third argument is always 0.
                            callback.onItemsLoaded(lastTimestamp, traceID, 0, lastmessageItems);
                        }
                    });
                }
            }
        });
    }

    /**
     * Writes the items in one transaction and gives each stored item its row id. Items that fail
     * to store are removed from the caller's list, on the database thread. When any row fails, the
     * whole table is cleared and rebuilt from the incoming items, and onSaved reports false. A
     * null callback is allowed.
     */
    @Override
    public void saveItems(@NonNull final List<AIItem> items, final SaveCallback callback) {
        // A one-element array so the anonymous Runnables can both change and read the flag.
        final boolean[] issaved = {true};
        this.dbExecutor.execute(new Runnable() {
            @Override
            public void run() {
                // A snapshot, so items.remove below does not disturb the loop and the rebuild
                // still sees every item.
                ArrayList<AIItem> ai = new ArrayList<>();
                for (AIItem item : items) {
                    ai.add(item);
                }

                SQLiteDatabase db = null;
                try {
                    db = dbHelper.getWritableDatabase();
                } catch (SQLiteException e) {
                    e.printStackTrace();
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (callback != null) {
                                callback.onSaved(false);
                            }
                        }
                    });
                    return;
                }

                // Nothing becomes visible until endTransaction commits, so a caller never sees a
                // half-written batch.
                db.beginTransaction();
                try {//记录完整性检查遇到错误需要做回退操作(全部删除）

                    for (int i = 0; i < ai.size(); i++) {
                        AIItem item = ai.get(i);
                        ContentValues contentValues = new ContentValues();

                        contentValues.put("type", item.getType());
                        contentValues.put("fromtype", item.getFromType());
                        contentValues.put("title", item.getTitle());
                        contentValues.put("titleurl", item.getTitleUrl());
                        contentValues.put("content", item.getContent());
                        contentValues.put("din", item.getDin());
                        contentValues.put("timestamp", item.getTimestamp());
                        contentValues.put("sessionid", item.getSessionID());
                        contentValues.put("appName", item.getAppName());
                        contentValues.put("appId", item.getAppId());
                        contentValues.put("intentName", item.getIntentName() );
                        contentValues.put("extendBuf", item.getExtendBuf());
                        contentValues.put("feedtype", item.getFeedType());
                        contentValues.put("apptype", item.getAppType());
                        contentValues.put("picurl", item.getPicUrl());
                        contentValues.put("redirectUrl", item.getRedirectUrl());
                        contentValues.put("pid", item.getPid());
                        contentValues.put("deviceName", item.getProName());
                        contentValues.put("slotInfo", item.getIntentSlotJson());
                        // Written as a boolean, which is why fetchItems reads it as an integer and
                        // compares it to 1.
                        contentValues.put("isReported", item.isReported());

                        // replace inserts or overwrites a conflicting row and returns -1 on error.
                        long id = db.replace("aiitems", null, contentValues);
                        if(id == -1) {
                            // Removes by object equality from the caller's list; the copy in ai
                            // still holds the item.
                            items.remove(item);//移除数据库存储失败的消息

                            issaved[0] = false;
                        }
                        else
                        {
                            item.setId(id);
                        }
                    }
                    // On any failure every row in the table is deleted, including rows from
                    // earlier saves, and the table is rebuilt from this batch alone.
                    if (issaved[0] == false) {
                        QLog.e(tag, 2, "has broken layer, so deleteAllItems");
                        db.delete("aiitems", null, null);
                        for (int i = 0; i < ai.size(); i++) {
                            AIItem ai2 = ai.get(i);
                            ContentValues contentValues = new ContentValues();

                            contentValues.put("type", ai2.getType());
                            contentValues.put("fromtype", ai2.getFromType());
                            contentValues.put("title", ai2.getTitle());
                            contentValues.put("titleurl", ai2.getTitleUrl());
                            contentValues.put("content", ai2.getContent());
                            contentValues.put("din", ai2.getDin());
                            contentValues.put("timestamp", ai2.getTimestamp());
                            contentValues.put("sessionid", ai2.getSessionID());
                            contentValues.put("appName", ai2.getAppName());
                            contentValues.put("appId", ai2.getAppId());
                            contentValues.put("intentName", ai2.getIntentName() );
                            contentValues.put("extendBuf", ai2.getExtendBuf());
                            contentValues.put("feedtype", ai2.getFeedType());
                            contentValues.put("apptype", ai2.getAppType());
                            contentValues.put("picurl", ai2.getPicUrl());
                            contentValues.put("redirectUrl", ai2.getRedirectUrl());
                            contentValues.put("pid", ai2.getPid());
                            contentValues.put("deviceName", ai2.getProName());
                            contentValues.put("slotInfo", ai2.getIntentSlotJson());
                            contentValues.put("isReported", ai2.isReported());

                            // insert also returns -1 on failure, and that value is stored as the
                            // id without being checked.
                            long id = db.insert("aiitems", null, contentValues);
                            ai2.setId(id);

                        }
                    }

                    // Marked successful before the post, but the commit only happens in
                    // endTransaction.
                    db.setTransactionSuccessful();
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (callback != null) {
                                callback.onSaved(issaved[0]);
                            }
                        }
                    });
                } finally {
                    // If an exception escapes before setTransactionSuccessful, the whole batch
                    // rolls back and the callback is never posted.
                    db.endTransaction();

                }
            }
        });
    }

    /**
     * Deletes the rows whose din equals the first argument and whose timestamp equals remainFrom,
     * then reports how many were deleted. If the database cannot open, it posts 0.
     */
    @Override
    public void countItemsInRange(long timestamp, long remainFrom, final RemainCountCallback callback) {
        dbExecutor.execute(new Runnable() {
            @Override
            public void run() {
                SQLiteDatabase db = null;
                try {
                    db = dbHelper.getWritableDatabase();
                } catch (SQLiteException e) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onRemainCount(0);
                        }
                    });
                    return;
                }

                // The first argument fills the din placeholder, despite its parameter name.
                final int rowsaffected = db.delete("aiitems", "din" + " = ? AND " + "timestamp" + " = ?",
                        new String[]{String.valueOf(timestamp), String.valueOf(remainFrom)});
                if (callback != null) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onRemainCount(rowsaffected);
                        }
                    });
                }
            }
        });
    }

    /**
     * Deletes every row whose din equals the argument and reports the number of deleted rows; if
     * the database cannot open, it posts 0.
     */
    @Override
    public void countUnread(long timestamp, final UnreadCountCallback callback) {
        dbExecutor.execute(new Runnable() {
            @Override
            public void run() {
                SQLiteDatabase db = null;
                try {
                    db = dbHelper.getWritableDatabase();
                } catch (SQLiteException e) {
                    e.printStackTrace();
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onUnreadCount(0);
                        }
                    });
                    return;
                }

                final String[] arg = new String[]{Long.toString(timestamp)};
                QLog.e(tag, 2, "delete item din: " + timestamp);
                // With no matching din nothing is deleted, and the callback receives 0.
                final int rowsaffected = db.delete("aiitems", "din" + " = ?", arg);
                if (callback != null) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onUnreadCount(rowsaffected);
                        }
                    });
                }
            }
        });
    }
}
