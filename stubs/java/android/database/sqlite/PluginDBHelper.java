/*
 * Stand-in for the host launcher's dynamic plug-in framework (not available here).
 * Standalone, the plug-in's database is opened in the app's own context through SQLiteOpenHelper;
 * the last argument (the host's database location) has no meaning without a host.
 */
package android.database.sqlite;

import android.content.Context;

public abstract class PluginDBHelper extends SQLiteOpenHelper {

    public PluginDBHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version, boolean inHost) {
        super(context, name, factory, version);
    }
}
