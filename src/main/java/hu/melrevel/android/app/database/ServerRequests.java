package hu.melrevel.android.app.database;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.preference.PreferenceManager;

import app.map.geo.MapDatabaseHelper;
import app.map.model.RouteData;
import app.util.FileHelper;
import hu.melrevel.android.app.App;
import hu.melrevel.android.app.model.ForestRow;
import hu.melrevel.teri.R;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.osmdroid.util.GeoPoint;

/**
 * A szerverrel történő kommunikációt végzi
 */
public class ServerRequests
{
    /**
     * Writes smsNum and userName into the app preferences, storing null for either one when the
     * response lacks it or holds JSON null; commit writes synchronously.
     */
    public static void saveUserInfo(JSONObject jsonObject) throws JSONException {
        String smsPhoneNum = null;
        if(!jsonObject.isNull("smsNum")) {
            smsPhoneNum = jsonObject.getString("smsNum");

        }
        App.getInstance().prefs.edit().putString("BEAR_ATTACK_PHONE_NUM_KEY", smsPhoneNum).commit();
        String fullName = null;
        if(!jsonObject.isNull("userName")) {
            fullName = jsonObject.getString("userName");
        }
        App.getInstance().prefs.edit().putString("userFullName", fullName).commit();
    }


    /**
     * Missing values fall back to licenszcheck true and licenszdatum 0, so a response without
     * license fields leaves the device marked as checked with a zero date.
     */
    public static void saveLicenseInfo(JSONObject jsonObject) throws JSONException {
        boolean licensecheck = true;
        if(!jsonObject.isNull("licenszcheck")) {
            licensecheck = jsonObject.getBoolean("licenszcheck");
        }
        App.getInstance().prefs.edit().putBoolean("licenszcheck", licensecheck).commit();

        long licenszdatum = 0;
        if(!jsonObject.isNull("licenszdatum")) {
            licenszdatum = jsonObject.getLong("licenszdatum");
        }
        App.getInstance().prefs.edit().putLong("licenszdatum", licenszdatum).commit();
    }

    /**
     * Runs on a new thread because send does blocking network I/O; any JSONException, including an
     * unparsable response, ends the thread with no further effect.
     */
    public static void checkLoginAsync() {
        new Thread()
        {
            @Override
            public void run() {
                try {
                    String response = ServerRequests.sendWithParam(App.getInstance(), "checkLogin", SyncOperation.CHECK_LOGIN, "checkLogin");
                    JSONObject jsonObject = null;
                    try {
                        // A response that is not JSON, such as the result of a failed request,
                        // fails here and is rethrown to the outer handler.
                        jsonObject = new JSONObject(response);
                    } catch (JSONException e)
                    {
                        //Nem tudunk értelmezni semmit a válaszból
                        throw new JSONException("");
                    }

                    // Preferences are updated before successCode is checked, so license and user
                    // fields are stored even for a response that carries errorCode.
                    ServerRequests.saveLicenseInfo(jsonObject);
                    ServerRequests.saveUserInfo(jsonObject);

                    String retValue = null;
                    try
                    {
                        // Without successCode, errorCode is read and thrown; if errorCode is also
                        // absent, getString throws first, and both cases end in the outer catch.
                        retValue = jsonObject.getString("successCode");
                    } catch (JSONException e2)
                    {
                        //Az "errorCode" értékével dobunk kivételt
                        retValue = jsonObject.getString("errorCode");
                        throw new JSONException(retValue);
                    }

                    boolean success = "success".equals(retValue);
                }
                catch (JSONException e) {
                }
            }
        }.start();
    }

    /**
     * Adds the device id, the command and a version string made of the version name followed by
     * the code in parentheses, for example the versionNumber prefix plus "1.2(15)".
     */
    private static String buildCheckLoginJson(Context context, String todo, String cmd) {
        HashMap<String, Object> map = buildBaseParams(context, todo);
        map.put("deviceId", AppUtils.getAndroidId(context));
        String versionSpec = AppUtils.getVersionName(context) + "(" + AppUtils.getVersionCode(context) + ")";
        map.put("versionCode", versionSpec);
        map.put("parancs", cmd);
        return new JSONObject(map).toString();
    }

