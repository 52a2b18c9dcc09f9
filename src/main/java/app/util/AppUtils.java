/*
 * Gathers stateless static helpers used across the app: date and time strings, asset fonts picked
 * by index, share and store intents, resource URIs for raw audio, text normalization, integer
 * lists encoded as delimited strings and decoded back, network and location checks, and intents
 * that open the detail screens. Supplication groups are read from typed resource arrays into
 * SupplicationData. rescheduleAllNotifications reads the default SharedPreferences and the Room
 * database and, through one AlarmReceiver, schedules or cancels each notification family in turn.
 * The only fields are two constant font path tables, so the helpers need no particular call order.
 */
package app.util;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.widget.Toast;

import core.app.data.local.db.entity.Alarm;
import core.app.data.local.db.entity.NoteEntity;
import app.rentavia.core.data.model.group.DefaultGroup;
import app.rentavia.core.data.model.group.SupplicationData;
import app.rentavia.core.data.model.group.SupplicationGroup;
import app.rentavia.ArabicNumberFormatter;
import app.rentavia.ArabicTextFormatter;
import app.rentavia.SupplicationCategory;
import app.holiday.calendar.HijriHolidays;

import util.text.Transliterator;

import inc.com.youbo.dailysupplicationsarabic.R;
import inc.com.youbo.dailysupplicationsarabic.main.activity.MushafSuratActivity;
import inc.com.youbo.dailysupplicationsarabic.main.activity.SupplicationDetailActivity;
import inc.com.youbo.dailysupplicationsarabic.main.activity.SupplicationNoteActivity;
import inc.com.youbo.dailysupplicationsarabic.main.activity.SuratDetailActivity;
import inc.com.youbo.dailysupplicationsarabic.main.alarm.AlarmReceiver;
import inc.com.youbo.dailysupplicationsarabic.main.roomdao.AppDatabase;

import java.io.File;
import java.text.Normalizer;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Random;
import java.util.TimeZone;

/**
 * App utilities
 */

public class AppUtils {

    /**
     * Zero-based font table read by loadFont, so id 0 loads the first file; an id outside 0 to 4
     * throws ArrayIndexOutOfBoundsException.
     */
    private static final String[] fontFiles = {"fonts/Arabic_font.ttf", "fonts/Quran_font_2.otf", "fonts/Quran_font.ttf",
            "fonts/Quran_font_1.ttf", "fonts/Simple_font.ttf"};
    /**
     * The same files shifted by one, with null at index 0, read by loadFontOrNull; e.g. id 1 here
     * and id 0 in loadFont both load the first file, while id 0 here yields no font.
     */
    private static final String[] fontFilesOneBased = {null, "fonts/Arabic_font.ttf", "fonts/Quran_font_2.otf", "fonts/Quran_font.ttf",
            "fonts/Quran_font_1.ttf", "fonts/Simple_font.ttf"};

    /**
     * Formats the current instant in the default time zone as year-month-day with ASCII digits,
     * because Locale.US is fixed whatever the device language.
     */
    public static String getTodayDate() {
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        return df.format(new Date());
    }

    /**
     * Clearing the time fields does not change the output, because the pattern keeps only the
     * date, so the result equals getTodayDate for the same moment.
     */
    public static String getTodayMidnightDate() {

        Calendar day = Calendar.getInstance();
        day.set(Calendar.HOUR_OF_DAY, 0);
        day.set(Calendar.MINUTE, 0);
        day.set(Calendar.SECOND, 0);
        day.set(Calendar.MILLISECOND, 0);

        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        return df.format(day.getTime());
    }

    public static Typeface loadFont(Context context, int id) {
        return Typeface.createFromAsset(context.getAssets(), fontFiles[id]);
    }

    /**
     * Only ids 2 and 4 do anything: 2 sends the share text straight to WhatsApp, 4 opens the
     * general share chooser, and every other id is ignored without feedback.
     */
    public static void shareAppVia(Context context, int id) {
        switch (id) {
            case 2:
                shareViaWhatsApp(context);
                break;
            case 4:
                shareApp(context);
                break;
            default:
                break;
        }
    }

