/*
 * Resolves (subDir, name) pairs against the app's files dir and reads, writes, sizes, moves,
 * copies and deletes those files, with most methods reporting failure as "", 0 or false instead of
 * throwing. Only isExists, and getSubDir through it, checks that a name stays inside its folder.
 * createRequiredSubDirectory makes the fixed subfolders named by the DIR_ fields;
 * printDirectoryTree lists files with sizes using android.util.Pair, not the app's own Pair.
 */
package com.telnotia.android.file;

import android.content.Context;
import android.util.Pair;

import com.telnotia.android.Log.Log;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.List;

/**
 * Files under the app's private files dir. Methods taking (subDir, name) work relative to
 * internalStorageDir; methods taking paths take absolute paths.
 */
public class InternalFileHandler {
    private static final String TAG = "InternalFileHandler";
    /**
     * The 62 letters and digits that generateRandomString draws from.
     */
    private static final String CHARS = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";

    public final String DIR_POST = "post";
    public final String DIR_POST_TEMP = "post_temp";
    public final String DIR_POSTING = "posting";
    public final String DIR_DOWNLOAD = "download";
    public final String DIR_DOWNLOAD_TEMP = "download_temp";
    public final String DIR_SEND_TEMP = "send_temp";
    public final String DIR_ADS = "ads";
    public final String DIR_THUMBNAIL = "thumbnail";
    public final String DIR_CHAT_TEMP = "chat_temp";
    public final String DIR_PROFILE = "profile";
    public final String DIR_CHANNEL = "channel";
    public final String DIR_DELETED = "deleted";

    public File internalStorageDir;

    public InternalFileHandler(Context context) {
        internalStorageDir = context.getFilesDir();
    }

    /**
     * Joins without checking the result, so a name like "../x" reaches outside subDir here.
     */
    private File file(String subDir, String name) {
        return new File(new File(internalStorageDir, subDir), name);
    }

    /** True only for an existing entry that lies inside subDir ("../x" names are refused). */
    public boolean isExists(String subDir, String name) {
        File f = file(subDir, name);
        try {
            // The trailing separator keeps sibling folders out: for subDir "post", a file in
            // "post_temp" has a canonical path that does not start with ".../post/". Likewise
            // "../send_temp/a" resolves outside and is refused.
            String base = new File(internalStorageDir, subDir).getCanonicalPath() + File.separator;
            return f.getCanonicalPath().startsWith(base) && f.exists();
        } catch (IOException e) {
            return false;
        }
    }

    public String readFromTextFile(String subDir, String name) {
        try {
            return new String(Files.readAllBytes(file(subDir, name).toPath()), StandardCharsets.UTF_8);
        } catch (Exception e) {
            Log.d(TAG, "readFromTextFile: " + subDir + "/" + name + " " + e.getMessage());
            // A missing file gives "", the same as an empty one.
            return "";
        }
    }

    public boolean writeToFile(String subDir, String name, String text) {
        File f = file(subDir, name);
        // The parent folder is made first so the write does not fail on a new subDir; Files.write
        // with no options replaces any existing content.
        f.getParentFile().mkdirs();
        try {
            Files.write(f.toPath(), text.getBytes(StandardCharsets.UTF_8));
            return true;
        } catch (Exception e) {
            Log.e(TAG, "writeToFile: " + f + " " + e.getMessage());
            return false;
        }
    }

    public String getFullPath(String subDir, String name) {
        return file(subDir, name).getAbsolutePath();
    }

    public String getPath(File file) {
        return file.getAbsolutePath();
    }

    public File getInternalDir() {
        return internalStorageDir;
    }

    public String getInternalDirPath() {
        return internalStorageDir.getAbsolutePath();
    }

    public long getFileSize(String subDir, String name) {
        // File.length gives 0 for a missing file, so 0 means missing or empty.
        return file(subDir, name).length();
    }

    public long getInternalFileSize(String subDir, String name) {
        return getFileSize(subDir, name);
    }

    public boolean deleteFile(String subDir, String name) {
        // False for a missing file and for a folder that still has entries.
        return file(subDir, name).delete();
    }

    /** Deletes the folder and everything in it; false when it did not exist or is still there. */
    public boolean deleteFolder(String path) {
        File dir = new File(path);
        if (!dir.exists()) return false;
        // Failures inside the tree are not reported here; the exists check below turns any
        // leftover into false.
        deleteTree(dir);
        return !dir.exists();
    }

    private static void deleteTree(File f) {
        File[] children = f.listFiles();
        if (children != null) {
            // Children go first because File.delete cannot remove a non-empty folder; listFiles
            // gives null for a plain file, which ends the recursion.
            for (File c : children) deleteTree(c);
        }
        f.delete();
    }

