/*
 * Runs the app's settings, help, comments, sharing, rating, reminder and playback-limit flows end
 * to end under Robolectric, starting each activity the way the launcher or another screen would.
 * Each test then checks what reaches shared preferences, started intents, dialogs and toasts.
 * Robolectric only records started activities, so each test takes the recorded intent off the
 * application's queue and builds the target activity from it. For screens started for a result,
 * the test hands the child's result code and intent back to the parent with receiveResult. Every
 * user action is followed by settle so pending looper work runs before anything is asserted, and
 * shot saves a picture and returns the on-screen texts that the asserts check.
 */
package inc.com.youbo.dailysupplicationsarabic.main.activity;

import static inc.com.youbo.dailysupplicationsarabic.JobTestSupport.saveScreenshot;
import static inc.com.youbo.dailysupplicationsarabic.JobTestSupport.settleLooper;
import static inc.com.youbo.dailysupplicationsarabic.JobTestSupport.startMainWithoutQuranDownload;
import static inc.com.youbo.dailysupplicationsarabic.JobTestSupport.visibleTexts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.preference.Preference;
import androidx.preference.PreferenceManager;

import app.ui.fragment.SettingsFragment;
import app.util.AppUtils;
import app.util.PlaybackOptions;
import app.util.TownUtils;

