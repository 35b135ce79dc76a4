package com.telnotia.android.utils;

import android.content.Context;
import android.content.res.AssetManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class AssetUtils {

    /**
     * Copies a file from assets to the app's internal storage.
     *
     * @param context        The context of the application.
     * @param assetFileName  The name of the file in the assets folder.
     * @return               The absolute file path of the copied file in internal storage.
     */
    public static String copyAssetFileToInternalStorage(Context context, String assetFileName) {
        AssetManager assetManager = context.getAssets();
        File internalDir = context.getFilesDir();

        try (InputStream inputStream = assetManager.open(assetFileName)) {
            // assetFileName is also used as a relative path under getFilesDir. If it names
            // subfolders that do not exist, opening the output fails and null is returned.
            File outputFile = new File(internalDir, assetFileName);

            // An existing file is kept as is, even if its contents differ from the asset. Delete
            // it to force a fresh copy. A copy cut short by an error is deleted.
            if (!outputFile.exists()) {
                try (FileOutputStream outputStream = new FileOutputStream(outputFile)) {
                    byte[] buffer = new byte[1024];
                    int length;
                    while ((length = inputStream.read(buffer)) != -1) {
                        outputStream.write(buffer, 0, length);
                    }
                } catch (IOException e) {
                    outputFile.delete();
                    throw e;
                }
            }

            return outputFile.getAbsolutePath(); // Return the absolute file path
        } catch (IOException e) {
            e.printStackTrace();
        }

        // Callers must handle null, which comes from a missing asset or any write error.
        return null; // Return null if an error occurs
    }
}
