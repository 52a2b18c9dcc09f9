/*
 * The entry screen. It sets the drawer layout and calls initAds, and on a fresh start shows drawer
 * item 0 before jumping to the screen an intent asks for. Drawer fragments switch the toolbar
 * between the drawer indicator and the Up arrow through showDrawerIndicator and showUpArrow. Both
 * check noDrawer, so a layout without a drawer is left alone. Returning from the battery settings
 * runs a CaliberUpdateTask.
 */
package inc.com.youbo.dailysupplicationsarabic.main.activity;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;

import app.rentavia.SupplicationCategory;
import app.util.CaliberUpdateTask;
import app.util.Navigator;
import app.util.ReminderDialogs;

import inc.com.youbo.dailysupplicationsarabic.R;

/**
 * The launcher. Hosts the drawer fragments in R.id.content_frame and opens the screen named by
 * the extras of a notification or widget intent.
 */
public class MainActivity extends NavigationDrawerActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        initAds();

        // Skipped on a restart: the restored fragments already show the last screen, and reading
        // the extras again would open it a second time.
        if (savedInstanceState == null) {
            selectItem(0);
            openFromExtras(getIntent());
        }

        // Both calls run on every create, restarts included.
        showInitDialogIfNeeded();
        ReminderDialogs.checkReminders(this);
    }

    /**
     * Notification and widget intents always create a new instance (standard launch mode; CLEAR_TOP
     * recreates an existing one), so the extras are read once, in onCreate, on top of home.
     */
    private void openFromExtras(Intent intent) {
        SupplicationCategory category =
                (SupplicationCategory) intent.getSerializableExtra("SUPPLICATION_NOTIF_NAME");
        // The extras are checked in this order and only the first match is used, so a supplication
        // category wins over every other extra. SUPPLICATION_NOTIF_INDEX is -1 when absent.
        if (category != null) {
            Navigator.showRentavia(category, getSupportFragmentManager(), "CatRentaviaFragment",
                    intent.getIntExtra("SUPPLICATION_NOTIF_INDEX", -1));
        } else if (intent.hasExtra("FAV_SUPPLICATION_NOTIF_NAME")) {
            selectItem(1);
        } else if (intent.hasExtra("QURAN_FROM_NOTIFICATION")) {
            selectItem(2);
        } else if (intent.hasExtra("PRAYER_FROM_NOTIF")) {
            // Boolean from the widget, int from the prayer notification.
            selectItem(4);
        } else if (intent.hasExtra("EVENT_FROM_NOTIFICATION")) {
            selectItem(7);
        } else if (intent.hasExtra("NOTE_NOTIF_ID")) {
            selectItem(9);
        } else if (intent.getBooleanExtra("REWARDED_VID_FROM_NOTIFICATION", false)) {
            // Only a true REWARDED_VID_FROM_NOTIFICATION value leads to the ad; the branches above
            // need only the key to be present.
            showInterstitialAd();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Back from the battery optimization settings opened by the notification reminder; that
        // screen sets no result, so it comes back as RESULT_CANCELED.
        if (requestCode == 1254) {
            // The match is on requestCode alone, so any return from that screen runs the task,
            // whatever the user chose there.
            new CaliberUpdateTask(this, true).execute();
        }
    }

    /**
     * Top-level drawer screen: the toolbar shows the drawer indicator.
     */
    public void showDrawerIndicator() {
        // Without a drawer, the toggle is left as it is.
        if (!noDrawer) {
            drawerToggle.setDrawerIndicatorEnabled(true);
        }
    }

    /**
     * Sub-screen: the toolbar shows the Up arrow, and its click reaches the fragment.
     */
    public void showUpArrow() {
        if (!noDrawer) {
            drawerToggle.setDrawerIndicatorEnabled(false);
        }
    }

    /**
     * Whether the home grid includes the hidden "More" tile, which opens the drawer.
     */
    public boolean hasDrawer() {
        return !noDrawer;
    }

    /**
     * Only closes the drawer; nothing else is done here.
     */
    public void openSearch() {
        closeDrawer();
    }

    /**
     * Not kept in the field that onResume dismisses.
     */
    public void showNotificationDialog(AlertDialog dialog) {
        dialog.show();
    }
}
