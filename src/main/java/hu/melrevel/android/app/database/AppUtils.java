/*
 * Static helpers for the app: they resolve storage paths once when the class loads, format numbers
 * for display, turn server JSON rows into AreaInfo and DocumentItem models, read device and
 * package identity, and adjust NumberPicker widgets through reflection. The parsing helpers return
 * null instead of throwing, so callers must check the result. parseAreaInfo relies on
 * parseDoubleOrNull for its coordinates, so one bad number leaves a single field null rather than
 * failing the row.
 */
package hu.melrevel.android.app.database;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.drawable.ColorDrawable;
import android.provider.Settings;
import android.widget.NumberPicker;

import app.util.AppStorage;
import hu.melrevel.android.app.App;
import hu.melrevel.android.app.model.AreaInfo;
import hu.melrevel.android.app.model.DocumentItem;
import hu.melrevel.teri.R;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class AppUtils
{

    /**
     * These fields are evaluated when the class is first loaded, so App.getInstance() must already
     * return a live instance by then; photosDir appends /photos to this path.
     */
    public static final String storageRoot = AppStorage.getAppDirectory(App.getInstance().getApplicationContext());
    public static final String photosDir = storageRoot + "/photos";
    public static final String exportDir = AppStorage.getExportDir(App.getInstance().getApplicationContext());

    /**
     * Parses the text as a double and formats it with the device default locale, unlike the
     * methods below; for example "3.14159" becomes "3.14" under a locale with a point separator.
     * Non-numeric text throws NumberFormatException.
     */
    public static String formatTwoDecimals(String input) {
        return String.format("%.2f", Double.valueOf(input));
    }

    /**
     * Locale.CANADA fixes the decimal separator to a point whatever the device settings are, so
     * 47.12345 gives "47.12"; formatCoordThree gives "47.123" and formatInteger gives "47".
     */
    public static String formatCoordTwo(Double input) {
        return String.format(Locale.CANADA, "%.2f", input);
    }

    public static String formatCoordThree(Double input) {
        return String.format(Locale.CANADA, "%.3f", input);
    }

    public static String formatInteger(Double input) {
        return String.format(Locale.CANADA, "%.0f", input);
    }

    public static String getAndroidId(Context c) {
        return Settings.Secure.getString(c.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /**
     * Returns null if any unguarded key is missing, because getString throws JSONException and the
     * catch discards the partly filled object.
     */
    public static AreaInfo parseAreaInfo(JSONObject row) {
        AreaInfo ai;
        try {
            ai = new AreaInfo();

            ai.azok = row.getString("azok");
            ai.name = row.getString("nev");
            ai.area = row.getString("terulet");
            ai.kerulet = row.getString("kerulet");
            // getString also returns numbers as text, so 47.5 arrives as "47.5" and is parsed
            // back; an unparsable value leaves only that coordinate null.
            ai.minLat = AppUtils.parseDoubleOrNull(row.getString("minLat"));
            ai.minLon = AppUtils.parseDoubleOrNull(row.getString("minLon"));
            ai.maxLat = AppUtils.parseDoubleOrNull(row.getString("maxLat"));
            ai.maxLon = AppUtils.parseDoubleOrNull(row.getString("maxLon"));
            ai.centLat = AppUtils.parseDoubleOrNull(row.getString("centerLat"));
            ai.centLon = AppUtils.parseDoubleOrNull(row.getString("centerLon"));
            ai.retId = row.getString("retid");
            ai.geomText = row.getString("geomtext");
            ai.szervegys = row.getString("szervegys");

            // dataSheet is optional: a missing or JSON null value leaves the field at its default.
            if (!row.isNull("dataSheet"))
                ai.dataSheet = row.getString("dataSheet");

            // When the row has no area type, the app-wide area type name is used instead.
            ai.foldteruletTipus = !row.isNull("foldteruletTipus") ? row.getString("foldteruletTipus") : App.getAreaTypeName();
        } catch (JSONException e) {

            ai = null;
        }


        return ai;
    }

    /**
     * Builds a DocumentItem bound to the given ret_id from the row's tipus and sablon fields; if
     * either key is missing the result is null.
     */
    public static DocumentItem parseForestTemplate(JSONObject row, String ret_id) {
        DocumentItem documentItem;
        try {
            documentItem = new DocumentItem();

            documentItem.setRetId(ret_id);
            documentItem.setType(row.getString("tipus"));
            documentItem.setTemplate(row.getString("sablon"));
        } catch (JSONException e) {
            documentItem = null;
        }

        return documentItem;
    }

    /**
     * Returns null for text that is not a valid double, such as "abc", so callers can store an
     * absent value instead of handling an exception.
     */
    public static Double parseDoubleOrNull(String value) {
        try {
            return Double.valueOf(value);
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /**
     * Returns the numeric versionCode as text, or null when the package lookup fails.
     */
    public static String getVersionCode(Context context) {
        try {
            PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return Integer.toString(pInfo.versionCode);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    /**
     * Prefixes the versionName with the versionNumber string resource; if the lookup fails only
     * the prefix is returned.
     */
    public static String getVersionName(Context context) {
        try {
            PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return context.getString(R.string.versionNumber) + pInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return context.getString(R.string.versionNumber);
        }
    }

    /**
     * Calls NumberPicker's non-public changeValueByOne through reflection, passing true.
     * getDeclaredMethod looks only at the runtime class, so for a subclass the lookup fails and
     * only a stack trace is printed.
     */
    public static void changeValueByOne (NumberPicker numberPicker) {
        try {
            Method method = numberPicker.getClass().getDeclaredMethod("changeValueByOne", boolean.class);
            method.setAccessible(true);
            method.invoke(numberPicker, true);
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }
    }

    /**
     * Replaces the private mSelectionDivider drawable with a fixed-color ColorDrawable. Fields are
     * read from NumberPicker.class itself, so subclasses are also handled; if no field has that
     * name, the loop ends with no change.
     */
    public static void setDividerColor (NumberPicker picker) {
        java.lang.reflect.Field[] pickerFields = android.widget.NumberPicker.class.getDeclaredFields();
        for (java.lang.reflect.Field pf : pickerFields) {
            if (pf.getName().equals("mSelectionDivider")) {
                pf.setAccessible(true);
                try {
                    pf.set(picker, new ColorDrawable(0xFFA6B599));
                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                } catch (Resources.NotFoundException e) {
                    e.printStackTrace();
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                }
                // Only one field can match, so the scan stops here.
                break;
            }
        }
    }


}