    /**
     * True while the active network is connected or connecting; false when there is no active
     * network.
     */
    public static boolean isOnline(Context context) {
        NetworkInfo nwInfo = getNetworkInfo(context);
        return nwInfo != null && nwInfo.isConnectedOrConnecting();
    }

    /**
     * limit and offset select one page of results; sendPaged boxes its ints into these parameters.
     */
    private static String buildForestDetailsLimitJson(Context context, String todo, Integer limit, Integer offset) {
        HashMap<String, Object> map = buildBaseParams(context, todo);

        map.put("limit", limit);
        map.put("offset", offset);

        return new JSONObject(map).toString();
    }

    private static String buildDocumentsJson(Context context, String todo, List<String> ret_ids) {
        HashMap<String, Object> map = buildBaseParams(context, todo);

        // retidList is added only for a non-empty list, and it is sent as a JSON-encoded string
        // rather than a nested array; a null or empty list omits the key.
        if(ret_ids != null && ret_ids.size() > 0)
            map.put("retidList", new JSONArray(ret_ids).toString());

        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
        // archiveDoc comes from the archDocDownloadKey setting and defaults to true.
        boolean docsFromArchive = settings.getBoolean("archDocDownloadKey", true);
        map.put("archiveDoc", docsFromArchive);

        return new JSONObject(map).toString();
    }

    /**
     * Shared by every builder; credentials that were never set are sent as empty strings.
     */
    private static HashMap<String, Object> buildBaseParams(Context context, String todo) {
        //Beállítások lekérdezése
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
        String userName = settings.getString("userName", "");
        String password = settings.getString("password", "");

        HashMap<String, Object> map = new HashMap<>();
        map.put("todo", todo);
        map.put("foldteruletTipus", context.getString(R.string.foldterulet_tipus));
        map.put("loginName", userName);
        map.put("password", password);
        return map;
    }

    public static String getServerUrl(Context context)
    {
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);

        String serverHost = settings.getString("serverHost", context.getString(R.string.default_host));
        String serverPort = settings.getString("serverPort", context.getString(R.string.default_port));
        String n4gName = settings.getString("n4gNameKey", context.getString(R.string.n4g_name));
        boolean https = App.getInstance().prefs.getBoolean("httpsKey", true);
        String protocol = https ? "https" : "http";

