/*
 * Resolves the app's audio storage locations, "audio" under the internal files directory and
 * "audio-cache" under a cache directory, and checks, lists, clears and sizes files there.
 * getCacheDirectory picks the cache root that the cache helpers build on, while the audio helpers
 * build on context.getFilesDir(). The file and path list methods share one all-or-nothing rule: a
 * single missing file makes the whole result null.
 */
package app.util;

import android.content.Context;
import android.os.Environment;
import android.util.Log;

import androidx.annotation.NonNull;

import java.io.File;
import java.io.IOException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class FileUtils {

    /**
     * Tries three roots in order: external storage when preferExternal is set and storage is
     * mounted, then the context cache directory, then a fixed path under /data/data built from the
     * package name.
     */
    private static File getCacheDirectory(Context context, boolean preferExternal) {
        File appCacheDir = null;
        String externalStorageState;
        try {
            externalStorageState = Environment.getExternalStorageState();
        } catch (NullPointerException e) {
            externalStorageState = "";
        }
        if (preferExternal && Environment.MEDIA_MOUNTED.equals(externalStorageState)) {
            appCacheDir = getExternalCacheDirectory(context);
        }
        if (appCacheDir == null) {
            appCacheDir = context.getCacheDir();
        }
        if (appCacheDir == null) {
            String cacheDirPath = "/data/data/" + context.getPackageName() + "/cache/";
            Log.w("FILEUTILS", "Can't define system cache directory! '" + cacheDirPath + "%s' will be used.");
            appCacheDir = new File(cacheDirPath);
        }
        return appCacheDir;
    }

    private static File getExternalCacheDirectory(Context context) {
        File dataDir = new File(new File(Environment.getExternalStorageDirectory(), "Android"), "data");
        File appCacheDir = new File(new File(dataDir, context.getPackageName()), "cache");
        // Creates the directory tree on first use; a failed mkdirs returns null so the caller
        // falls back to the internal cache.
        if (!appCacheDir.exists()) {
            if (!appCacheDir.mkdirs()) {
                Log.w("FILEUTILS", "Unable to create external cache directory");
                return null;
            }
        }
        return appCacheDir;
    }

    public static File getAudioCacheDirectory(Context context) {
        File cacheDir = getCacheDirectory(context, true);
        return new File(cacheDir, "audio-cache");
    }

    public static File getAudioCacheFile(Context context, String fileName) {
        File cacheDir = getCacheDirectory(context, true);
        // The file name is joined under the audio-cache subfolder; neither that folder nor the
        // file is created here.
        return new File(cacheDir, "audio-cache" + File.separator + fileName);
    }

    private static void deleteFile(@NonNull File file) throws IOException {
        // A missing file counts as deleted; only an existing file that refuses deletion raises
        // IOException.
        if(file.exists() && !file.delete())
            throw new IOException(String.format("File %s can't be deleted", file.getAbsolutePath()));
    }

    public static File[] getAudioFiles(Context context, @NonNull String[] names) {
        String parentDir = getAudioDirectory(context);
        File[] files = new File[names.length];
        for(int i = 0; i < files.length; i++) {
            files[i] = new File(parentDir, names[i]);
            // Stops at the first missing name and returns null, so callers get either every file
            // or none.
            if(!files[i].exists()) return null;
        }
        return files;
    }

    public static File[] getCacheFiles(Context context, @NonNull String[] names) {
        File parentDir = getAudioCacheDirectory(context);
        File[] files = new File[names.length];
        for(int i = 0; i < files.length; i++) {
            files[i] = new File(parentDir, names[i]);
            if(!files[i].exists()) return null;
        }
        return files;
    }

    private static void clearFile(@NonNull File file) throws IOException {
        // Anything that is not an existing plain file is treated as a directory: emptied through
        // clearDirectory, which recurses back here, then removed itself.
        if(file.isFile() && file.exists()) deleteFile(file);
        else {
            clearDirectory(file);
            deleteFile(file);
        }
    }

    public static String getFileName(String filePath) {
        int index = filePath.lastIndexOf("/");
        // index > 0 leaves a path whose only slash is its first character untouched: "dir/a.mp3"
        // gives "a.mp3", but "/a.mp3" stays "/a.mp3".
        return index > 0 ? filePath.substring(index + 1) : filePath;
    }

    public static void clearDirectory(@NonNull File folder) throws IOException {
        // An absent folder needs no work; listFiles returns null when the folder cannot be listed,
        // and that case is skipped too.
        if(!folder.exists()) return;
        File[] files = folder.listFiles();
        if(files != null)
            for (File file : files)
                clearFile(file);
    }

    public static String getAudioFilePath(Context context, String title) {
        return context.getFilesDir() + File.separator + "audio" + File.separator + title;
    }

    public static String[] getAudioFilePaths(Context context, List<String> titles) {
        List<String> filePaths = new ArrayList<>();
        String parentDir = getAudioDirectory(context);
        File file;
        for(int i = 0; i < titles.size(); i++) {
            // Null titles are skipped rather than failing, so [null, "a"] yields one path, and an
            // empty list gives an empty array.
            if (titles.get(i) != null) {
                file = new File(parentDir, titles.get(i));
                if (!file.exists()) return null;
                filePaths.add(file.getAbsolutePath());
            }
        }
        return filePaths.toArray(new String[filePaths.size()]);
    }

    public static String getAudioDirectory(Context context) {
        return context.getFilesDir() + File.separator + "audio";
    }

    public static boolean audioFileExists(Context context, String title) {
        return new File(getAudioDirectory(context), title).exists();
    }

    public static String[] getCacheFilePaths(Context context, List<String> titles) {
        List<String> filePaths = new ArrayList<>();
        File file, parentDir = getAudioCacheDirectory(context);
        for(int i = 0; i < titles.size(); i++) {
            if (titles.get(i) != null) {
                file = new File(parentDir, titles.get(i));
                if (!file.exists()) return null;
                filePaths.add(file.getAbsolutePath());
            }
        }
        return filePaths.toArray(new String[filePaths.size()]);
    }

    public static String[] getAudioFilePathsIn(Context context, String parentDir, @NonNull String[] names) {
        List<String> filePaths = new ArrayList<>();
        // parentDir names a subfolder of the audio directory, not a full path.
        String location = getAudioFilePath(context, parentDir);
        File file;
        for(int i = 0; i < names.length; i++) {
            if (names[i] != null) {
                file = new File(location, names[i]);
                if (!file.exists()) return null;
                filePaths.add(file.getAbsolutePath());
            }
        }
        return filePaths.toArray(new String[filePaths.size()]);
    }

    public static String[] getCacheFilePathsIn(Context context, String title, @NonNull String[] names) {
        List<String> filePaths = new ArrayList<>();
        // The subfolder comes from getAudioCacheFile, so title names a folder under audio-cache.
        File file, location = getAudioCacheFile(context, title);
        for(int i = 0; i < names.length; i++) {
            if (names[i] != null) {
                file = new File(location, names[i]);
                if (!file.exists()) return null;
                filePaths.add(file.getAbsolutePath());
            }
        }
        return filePaths.toArray(new String[filePaths.size()]);
    }

    public static boolean audioFileExistsIn(Context context, String title, String parentDir) {
        return new File(context.getFilesDir() + File.separator + "audio" + File.separator + parentDir, title).exists();
    }

    public static String formatFileSize(long bytes) {
        double kilobytes = (bytes / 1024.0);
        double megabytes = kilobytes / 1024.0;
        DecimalFormat decimalFormat = new DecimalFormat("0.00");
        // Only values strictly above one megabyte switch units: 1536 bytes gives "1.50KB", 3145728
        // gives "3.00MB", but exactly 1048576 gives "1024.00KB". The decimal separator follows the
        // default locale.
        if(megabytes > 1) return decimalFormat.format(megabytes).concat("MB");
        return decimalFormat.format(kilobytes).concat("KB");
    }

}
