/*
 * Requests whichever listed permissions are still ungranted, and turns a permission-result
 * callback's arrays into a denial message. buildDeniedMessage maps each permission name to its
 * result, asks isPermissionGranted for a three-way answer on location, storage, camera and SMS,
 * and adds a line through appendMessage only for those requested and denied; appendHeaderIfEmpty
 * puts the header above the first such line.
 */
package app.util;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import app.map.StringIds;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PermissionUtils {

    /**
     * Nothing is requested when every listed permission is already granted or the list is empty,
     * so no result callback arrives for requestCode.
     */
    public static void requestUngrantedPermissions(Activity activity, int requestCode, List<String> permissionList) {
        List<String> ungrantedPermissionNames = new ArrayList<>();
        for(String permission : permissionList) {
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                ungrantedPermissionNames.add(permission);
            }
        }
        if (!ungrantedPermissionNames.isEmpty()) {
            ActivityCompat.requestPermissions(activity, ungrantedPermissionNames.toArray(new String[ungrantedPermissionNames.size()]), requestCode);
        }
    }

    /**
     * Returns null for a permission absent from the request, so callers must test for null before
     * unboxing or a NullPointerException follows.
     */
    private static Boolean isPermissionGranted(Map<String, Integer> permissionMap, String permission) {
        if (permissionMap.containsKey(permission)) {
            // get returns an Integer compared with an int constant, so it is unboxed and compared
            // by value.
            return permissionMap.get(permission) == PackageManager.PERMISSION_GRANTED;
        }
        else {
            // permission is not included in the request
            return null;
        }
    }

    private static StringBuffer appendMessage(StringBuffer stringBuffer, Context ctx, int stringId) {
        appendHeaderIfEmpty(stringBuffer, ctx);
        return stringBuffer.append(ctx.getString(stringId) + "\n");
    }

    private static StringBuffer appendHeaderIfEmpty(StringBuffer stringBuffer, Context ctx) {
        if (stringBuffer.length() == 0) {
            stringBuffer.append(ctx.getString(StringIds.permissionDeniedHeader) + "\n");
        }
        return stringBuffer;
    }

    public static String buildDeniedMessage(String[] permissions, int[] grantResults, Context ctx) {
        StringBuffer message = new StringBuffer();

        Map<String, Integer> permissionMap = new HashMap<String, Integer>();
        // grantResults must be at least as long as permissions; a repeated name keeps its last
        // result.
        for(int i = 0; i < permissions.length; i++) {
            permissionMap.put(permissions[i], grantResults[i]);
        }

        Boolean isLocationGranted = isPermissionGranted(permissionMap, Manifest.permission.ACCESS_FINE_LOCATION);
        Boolean isExternalStorageGranted = isPermissionGranted(permissionMap, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Boolean isCameraGranted = isPermissionGranted(permissionMap, Manifest.permission.CAMERA);
        Boolean isSendSmsGranted = isPermissionGranted(permissionMap, Manifest.permission.SEND_SMS);

        // The order of these checks fixes the line order: denied camera and storage give the
        // header, then the storage line, then the camera line.
        if (isLocationGranted != null && !isLocationGranted) {
            appendMessage(message, ctx, StringIds.locationPermissionDenied);
        }
        if (isExternalStorageGranted != null && !isExternalStorageGranted) {
            appendMessage(message, ctx, StringIds.storagePermissionDenied);
        }
        if (isCameraGranted != null && !isCameraGranted) {
            appendMessage(message, ctx, StringIds.cameraPermissionDenied);
        }
        if (isSendSmsGranted != null && !isSendSmsGranted) {
            appendMessage(message, ctx, StringIds.smsPermissionDenied);
        }

        // Null signals that none of the four checked permissions was denied, even if others in the
        // request were.
        if (message.length() == 0) {
            return null;
        }
        else {
            return message.toString();
        }
    }
}
