package in.miberel.radagast.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

/**
 * Holds the app's one SqliteHelper and shares one writable database among its methods. Opens and
 * closes are counted, because SqliteHelper's methods open the database again inside each other:
 * the database closes only when the last open is matched by a close.
 */
public class DbSingleton {

    private static SqliteHelper sqliteHelper;
    private static SQLiteDatabase database;
    private static int openCounter = 0;

    private DbSingleton() {
    }

    public static synchronized void initializeInstance(Context context) {
        if (sqliteHelper == null) {
            sqliteHelper = new SqliteHelper(context);
        }
    }

    public static synchronized SqliteHelper getInstance() {
        if (sqliteHelper == null) {
            throw new IllegalStateException(DbSingleton.class.getSimpleName() +
                    " is not initialized, call initializeInstance(..) method first.");
        }
        return sqliteHelper;
    }

    /**
     * Every call must be paired with a closeDatabase.
     */
    public static synchronized SQLiteDatabase openDatabase() {
        openCounter++;
        if (openCounter == 1) {
            // First open since the last full close
            database = getInstance().getWritableDatabase();
        }
        return database;
    }

    public static synchronized void closeDatabase() {
        openCounter--;
        if (openCounter == 0) {
            // Last open released
            database.close();
        }
    }
}