    /**
     * Builds a zero-padded 24-hour string, e.g. hour 7 and minute 5 give "07:05"; Calendar is
     * lenient by default, so out-of-range values roll over instead of failing, e.g. hour 7 with
     * minute 75 gives "08:15".
     */
    public static String formatTime(int hour, int minute) {
        String timeString = "HH:mm";
        SimpleDateFormat dateForm = new SimpleDateFormat(timeString, Locale.US);

        Calendar time = Calendar.getInstance();
        time.set(Calendar.HOUR_OF_DAY, hour);
        time.set(Calendar.MINUTE, minute);

        return dateForm.format(time.getTime());
    }

    /**
     * Schedule all alarms created (in the database) by the user
     */
    private static void scheduleAlarmsFromDb(final Context context, final AlarmReceiver alarmReceiver) {
        // Only alarms stored with type 1 are loaded.
        List<Alarm> alarms = AppDatabase.getInstance(context).alarmDao().getAlarmsByType(1);

        for (Alarm alarm : alarms) {
            // Alarm ids are note ids offset by 200, e.g. idAlarm 205 refers to note 5.
            int note_id = alarm.idAlarm - 200;
            // Both database lookups run on the caller's thread; rescheduleAllNotifications calls
            // this method either directly or from a new thread, depending on isAppLaunched.
            NoteEntity noteEntity = AppDatabase.getInstance(context).noteDao().getNoteById(note_id);

            // Only notes with status 1 are scheduled
            if (noteEntity == null || noteEntity.enabled != 1) {
                continue;
            }

            // The interval and start time come from ArabicNumberFormatter and ArabicTextFormatter
            // applied to the note's stored reminder fields, and are passed to scheduleCustomAlarm
            // with the alarm's row id, the derived note id and the alarm's days of week.
            long interval = ArabicNumberFormatter.of(noteEntity.reminderDate).getLongValue();
            String startTime = ArabicTextFormatter.of(noteEntity.reminderHour).getPresetTime();

            // Fall back to the note's stored time when the formatter yields no time.
            if (startTime == null) {
                startTime = noteEntity.reminderHourValue;
            }

            alarmReceiver.scheduleCustomAlarm(context, alarm.id, note_id, interval, alarm.dayOfWeek, startTime, noteEntity.reminderDateValue);
        }
    }

