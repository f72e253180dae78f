/*
 * Opens a per-name SQLite database at version 1 that holds one friendproxy table of friend
 * profiles. qq is declared unique, so at most one row exists per qq value.
 */
package unnamed;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.tencent.device.QLog;

public class FriendProxyDbHelper extends SQLiteOpenHelper {
    private final String tag = "FriendProxyDBHelper";
    public FriendProxyDbHelper(Context context, String name) {
        super(context, name, null, 1);
        QLog.d(tag, 2, "databaseName: " + name);
    }

    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {
        // Because qq is unique, a second insert with the same qq fails for that row.
        sqLiteDatabase.execSQL("CREATE TABLE friendproxy (" +
                "_id INTEGER PRIMARY KEY," +
                "nickName TEXT," +
                "remark TEXT," +
                "qq INTEGER unique," +
                "tinyID INTEGER," +
                "sex INTEGER," +
                "birthDay TEXT," +
                "headUrl TEXT )");
        QLog.d(tag, 2, "onCreate table");
    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {
        QLog.e(tag, 2, "old version: " + oldVersion + ",newVersion: " + newVersion);
        // Any version change drops the table and rebuilds it empty, so stored friends are lost.
        sqLiteDatabase.execSQL("DROP TABLE IF EXISTS friendproxy");
        onCreate(sqLiteDatabase);
    }
}
