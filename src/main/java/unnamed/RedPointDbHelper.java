/*
 * Opens a per-name SQLite database at version 1 with one redpoint table that holds show flags
 * keyed by a unique session_id.
 */
package unnamed;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.tencent.device.QLog;

public class RedPointDbHelper extends SQLiteOpenHelper {
    private final String tag = "RedPointDbHelper";
    public RedPointDbHelper(Context context, String name) {
        super(context, name, null, 1);
        QLog.d(tag, 2, "databaseName: " + name);
    }

    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {
        sqLiteDatabase.execSQL("CREATE TABLE redpoint (" +
                "id INTEGER PRIMARY KEY," +
                "session_id INTEGER unique," +
                "has_showed INTEGER," +
                "need_show INTEGER )");
        QLog.d(tag, 2, "onCreate table");
    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVer, int newVer) {
        QLog.e(tag, 2, "onUpgrade oldv:"+oldVer+", newv: "+newVer);
        // Any version change drops the table and recreates it empty.
        sqLiteDatabase.execSQL("DROP TABLE IF EXISTS redpoint");
        onCreate(sqLiteDatabase);
    }
}
