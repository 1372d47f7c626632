/*
 * Static helpers for runtime permission requests, locale-dependent number, date, distance and area
 * formatting, relative storage paths, MD5 hex hashing and one preference lookup. Each request
 * method asks only for the permissions not yet granted and tags the request with its own fixed
 * code (23, 12, 1 or 2), so the activity's onRequestPermissionsResult must branch on those codes.
 * getExportDir and getLayersDirectory both build on getAppDirectory, so a change there moves both
 * folders.
 */
package app.util;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.preference.PreferenceManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import app.map.StringIds;
import app.map.geo.GeoUtils;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import org.osmdroid.util.GeoPoint;

public class AppStorage {
    public static String permLocationKey = "PERM_LOCATION";

    /**
     * Requests the storage and camera permissions that are not granted yet, with requestCode=23.
     *
     * @param activity the requesting activity
     */
    @Deprecated
    public static void requestStorageAndCamera(Activity activity) {
        // Only permissions still missing are collected, so when both are already granted no dialog
        // appears and no callback arrives for code 23.
        List<String> permissionsThatNeedRequest = new ArrayList<>();

        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            permissionsThatNeedRequest.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            permissionsThatNeedRequest.add(Manifest.permission.CAMERA);
        }
        if (!permissionsThatNeedRequest.isEmpty()) {
            ActivityCompat.requestPermissions(activity, permissionsThatNeedRequest.toArray(new String[permissionsThatNeedRequest.size()]), 23);
        }
    }

    /**
     * Requests the location and storage permissions that are not granted yet, with requestCode=12.
     *
     * @param activity the requesting activity
     */
    @Deprecated
    public static void requestLocationAndStorage(Activity activity) {
        List<String> permissionsThatNeedRequest = new ArrayList<>();

        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            permissionsThatNeedRequest.add(Manifest.permission.ACCESS_FINE_LOCATION);
        }
        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            permissionsThatNeedRequest.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
        if (!permissionsThatNeedRequest.isEmpty()) {
            // Both missing permissions go out in one request, so the result callback gets them
            // together under code 12 and must check each entry.
            ActivityCompat.requestPermissions(activity, permissionsThatNeedRequest.toArray(new String[permissionsThatNeedRequest.size()]), 12);
        }
    }

    /**
     * Requests the location permission if it is not granted yet, with requestCode=1.
     *
     * @param activity the requesting activity
     */
    @Deprecated
    public static void requestLocation(Activity activity) {
        List<String> permissionsThatNeedRequest = new ArrayList<>();
        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            permissionsThatNeedRequest.add(Manifest.permission.ACCESS_FINE_LOCATION);
        }
        if (!permissionsThatNeedRequest.isEmpty()) {
            ActivityCompat.requestPermissions(activity, permissionsThatNeedRequest.toArray(new String[permissionsThatNeedRequest.size()]), 1);
        }
    }

    /**
     * Requests the storage permission if it is not granted yet, with requestCode=2.
     *
     * @param activity the requesting activity
     */
    @Deprecated
    public static void requestStorage(Activity activity) {
        List<String> permissionsThatNeedRequest = new ArrayList<>();
        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            permissionsThatNeedRequest.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
        if (!permissionsThatNeedRequest.isEmpty()) {
            ActivityCompat.requestPermissions(activity, permissionsThatNeedRequest.toArray(new String[permissionsThatNeedRequest.size()]), 2);
        }

    }

    /**
     * The literal "0" is mapped to Color.TRANSPARENT before parsing, since Color.parseColor
     * accepts only #RRGGBB, #AARRGGBB or named colours and throws IllegalArgumentException for
     * anything else, such as "0".
     */
    public static Integer parseColor(String colorString) {
        if ("0".equals(colorString)) {
            return Color.TRANSPARENT;
        }
        else {
            return Color.parseColor(colorString);
        }
    }

    /**
     * Uses the default locale, so 12.3 becomes "12.30" or "12,30" depending on the device; any
     * double is accepted, not just latitudes.
     */
    public static String formatTwoDecimals(double latitude) {
        return String.format("%.2f", latitude);
    }

    /**
     * Six places in the default locale, so 47.5 gives "47.500000".
     */
    public static String formatSixDecimals(double latitude) {
        return String.format("%.6f", latitude);
    }

    /**
     * Turns an eight-digit yyyyMMdd string into yyyy.MM.dd. with a trailing dot. SimpleDateFormat
     * is lenient by default, so an out-of-range month rolls into the next year instead of failing;
     * unparsable text prints a stack trace and yields an empty string.
     */
    public static String formatDateString(String shortDateYyyymmdd) {
        SimpleDateFormat fromFormat = new SimpleDateFormat("yyyyMMdd");
        SimpleDateFormat toFormat = new SimpleDateFormat("yyyy.MM.dd.");
        try {
            return toFormat.format(fromFormat.parse(shortDateYyyymmdd));
        } catch (ParseException e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * The km branch is taken only above 1000, so exactly 1000 gives "1000.00 m" while 1500 gives
     * "1.50 km"; both follow the default locale.
     */
    public static String formatDistance(double originalMeters) {
        if (originalMeters > 1000) {
            return String.format("%.2f", originalMeters * 0.001) + " km";
        }
        else {
            return String.format("%.2f", originalMeters) + " m";
        }
    }

    /**
     * Returns a path with no leading slash, built from the app folder name string resource
     * lowercased in the default locale; callers must join it to a storage root themselves.
     */
    public static String getAppDirectory(Context ctx) {
        return "acmegeo/" + ctx.getResources().getString(StringIds.appFolderName).toLowerCase();
    }

    /**
     * Scales GeoUtils.polygonArea by 0.0001 and rounds to two places, so an area of 25000 gives
     * "2.50".
     */
    public static String formatAreaHectares(List<GeoPoint> gpsPoints) {
        return String.format("%.2f", GeoUtils.polygonArea(gpsPoints) * 0.0001);
    }

    public static String getExportDir(Context ctx) {
        return getAppDirectory(ctx) + "/export";
    }

    public static String getLayersDirectory(Context ctx) {
        return getAppDirectory(ctx) + "/layers";
    }

    /**
     * Returns the lowercase hex MD5 digest of the input.
     *
     * @param input text to hash
     */
    public static String md5(String input) {
        // The input is encoded with the platform default charset before hashing, and a null input
        // throws NullPointerException here.
        try {
            // Create MD5 Hash
            MessageDigest md5 = MessageDigest
                    .getInstance("MD5");
            md5.update(input.getBytes());
            byte messageDigest[] = md5.digest();

            // Create Hex String
            StringBuilder hexString = new StringBuilder();
            for (byte aMessageDigest : messageDigest) {
                // Masking with 0xFF stops sign extension: byte -1 would otherwise become
                // "ffffffff" instead of "ff".
                String h = Integer.toHexString(0xFF & aMessageDigest);
                // Single-digit values are left-padded, so 0x0a gives "0a" and the 16-byte digest
                // always yields 32 characters.
                while (h.length() < 2)
                    h = "0" + h;
                hexString.append(h);
            }
            return hexString.toString();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return "";
    }

    public static boolean isOnlineMapEnabled(Context ctx) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(ctx);
        // Online maps count as enabled until the "onlineMapKey" preference is stored as false.
        return sp.getBoolean("onlineMapKey", true);
    }
}
