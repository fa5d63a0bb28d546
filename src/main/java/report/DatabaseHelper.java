/*
 * SQLiteOpenHelper whose file is named after its table, so table events is stored in events.db, at
 * schema version 1.
 */
package report;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * One database file per tracker, holding that tracker's event table.
 */
public class DatabaseHelper extends SQLiteOpenHelper {
    public final String tableName;

    public DatabaseHelper(Context context, String tableName) {
        super(context, tableName + ".db", null, 1);
        this.tableName = tableName;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // The table name is concatenated into the SQL, so it must be a valid identifier; onCreate
        // runs only when the database file is first created.
        db.execSQL("CREATE TABLE IF NOT EXISTS " + tableName + " (event_id TEXT, name TEXT, session_id TEXT,"
                + " log_count INTEGER, app_key TEXT, time_stamp INTEGER, property TEXT, event_property TEXT,"
                + " custom_property TEXT, priority INTEGER, process_name TEXT, is_ready INTEGER,"
                + " report_count INTEGER, status INTEGER, tracker INTEGER, report_type INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
