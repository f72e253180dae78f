/*
 * Opens a SQLite database under the given name at schema version 2 and creates an authreq table of
 * notices. Each notice carries a unique server id and a unique timestamp. Upgrading from an older
 * version drops the table with all its rows and recreates it empty.
 */
package unnamed;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.tencent.device.QLog;

public class SysNoticeDbHelper extends SQLiteOpenHelper {
    private final String tag = "SysNoticeDbHelper";
    private static final int DB_VERSION = 2;

    public SysNoticeDbHelper(Context context, String dbName) {
        super(context, dbName, null, DB_VERSION);
        QLog.d(tag, 2, "databaseName: " + dbName);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        StringBuilder builder = new StringBuilder();
        builder.append("CREATE TABLE authreq");
        builder.append(" (_id INTEGER PRIMARY KEY,");
        builder.append("serverId INTEGER NOT NULL unique,");
        builder.append("title TEXT,");
        builder.append("showTime TEXT,");
        builder.append("imgUrl TEXT,");
        builder.append("description TEXT,");
        builder.append("enterdesc TEXT,");
        builder.append("linkUrl TEXT,");
        // Because timestamp is also unique, inserting two notices with the same timestamp fails
        // even when their server ids differ.
        builder.append("timestamp INTEGER NOT NULL unique,");
        builder.append("isReaded INTEGER )");
        db.execSQL(builder.toString());
        QLog.d(tag, 2, "onCreate table");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldv, int newv) {
        QLog.e(tag, 2, "onUpgrade oldv:" + oldv + ", newv: " + newv);
        db.execSQL("DROP TABLE IF EXISTS authreq");
        onCreate(db);
    }
}
