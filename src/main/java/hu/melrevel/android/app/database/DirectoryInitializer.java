/*
 * Creates the app's folders under the external storage root: a top-level "melrevel" folder, the
 * storage, export and photo folders at the AppUtils paths, and an empty .nomedia file in the
 * top-level folder. Anything that already exists is skipped, so repeated calls are harmless.
 */
package hu.melrevel.android.app.database;

import android.os.Environment;

import java.io.File;
import java.io.IOException;

public class DirectoryInitializer {
    public static void createAppDirectories() {
        File prog = new File(Environment.getExternalStorageDirectory(),"melrevel");
        if (!prog.exists()) prog.mkdir();
        File data = new File(Environment.getExternalStorageDirectory(), AppUtils.storageRoot);
        // mkdirs also creates any missing parent folders of these relative paths; its boolean
        // result is not checked.
        if (!data.exists()) data.mkdirs();
        File export = new File(Environment.getExternalStorageDirectory(),AppUtils.exportDir);
        if (!export.exists()) export.mkdirs();
        File images = new File(Environment.getExternalStorageDirectory(),AppUtils.photosDir);
        if (!images.exists()) images.mkdirs();
        // Hides the app folder from the media scanner
        File dir = new File(Environment.getExternalStorageDirectory(),"melrevel");
        File file = new File(dir,".nomedia");
        if (!file.exists()) {
            try {
                file.createNewFile();
            } catch (IOException e) {
                // A failed create is only logged, so the folders stay visible to the scanner.
                e.printStackTrace();
            }
        }
    }
}
