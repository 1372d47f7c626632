package hu.melrevel.teri;

import android.database.sqlite.SQLiteOpenHelper;

import app.map.geo.MapDatabaseHelper;
import hu.melrevel.android.app.database.DbHelper;

import java.lang.reflect.Field;

/**
 * Robolectric keeps static fields from one test to the next, while each test gets new files: the
 * app's two database singletons are closed and forgotten before a test, so that it opens its own.
 */
public final class Databases {

    public static void reset() throws Exception {
        for (Class<?> type : new Class<?>[] { DbHelper.class, MapDatabaseHelper.class }) {
            Field field = type.getDeclaredField("instance");
            field.setAccessible(true);
            SQLiteOpenHelper helper = (SQLiteOpenHelper) field.get(null);
            if (helper != null) {
                helper.close();
            }
            field.set(null, null);
        }
    }
}
