package app.core;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;

/**
 * Service locator: the one app database (a table per store, each store creates its own) and the
 * one settings file.
 */
public final class AppServices {

    private static SQLiteDatabase database;

    private AppServices() {
    }

    public static synchronized SQLiteDatabase database(Context context) {
        if (database == null || !database.isOpen()) {
            database = SQLiteDatabase.openOrCreateDatabase(
                    context.getApplicationContext().getDatabasePath("app.db").getPath(), null);
        }
        return database;
    }

    public static SharedPreferences preferences(Context context) {
        return context.getApplicationContext().getSharedPreferences("settings", Context.MODE_PRIVATE);
    }
}