    /** Moves srcDir/name to dstDir/name, creating dstDir. */
    public boolean moveFile(String srcDir, String dstDir, String name) {
        return IFH.moveFileFullPath(srcDir + "/" + name, dstDir + "/" + name);
    }

    public boolean moveFolder(String srcPath, String dstPath) {
        File dst = new File(dstPath);
        dst.getParentFile().mkdirs();
        // Only a rename is tried, unlike moveFile, so a move the rename cannot do returns false
        // and leaves the source in place.
        boolean moved = new File(srcPath).renameTo(dst);
        Log.d(TAG, "moveFolder " + srcPath + " -> " + dstPath + ": " + moved);
        return moved;
    }

    public boolean copyFile(String srcPath, String dstPath) {
        try {
            File dst = new File(dstPath);
            dst.getParentFile().mkdirs();
            // An existing file at dstPath is overwritten.
            Files.copy(new File(srcPath).toPath(), dst.toPath(), StandardCopyOption.REPLACE_EXISTING);
            return true;
        } catch (Exception e) {
            Log.e(TAG, "copyFile: " + srcPath + " -> " + dstPath + " " + e.getMessage());
            return false;
        }
    }

    /** Names of the entries (files and folders) in subDir, or their full paths; empty when none. */
    public List<String> getAllFiles(String subDir, boolean fullPath) {
        List<String> names = new ArrayList<>();
        // listFiles gives null when subDir is missing or not a folder, leaving the list empty; the
        // order of entries is not defined.
        File[] files = new File(internalStorageDir, subDir).listFiles();
        if (files != null) {
            for (File f : files) names.add(fullPath ? f.getAbsolutePath() : f.getName());
        }
        return names;
    }

    public void createRequiredSubDirectory() {
        String[] dirs = {DIR_POST, DIR_POST_TEMP, DIR_POSTING, DIR_DOWNLOAD, DIR_DOWNLOAD_TEMP, DIR_SEND_TEMP,
                DIR_ADS, DIR_THUMBNAIL, DIR_CHAT_TEMP, DIR_PROFILE, DIR_CHANNEL, DIR_DELETED};
        // mkdirs leaves existing folders and their contents alone, so repeat calls change nothing.
        for (String d : dirs) new File(internalStorageDir, d).mkdirs();
    }

    public boolean createSubdirectoryInInternalStorage(String subDir, String name) {
        File dir = file(subDir, name);
        // True when the folder was just made or already exists; false when, say, a plain file
        // holds that name.
        return dir.mkdirs() || dir.isDirectory();
    }

    /** The folder served to peers that holds fileName, or "" when none does. */
    public String getSubDir(String fileName) {
        // Folders are searched in this order and the first hit wins, so a name present in both
        // send_temp and profile gives send_temp.
        for (String d : new String[]{DIR_SEND_TEMP, DIR_PROFILE, DIR_CHANNEL}) {
            if (isExists(d, fileName)) return d;
        }
        return "";
    }

    /** Every file below dir as (path relative to dir, size); logged as a tree when log is true. */
    public ArrayList<Pair<String, Long>> printDirectoryTree(File dir, int depth, String indent, boolean log) {
        ArrayList<Pair<String, Long>> list = new ArrayList<>();
        walk(dir, "", depth, indent, log, list);
        return list;
    }

    private void walk(File dir, String prefix, int depth, String indent, boolean log, ArrayList<Pair<String, Long>> list) {
        File[] files = dir.listFiles();
        if (files == null) return;
        for (File f : files) {
            if (log) Log.d(TAG, indent + f.getName() + (f.isDirectory() ? "/" : " " + f.length()));
            if (f.isDirectory()) {
                // The prefix grows by each folder name, so a file at dir/post/a.mp4 is listed as
                // "post/a.mp4"; folders themselves are never listed, and indent gains two spaces
                // per level.
                walk(f, prefix + f.getName() + "/", depth + 1, indent + "  ", log, list);
            } else {
                list.add(new Pair<>(prefix + f.getName(), f.length()));
            }
        }
    }

    public void printInternalDirectoryTree() {
        printDirectoryTree(internalStorageDir, 0, "", true);
    }

    public static String generateRandomString(int length) {
        SecureRandom random = new SecureRandom();
        StringBuilder sb = new StringBuilder(length);
        // Each character is drawn uniformly from the 62; length 0 gives "", and a negative length
        // throws from the StringBuilder constructor.
        for (int i = 0; i < length; i++) sb.append(CHARS.charAt(random.nextInt(CHARS.length())));
        return sb.toString();
    }
}
