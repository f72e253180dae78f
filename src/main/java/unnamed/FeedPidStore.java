/*
 * Keeps a per-account SQLite table that maps a feed session id to a product id and product name. A
 * lazily created singleton owns the database helper, a single-thread executor that runs every
 * database task in submission order, and a main-looper Handler that hands results back.
 * saveFeedPids writes values taken from device info. syncPidAndProdName fills AIItems from stored
 * rows, or stores the items' own values when no row exists. resetInstance tears down the current
 * instance, so the next getInstance opens the file named for whatever getSelfUin() then returns.
 */
package unnamed;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;

import com.tencent.device.appsdk.AIFeedInfo;
import com.tencent.device.appsdk.DeviceInfo;
import com.tencent.device.appsdk.TDAppsdk;
import com.tencent.iot.base.CommonApplication;
import com.tencent.iot.model.entity.AIItem;
import com.tencent.xiaowei.virtualspeaker.VirSpeakerIPCUtil;

import java.util.ArrayList;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public class FeedPidStore {
    public interface FeedPidCallback{
        void onSaved();
    }
    private FeedPidDbHelper dbHelper;
    private static volatile FeedPidStore instance;
    private String tag = "FeedPidLocalDataSource";
    /**
     * Runs all reads and writes one at a time in submission order, so a sync never interleaves
     * with a save, and the close queued by resetInstance runs after both.
     */
    private ExecutorService serialExecutor;
    private Handler mainHandler;
    private final String[] columns = {
            "_id",
            "sessionId",
            "prodName",
            "pid"
    };
    private static final int cpuCount = Runtime.getRuntime().availableProcessors();
    /**
     * Example: with 8 processors the core size is max(2, min(7, 4)) = 4 and the maximum is 17;
     * with 1 processor they are 2 and 3.
     */
    private static final int corePoolSize = Math.max(2, Math.min(cpuCount -1, 4));
    private static final int maxPoolSize = 2*cpuCount + 1;
    private ThreadPoolExecutor threadPool;
    /**
     * Static, so thread numbering carries on across every pool built here, including pools made
     * after resetInstance.
     */
    private static final ThreadFactory threadFactory = new ThreadFactory() {
        private final AtomicInteger counter = new AtomicInteger(1);
        @Override
        public Thread newThread(@NonNull Runnable r) {
            return new Thread(r, "AsyncTask #" + counter.getAndIncrement());
        }
    };
    /**
     * Static and shared by every pool this class builds. Threads beyond the core size start only
     * once its 128 slots are full, and if maxPoolSize threads are also busy, execute throws
     * RejectedExecutionException.
     */
    private static final BlockingQueue<Runnable> taskQueue = new LinkedBlockingQueue<>(128);

    private FeedPidStore(){
        // Putting getSelfUin() into the file name gives each value it returns its own database
        // file.
        String dbName = "feedpid" + TDAppsdk.getSelfUin() + ".db";
        dbHelper = new FeedPidDbHelper(CommonApplication.getAppContext(), dbName);
        threadPool = new ThreadPoolExecutor(corePoolSize, maxPoolSize, 30L, TimeUnit.SECONDS, taskQueue, threadFactory);
        serialExecutor = Executors.newSingleThreadExecutor();
        mainHandler = new Handler(Looper.getMainLooper());
    }

    /**
     * Double-checked locking, which relies on instance being volatile so another thread never sees
     * a partly built object.
     */
    public static FeedPidStore getInstance(){
        if(instance == null){
            synchronized (FeedPidStore.class){
                if(instance == null){
                    instance = new FeedPidStore();
                }
            }
        }
        return instance;
    }

    public static void resetInstance(){
        synchronized (FeedPidStore.class){
            final FeedPidStore old = instance;
            if(old != null){
                old.threadPool.shutdown();
                // The close is queued rather than run here, so the helper closes only after every
                // task already submitted. shutdown lets those tasks finish but refuses new ones,
                // so later calls on the old instance throw RejectedExecutionException.
                old.serialExecutor.execute(new Runnable() {
                    @Override
                    public void run() {
                        old.dbHelper.close();
                    }
                });
                old.serialExecutor.shutdown();
            }
            instance = null;
        }
    }

    /**
     * A null list returns without ever calling back, while an empty list still posts onSaved.
     */
    public void syncPidAndProdName(final ArrayList<AIItem> feeds, @NonNull final FeedPidCallback callback){
        if(feeds == null) return;
        serialExecutor.execute(new Runnable() {
            @Override
            public void run() {
                SQLiteDatabase db = null;
                try {
                     db = dbHelper.getWritableDatabase();
                } catch (SQLiteException e) {
                    e.printStackTrace();
                    // Completion is reported even when the database cannot be opened, with the
                    // items left unchanged, so the caller is not left waiting.
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onSaved();
                        }
                    });
                    return;
                }
                // Stored values win. For a session id already present, the item's pid and product
                // name are overwritten from the first matching row; otherwise the item's own
                // values are written. Example: a row (s1, 7, X) turns an item (s1, 9, Y) into (s1,
                // 7, X).
                for (int i = 0;i < feeds.size();i++) {
                    String sessionId = feeds.get(i).getSessionID();
                    int pid = feeds.get(i).getPid();
                    String productName = feeds.get(i).getProName();
                    Cursor c = null;
                    c = db.query("feedpid", columns, "sessionId = ?", new String[]{sessionId}, null, null, null);
                    if(c != null && c.getCount() > 0){
                        c.moveToNext();
                        pid = c.getInt(c.getColumnIndexOrThrow("pid"));
                        productName = c.getString(c.getColumnIndexOrThrow("prodName"));
                        feeds.get(i).setPid(pid);
                        feeds.get(i).setProName(productName);
                    }else{
                        ContentValues contentValues = new ContentValues();
                        contentValues.put("pid", pid);
                        contentValues.put("prodName", productName);
                        contentValues.put("sessionId", sessionId);
                        db.replace("feedpid", null, contentValues);
                    }
                    if(c != null){
                        c.close();
                    }
                }
                // Posted only after every item is handled, so onSaved runs on the main thread and
                // sees all the updated items.
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onSaved();
                    }
                });
            }
        });
    }

    /**
     * Writes without any callback; null or empty input queues nothing.
     */
    public void saveFeedPids(final AIFeedInfo[] feeds){
        if(feeds == null || feeds.length == 0) return;
        serialExecutor.execute(new Runnable() {
            @Override
            public void run() {
                SQLiteDatabase db = null;
                try {
                    db = dbHelper.getWritableDatabase();
                } catch (SQLiteException e) {
                    e.printStackTrace();
                    return;
                }
                for (int i = 0; i < feeds.length; i++) {
                    DeviceInfo info = TDAppsdk.getDeviceInfo(feeds[i].din);
                    // Feeds whose din yields no device info are skipped and leave no row.
                    if(info != null) {
                        int pid = VirSpeakerIPCUtil.updatePidIfEarphoConn(info.productId);
                        String prodName = CommonApplication.getDeviceDisplayName(info);
                        ContentValues contentValues = new ContentValues();
                        contentValues.put("pid", pid);
                        contentValues.put("prodName", prodName);
                        contentValues.put("sessionId", feeds[i].sessionId);
                        // replace inserts the row or, under SQLite REPLACE, first deletes any row
                        // clashing on a unique column, so saving the same feed again does not fail
                        // on such a constraint.
                        db.replace("feedpid", null, contentValues);
                    }
                }
            }
        });
    }
}
