/*
 * Static file helpers: reading a whole file into memory, Base64 and hex encoding, copying a
 * packaged asset once into app-private storage, finding a file under a given path or two storage
 * roots from environment variables, and extracting a zip archive below external storage. The
 * methods do not call each other and share no state. I/O failures are printed and reported through
 * the return value, as null or a partial list, rather than thrown.
 */
package app.util;

import android.content.Context;
import android.os.Environment;
import android.util.Base64;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class FileHelper {
    /**
     * Reads in 8 KB chunks until end of stream; any IOException, including a missing file, leaves
     * the result null.
     */
    public static byte[] readFileBytes(File file) {
        byte[] buf = null;
        try (InputStream inputStream = new FileInputStream(file)) {
            ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
            byte[] byteBuffer = new byte[8192];

            int len;
            while ( (len = inputStream.read(byteBuffer)) != -1) {
                outputStream.write(byteBuffer, 0 , len);
            }
            buf = outputStream.toByteArray();
        }
        catch (IOException e) {
            e.printStackTrace();
        }
        return buf;
    }

    public static String encodeToString(byte[] bytes) {
        // NO_WRAP keeps the Base64 text on a single line with no line breaks inserted.
        return Base64.encodeToString(bytes, Base64.NO_WRAP);
    }

    /**
     * The asset is copied only when the target is absent, so a file left from an earlier run is
     * returned as is and never refreshed from a newer asset.
     */
    public static File copyAssetToFilesDir(Context ctx, String assetFileName, String filesDirSubdir) {
        File filesDir = new File(ctx.getFilesDir(), filesDirSubdir);
        if (!filesDir.exists()) {
            // mkdir creates only the last level, so a nested filesDirSubdir needs its parents to
            // exist, otherwise opening the output fails and null is returned.
            filesDir.mkdir();
        }
        File outFile = new File(filesDir.getPath() + "/" + assetFileName);
        if (outFile.exists()) {
            return outFile;
        }
        try (InputStream myInput = ctx.getAssets().open(assetFileName);
             OutputStream myOutput = new FileOutputStream(outFile)) {

            //transfer bytes from the inputfile to the outputfile
            byte[] buffer = new byte[1024];
            int length;
            while ((length = myInput.read(buffer))>0){
                myOutput.write(buffer, 0, length);
            }

            //Close the streams
            myOutput.close();
            myInput.close();

        } catch (IOException e) {
            e.printStackTrace();
            // no partial copy is left for the next call to take as whole
            outFile.delete();
            return null;
        }
        return outFile;
    }

    /**
     * Tries filePath as given, then $SECONDARY_STORAGE/subDir/filePath, then
     * $EXTERNAL_STORAGE/subDir/filePath, returning the first that exists, or null when none does
     * or filePath is null.
     */
    public static String resolveStoragePath(String subDir, String filePath) {
        if (filePath != null) {
            File file = new File(filePath);
            if (file.exists()) {
                return file.getPath();
            }
            else {
                // An unset variable concatenates as the text "null", giving a relative path such
                // as "null/maps/a.map" that is then checked like any other.
                String secondaryStorage = System.getenv("SECONDARY_STORAGE");
                File fileOnSecondaryStorage = new File(secondaryStorage + "/" + subDir + "/" + filePath);
                if (fileOnSecondaryStorage.exists()) {
                    return fileOnSecondaryStorage.getPath();
                }
                else {
                    String primaryStorage = System.getenv("EXTERNAL_STORAGE");
                    File fileOnPrimaryStorage = new File(primaryStorage + "/" + subDir + "/" + filePath);
                    if (fileOnPrimaryStorage.exists()) {
                        return fileOnPrimaryStorage.getPath();
                    }
                }
            }
        }
        return null;
    }

    /**
     * Each byte becomes two lowercase hex digits, high nibble first, so {0x0f, -1} gives "0fff"
     * and the result is twice the input length.
     */
    public static String toHex(byte[] bytes) {
        char hexArray[] = "0123456789abcdef".toCharArray();
        char[] hexChars = new char[bytes.length * 2];
        int v;
        int i = 0;
        for ( int j = 0; j < bytes.length; j++ ) {
            v = bytes[j] & 0xFF;
            hexChars[i++] = hexArray[v >>> 4];
            hexChars[i++] = hexArray[v & 0x0F];
        }
        return new String(hexChars);
    }

    /**
     * Entries are written below the external storage root plus extractDir; the returned list holds
     * every entry name read, skipped ones included, and after an IOException only those read
     * before it.
     */
    public static List<String> extractZip(String zipFile, String extractDir, boolean rewriteExisting) {
        String targetFilePath;
        int BUFFER_SIZE = 2048;
        List<String> zipEntryNames = new ArrayList<>();
        try (FileInputStream fis = new FileInputStream(zipFile);
             ZipInputStream zipIs = new ZipInputStream(fis)) {
            String extractBasePath = new File(Environment.getExternalStorageDirectory() + File.separator + extractDir).getCanonicalPath();
            ZipEntry zEntry = null;
            while ((zEntry = zipIs.getNextEntry()) != null) {
                zipEntryNames.add(zEntry.getName());

                targetFilePath = Environment.getExternalStorageDirectory() + File.separator + extractDir + File.separator + zEntry.getName();
                File targetFile = new File(targetFilePath);
                String targetPath = targetFile.getCanonicalPath();
                // An entry such as "../x" resolves outside the base and is skipped, though its
                // name is already in the list.
                if (!targetPath.equals(extractBasePath) && !targetPath.startsWith(extractBasePath + File.separator)) {
                    continue;
                }
                // With rewriteExisting false an existing target is left untouched; with true it is
                // deleted first, which File.delete does only for files and empty directories.
                if (targetFile.exists()) {
                    if (rewriteExisting) {
                        targetFile.delete();
                    }
                    else {
                        continue;
                    }
                }
                if (!zEntry.isDirectory()) {
                    // Parent folders are created because a file entry may come before, or without,
                    // its directory entry.
                    targetFile.getParentFile().mkdirs();
                    try (FileOutputStream fos = new FileOutputStream(targetFilePath);
                         BufferedOutputStream bos = new BufferedOutputStream(fos, BUFFER_SIZE)) {
                        byte[] buffer = new byte[BUFFER_SIZE];
                        int size = 0;
                        // zipIs.read returns -1 at the end of the current entry, not of the
                        // archive, so each file gets only its own bytes.
                        while ((size = zipIs.read(buffer, 0, BUFFER_SIZE)) != -1) {
                            bos.write(buffer, 0, size);
                        }
                        bos.flush();
                        bos.close();
                    }
                } else {
                    targetFile.mkdirs();
                }
                zipIs.closeEntry();
            }
            zipIs.close();
        } catch(IOException e)
        {
            e.printStackTrace();
        }
        return zipEntryNames;
    }
}
