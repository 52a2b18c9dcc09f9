/*
 * Groups the storage and network helpers for Quran data. It checks free internal space, downloads
 * SQL dumps and replays their statements into the Room database, and downloads single audio files.
 * It also builds audio file names for whole surahs and for aya ranges, and keeps the reading
 * program and the database version in SharedPreferences. The network methods block the calling
 * thread and report their outcome through return values, not exceptions. downloadDatabases imports
 * the Arabic dump first and the tajweed dump only after that one succeeds.
 */
package app.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.StatFs;
import android.widget.Toast;

import androidx.sqlite.db.SupportSQLiteDatabase;

import inc.com.youbo.dailysupplicationsarabic.R;
import inc.com.youbo.dailysupplicationsarabic.main.activity.RangeAyaActivity;
import inc.com.youbo.dailysupplicationsarabic.main.activity.StartupActivity;
import inc.com.youbo.dailysupplicationsarabic.main.roomdao.AppDatabase;
import inc.com.youbo.dailysupplicationsarabic.main.service.DownloadDBService;

import android.content.Intent;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.Locale;

public class QuranFiles {

    /**
     * Free space of the internal files directory in megabytes; for example 1000 free blocks of
     * 4096 bytes give 4,096,000 bytes, about 3.9 MB. Any failure reports 500 MB, so the later
     * space checks pass with room above their 100 MB margin.
     */
    private static double availableMegabytes(Context c) {
        double sdAvailSize = 0.0;
        try {
            StatFs stats = new StatFs(c.getFilesDir().getPath());
            // From API 18 the long getters are used, so large volumes do not overflow the int
            // block counts.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                sdAvailSize = (double) stats.getAvailableBlocksLong() * stats.getBlockSizeLong();
            }
            else {
                sdAvailSize = (double) stats.getAvailableBlocks() * stats.getBlockSize();
            }
            sdAvailSize = sdAvailSize / (1024 * 1024); // in MB
        }
        catch (Exception e) {
            sdAvailSize = 500;
        }
        return sdAvailSize;
    }

    /**
     * Returns an already connected GET connection; the caller reads the body and disconnects it.
     */
    private static HttpURLConnection openGetConnection(String urlStr) throws java.io.IOException {
        URL url = new URL(urlStr);
        HttpURLConnection conn = (HttpURLConnection) url.openConnection();
        conn.setRequestMethod("GET");
        conn.setDoOutput(false);
        conn.connect();
        return conn;
    }

    private static File getAudioDir(Context c) {
        File dir = new File(FileUtils.getAudioDirectory(c));
        // The mkdirs result is not checked, so a directory that cannot be created shows up later
        // as a write failure.
        if (!dir.exists() || !dir.isDirectory()) dir.mkdirs();
        return dir;
    }

    /**
     * Reads the whole response one byte at a time and maps each byte to one char. Returns null on
     * any IO error, closing the stream if it had been opened.
     */
    private static String fetchText(String urlStr) {
        InputStream is = null;
        try {
            URL url = new URL(urlStr);
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            conn.setRequestMethod("GET");
            conn.setDoOutput(false);
            conn.connect();
            is = conn.getInputStream();
            StringBuilder sb = new StringBuilder();
            int ch;
            while ((ch = is.read()) != -1) sb.append(((char) ch));
            is.close();
            return sb.toString();
        }
        catch (java.io.IOException e) {
            if (is != null) {
                try { is.close(); } catch (Exception ignored) {}
            }
            return null;
        }
    }

    /**
     * Copies the connection's body into dir/fileName, overwriting any existing file, and stops
     * when read returns 0 or -1. The caller still owns and disconnects the connection.
     */
    private static File downloadToFile(File dir, String fileName, HttpURLConnection conn) throws java.io.IOException {
        File file = new File(dir.getPath(), fileName);
        FileOutputStream fos = new FileOutputStream(file);
        InputStream is = conn.getInputStream();
        byte[] buffer = new byte[1024];
        int len;
        while ((len = is.read(buffer)) > 0) fos.write(buffer, 0, len);
        fos.close();
        return file;
    }

    /**
     * A stored program string, whatever its content, counts as an active program.
     */
    public static boolean hasQuranProgram(SharedPreferences prefs) {
        return prefs.getString("PREF_QURAN_PROGRAM", null) != null;
    }

    public static void saveDbVersion(SharedPreferences prefs, Integer dbVersion) {
        // A null version is ignored, so a failed remote lookup keeps the stored value.
        if (dbVersion != null) prefs.edit().putInt("KEY_DB_QURAN_VERSION", dbVersion).apply();
    }

    /**
     * Expects lines of the form name|version and returns the version of the first line whose name
     * is arabic, so "arabic|7" yields 7. A response with only one line, no matching line or a
     * non-numeric version gives null.
     */
    public static Integer fetchRemoteDbVersion(Context c) {
        String url = c.getString(R.string.server_host) + "quran_db_version_new.sql";
        Integer dbVersion = null;
        String result = fetchText(url);
        if (result != null) {
            try {
                String[] lines = result.split("\n");
                if (lines.length > 1) {
                    String[] parts;
                    for (String line : lines) {
                        parts = line.split("\\|");
                        if (parts.length == 2 && "arabic".equals(parts[0])) {
                            dbVersion = Integer.parseInt(parts[1].trim());
                            break;
                        }
                    }
                }
            } catch (NumberFormatException ignored) {}
        }
        return dbVersion;
    }

    /**
     * Returns null when space is short, true once every kept statement has run, and false on any
     * exception. The downloaded file is deleted on both success and failure.
     */
    public static Boolean importSqlDump(Context c, String url, String fileName) {
        double sdAvailSize = availableMegabytes(c);
        boolean result;
        File importFile = null;
        try {
            File sdcard = getAudioDir(c);
            HttpURLConnection conn = openGetConnection(url);
            int sdNeedSize = conn.getContentLength();
            // Integer division to whole megabytes: an unknown length of -1 becomes 0, so the
            // download then goes ahead whenever more than 100 MB are free.
            sdNeedSize = sdNeedSize / (1024 * 1024);
            // Keeps a 100 MB margin: with 600 MB free and a 550 MB dump, 500 <= 550, so the import
            // is refused.
            if (sdAvailSize - 100 <= sdNeedSize) {
                conn.disconnect();
                return null; // memory fail
            }
            importFile = downloadToFile(sdcard, fileName, conn);
            SupportSQLiteDatabase db = AppDatabase.getInstance(c).getOpenHelper().getWritableDatabase();
            InputStream insertsStream = new FileInputStream(importFile);
            BufferedReader insertReader = new BufferedReader(new InputStreamReader(insertsStream));
            StringBuilder out = new StringBuilder();
            char[] buffer = new char[8 * 1024];
            for (int charsRead; (charsRead = insertReader.read(buffer, 0, buffer.length)) > 0; ) out.append(buffer, 0, charsRead);
            // The whole dump is read into memory and split on semicolons into single statements.
            String[] inserts = out.toString().split(";");
            for (String insert : inserts) {
                // Table drops and creations and the transliteration inserts are skipped, so only
                // the remaining statements run against the existing schema.
                if (!insert.trim().startsWith("DROP TABLE ") && !insert.trim().startsWith("CREATE TABLE ") && !insert.trim().startsWith("INSERT OR IGNORE INTO `ayas_transliteration`")) {
                    db.execSQL(insert.trim());
                }
            }
            importFile.delete();
            result = true;
        }
        catch (Exception e) {
            if (importFile != null && importFile.exists()) importFile.delete();
            result = false;
        }
        return result;
    }

    /**
     * The tajweed dump is fetched only after the Arabic import returns true; a null or false from
     * the first step is returned unchanged.
     */
    public static Boolean downloadDatabases(Context c, String serverURL) {
        String dbQuranAr = "quran_" + c.getString(R.string.language_default_ar);
        String fileNameDbAr = dbFileName(dbQuranAr) + ".sql";
        Boolean result = importSqlDump(c, serverURL + fileNameDbAr, fileNameDbAr);
        if (result != null && result) {
            String dbTajweeds = dbFileName("quran_tajweeds") + ".sql";
            result = importSqlDump(c, serverURL + dbTajweeds, dbTajweeds);
        }
        return result;
    }

    /**
     * Returns null both on success and when the file already exists; otherwise it returns a
     * localized message for low memory or a connection error. The cache flag chooses the cache
     * directory or the permanent audio directory, but free space is always measured on the
     * internal files directory.
     */
    public static String downloadFile(Context c, String relDir, String url, String fileName, boolean cache) {
        File sdcard;
        if (cache) sdcard = FileUtils.getAudioCacheFile(c, relDir);
        else sdcard = new File(FileUtils.getAudioFilePath(c, relDir));
        if (!sdcard.exists() || !sdcard.isDirectory()) sdcard.mkdirs();
        File outputFile = new File(sdcard.getPath(), fileName);
        if (outputFile.exists()) return null;
        StatFs stats = new StatFs(c.getFilesDir().getPath());
        double sdAvailSize;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) sdAvailSize = (double) stats.getAvailableBlocksLong() * stats.getBlockSizeLong();
        else sdAvailSize = (double) stats.getAvailableBlocks() * stats.getBlockSize();
        sdAvailSize = sdAvailSize / (1024 * 1024); // in MB
        try {
            URL aurl = new URL(url);
            HttpURLConnection conn = (HttpURLConnection) aurl.openConnection();
            conn.setRequestMethod("GET");
            conn.setDoOutput(false);
            conn.connect();
            int sdNeedSize = conn.getContentLength();
            sdNeedSize = sdNeedSize / (1024 * 1024);
            // Same 100 MB margin as importSqlDump, with the same integer rounding of the content
            // length.
            if (sdAvailSize - 100 <= sdNeedSize) {
                conn.disconnect();
                return c.getString(R.string.service_notification_no_memory); // memory fail
            }
            outputFile = new File(sdcard.getPath(), fileName);
            FileOutputStream fos = new FileOutputStream(outputFile);
            InputStream is = conn.getInputStream();
            byte[] buffer = new byte[4024];
            int len;
            while ((len = is.read(buffer)) > 0) fos.write(buffer, 0, len);
            fos.close();
            conn.disconnect();
            return null;
        }
        catch (Exception e) {
            // Removes a partly written file so a later call is not skipped by the exists check
            // above.
            if (outputFile.exists()) outputFile.delete();
            return c.getString(R.string.service_notification_connection_error);
        }
    }

    public static String downloadFileToDefault(Context c, String relDir, String url, String fileName) {
        return downloadFile(c, relDir, url, fileName, false);
    }

    /**
     * Builds three parallel arrays of file name, surah and aya. For surah 2, a leading bismillah
     * and a count of 3 the names are bismillah.mp3 with aya 0, then 002001.mp3, 002002.mp3 and
     * 002003.mp3.
     */
    public static Triple<String[], int[], int[]> audioFilesWithBismillah(int suratNumber, boolean startBismillah, int count) {
        String suratStr = String.format(Locale.US, "%03d", suratNumber);
        int total = startBismillah ? count + 1 : count;
        String[] fileNames = new String[total];
        int[] suratNumbers = new int[total];
        int[] ayaNumbers = new int[total];
        for (int i = 1; i <= total; i++) {
            int idx = i - 1;
            suratNumbers[idx] = suratNumber;
            if (i == 1 && startBismillah) {
                fileNames[idx] = "bismillah.mp3";
                ayaNumbers[idx] = 0;
            } else {
                // With a leading bismillah the array index already equals the aya number; without
                // it the 1-based counter is used.
                int ayaNum = startBismillah ? idx : i;
                fileNames[idx] = suratStr + String.format(Locale.US, "%03d", ayaNum) + ".mp3";
                ayaNumbers[idx] = ayaNum;
            }
        }
        return new Triple<>(fileNames, suratNumbers, ayaNumbers);
    }

    /**
     * Surah 1 with 2 ayas gives 001001.mp3 and 001002.mp3: three-digit surah, then three-digit
     * aya.
     */
    public static String[] audioFileNames(int number_surat, int count_ayas) {
        String strNumberSura = String.format(Locale.US, "%03d", number_surat);
        String[] listFile = new String[count_ayas];
        for (int i = 1; i <= count_ayas; i++) listFile[i - 1] = strNumberSura + String.format(Locale.US, "%03d", i) + ".mp3";
        return listFile;
    }

    /**
     * Rows with ayaId -1 map to bismillah.mp3 when they carry text and to a3odobillah.mp3
     * otherwise, both with aya 0. The arrays keep the list order.
     */
    public static Triple<String[], int[], int[]> audioFilesFor(List<RangeAyaActivity.ItemRow> items) {
        int n = items.size();
        String[] fileNames = new String[n];
        int[] ayaNumbers = new int[n];
        int[] suratNumbers = new int[n];
        int i = 0;
        for (RangeAyaActivity.ItemRow item : items) {
            int s = item.suratNumber;
            int a = item.ayaNumber;
            if (item.ayaId == -1) {
                fileNames[i] = item.text != null ? "bismillah.mp3" : "a3odobillah.mp3";
            } else {
                fileNames[i] = String.format(Locale.US, "%03d%03d.mp3", s, a);
            }
            ayaNumbers[i] = item.ayaId == -1 ? 0 : a;
            suratNumbers[i] = s;
            i++;
        }
        return new Triple<>(fileNames, suratNumbers, ayaNumbers);
    }

    /**
     * Sums file sizes in bytes under filesDir/audio/relDir and returns -1 as soon as one file is
     * missing; an empty array gives 0.
     */
    public static long audioSizeOf(Context ctx, String[] fileNames, String relDir) {
        String dirPath = ctx.getFilesDir() + File.separator + "audio" + File.separator + relDir;
        long total = 0;
        for (String fn : fileNames) {
            File f = new File(dirPath, fn);
            if (!f.exists()) return -1;
            total += f.length();
        }
        return total;
    }

    /**
     * The completion rows are deleted on a separate thread, while the preference keys are cleared
     * at once without waiting for it.
     */
    private static void clearProgram(final Context c, SharedPreferences prefs) {
        Thread tClear = new Thread(new Runnable() {
            @Override
            public void run() {
                AppDatabase database = AppDatabase.getInstance(c);
                database.quranCompletionDao().deleteAll();
            }
        });
        tClear.start();
        prefs.edit().putString("PREF_QURAN_PROGRAM", null).apply();
        prefs.edit().putString(c.getString(R.string.key_quran_completion_last_aya), null).apply();
        prefs.edit().putBoolean(c.getString(R.string.key_quran_completion_notify), false).apply();
    }

    /**
     * Stored as R or N, a dash, then year-month-day joined by dashes without zero padding, which
     * is the layout isProgramExpired splits.
     */
    public static void saveProgram(SharedPreferences prefs, boolean rev,int fromYear, int fromMonth, int fromDay) {
        StringBuilder sbProgram = new StringBuilder();
        if (rev) sbProgram.append("R").append("-");
        else sbProgram.append("N").append("-");
        sbProgram.append(String.format(Locale.US, "%d-%d-%d", fromYear, fromMonth, fromDay));
        prefs.edit().putString("PREF_QURAN_PROGRAM", sbProgram.toString()).apply();
    }

    public static boolean isProgramExpired(Context c, SharedPreferences prefs, org.joda.time.LocalDate dateParam) {
        boolean expired = false;
        String program = prefs.getString("PREF_QURAN_PROGRAM", null);
        if (program != null) {
            String[] split = program.split("-"); // rev-year-month-day
            int year = Integer.parseInt(split[1]);
            int month = Integer.parseInt(split[2]);
            int day = Integer.parseInt(split[3]);
            // Expired only when the given date is strictly after the stored one; the stored day
            // itself still counts as active.
            if (dateParam.getYear() > year
                    || (dateParam.getYear() == year && dateParam.getMonthOfYear() > month)
                    || (dateParam.getYear() == year && dateParam.getMonthOfYear() == month && dateParam.getDayOfMonth() > day))
                expired = true;
            if (expired) clearProgram(c, prefs);
        }
        return expired;
    }

    // Refresh DB version from remote server
    public static void refreshDbVersion(SharedPreferences prefs, Context c) {
        Integer newDbVersion = fetchRemoteDbVersion(c);
        saveDbVersion(prefs, newDbVersion);
    }

    /**
     * Without a network only an error toast is shown. Otherwise the download service gets the
     * Arabic and tajweed base names through its extras.
     */
    public static void startDbDownload(StartupActivity activity) {
        // Check whether the internet is active or not
        if (!AppUtils.isNetworkAvailable(activity)) {
            activity.showToast(activity.getResources().getString(R.string.error_message_no_connection), Toast.LENGTH_LONG);
            return;
        }
        Intent serviceIntent = new Intent(activity, DownloadDBService.class);
        serviceIntent.putExtra("FILENAME_DB", dbFileName("quran_ar"));
        serviceIntent.putExtra("EXTRA_FILENAME_DB", dbFileName("quran_tajweeds"));
        activity.startService(serviceIntent);
        activity.showToast(activity.getResources().getString(R.string.service_download_db_notif_message), Toast.LENGTH_SHORT);
    }

    private static String dbFileName(String base) {
        // Below API 16 the _old variant of a file name is used.
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN ? base + "_old" : base;
    }

    public static Integer getDbVersion(SharedPreferences prefs) {
        return prefs.getInt("KEY_DB_QURAN_VERSION", 1);
    }

    /**
     * A null remote version is never newer; the local version defaults to 1, and an equal value
     * does not count as newer.
     */
    public static Boolean isNewerDbVersion(SharedPreferences prefs, Integer dbVersion) {
        int localDbVersion = prefs.getInt("KEY_DB_QURAN_VERSION", 1);
        return dbVersion != null && dbVersion > localDbVersion;
    }

}
