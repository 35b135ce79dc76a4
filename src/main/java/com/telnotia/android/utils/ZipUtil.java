/*
 * Packs a folder tree into a zip archive and extracts an archive into a folder. zipFiles opens the
 * output stream and hands it to addFolderToZip, which recurses through subfolders and writes one
 * entry per regular file. Any exception there ends zipping and becomes a false result. unzip reads
 * entries in order and writes each into the target folder, skipping those whose path resolves
 * outside it.
 */
package com.telnotia.android.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

public class ZipUtil {

    /**
     * Returns false when any file could not be added, or the archive not written.
     */
    public static boolean zipFiles(String srcFolder, String destZipFile) {
        File srcDir = new File(srcFolder);
        try (FileOutputStream dest = new FileOutputStream(destZipFile);
             ZipOutputStream out = new ZipOutputStream(dest)) {
            // Passing the source folder as both arguments keeps entry names relative to it through
            // the recursion.
            addFolderToZip(srcDir, srcDir, out);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Only files get entries, so empty subfolders are absent from the archive.
     */
    private static void addFolderToZip(File srcDir, File file, ZipOutputStream out) throws IOException {
        try {
            // This is null for a non-directory, and the NullPointerException it causes is passed
            // on to zipFiles.
            File[] files = file.listFiles();
            for (File f : files) {
                if (!f.isDirectory()) {
                    String zipEntryName = srcDir.getName() + "/" +
                            f.getAbsolutePath().substring(srcDir.getAbsolutePath().length() + 1);
                    out.putNextEntry(new ZipEntry(zipEntryName));
                    try (FileInputStream in = new FileInputStream(f)) {
                        byte[] buffer = new byte[1024];
                        int len;
                        while ((len = in.read(buffer)) > 0) {
                            out.write(buffer, 0, len);
                        }
                    }
                    out.closeEntry();
                } else {
                    addFolderToZip(srcDir, f, out);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Rethrowing lets zipFiles close its streams and report false.
            throw e;
        }
    }

    /** Throws when the archive cannot be read or a file not written, so no partial result passes. */
    public static void unzip(String zipPath, String unzipPath) throws IOException {
        try {
            File unzipDir = new File(unzipPath);
            if (!unzipDir.exists()) {
                unzipDir.mkdirs();
            }
            FileInputStream fis = new FileInputStream(zipPath);
            ZipInputStream zis = new ZipInputStream(fis);
            ZipEntry zipEntry;
            byte[] buffer = new byte[1024];
            while ((zipEntry = zis.getNextEntry()) != null) {
                String entryName = zipEntry.getName();
                // With unzipPath /out, an entry ../x.txt resolves to /x.txt and is skipped; the
                // appended separator also rejects a sibling such as /out2.
                String filePath = unzipPath + File.separator + entryName;
                // skip entries that would land outside the target directory
                if (!new File(filePath).getCanonicalPath().startsWith(unzipDir.getCanonicalPath() + File.separator)) {
                    zis.closeEntry();
                    continue;
                }
                if (!zipEntry.isDirectory()) {
                    File file = new File(filePath);
                    // Parent folders are created here because an archive need not list directory
                    // entries before their files.
                    file.getParentFile().mkdirs();
                    FileOutputStream fos = new FileOutputStream(file);
                    int len;
                    // read returns -1 at the end of the current entry, not of the whole archive.
                    while ((len = zis.read(buffer)) != -1) {
                        fos.write(buffer, 0, len);
                    }
                    fos.close();
                } else {
                    File dir = new File(filePath);
                    dir.mkdirs();
                }
                zis.closeEntry();
            }
            zis.close();
            fis.close();
        } catch (Exception e) {
            e.printStackTrace();
            throw e;
        }
    }
}
