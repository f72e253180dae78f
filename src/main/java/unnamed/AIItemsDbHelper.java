/*
 * Opens a SQLite database file with the given name and keeps one table, aiitems, at schema version
 * 6; the table is created on first open, and any version change drops it and builds it again, so
 * stored rows do not survive an upgrade.
 */
package unnamed;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.tencent.device.QLog;

public class AIItemsDbHelper extends SQLiteOpenHelper {

  private final String tag = "AIItemsDbHelper";

  public AIItemsDbHelper(Context context, String dbFileName) {
    // Version 6 is what SQLiteOpenHelper compares with the version stored in the file to decide
    // whether onUpgrade runs.
    super(context, dbFileName, null, 6);

    QLog.d("AIItemsDbHelper", 2, "databaseName: " + dbFileName);
  }

  @Override
  public void onCreate(SQLiteDatabase db) {
    // The timestamp column is NOT NULL and unique, so two rows with the same timestamp cannot
    // coexist.
    String createTabSql = "CREATE TABLE aiitems ("
        + "_id INTEGER PRIMARY KEY,"
        + "type INTEGER,"
        + "fromtype INTEGER,"
        + "title TEXT,"
        + "titleurl TEXT,"
        + "content TEXT,"
        + "din INTEGER,"
        + "timestamp INTEGER NOT NULL unique,"
        + "sessionid TEXT,"
        + "appName TEXT,"
        + "appId TEXT,"
        + "intentName TEXT,"
        + "extendBuf TEXT,"
        + "feedtype INTEGER,"
        + "apptype INTEGER,"
        + "picurl TEXT,"
        + "redirectUrl TEXT,"
        + "pid INTEGER,"
        + "deviceName TEXT,"
        + "slotInfo TEXT,"
        + "isReported INTEGER "
        + ")";
    db.execSQL(createTabSql);
    QLog.d(tag, 2, "onCreate table");
  }

  @Override
  public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    QLog.e(tag, 2, "onUpgrade oldv:" + oldVersion + ", newv: " + newVersion);
    //升级时直接删除旧表重新创建
    db.execSQL("DROP TABLE IF EXISTS aiitems");
    onCreate(db);
  }


}