import inc.com.youbo.dailysupplicationsarabic.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import org.joda.time.DateTime;
import org.joda.time.DateTimeUtils;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The settings, help, feedback, sharing, rating and reminder jobs as a user runs them from the launcher.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SettingsJobsTest {

    /**
     * The application of the current test, set again in setUp; its shadow holds the queue of
     * started activities that every test reads from.
     */
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
    }

    /**
     * Settings screens write to the default shared preferences, so the asserts read the same
     * store; tests also use it to seed state before an activity starts.
     */
    private SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(app);
    }

    private MainActivity startMain() {
        return startMainWithoutQuranDownload().get();
    }

    /** The next started intent for the given activity; other starts (the intro) are passed over. */
    private Intent started(Class<? extends Activity> type) {
        // Each intent taken here that does not match, including implicit ones with no component,
        // is consumed and lost, so a later getNextStartedActivity will not see it. A null return
        // means the queue emptied without a match, which firstStartShowsTheIntroOnce relies on.
        Intent intent;
        while ((intent = shadowOf(app).getNextStartedActivity()) != null) {
            if (intent.getComponent() != null && type.getName().equals(intent.getComponent().getClassName())) {
                return intent;
            }
        }
        return null;
    }

    /**
     * setup() takes the activity through create, start and resume so its views exist before the
     * test touches them; it is built from the intent the app recorded, so the extras the app set
     * are seen.
     */
    private static <T extends Activity> T start(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /**
     * Drawer rows are clicked by position with no row view, passing the position as the id as
     * well; positions follow the drawer's adapter, which drawerHidesRateWithoutPlayServices shows
     * can hold fewer rows than the titles array.
     */
    private static void clickDrawer(MainActivity main, int position) throws Exception {
        ((ListView) main.findViewById(R.id.left_drawer)).performItemClick(null, position, position);
        settle(null);
    }

    /**
     * Preferences are found by their key string in the fragment at content_frame, which is the
     * screen currently shown, so a nested screen must be opened first and popped afterwards. The
     * visible-and-enabled assert stops the test from clicking a preference a user could not reach,
     * since performClick would still run on a hidden one.
     */
    private static void click(SettingsActivity settings, int keyRes) throws Exception {
        SettingsFragment fragment =
                (SettingsFragment) settings.getSupportFragmentManager().findFragmentById(R.id.content_frame);
        Preference preference = fragment.findPreference(settings.getString(keyRes));
        assertTrue(preference.isVisible() && preference.isEnabled());
        preference.performClick();
        settle(null);
    }

    /**
     * The app shows both AndroidX and framework alert dialogs, so the button is looked up through
     * whichever class the dialog is; any other Dialog type fails the cast. which is a
     * DialogInterface.BUTTON_* constant.
     */
    private static void press(Dialog dialog, int which) throws Exception {
        if (dialog instanceof AlertDialog) {
            ((AlertDialog) dialog).getButton(which).performClick();
        } else {
            ((android.app.AlertDialog) dialog).getButton(which).performClick();
        }
        settle(null);
    }

    /**
     * Each row is inflated afresh with no recycled view, and a row matches when any of its visible
     * texts equals the given one; only the first match is clicked. An empty adapter, or a text on
     * no row, ends in the AssertionError that names the missing text.
     */
    private static void pick(String text, ListView list) throws Exception {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (visibleTexts(list.getAdapter().getView(i, null, list)).contains(text)) {
                list.performItemClick(null, i, i);
                settle(null);
                return;
            }
        }
        throw new AssertionError(text + " is not listed");
    }

    /** Robolectric draws no frames: draws some, as the screen would, while the clock and background tasks move on. */
    private static void settle(View root) {
        settleLooper(10, 20, root);
    }

    private static List<String> shot(Activity activity, String name) throws Exception {
        return shot(activity.getWindow().getDecorView(), name);
    }

    private static List<String> shot(Dialog dialog, String name) throws Exception {
        return shot(dialog.getWindow().getDecorView(), name);
    }

    /** Saves a picture under the build directory and returns the texts on screen. */
    private static List<String> shot(View root, String name) throws Exception {
        // Settling with the root first lets layout and pending posts finish, so the saved picture
        // and the returned texts both show the screen as it ends up, not in the middle of an
        // update.
        settle(root);
        saveScreenshot(root, name);
        return visibleTexts(root);
    }

    @Test
    public void firstStartShowsTheIntroOnce() throws Exception {
        // The first start records an InitActivity intent among others; the second start, after the
        // intro has run, must record none, so started drains the queue down to null.
        startMain();
        InitActivity intro = start(InitActivity.class, started(InitActivity.class));
        List<String> texts = shot(intro, "intro");

        assertTrue(texts.contains(intro.getString(R.string.walkthrough)));
        assertTrue(texts.contains(intro.getString(R.string.help_read_listen_title)));
        assertTrue(texts.contains(intro.getString(R.string.help_read_listen_description)));
        startMain();
        assertNull(started(InitActivity.class));
    }

    // Places stand-in throws, so the app's own country and city lists open.
    @Test
    public void settingsTakeTheTownFromTheListWhenPlacesFails() throws Exception {
        MainActivity main = startMain();
        // Drawer position 10 opens settings; the prayer-time screen, the town entry and the
        // manual-address button are then clicked in the order a user would, each needing the
        // screen before it open.
        clickDrawer(main, 10);
        SettingsActivity settings = start(SettingsActivity.class, started(SettingsActivity.class));
        click(settings, R.string.key_pray_time_screen);
        click(settings, R.string.key_choose_town);
        ShadowDialog.getLatestDialog().findViewById(R.id.choose_address_mannual).performClick();
        settle(null);

        // The chooser is started for a result; the recorded request carries the intent that
        // receiveResult needs to route the chooser's answer back to settings.
        IntentForResult forResult = shadowOf(settings).getNextStartedActivityForResult();
        CityChooserActivity chooser = start(CityChooserActivity.class, forResult.intent);
        settle(null);
        pick("Saudi Arabia", (ListView) chooser.findViewById(android.R.id.list));
        assertTrue(shot(chooser, "cities").contains("Mecca"));
        pick("Mecca", (ListView) chooser.findViewById(android.R.id.list));
        assertTrue(chooser.isFinishing());
        // Robolectric does not deliver results between activities, so the chooser's result code
        // and intent are handed to settings by hand once it is finishing.
        shadowOf(settings).receiveResult(forResult.intent, shadowOf(chooser).getResultCode(),
                shadowOf(chooser).getResultIntent());

        List<String> texts = shot(settings, "settings-town");
        // The stored town is the formatted coordinates of the chosen city, not its name, and the
        // country code has its own key; the label joins city and country, and the Fajr name
        // followed by a space shows that prayer times are listed.
        assertEquals(TownUtils.formatCoordinates(21.3891, 39.8579),
                prefs().getString(settings.getString(R.string.key_choose_town), null));
        assertEquals("SA", prefs().getString(settings.getString(R.string.key_chosen_country_code), null));
        assertTrue(texts.contains("Mecca, Saudi Arabia"));
        assertTrue(texts.toString().contains(settings.getString(R.string.prayer_fajr_name) + " "));
    }

    // A new theme restarts the app in it.
    @Test
    public void settingsThemeChangeRestartsTheApp() throws Exception {
        // Started straight from an empty intent, with no drawer involved.
        SettingsActivity settings = start(SettingsActivity.class, new Intent());
        click(settings, R.string.key_themes_screen);
        IntentForResult forResult = shadowOf(settings).getNextStartedActivityForResult();
        // Row 0 is picked, and the asserts below expect it to be stored as theme_1.
        ThemeChooserActivity chooser = start(ThemeChooserActivity.class, forResult.intent);
        shot(chooser, "themes");
        ((ListView) chooser.findViewById(android.R.id.list)).performItemClick(null, 0, 0);
        shadowOf(settings).receiveResult(forResult.intent, shadowOf(chooser).getResultCode(),
                shadowOf(chooser).getResultIntent());

        assertEquals("theme_1", prefs().getString(settings.getString(R.string.key_themes_screen), null));
        // Applying a theme finishes settings and starts MainActivity again; the flags are compared
        // whole, so any extra flag on the restart intent fails the test.
        assertTrue(settings.isFinishing());
        Intent restart = started(MainActivity.class);
        assertTrue(restart.getBooleanExtra("THEME_CHANGE", false));
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK, restart.getFlags());
    }

    // The adjustment screens hand their offsets back with RESULT_CANCELED on Back.
    @Test
    public void settingsStoreTheOffsetsHandedBackOnBack() throws Exception {
        // A town's coordinates are stored before settings opens. The clock is fixed through
        // Joda-Time for the Ramadan-only entry, and the finally block puts the system clock back
        // so later tests see real time.
        prefs().edit().putString(app.getString(R.string.key_choose_town), TownUtils.formatCoordinates(48.85, 2.35)).commit();
        // In Ramadan the imsak/iftar entry shows.
        DateTimeUtils.setCurrentMillisFixed(new DateTime(2027, 2, 20, 12, 0).getMillis());
        try {
            SettingsActivity settings = start(SettingsActivity.class, new Intent());
            click(settings, R.string.key_pray_time_screen);

            click(settings, R.string.key_manual_change_prayer);
            IntentForResult forResult = shadowOf(settings).getNextStartedActivityForResult();
            ManualAdjustmentActivity manual = start(ManualAdjustmentActivity.class, forResult.intent);
            LinearLayout rows = manual.findViewById(R.id.adjustment_rows);
            // Six rows, one per field of the stored string; the plus on row index 2 raises the
            // third field by one, so the colon-terminated string reads 0:0:1:0:0:0: once it is
            // handed back.
            assertEquals(6, rows.getChildCount());
            rows.getChildAt(2).findViewById(R.id.adjustment_plus).performClick();
            shot(manual, "manual-adjustments");
            manual.onBackPressed();
            shadowOf(settings).receiveResult(forResult.intent, shadowOf(manual).getResultCode(),
                    shadowOf(manual).getResultIntent());
            assertEquals("0:0:1:0:0:0:", prefs().getString(app.getString(R.string.key_manual_change_prayer), null));

            click(settings, R.string.key_imsak_iftar_adjs);
            forResult = shadowOf(settings).getNextStartedActivityForResult();
            ImsakIftarActivity imsak = start(ImsakIftarActivity.class, forResult.intent);
            ((LinearLayout) imsak.findViewById(R.id.adjustment_rows)).getChildAt(1)
                    .findViewById(R.id.adjustment_minus).performClick();
            imsak.onBackPressed();
            shadowOf(settings).receiveResult(forResult.intent, shadowOf(imsak).getResultCode(),
                    shadowOf(imsak).getResultIntent());
            // The minus on row index 1 lowers the second field to -1 while the untouched first
            // keeps 10, which gives the underscore-terminated 10_-1_.
            assertEquals("10_-1_", prefs().getString(app.getString(R.string.key_imsak_iftar_adjs), null));
        } finally {
            DateTimeUtils.setCurrentMillisSystem();
        }
    }

    // The three lists store values their readers parse.
    @Test
    public void settingsListsStoreValuesTheirReadersAccept() throws Exception {
        SettingsActivity settings = start(SettingsActivity.class, new Intent());
        // Each pair is the screen to open and the list preference inside it. Row 1, the second
        // entry, is picked from each list dialog, and the back stack is popped so the next screen
        // key is found on the root screen again.
        int[][] lists = {
                {R.string.key_notifications_screen, R.string.key_notification_other_numbers},
                {R.string.key_notifs_pref, R.string.key_notification_led_color},
                {R.string.key_supplication_pref, R.string.key_supplication_font}};
        for (int[] list : lists) {
            click(settings, list[0]);
            click(settings, list[1]);
            AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
            shot(dialog, app.getResources().getResourceEntryName(list[1]));
            dialog.getListView().performItemClick(null, 1, 1);
            settle(null);
            settings.getSupportFragmentManager().popBackStackImmediate();
        }

        // The values are stored as strings; parsing them the way the app's readers do shows the
        // picked entries are in a form those readers accept: a count of 5, a colour string equal
        // to red, and a font index that loads.
        assertEquals(5, Integer.parseInt(prefs().getString(app.getString(R.string.key_notification_other_numbers), null)));
        assertEquals(Color.RED, Color.parseColor(prefs().getString(app.getString(R.string.key_notification_led_color), null)));
        assertTrue(AppUtils.loadFontOrNull(app, Integer.parseInt(
                prefs().getString(app.getString(R.string.key_supplication_font), null))) != null);
    }

    @Test
    public void helpShowsTheFaqPageThenTheWalkthrough() throws Exception {
        MainActivity main = startMain();
        // Drawer position 11 opens help.
        clickDrawer(main, 11);
        HelpActivity help = start(HelpActivity.class, started(HelpActivity.class));
        shot(help, "help");

        // The FAQ address is the server_host_faq pattern filled in with the device language.
        assertEquals(String.format(help.getString(R.string.server_host_faq), Locale.getDefault().getLanguage()),
                shadowOf((WebView) help.findViewById(R.id.help_webview)).getLastLoadedUrl());
        assertEquals(View.GONE, help.findViewById(R.id.no_connection_textview).getVisibility());
        // The walkthrough button brings up the same walkthrough texts the intro shows.
        help.findViewById(R.id.walkthrough_btn).performClick();
        List<String> texts = shot(help, "walkthrough");
        assertTrue(texts.contains(help.getString(R.string.walkthrough)));
        assertTrue(texts.contains(help.getString(R.string.help_read_listen_title)));
    }

    @Test
    public void commentsGoByEmailAndTheButtonsRateShareAndHelp() throws Exception {
        // A compose activity answering ACTION_SEND with message/rfc822 is registered so the
        // package manager has a mail app to resolve the email intent to.
        ComponentName mail = new ComponentName("org.example.mail", "org.example.mail.Compose");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(mail);
        IntentFilter filter = new IntentFilter(Intent.ACTION_SEND);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataType("message/rfc822");
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(mail, filter);
        MainActivity main = startMain();
        clickDrawer(main, 12);
        ((EditText) main.findViewById(R.id.comments_comment_text)).setText("Salam");
        assertTrue(shot(main, "comments").contains(main.getString(R.string.drawer_item_comments)));

        shadowOf(main).clickMenuItem(R.id.send_comment);
        // The started intent is a chooser wrapping the email in EXTRA_INTENT; the recipient is the
        // app's own address resource, and the typed text arrives with a trailing newline.
        Intent email = shadowOf(app).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(main.getString(R.string.mail_user_email), email.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        assertEquals("Salam\n", email.getStringExtra(Intent.EXTRA_TEXT));
        // with a mail app at hand no send error shows
        assertNull(ShadowToast.getLatestToast());
        // Each button starts one activity and getNextStartedActivity takes the oldest, so the
        // rate, share and help checks must stay in this order.
        main.findViewById(R.id.rate_button).performClick();
        assertEquals(main.getString(R.string.app_market), shadowOf(app).getNextStartedActivity().getDataString());
        main.findViewById(R.id.share_button).performClick();
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(app).getNextStartedActivity().getAction());
        main.findViewById(R.id.comments_help_button).performClick();
        assertTrue(started(HelpActivity.class) != null);
    }

    @Test
    public void translationOfferOpensTheStore() throws Exception {
        MainActivity main = startMain();
        // Drawer position 13; the offer activity is expected to receive an ACCENT_COLOR extra and
        // to show its message in a dialog at once.
        clickDrawer(main, 13);
        Intent intent = started(GetTranslationAppDialogActivity.class);
        assertTrue(intent.hasExtra("ACCENT_COLOR"));
        GetTranslationAppDialogActivity offer = start(GetTranslationAppDialogActivity.class, intent);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(shot(dialog, "translation").contains(offer.getString(R.string.get_translation_app_message)));

        // The positive button both finishes the offer activity and opens a market details address.
        press(dialog, DialogInterface.BUTTON_POSITIVE);
        assertTrue(offer.isFinishing());
        assertTrue(shadowOf(app).getNextStartedActivity().getDataString().startsWith("market://details?id="));
    }

    @Test
    public void sadaqaSharesTheAppLink() throws Exception {
        MainActivity main = startMain();
        // Drawer position 14 opens the sadaqa screen, which shows its dialog as soon as it starts.
        clickDrawer(main, 14);
        SadaqaActivity sadaqa = start(SadaqaActivity.class, started(SadaqaActivity.class));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(shot(dialog, "sadaqa").contains(sadaqa.getString(R.string.sadaqa_share_message)));

        press(dialog, DialogInterface.BUTTON_POSITIVE);
        assertTrue(sadaqa.isFinishing());
        // The share is a chooser; the text of the wrapped intent is share_app_content with the
        // link_share resource filled in.
        Intent share = shadowOf(app).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(String.format(sadaqa.getString(R.string.share_app_content), sadaqa.getString(R.string.link_share)),
                share.getStringExtra(Intent.EXTRA_TEXT));
    }

    // Without Play services the drawer drops its last row, the store rating.
    @Test
    public void drawerHidesRateWithoutPlayServices() {
        MainActivity main = startMain();
        String[] titles = main.getResources().getStringArray(R.array.drawer_list_items);
        ListView drawer = main.findViewById(R.id.left_drawer);

        // The drawer shows one row fewer than the titles array, while row 14 still shows
        // titles[14], so the dropped title lies past index 14.
        assertEquals(titles.length - 1, drawer.getAdapter().getCount());
        assertEquals(titles[14], ((TextView) drawer.getAdapter().getView(14, null, drawer)
                .findViewById(R.id.title_item_drawer)).getText().toString());
    }

    @Test
    public void remindersAskForARatingAndCalibrateNotifications() throws Exception {
        // Preferences are seeded before MainActivity starts, with a launch count of 4 and a first
        // launch nine days back, so the rate reminder shows. getShownDialogs lists dialogs in the
        // order they were shown, so rate is index 0 and the notification reminder is index 1.
        prefs().edit().putBoolean("SHOULD_SHOW_INIT_DIALOG", false).putLong("launch_count", 4)
                .putLong("date_firstlaunch", System.currentTimeMillis() - TimeUnit.DAYS.toMillis(9)).commit();
        MainActivity main = startMain();
        List<Dialog> dialogs = ShadowDialog.getShownDialogs();
        Dialog rate = dialogs.get(0);
        Dialog notifications = dialogs.get(1);
        assertTrue(shot(rate, "rate-me").contains(main.getString(R.string.alert_dialog_rate_message)));
        assertTrue(shot(notifications, "notifications-reminder").contains(main.getString(R.string.notification_may_not_work)));

        press(rate, DialogInterface.BUTTON_POSITIVE);
        assertEquals(main.getString(R.string.app_market), shadowOf(app).getNextStartedActivity().getDataString());
        // The positive button on the rate dialog opens the market address and sets dontshowagain.
        assertTrue(prefs().getBoolean("dontshowagain", false));
        // Neutral on the notification reminder opens a further dialog, whose positive button
        // starts the battery screen for a result with request code 1254.
        press(notifications, DialogInterface.BUTTON_NEUTRAL);
        press(ShadowDialog.getLatestDialog(), DialogInterface.BUTTON_POSITIVE);
        IntentForResult whitelist = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(1254, whitelist.requestCode);
        // The battery settings screen sets no result.
        shadowOf(main).receiveResult(whitelist.intent, Activity.RESULT_CANCELED, null);
        settle(null);
        // The success toast appears after the looper settles, even with RESULT_CANCELED and no
        // data.
        assertEquals(main.getString(R.string.notifications_other_caliber_success), ShadowToast.getTextOfLatestToast());
    }

    // The ad stand-in always fails, so the wait dialog closes and the limit stays.
    @Test
    public void rewardedVideoFailsAndTheLimitStays() throws Exception {
        MainActivity main = startMain();
        // Drawer position 1 shows the screen whose action_play menu item is pressed below.
        clickDrawer(main, 1);
        String today = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date());
        String limitReached = PlaybackOptions.formatKey(today, 3600000.0);
        // The limit string is built with formatKey for today's date in yyyy-MM-dd, so pressing
        // play shows the limit dialog instead of playing.
        prefs().edit().putString("LIMIT_PLAYBACK_MINUTES", limitReached).commit();
        shadowOf(main).clickMenuItem(R.id.action_play);
        settle(null);
        Dialog limit = ShadowDialog.getLatestDialog();
        assertTrue(shot(limit, "limit").toString().contains("60"));

        press(limit, DialogInterface.BUTTON_POSITIVE);
        // getShownDialogs keeps dialogs after they are dismissed, so a ProgressDialog as the last
        // entry while isWaitDialogShowing is false means the wait dialog opened and then closed;
        // the no-connection toast follows, and the stored limit string is unchanged.
        assertFalse(main.isWaitDialogShowing());
        assertTrue(ShadowDialog.getShownDialogs().get(ShadowDialog.getShownDialogs().size() - 1) instanceof android.app.ProgressDialog);
        assertEquals(main.getString(R.string.error_message_no_connection), ShadowToast.getTextOfLatestToast());
        assertEquals(limitReached, prefs().getString("LIMIT_PLAYBACK_MINUTES", null));
    }
}
