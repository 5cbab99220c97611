/*
 * Keeps saved login credentials in a single-table SQLite database named mylogindata, which is
 * opened writable as soon as the adapter is constructed. Callers insert a row, read a column of
 * the first row or delete all rows, and then call dbClose.
 */
package kr.ac.ralrator.lib;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class LoginDBAdapter extends SQLiteOpenHelper {
	public static final int VERION = 1;
	/**
	 * Field initializers run after the super constructor, so the database name and version are
	 * already set. The first open creates the table through onCreate.
	 */
	SQLiteDatabase db = getWritableDatabase();
	public static final String CREATE_MYLOGINDATA_TABLE_QUERY = "CREATE TABLE mylogindata (" + "l_id INTEGER PRIMARY KEY AUTOINCREMENT, " + "l_user_id TEXT, " + "l_user_pw TEXT);";

	public static final String DROP_MYLOGINDATA_TABLE_QUERY = "DROP TABLE IF EXISTS mylogindata ";
	
	public LoginDBAdapter(Context context){
		super(context, "mylogindata", null, VERION);
	}
	
	public void onCreate(SQLiteDatabase db) {
		db.execSQL(CREATE_MYLOGINDATA_TABLE_QUERY);
	}
	
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		db.execSQL(DROP_MYLOGINDATA_TABLE_QUERY);
		onCreate(db);
	}
	
	public boolean InsertLoginData(String userID, String userPW) {
		ContentValues value = new ContentValues();
		value.put("l_user_id", userID);
		value.put("l_user_pw", userPW);
		return (db.insert("mylogindata", null, value) != -1);
	}
	
	public String SelectLoginData(String colName){
		String data = "";
		String sql = "select " + colName + " from mylogindata";
		Cursor c = db.rawQuery(sql, null);
		// Only the first row is read. An empty table yields an empty string.
		if(c.moveToFirst()){
			data = c.getString(0);
		}
		c.close();
		return data;
	}
	
	public boolean DeleteLoginData() {
		// AUTOINCREMENT ids start at 1, so the condition l_id > 0 matches every row.
		int rowCount = db.delete("mylogindata", "l_id >" + 0, null);
		return rowCount > 0;
	}
	
	public void dbClose() {
		db.close();
		super.close();
	}
}
