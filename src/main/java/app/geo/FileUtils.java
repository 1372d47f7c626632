/*
 * Copies a bundled asset into a folder under the app's private files directory, and looks for a
 * file under the storage roots named by two environment variables.
 */
package app.geo;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class FileUtils {

    /**
     * Returns an existing copy untouched unless overwrite is set; otherwise streams the asset in
     * 1024-byte chunks and returns the new file, or null if opening, reading or writing fails.
     * mkdir creates only one folder level.
     */
    public static File copyAssetToFiles(Context context, String inputFileName, String outputFolder, boolean overwrite) {
        File folderFile = new File(context.getFilesDir(), outputFolder);
        if (!folderFile.exists()){
            folderFile.mkdir();
        }
        File file = new File(folderFile.getPath() + "/" + inputFileName);
        if (overwrite && file.exists()) {
            file.delete();
        }
        if (!file.exists()) {
            try (InputStream is = context.getAssets().open(inputFileName);
                 FileOutputStream fos = new FileOutputStream(file)) {
                byte[] buffer = new byte[1024];
                int read;
                while ((read = is.read(buffer)) > 0) {fos.write(buffer, 0, read);}
                fos.close();
                is.close();
            } catch (IOException e) {
                e.printStackTrace();
                // no partial copy is left for the next call to take as whole
                file.delete();
                return null;
            }
        }
        return file;
    }


    /**
     * Tries SECONDARY_STORAGE first, then EXTERNAL_STORAGE, and returns the directory path
     * root/dirName rather than the file path; null when neither holds the file.
     */
    public static String findExternalStorage(String dirName, String fileName) {
        String externalStorage;
        externalStorage = System.getenv("SECONDARY_STORAGE");
        if (new File(externalStorage + "/" + dirName + "/" + fileName).exists()) {
            return externalStorage + "/" + dirName;
        } else {
            externalStorage = System.getenv("EXTERNAL_STORAGE");
            if (new File(externalStorage + "/" + dirName + "/" + fileName).exists()) {
                return externalStorage + "/" + dirName;
            }
        }
        return null;
    }
}
