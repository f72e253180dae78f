/*
 * Stores friend profiles for the current account in the friendproxy table and reads them back,
 * optionally a page at a time. Every query, update and insert runs on one single-thread executor,
 * so they apply in the order they were called. Each result is posted to the main looper through
 * mainHandler. Rows map field by field to TXNewAIAudioFriendInfo, with the nickname kept as text
 * in the table and as bytes in the object.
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
import com.tencent.device.info.TXNewAIAudioFriendInfo;
import com.tencent.iot.base.CommonApplication;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class FriendProxyLocalDataSource {

    private FriendProxyDbHelper dbHelper;
    private static volatile FriendProxyLocalDataSource instance;
    private static  String tag = "FriendProxyLocalDataSource";
    /**
     * onEmpty covers two cases: no rows, and a database that could not be opened.
     */
    public interface FriendListCallback{
        void onLoaded(List<TXNewAIAudioFriendInfo> list);
        void onEmpty();
    }

    public interface NickNameUpdateCallback{
        void onNickNameUpdated(int ret);
    }

    public interface FriendInsertCallback{
        void onInserted(int ret);
    }

    private ExecutorService serialExecutor;
    private Handler mainHandler;
    private final String[] columns = {
            "_id",
            "nickName",
            "remark",
            "qq",
            "tinyID",
            "sex",
            "birthDay",
            "headUrl"
    };

    private FriendProxyLocalDataSource(){
        String dbName = "friendproxy" + TDAppsdk.getSelfUin() + ".db";
        dbHelper = new FriendProxyDbHelper(CommonApplication.getAppContext(), dbName);
        serialExecutor = Executors.newSingleThreadExecutor();
        mainHandler = new Handler(Looper.getMainLooper());
    }

    public static FriendProxyLocalDataSource getInstance(){
        if(instance == null){
            synchronized (FriendProxyLocalDataSource.class){
                if(instance == null){
                    instance = new FriendProxyLocalDataSource();
                }
            }
        }
        return instance;
    }

    /**
     * instance is cleared first, so the next getInstance builds a fresh object. close is queued
     * behind the old executor's pending tasks, and shutdown lets those finish while refusing new
     * ones.
     */
    public static void resetInstance(){
        final FriendProxyLocalDataSource old = instance;
        instance = null;
        if(old != null){
            old.serialExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    old.dbHelper.close();
                }
            });
            old.serialExecutor.shutdown();
        }
    }

    /**
     * A limit above zero pages with SQLite's "offset, count" form: offset 20 with limit 10 skips
     * 20 rows and returns at most 10. A zero or negative limit returns every row and ignores
     * offset. No ORDER BY is given, so row order is whatever SQLite returns.
     */
    public void queryFriends(final int offset, final int limit, @NonNull final FriendListCallback callback){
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
                            callback.onEmpty();
                        }
                    });
                    return;
                }
                List<TXNewAIAudioFriendInfo> friendInfos = new ArrayList<TXNewAIAudioFriendInfo>();
                Cursor c = null;
                try{
                    if(limit > 0){
                        c = db.query("friendproxy", columns,  null, null, null, null, null, offset + ", " + limit);
                    }else{
                        c = db.query("friendproxy", columns, null, null, null, null, null);
                    }

                    if(c != null && c.getCount() > 0){
                        while(c.moveToNext()){
                            long id = c.getLong(c.getColumnIndexOrThrow("_id"));
                            String nickName = c.getString(c.getColumnIndexOrThrow("nickName"));
                            String remark = c.getString(c.getColumnIndexOrThrow("remark"));
                            long qq = c.getLong(c.getColumnIndexOrThrow("qq"));
                            long tinyID = c.getLong(c.getColumnIndexOrThrow("tinyID"));
                            int sex = c.getInt(c.getColumnIndexOrThrow("sex"));
                            String birthDay = c.getString(c.getColumnIndexOrThrow("birthDay"));
                            String headUrl = c.getString(c.getColumnIndexOrThrow("headUrl"));
                            TXNewAIAudioFriendInfo friendInfo = new TXNewAIAudioFriendInfo();
                            // Stored text becomes bytes in the platform default charset, the
                            // reverse of the conversion in insertFriends.
                            friendInfo.nickName = nickName.getBytes();
                            friendInfo.remark = remark;
                            friendInfo.qq = qq;
                            friendInfo.tinyID = tinyID;
                            friendInfo.sex = sex;
                            friendInfo.birthDay = birthDay;
                            friendInfo.headUrl = headUrl;
                            friendInfos.add(friendInfo);
                        }
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }finally {
                    if(c != null){
                        c.close();
                    }
                }
                if(friendInfos.size() == 0){
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onEmpty();
                        }
                    });
                }else{
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onLoaded(friendInfos);
                        }
                    });
                }
            }
        });
    }

    /**
     * callback may be null. ret is the number of rows changed, so a qq with no row still reports
     * 0. -1 is sent when the database cannot be opened or ret is -1.
     */
    public void updateNickName(final long qq, final String newNickName, final NickNameUpdateCallback callback){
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
                            if(callback != null){
                                callback.onNickNameUpdated(-1);
                            }
                        }
                    });
                    return;
                }
                ContentValues contentValues = new ContentValues();
                contentValues.put("nickName", newNickName);
                int ret = db.update("friendproxy", contentValues,  "qq= ?", new String[]{String.valueOf(qq)});
                if(ret != -1){
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if(callback != null){
                                callback.onNickNameUpdated(0);
                            }
                        }
                    });
                }else{
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if(callback != null){
                                callback.onNickNameUpdated(-1);
                            }
                        }
                    });
                }
            }
        });
    }

    /**
     * All rows go in one transaction, and any exception rolls every one back and reports -1; this
     * includes a null list or a null nickName. db.insert returns -1 instead of throwing on a
     * constraint failure, so a friend whose qq is already stored is skipped and the call still
     * reports 0.
     */
    public void insertFriends(final List<TXNewAIAudioFriendInfo> friendInfos, @NonNull final FriendInsertCallback callback){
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
                            callback.onInserted(-1);
                        }
                    });
                    return;
                }
                db.beginTransaction();
                //Insert
                try {
                    for (int i = 0; i < friendInfos.size(); i++) {
                        TXNewAIAudioFriendInfo friendInfo = friendInfos.get(i);
                        ContentValues values = new ContentValues();
                        values.put("nickName", new String(friendInfo.nickName));
                        values.put("remark", friendInfo.remark);
                        values.put("qq", friendInfo.qq);
                        values.put("tinyID", friendInfo.tinyID);
                        values.put("sex", friendInfo.sex);
                        values.put("birthDay", friendInfo.birthDay);
                        values.put("headUrl", friendInfo.headUrl);
                        long insertRow = db.insert("friendproxy", null, values);
                    }
                    // This success report is queued before setTransactionSuccessful; the commit
                    // itself happens in endTransaction.
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onInserted(0);
                        }
                    });
                    db.setTransactionSuccessful();
                }catch (Exception e){
                    e.printStackTrace();
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onInserted(-1);
                        }
                    });
                }finally {
                    // Commits if setTransactionSuccessful was reached, otherwise rolls back every
                    // insert.
                    db.endTransaction();
                }
            }
        });
    }
}
