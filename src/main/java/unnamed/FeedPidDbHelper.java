/*
 * Opens and versions a SQLite database with one "feedpid" table that links a unique sessionId to a
 * product name and pid, logging the file name and each schema change.
 */
package unnamed;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.tencent.device.QLog;

public class FeedPidDbHelper extends SQLiteOpenHelper {
	private final String tag = "FeedPidDbHelper";
	public FeedPidDbHelper(Context context, String name) {
		super(context, name, null, 6);
		QLog.d(tag, 2, "databaseName: " + name);
	}
	
	
	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE feedpid (_id INTEGER PRIMARY KEY,sessionId TEXT unique,prodName TEXT,pid INTEGER )");
		QLog.d(tag, 2, "onCreate table");
	}

	/**
	 * Any version change drops the table and recreates it empty, so stored rows are lost.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		QLog.e(tag, 2, "onUpgrade oldv:" + oldVersion + ", newv: " + newVersion);
		db.execSQL("DROP TABLE IF EXISTS feedpid");
		onCreate(db);
	}
}
