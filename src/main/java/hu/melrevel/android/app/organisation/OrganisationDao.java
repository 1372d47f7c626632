/*
 * Stores organisations in the ORGANISATION SQLite table and reads them back as Organisation
 * objects. The region queries take the area type from the "selected_foldterulet" preference and
 * filter on the tipus column. The read methods fill only code, name and level, and always close
 * their cursor before returning.
 */
package hu.melrevel.android.app.organisation;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import hu.melrevel.android.app.App;
import hu.melrevel.android.app.model.Organisation;

import java.util.ArrayList;
import java.util.List;

public class OrganisationDao {
    public static void recreateTable(SQLiteDatabase db) {
        // Dropping the table first deletes every stored row, so callers must re-insert all
        // organisations afterwards.
        db.execSQL("DROP TABLE IF EXISTS ORGANISATION");
        db.execSQL("CREATE TABLE ORGANISATION ( ID INTEGER PRIMARY KEY AUTOINCREMENT, kod TEXT, szint INTEGER, tipus TEXT, nev TEXT )");
    }

    public static Organisation findByCode(SQLiteDatabase db, String selectedOrg) {
        Cursor cursor = db.query("ORGANISATION", new String[]{"kod", "nev", "szint"}, "kod = ?", new String[]{selectedOrg}, null, null, null);

        Organisation organisation = null;

        // Only the first matching row is used, and the method returns null when no organisation
        // has this code.
        if (cursor.moveToNext()) {
            organisation = new Organisation(cursor.getString(0),
                    cursor.getString(1),
                    cursor.getInt(2));
        }
        cursor.close();

        return organisation;
    }

    public static List<Organisation> findAllForSelectedRegion(SQLiteDatabase db) {
        // With no saved choice, the default area type is used, which is the same one the JSON
        // mapper assigns to organisations that have no type.
        String selectedRegion = App.getInstance().prefs.getString("selected_foldterulet", App.getAreaTypeName());
        List<Organisation> organisations = new ArrayList<>();
        // Ordering by ID returns organisations in the order they were inserted.
        Cursor organisationsCursor = db.query("ORGANISATION", new String[]{"kod", "nev", "szint"}, "tipus = ?", new String[]{selectedRegion}, null, null, "ID");

        while (organisationsCursor.moveToNext()) {
            Organisation organisation = new Organisation(organisationsCursor.getString(0),
                    organisationsCursor.getString(1),
                    organisationsCursor.getInt(2));
            organisations.add(organisation);
        }
        organisationsCursor.close();

        return organisations;
    }

    public static Organisation findFirstForSelectedRegion(SQLiteDatabase database) {
        String regionType = App.getInstance().prefs.getString("selected_foldterulet", App.getAreaTypeName());

        // Sorting by szint with a limit of "1" returns at most one row: the organisation with the
        // lowest level, or null if the region has none.
        Cursor cursor = database.query("ORGANISATION", new String[] { "kod", "nev", "szint" }, "tipus = ?", new String[] { regionType }, null, null, "szint", "1");

        Organisation organisation = null;
        while (cursor.moveToNext()) {
            organisation = new Organisation(
                    cursor.getString(0),
                    cursor.getString(1),
                    cursor.getInt(2)
            );
        }
        cursor.close();

        return organisation;
    }

    public static Long insert(SQLiteDatabase db, Organisation organisation) {
        ContentValues organisationValues = new ContentValues();
        organisationValues.put("kod", organisation.code);
        organisationValues.put("nev", organisation.name);
        organisationValues.put("szint", organisation.level);
        organisationValues.put("tipus", organisation.type);
        // SQLiteDatabase.insert returns the new row ID, or -1 if the insert failed.
        return db.insert("ORGANISATION", null, organisationValues);
    }
}