        return protocol + "://" + serverHost + ":" + serverPort + "/" + n4gName;
    }

    private static NetworkInfo getNetworkInfo(Context context) {
        ConnectivityManager connectivityManager =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

        // Null when no network is active, which is why both callers check for null.
        return connectivityManager.getActiveNetworkInfo();
    }

    /**
     * Uses the same host, port and scheme as getServerUrl, but the path is the fixed
     * default_service resource; send posts to this URL.
     */
    private static String getServiceUrl(Context context) {
        //Beállítások lekérdezése
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);

        String serverHost = settings.getString("serverHost", context.getString(R.string.default_host));
        String serverPort = settings.getString("serverPort", context.getString(R.string.default_port));
        String service = context.getString(R.string.default_service);
        boolean https = App.getInstance().prefs.getBoolean("httpsKey", true);
        String protocol = https ? "https" : "http";

        return protocol + "://" + serverHost + ":" + serverPort + "/" + service;
    }

    /**
     * These wrappers fill the parameters their operation does not use with null.
     */
    public static String sendSimple(Context context, String todo, SyncOperation op) {
        return send(context, todo, null, op, null, null, null, null);
    }


    public static String sendPaged(Context context, String todo, SyncOperation op, int limit, int offset) {
        return send(context, todo, null, op, null, limit, offset, null);
    }

    public static String sendWithParam(Context context, String todo, SyncOperation op, String parancs) {
        return send(context, todo, null, op, null, null, null, parancs);
    }

    public static String sendWithList(Context context, String todo, List<String> ret_ids, SyncOperation op) {
        return send(context, todo, ret_ids, op, null, null, null, null);
    }

    public static String sendWithListAndPath(Context context, String todo, List<String> ret_ids, SyncOperation op, String photoFile) {
        return send(context, todo, ret_ids, op, photoFile, null, null, null);
    }

    /**
     * Returns the whole response body on HTTP 200, and an empty string on other status codes or an
     * unhandled op. On an exception it returns whatever was read so far. The finally block
     * disconnects on every path, including the early default return.
     */
    public static String send(Context context, String todo, List<String> ret_ids, SyncOperation op, String photoFile, Integer limit, Integer offset, String parancs) {

        HttpURLConnection httpUrlConnection = null;
        String result = "";
        try {
            URL url = new URL(getServiceUrl(context));

            httpUrlConnection = (HttpURLConnection) url.openConnection();
            // Both timeouts are 600000 ms, which is ten minutes each.
            httpUrlConnection.setReadTimeout(600000);
            httpUrlConnection.setConnectTimeout(600000);
            httpUrlConnection.setRequestMethod("POST");
            httpUrlConnection.setDoInput(true);
            httpUrlConnection.setDoOutput(true);

            // Opening the output stream starts the connection, and the body is written before the
            // response code is read.
            OutputStream outputStream = httpUrlConnection.getOutputStream();
            BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(outputStream, "UTF-8"));

            String strToSend;

            switch (op) {
                // These four downloads share one body format, built by buildDocumentsJson.
                case DL_FOREST_DETAILS:
                case DL_FAFAJ_LIST:
                case DL_ORGANISATION_STRUCTURE:
                case DL_DOCUMENTS:
                    strToSend = buildDocumentsJson(context, todo, ret_ids);
                    break;
                case DL_FOREST_DETAILS_LIMIT:
                    strToSend = buildForestDetailsLimitJson(context, todo, limit, offset);
                    break;
                case UL_FTB:
                    // ret_ids must be non-null here, because buildFtbJson iterates over it.
                    strToSend = buildFtbJson(context, todo, ret_ids);
                    break;
                case UL_FOREST_IMG:
                    // Only the first ret_id is used, so ret_ids must be non-null and non-empty,
                    // and photoFile must name a readable file.
                    strToSend = buildForestImageJson(context, todo, ret_ids.get(0), photoFile);
                    break;
                case UL_NOTE:
                    strToSend = buildNotesJson(context, todo);
                    break;
                case UL_POLYGON:
                    strToSend = buildPolygonsJson(context, todo);
                    break;
                case CHECK_LOGIN:
                    strToSend = buildCheckLoginJson(context, todo, parancs);
                    break;
                default:
                    // Unknown operations return before anything is written; the finally block
                    // still disconnects.
                    return "";
            }

            writer.write(strToSend);
            writer.flush();

            // Closing completes the request body before getResponseCode reads the reply.
            writer.close();
            outputStream.close();

            if (httpUrlConnection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                // readLine drops line terminators, so a multi-line response is joined into a
                // single string.
                BufferedReader responseStreamReader = new BufferedReader(new InputStreamReader(httpUrlConnection.getInputStream()));
                String line = "";
                while ((line = responseStreamReader.readLine()) != null) {
                    result += line;
                }
                responseStreamReader.close();
            }

        } catch (Exception e) {
            e.printStackTrace();
            return result;
        } finally {
            //Connekció bezárása
            if(httpUrlConnection != null)
                httpUrlConnection.disconnect();
        }

        return result;
    }

    /**
     * Sends one image: FileHelper encodes the file bytes to text, and the image is wrapped in a
     * one-element list that is serialized as a string under images.
     */
    private static String buildForestImageJson(Context context, String todo, String ret_id, String photoFile) {
        HashMap<String, Object> map = buildBaseParams(context, todo);

        map.put("retId", ret_id);

        JSONArray imageList = new JSONArray();
        File f = new File(photoFile);
        String name = f.getName();
        byte[] fileBytes = FileHelper.readFileBytes(f);

        HashMap<String, String> imgMap = new HashMap<>();
        imgMap.put("name", name);
        imgMap.put("img", FileHelper.encodeToString(fileBytes));
        imageList.put(new JSONObject(imgMap));

        map.put("images", imageList.toString());

        return new JSONObject(map).toString();
    }

    private static String buildFtbJson(Context context, String todo, List<String> ret_ids) {
        HashMap<String, Object> map = buildBaseParams(context, todo);

        JSONArray ftbList = new JSONArray();
        // Example: for ids A and B, where A has rows with counts 3 and 0 and B has none, ftbs
        // holds one entry for A containing a single row.
        for(String ret_id : ret_ids) {
            HashMap<String, Object> ftbMap = new HashMap<>();
            ftbMap.put("retId", ret_id);

            List<ForestRow> ftbData = DbHelper.getInstance(context).getFtbRecords(ret_id);

            JSONArray ftbRecordList = new JSONArray();
            // Null or empty data simply yields no rows for this id.
            if(ftbData != null) {
                if (ftbData.size() > 0) {
                    for (ForestRow row : ftbData) {
                        //A 0 darabszámú sorokat kihagyjuk
                        if (row.getCount() > 0) {
                            HashMap<String, Object> rowMap = new HashMap<>();
                            rowMap.put("fafaj", row.getFafaj());
                            rowMap.put("atmero", row.getDiameter());
                            rowMap.put("magassagok", row.getHeights());
                            rowMap.put("db", row.getCount());
                            ftbRecordList.put(new JSONObject(rowMap));
                        }
                    }
                }
            }

            //Csak akkor adjuk hozzá, ha van benne olyan rekord, amit el akarunk küldeni
            if(ftbRecordList.length() > 0) {
                ftbMap.put("data", ftbRecordList.toString());
                ftbList.put(new JSONObject(ftbMap));
            }
        }

        // ftbs is always present, as an empty list when no id has rows to send.
        map.put("ftbs", ftbList.toString());

        return new JSONObject(map).toString();
    }

    private static String buildNotesJson(Context context, String todo) {
        HashMap<String, Object> map = buildBaseParams(context, todo);

        // Produces one entry per stored note keyed by ret_id, in the order of the map's key set.
        Map<String, String> notes = DbHelper.getInstance(context).getAllNotes();
        JSONArray notesJsonArray = new JSONArray();
        for(String ret_id : notes.keySet()) {
            HashMap<String, String> rowMap = new HashMap<>();
            rowMap.put("retId", ret_id);
            rowMap.put("note", notes.get(ret_id));
            notesJsonArray.put(new JSONObject(rowMap));
        }

        map.put("notes", notesJsonArray.toString());

        return new JSONObject(map).toString();
    }

    private static String buildPolygonsJson(Context context, String todo) {
        HashMap<String, Object> map = buildBaseParams(context, todo);

        // Each stored route becomes one object; closed is sent as the text true or false, and
        // points as a JSON-encoded list of lat/lon pairs.
        List<RouteData> polygons = MapDatabaseHelper.getInstance(context).getAllWaypoints();
        JSONArray polygonsJsonArray = new JSONArray();
        for(RouteData route : polygons) {
            HashMap<String, Object> rowMap = new HashMap<>();
            rowMap.put("name", route.getName());
            rowMap.put("megjegyzes", route.getDetails());
            rowMap.put("date", route.getDate());
            rowMap.put("closed", Boolean.toString(route.isClosed()));
            JSONArray pointsJsonArray = new JSONArray();
            for(GeoPoint p : route.getPoints()) {
                HashMap<String, Double> pointMap = new HashMap<>();
                pointMap.put("lat", p.getLatitude());
                pointMap.put("lon", p.getLongitude());
                pointsJsonArray.put(new JSONObject(pointMap));
            }
            rowMap.put("points", pointsJsonArray.toString());
            polygonsJsonArray.put(new JSONObject(rowMap));
        }

        map.put("polygons", polygonsJsonArray.toString());

        return new JSONObject(map).toString();
    }

    /**
     * True only when the active network is connected or connecting and is of type Wi-Fi.
     */
    public static boolean isOnWifi(Context context) {
        NetworkInfo nwInfo = getNetworkInfo(context);
        return nwInfo != null && nwInfo.isConnectedOrConnecting() && nwInfo.getType() == ConnectivityManager.TYPE_WIFI;
    }
}
