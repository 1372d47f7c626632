/*
 * Turns org.json objects into FafajEntity and Organisation models, mapping Hungarian JSON keys
 * onto model fields. The typed getters turn absent or JSON-null keys into Java null instead of
 * throwing. Each parse method returns null rather than a partly filled object when a present value
 * cannot be converted.
 */
package hu.melrevel.android.app.database;

import hu.melrevel.android.app.App;
import hu.melrevel.android.app.model.FafajEntity;
import hu.melrevel.android.app.model.Organisation;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonMapper {
    public static Double getDoubleOrNull(JSONObject object, String key) throws JSONException {
        // isNull is true both for a missing key and for an explicit JSON null, so either case
        // yields null here.
        return !object.isNull(key) ? object.getDouble(key) : null;
    }

    /**
     * Reads the short name "rovidnev", the four coefficients p1 to p4, and the integers dmax and
     * k.
     */
    public static FafajEntity parseParameters(JSONObject source) {
        FafajEntity result;
        try {
            result = new FafajEntity();
            result.fafaj = JsonMapper.getStringOrNull(source, "rovidnev");
            result.p1 = JsonMapper.getDoubleOrNull(source, "p1");
            result.p2 = JsonMapper.getDoubleOrNull(source, "p2");
            result.p3 = JsonMapper.getDoubleOrNull(source, "p3");
            result.p4 = JsonMapper.getDoubleOrNull(source, "p4");
            result.dmax = JsonMapper.getIntOrNull(source, "dmax");
            result.k = JsonMapper.getIntOrNull(source, "k");
            return result;
        } catch (JSONException e) {
            return null;
        }
    }

    public static Integer getIntOrNull(JSONObject object, String key) throws JSONException {
        return !object.isNull(key) ? object.getInt(key) : null;
    }

    public static Organisation parseOrganisation(JSONObject source) {
        Organisation result;

        try {
            result = new Organisation();

            result.code = JsonMapper.getStringOrNull(source, "kod");
            result.name = JsonMapper.getStringOrNull(source, "nev");
            result.level = JsonMapper.getIntOrNull(source, "szint");
            result.type = JsonMapper.getStringOrNull(source, "foldteruletTipus");
            // Without this default, an organisation with no "foldteruletTipus" would store a null
            // type and never match the tipus filter in the region queries, which default to the
            // same App.getAreaTypeName().
            if (result.type == null) {
                result.type = App.getAreaTypeName();
            }
        } catch (JSONException e) {
            return null;
        }

        return result;
    }

    public static String getStringOrNull(JSONObject object, String key) throws JSONException {
        return !object.isNull(key) ? object.getString(key) : null;
    }
}
