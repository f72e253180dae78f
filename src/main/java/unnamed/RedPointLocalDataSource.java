/*
 * Persists one red-point state per account: whether the point has been shown and whether it still
 * needs showing. All work runs in order on a single-thread executor. queryRedPoint posts the two
 * flags to the main looper, while saveRedPoint and markRedPointShown write without reporting back.
 * The state lives in a single row with session_id 1, and the flags are stored as integers 1 or 0.
 */
package unnamed;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;

import com.tencent.device.appsdk.TDAppsdk;
import com.tencent.iot.base.CommonApplication;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public class RedPointLocalDataSource {
    public interface RedPointCallback {
        void onRedPointLoaded(boolean hasShowed, boolean needShow);
    }

    private RedPointDbHelper dbHelper;
    private static volatile RedPointLocalDataSource instance;
    private String tag = "RedPointLocalDataSource";

    private ExecutorService serialExecutor;
    private Handler mainHandler;
    private final String[] columns = {
            "id",
            "session_id",
            "has_showed",
            "need_show"
    };
    private static final int cpuCount = Runtime.getRuntime().availableProcessors();
    /**
     * Example: 8 processors give a core size of 4 and a maximum of 17; 1 processor gives 2 and 3.
     */
    private static final int corePoolSize = Math.max(2, Math.min(cpuCount -1, 4));
    private static final int maxPoolSize = 2*cpuCount + 1;
    private ThreadPoolExecutor threadPool;
    private static final ThreadFactory threadFactory = new ThreadFactory() {
        private final AtomicInteger counter = new AtomicInteger(1);
        @Override
        public Thread newThread(@NonNull Runnable r) {
            return new Thread(r, "AsyncTask #" + counter.getAndIncrement());
        }
    };
    /**
     * Static, so every pool built here, including those after resetInstance, shares these 128
     * slots.
     */
    private static final BlockingQueue<Runnable> taskQueue = new LinkedBlockingQueue<>(128);

    private RedPointLocalDataSource(){
        String dbName = "redpoint" + TDAppsdk.getSelfUin() + ".db";
        dbHelper = new RedPointDbHelper(CommonApplication.getAppContext(), dbName);
        threadPool = new ThreadPoolExecutor(corePoolSize, maxPoolSize, 30L, TimeUnit.SECONDS, taskQueue, threadFactory);
        serialExecutor = Executors.newSingleThreadExecutor();
        mainHandler = new Handler(Looper.getMainLooper());
    }

    public static RedPointLocalDataSource getInstance(){
        if(instance == null){
            synchronized (RedPointLocalDataSource.class){
                if(instance == null){
                    instance = new RedPointLocalDataSource();
                }
            }
        }
        return instance;
    }

    public static void resetInstance(){
        synchronized (RedPointLocalDataSource.class){
            final RedPointLocalDataSource old = instance;
            // Cleared under the class lock, so the next getInstance builds a fresh instance with
            // its own helper and executors.
            instance = null;
            if(old != null){
                final RedPointDbHelper oldHelper = old.dbHelper;
                // Close the helper after the work already queued for this account has run.
                old.serialExecutor.execute(new Runnable() {
                    @Override
                    public void run() {
                        oldHelper.close();
                    }
                });
                old.serialExecutor.shutdown();
                old.threadPool.shutdown();
            }
        }
    }

    /**
     * Reads only the first row. No row, or a database that cannot be opened, both report (false,
     * false). The callback runs on the main thread.
     */
    public void queryRedPoint(@NonNull final RedPointCallback callback){
        serialExecutor.execute(new Runnable() {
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
                            callback.onRedPointLoaded(false, false);
                        }
                    });
                    return;
                }
                Cursor c = null;
                int hasShowedInt = 0;
                int needShowInt = 0;
                boolean hasShowed = false;
                boolean needShow = false;
                c = db.query("redpoint", columns, null, null, null, null, null);
                if(c != null && c.getCount() > 0){
                    c.moveToNext();
                    hasShowedInt = c.getInt(c.getColumnIndexOrThrow("has_showed"));
                    needShowInt = c.getInt(c.getColumnIndexOrThrow("need_show"));
                }
                if(c != null){
                    c.close();
                }
                // Any nonzero stored value counts as true.
                hasShowed = hasShowedInt != 0;
                needShow = needShowInt != 0;
                final boolean localHasShowed = hasShowed;
                final boolean localNeedShow = needShow;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onRedPointLoaded(localHasShowed, localNeedShow);
                    }
                });
            }
        });
    }

    /**
     * If the table has any row, the row with session_id 1 is updated; otherwise that row is
     * inserted. Booleans are bound as 1 or 0. Example: saveRedPoint(true, true) on an empty table
     * inserts session_id 1 with both flags set to 1.
     */
    public void saveRedPoint(final boolean hasShowed, final boolean needShow){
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
                Cursor c = null;
                int sessionID = 1;
                c = db.query("redpoint", columns, null, null, null, null, null);
                if(c != null && c.getCount() > 0){
                    ContentValues contentValues = new ContentValues();
                    contentValues.put("has_showed", hasShowed);
                    contentValues.put("need_show", needShow);
                    db.update("redpoint", contentValues, "session_id = ?", new String[]{Long.toString(sessionID)});
                }else{
                    ContentValues contentValues = new ContentValues();
                    contentValues.put("session_id", sessionID);
                    contentValues.put("has_showed", hasShowed);
                    contentValues.put("need_show", needShow);
                    db.insert("redpoint", null, contentValues);
                }
                if(c != null){
                    c.close();
                }
            }
        });
    }

    /**
     * Clears need_show only when both flags are 1; any other state is left unchanged. Example:
     * after saveRedPoint(true, true), this leaves (true, false), and queryRedPoint then reports
     * (true, false). Because it shares the serial executor, a save called before it is applied
     * first.
     */
    public void markRedPointShown(){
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
                Cursor c = null;
                int sessionID = 1;
                c = db.query("redpoint", columns, null, null, null, null, null);
                if(c != null && c.getCount() > 0){
                    c.moveToNext();
                    int hasShowedInt = c.getInt(c.getColumnIndexOrThrow("has_showed"));
                    int needShowInt = c.getInt(c.getColumnIndexOrThrow("need_show"));
                    if(hasShowedInt == 1 && needShowInt == 1){
                        boolean hasShowed = true;
                        boolean needShow = false;
                        ContentValues contentValues = new ContentValues();
                        contentValues.put("has_showed", hasShowed);
                        contentValues.put("need_show", needShow);
                        db.update("redpoint", contentValues, "session_id = ?", new String[]{Long.toString(sessionID)});
                    }
                }
                if(c != null){
                    c.close();
                }
            }
        });
    }
}