    /**
     * Open an app's page in Google Play
     */
    public static void openAppInStore(Context context) {
        // Fixed package id whose page is opened; the market scheme is tried first, and the web
        // page only if starting it throws, for example when no store app handles the market URI.
        final String appPackageName = "com.example.companion.free";
        try {
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
        } catch (Exception ex) {
            Intent webIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName));
            // The web fallback starts only if some activity resolves it, so with neither a store
            // nor a browser the method returns without any feedback.
            if (webIntent.resolveActivity(context.getPackageManager()) != null) {
                context.startActivity(webIntent);
            }
        }
    }

    /**
     * Share the app's link through a chooser
     */
    public static void shareApp(Context context) {
        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        sendIntent.setType("text/plain");

        sendIntent.putExtra(Intent.EXTRA_SUBJECT, context.getString(R.string.app_name));
        // The shared text is the share_app_content template with the link_share string passed
        // through String.format, so the link appears wherever the template puts its format
        // specifier.
        sendIntent.putExtra(Intent.EXTRA_TEXT, String.format(context.getString(R.string.share_app_content), context.getString(R.string.link_share)));
        sendIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        context.startActivity(Intent.createChooser(sendIntent, context.getString(R.string.share_app_title)));
    }

    /**
     * Share the app's link through WhatsApp, or tell the user that it is not installed
     */
    private static void shareViaWhatsApp(Context context) {
        PackageManager pm = context.getPackageManager();
        try {
            Intent waIntent = new Intent(Intent.ACTION_SEND);
            waIntent.setType("text/plain");

            // getPackageInfo throws NameNotFoundException when WhatsApp is not installed, so
            // control jumps to the toast before any intent is sent.
            pm.getPackageInfo("com.whatsapp", PackageManager.GET_META_DATA);

            waIntent.setPackage("com.whatsapp");
            waIntent.putExtra(Intent.EXTRA_SUBJECT, context.getString(R.string.app_name));
            waIntent.putExtra(Intent.EXTRA_TEXT, String.format(context.getString(R.string.share_app_content), context.getString(R.string.link_share)));
            context.startActivity(waIntent);
        } catch (PackageManager.NameNotFoundException e) {
            // The error template receives the app name as its single format argument.
            Toast.makeText(context, String.format(context.getString(R.string.error_message_app_not_installed), "WhatsApp"),
                    Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * Get a Uri for a raw resource from its file name
     *
     * @param arabicFileName file name
     * @param resources      associated resources
     * @return corresponding Uri
     */
    public static Uri getRawUri(String arabicFileName, Resources resources) {
        // The URI path uses the Transliterator output, since raw resources are addressed by their
        // resource file name rather than the given name.
        String fileName = Transliterator.transliterate(arabicFileName);
        try {
            // Any exception from setReadable is swallowed, so it never stops the URI from being
            // returned.
            new File(arabicFileName).setReadable(true, false);
        } catch (Exception e) {
        }
        // The package segment comes from the package_name string resource rather than from the
        // context, giving an android.resource URI made of that package, the raw folder and the
        // name.
        return Uri.parse(ContentResolver.SCHEME_ANDROID_RESOURCE + "://" + resources.getString(R.string.package_name) + "/raw/" + fileName);
    }

    /**
     * Strips diacritics, lowercases, then turns hyphens into spaces, e.g. "Al-Fatiha" becomes "al
     * fatiha".
     */
    public static String normalizeDashesToSpaces(CharSequence text) {
        return removeDiacritics(text).replace("-", " ");
    }

    /**
     * Reads the slash-separated order that formatDate writes, month then day then year, and
     * returns the parts in that order; fewer than three parts throw
     * ArrayIndexOutOfBoundsException, non-numeric parts throw NumberFormatException, and extra
     * parts are ignored.
     */
    public static int[] parseDateParts(String dateString) {
        String[] split = dateString.split("/");
        return new int[]{Integer.parseInt(split[0]), Integer.parseInt(split[1]), Integer.parseInt(split[2])};
    }

    /**
     * Returns its argument unchanged, including null.
     */
    public static String identity(String string) {
        return string;
    }

    /**
     * Inverse of joinWithUnderscore: "1_2_3_" gives [1, 2, 3] because String.split drops trailing
     * empty strings; an empty input yields one empty field, which makes Integer.parseInt throw
     * NumberFormatException.
     */
    public static ArrayList<Integer> parseUnderscoreIntList(String listString) {
        ArrayList<Integer> list = new ArrayList<>();
        String[] split = listString.split("_");
        for (String s : split) {
            list.add(Integer.parseInt(s));
        }
        return list;
    }

    /**
     * Both branches build an android.resource URI for the package named by package_name: from
     * Android O on, the path is a raw resource ID and the adhan name is unused; before O, the path
     * is the raw folder plus the transliterated name.
     */
    public static Uri getAdhanUri(String adhan, int chosenAdhan, Resources resources) {

        int resFileRawID = 0;
        String resFileNameFormatted;
        int[] adhanRawIds = {0, 0, 0, R.raw.adhan_abdul_bassit, R.raw.adhan_makkah, R.raw.adhan_madina, R.raw.adhan_alaqsa,
                R.raw.adhan_yusuf_islam, R.raw.adhan_short, R.raw.adhan_alafasy_fajr};

        resFileNameFormatted = Transliterator.transliterate(adhan);

        // From Android Oreo on, the raw resource is referenced by its ID
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // chosenAdhan indexes the ten-entry table directly, so it must lie between 0 and 9 or
            // ArrayIndexOutOfBoundsException is thrown.
            resFileRawID = adhanRawIds[chosenAdhan];

            return Uri.parse(ContentResolver.SCHEME_ANDROID_RESOURCE + "://" + resources.getString(R.string.package_name) +
                    "/" + resFileRawID);
        } else {
            return Uri.parse(ContentResolver.SCHEME_ANDROID_RESOURCE + "://" + resources.getString(R.string.package_name) +
                    "/raw/" + resFileNameFormatted);
        }
    }

    /**
     * Build an intent to launch {@link SuratDetailActivity}
     *
     * @param context application context
     * @param suraNumber number of the surat to show
     * @return intent to launch
     */
    public static Intent createSuratDetailIntent(Context context, int suraNumber) {
        // The surat number travels under DETAIL_SURAT_NUMBER, the same key createAyaDetailIntent
        // uses, and this intent carries no DETAIL_CHOSEN_AYA extra.
        Intent detailIntent = new Intent(context, SuratDetailActivity.class);
        detailIntent.putExtra("DETAIL_SURAT_NUMBER", suraNumber);
        return detailIntent;
    }

    /**
     * Return true if the network location provider is enabled on the device
     *
     * @return boolean indicating if the network location provider is enabled
     */
    public static boolean isNetworkProviderEnabled(LocationManager lm) {
        boolean networkProviderEnabled = false;
        try {
            // Any exception from the query, such as a security or argument error, is treated as
            // the provider being off, so the method returns false instead of throwing.
            networkProviderEnabled = lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        } catch (Exception ex) {
            // Ignored.
        }
        return networkProviderEnabled;
    }

    /**
     * Return true if the GPS location provider is enabled on the device
     *
     * @return boolean indicating if the GPS location provider is enabled
     */
    public static boolean isGpsProviderEnabled(LocationManager lm) {
        // Same handling as isNetworkProviderEnabled.
        boolean gpsProviderEnabled = false;
        try {
            gpsProviderEnabled = lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
        } catch (Exception ex) {
            // Ignored.
        }
        return gpsProviderEnabled;
    }

    /**
     * Short-circuit or: the GPS provider is queried only when the network provider reports
     * disabled.
     */
    public static boolean isLocationAvailable(LocationManager lm) {
        return isNetworkProviderEnabled(lm) || isGpsProviderEnabled(lm);
    }

    /**
     * Returns false when the connectivity service is missing, when there is no active network, or
     * when the active network is not connected.
     */
    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = null;
        if (connectivityManager != null) {
            activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        }
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    /**
     * NFD splits accented letters into a base letter plus combining marks, which \p{M} removes;
     * the text is then lowercased in the default locale and the left single quotation mark is
     * dropped, e.g. "Ḥajj" becomes "hajj".
     */
    public static String removeDiacritics(CharSequence s) {
        return Normalizer.normalize(s, Normalizer.Form.NFD).replaceAll("\\p{M}", "").toLowerCase().replace("‘", "");
    }

    /**
     * Open the app's page in Google Play
     */
    public static void openAppPage(Context context) {
        // The market link comes from the app_market string resource; if starting it throws, the
        // fallback builds the web store page from this app's own package name and starts it only
        // when an activity can handle it.
        try {
            context.startActivity(
                    new Intent(Intent.ACTION_VIEW, Uri.parse(context.getString(R.string.app_market))));
        } catch (Exception e) {
            String url = "https://play.google.com/store/apps/details?id=" + context.getPackageName();
            Intent webIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            if (webIntent.resolveActivity(context.getPackageManager()) != null) {
                context.startActivity(webIntent);
            }
        }
    }

    /**
     * True only when fajr's hour and minute are strictly earlier than currentTime's, ignoring
     * dates and seconds; e.g. fajr 5:30 against 5:45 gives true, while 5:30 against 5:30, or 6:00
     * against 5:59, gives false.
     */
    public static boolean isBeforeTime(Calendar fajr, Calendar currentTime) {
        int fajrHour = fajr.get(Calendar.HOUR_OF_DAY);
        int currentHour = currentTime.get(Calendar.HOUR_OF_DAY);

        return fajrHour == currentHour ? fajr.get(Calendar.MINUTE) < currentTime.get(Calendar.MINUTE) : fajrHour < currentHour;
    }

    /**
     * Load the data of a supplication group from the resources
     *
     * @param context context
     * @param group   the supplication group
     * @return rentavia with audio files and IDs
     */
    public static SupplicationData loadListData(Context context, SupplicationGroup group) {
        // The audio array is indexed with the same i, so it must be at least as long as the
        // texts array. Every entry gets the group's type id and title.
        Resources resources = context.getResources();

        // Both typed arrays are recycled once the loop ends, as Android expects for TypedArray, so
        // they must not be read after that point.
        TypedArray rentavia = resources.obtainTypedArray(group.getTextsArrayRes());
        TypedArray audios = resources.obtainTypedArray(group.getAudiosArrayRes());
        ArrayList<String> strings = new ArrayList<>();
        ArrayList<String> audioFiles = new ArrayList<>();
        ArrayList<Integer> arrayIds = new ArrayList<>();
        ArrayList<Integer> typeIds = new ArrayList<>();
        ArrayList<String> groupTypes = new ArrayList<>();
        ArrayList<String> references = new ArrayList<>();
        
        // The loop runs over the texts only, so each i adds one text, the audio at the same i, the
        // index itself, the group's type id and its title; e.g. three texts give ids [0, 1, 2]
        // with three copies of the type id and title.
        for (int i = 0; i < rentavia.length(); i++) {

            strings.add(rentavia.getString(i));
            audioFiles.add(audios.getString(i));
            int typeId = group.getTypeId();

            arrayIds.add(i);
            typeIds.add(typeId);
            groupTypes.add(resources.getString(group.getTitleRes()));
        }
        rentavia.recycle();
        audios.recycle();
        
        // A references resource of -1 means the group has none, leaving references empty while the
        // other lists hold one entry per text; when present, its length does not depend on the
        // texts array.
        if (group.getReferencesArrayRes() != -1) {
            TypedArray refs = resources.obtainTypedArray(group.getReferencesArrayRes());
            for (int i = 0; i < refs.length(); i++) {
                references.add(refs.getString(i));
            }
            refs.recycle();
        }
        
        return new SupplicationData(strings, audioFiles, arrayIds, typeIds, groupTypes, references);
    }

    public static String getFinishMessage(Resources resources) {
        final Calendar today = Calendar.getInstance();
        // The weekday comes from Calendar.getInstance, so it follows the device's default time
        // zone.
        final int day = today.get(Calendar.DAY_OF_WEEK);
        final boolean isFriday = day == Calendar.FRIDAY;
        if (isFriday) {
            return resources.getString(R.string.rentavia_message_finish_friday);
        } else {
            return resources.getString(R.string.rentavia_message_finish);
        }
    }

    /**
     * Like createSuratDetailIntent, but it also adds DETAIL_CHOSEN_AYA with the starting aya.
     */
    public static Intent createAyaDetailIntent(Context context, int suraNumber, int startingAya) {
        Intent detailIntent = new Intent(context, SuratDetailActivity.class);
        detailIntent.putExtra("DETAIL_CHOSEN_AYA", startingAya);
        detailIntent.putExtra("DETAIL_SURAT_NUMBER", suraNumber);
        return detailIntent;
    }

    /**
     * Return a list of all prayer names in the correct order
     *
     * @param resources resources to create the names from
     * @return a list containing the prayer names
     */
    public static List<String> getPrayerNames(final Resources resources) {
        // Positions 0 to 5 run Fajr, Shuruq, Duhr, Asr, Maghrib, Isha, the same order as
        // NotificationConstants.ACTIVATION_KEYS, so one index selects both a name and its key.
        List<String> list = new ArrayList<>(6);
        list.add(0, resources.getString(R.string.prayer_fajr_name));
        list.add(1, resources.getString(R.string.prayer_shuruq_name));
        list.add(2, resources.getString(R.string.prayer_duhr_name));
        list.add(3, resources.getString(R.string.prayer_asr_name));
        list.add(4, resources.getString(R.string.prayer_maghrib_name));
        list.add(5, resources.getString(R.string.prayer_isha_name));
        return list;
    }

    public static boolean isJellyBeanOrNewer() {
        // Strictly greater than ICE_CREAM_SANDWICH_MR1, that is API level 16 or later.
        return Build.VERSION.SDK_INT > Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1;
    }

    /**
     * Id 0 returns null without touching the assets; ids above 5 or below 0 throw
     * ArrayIndexOutOfBoundsException.
     */
    public static Typeface loadFontOrNull(Context context, int fontId) {
        String fontFileName = fontFilesOneBased[fontId];
        if (fontFileName != null) {
            return Typeface.createFromAsset(context.getAssets(), fontFileName);
        }
        return null;
    }

    /**
     * No zero padding, e.g. month 4, day 9 and year 7 give "4/9/7", which parseDateParts reads
     * back in the same order.
     */
    public static String formatDate(int month, int monthDay, int year) {
        return month + "/" + monthDay + "/" + year;
    }

    /**
     * Every value is followed by an underscore, the last included, e.g. [1, 2, 3] becomes
     * "1_2_3_"; an empty list gives an empty string.
     */
    public static String joinWithUnderscore(List<Integer> list) {
        StringBuilder joined = new StringBuilder();
        for (int j = 0; j < list.size(); j++) {
            int val = list.get(j);
            joined.append(String.valueOf(val)).append("_");
        }
        return joined.toString();
    }

    /**
     * periodIndex is stored under the SUPP_TYPE key, and a null notes value is stored as a null
     * extra.
     */
    public static Intent createNoteIntent(Context context, int suppId, int periodIndex, String notes) {
        final Intent intent = new Intent(context, SupplicationNoteActivity.class);
        intent.putExtra("SUPP_ID", suppId);
        intent.putExtra("SUPP_TYPE", periodIndex);
        intent.putExtra("SUPP_NOTE", notes);
        return intent;
    }

    /**
     * True for null, for empty text, or for text made only of characters that String.trim removes,
     * that is code points up to U+0020; other Unicode spaces count as content.
     */
    public static boolean isBlank(CharSequence cs) {
        if(TextUtils.isEmpty(cs)) {
            return true;
        } else {
            int strLen = cs.toString().trim().length();
            if(strLen == 0) {
                return true;
            } else {
                return false;
            }
        }
    }

    /**
     * Reschedules all notifications.
     */
    public static void rescheduleAllNotifications(final Context context, boolean isAppLaunched, boolean deviceReboot, boolean fixAlarms) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);

        final AlarmReceiver alarmReceiver = new AlarmReceiver();

        // Coordinates are parsed from the saved town preference, which may be absent; a null
        // result later cancels the prayer alarms instead of scheduling them.
        final double[] coords = TownUtils.parseCoordinates(prefs.getString(context.getResources().getString(R.string.key_choose_town), null));

        // When isAppLaunched is true, the database alarms are scheduled on the calling thread
        // before anything else; otherwise a new thread does it, so those alarms may be set while
        // the rest of this method is still running.
        if (isAppLaunched) {
            scheduleAlarmsFromDb(context, alarmReceiver);
        } else {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    scheduleAlarmsFromDb(context, alarmReceiver);
                }
            }).start();
        }

        // The morning, evening and night categories are each switched by the notification key of
        // their first item, on by default; these daily alarms are handled even after a reboot,
        // unlike the random, Friday, Hijri and proposal alarms.
        for (SupplicationCategory category : new SupplicationCategory[]{SupplicationCategory.MORNING, SupplicationCategory.EVENING, SupplicationCategory.NIGHT}) {
            if (prefs.getBoolean(context.getString(((DefaultGroup) category.getItem(0)).getNotificationKeyRes()), true)) {
                alarmReceiver.scheduleDailyAlarm(context, category, fixAlarms);
            } else {
                alarmReceiver.cancelDailyAlarm(context, category);
            }
        }

        if (prefs.getBoolean(context.getString(R.string.key_notification_thank_checkbox), true)) {
            // After a device reboot an enabled random day alarm is left alone rather than
            // rescheduled, while a disabled one is still cancelled; the Friday and Hijri branches
            // below follow the same rule.
            if (!deviceReboot) {
                alarmReceiver.scheduleRandomDayAlarm(context, fixAlarms);
            }
        } else {
            alarmReceiver.cancelRandomDayAlarm(context);
        }

        if (prefs.getBoolean(context.getString(R.string.key_notification_salat_checkbox), true)) {
            if (!deviceReboot) {
                alarmReceiver.scheduleFridayAlarm(context, fixAlarms);
            }
        } else {
            alarmReceiver.cancelWeeklyAlarm(context);
        }

        // Schedule prayer notifications
        if (coords != null) {
            // coords[0] and coords[1] are passed in the order TownUtils.parseCoordinates returns
            // them.
            alarmReceiver.scheduleDefaultPrayerAlarms(context, coords[0], coords[1]);
        } else {
            alarmReceiver.cancelPrayerAlarms(context, AlarmTimes.getDefault());
        }

        // Schedule event notifications
        if (prefs.getBoolean(context.getString(R.string.key_notification_events_checkbox), true)) {
            if (!deviceReboot) {
                alarmReceiver.scheduleHijriAlarms(context);
            }
        } else {
            alarmReceiver.cancelHijriAlarms(context);
        }

        // Needs the opt-in flag, which is off by default, and a saved Quran program; the program's
        // end is checked against today's Hijri date, shifted by the correction preference.
        if (prefs.getBoolean(context.getString(R.string.key_quran_completion_notify), false) && QuranFiles.hasQuranProgram(prefs)) {
            String correctionSeconds = prefs.getString(context.getString(R.string.key_hijri_correction), "0");
            // The correction preference is a stored string parsed as a whole number of days; a
            // non-numeric value throws NumberFormatException and aborts the remaining scheduling
            // steps.
            int correctionDays = Integer.parseInt(correctionSeconds);
            if (!QuranFiles.isProgramExpired(context, prefs, HijriHolidays.hijriDaysFromToday(correctionDays).toLocalDate())) {
                alarmReceiver.scheduleMonthAlarms(context);
            }
        }

        if (prefs.getBoolean(context.getResources().getString(R.string.key_notification_other_checkbox), false)) {
            // The count is kept as a string preference, "3" by default, and is parsed before being
            // handed to scheduleDailyTimes; a non-numeric value throws here.
            int notificationsPerDay = Integer.parseInt(prefs.getString(context.getResources().getString(R.string.key_notification_other_numbers), "3"));
            alarmReceiver.scheduleDailyTimes(context, notificationsPerDay);
        } else {
            alarmReceiver.cancelDailyTimes(context);
        }

        // The proposal alarm has no preference switch and is scheduled on every call except after
        // a reboot.
        if (!deviceReboot) {
            alarmReceiver.scheduleProposalAlarm(context);
        }
    }

    /**
     * Load the data of one item of a category
     *
     * @param context   application context
     * @param category  category to take the item from
     * @param itemIndex index of the item in the category
     * @return the data of the item
     */
    public static SupplicationData loadListDataForPeriod(Context context, SupplicationCategory category, int itemIndex) {
        // Delegates to loadListData for the group at itemIndex in the category.
        return loadListData(context, category.getItem(itemIndex));
    }

    /**
     * position is the start page, titleRes the title string, type the group id and index the
     * group's index in its category.
     */
    public static Intent createSupplicationDetailIntent(Context context, boolean isFav, boolean isDaily, int position, int titleRes, int type, int index) {
        Intent detailIntent = new Intent(context, SupplicationDetailActivity.class);
        detailIntent.putExtra("DETAIL_SUPPLICATION_IS_FAV", isFav);
        detailIntent.putExtra("DETAIL_SUPPLICATION_IS_DAILY", isDaily);
        detailIntent.putExtra("DETAIL_SUPPLICATION_POSITION", position);
        detailIntent.putExtra("DETAIL_SUPPLICATION_TITLE", titleRes);
        detailIntent.putExtra("DETAIL_SUPPLICATION_TYPE", type);
        detailIntent.putExtra("DETAIL_SUPPLICATION_INDEX", index);
        return detailIntent;
    }

    public static String getRandomSupplication(Context context, SupplicationGroup group, int randomIndex, int stringCount) {
        String randDua;

        Resources res = context.getResources();

        // When the index is out of range, pick a random one
        if (randomIndex < 0 || randomIndex > stringCount) {
            Random rand = new Random();
            // nextInt(stringCount - 1) returns 0 to stringCount - 2, e.g. stringCount 10 gives an
            // index from 0 to 8; stringCount must be at least 2 here, or nextInt throws
            // IllegalArgumentException. An in-range index is used as given.
            randomIndex = rand.nextInt(stringCount - 1);
        }
        TypedArray rentavia = res.obtainTypedArray(group.getTextsArrayRes());
        // The texts array is recycled right after this single lookup.
        randDua = rentavia.getString(randomIndex);
        rentavia.recycle();
        return randDua;
    }

    public static Intent createMushafPageIntent(Context context, int suratNumber) {
        Intent detailIntent = new Intent(context, MushafSuratActivity.class);
        // The extra holds whatever LookupTable.baseValues maps the surat number to.
        detailIntent.putExtra("MUSHAF_PAGE_INTENT", LookupTable.baseValues.get(suratNumber));
        return detailIntent;
    }

    /**
     * getOffset includes daylight saving at the given instant and is in milliseconds, so dividing
     * by 3600000 gives fractional hours, e.g. 19800000 ms gives 5.5.
     */
    public static double getTimezoneOffsetHours(Date date) {
        double timeZone = TimeZone.getDefault().getOffset(date.getTime());
        timeZone /= 3600000; // 60 * 60 * 1000.0
        return timeZone;
    }

    /**
     * Any non-numeric field throws NumberFormatException; strings written by joinWithColon end in
     * a colon, whose trailing empty field String.split drops.
     */
    public static ArrayList<Integer> parseColonIntList(String listString) {
        ArrayList<Integer> list = new ArrayList<>();
        String[] split = listString.split(":");
        // With fewer than six fields, insert a zero field after the first one
        if (split.length < 6) {
            // The first field's length marks where ":0" goes, e.g. "5:30:1:0:1" becomes
            // "5:0:30:1:0:1", parsed as [5, 0, 30, 1, 0, 1]; only one zero is ever added, so four
            // fields become five.
            String firstPart = listString.substring(0, split[0].length());
            String secondPart = listString.substring(split[0].length(), listString.length());

            listString = firstPart + ":0" + secondPart;

            split = listString.split(":");
        }

        for (int s = 0; s < split.length; s++) {
            list.add(Integer.parseInt(split[s]));
        }

        return list;
    }

    /**
     * Every value is followed by a colon, the last included, e.g. [5, 0, 30] becomes "5:0:30:".
     */
    public static String joinWithColon(List<Integer> list) {
        StringBuilder joined = new StringBuilder();
        for (int ip = 0; ip < list.size(); ip++) {
            int val = list.get(ip);
            joined.append(String.valueOf(val)).append(":");
        }
        return joined.toString();
    }
}
