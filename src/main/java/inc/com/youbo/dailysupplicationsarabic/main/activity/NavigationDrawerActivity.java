/*
 * Runs the app's navigation drawer: a list whose positions either swap a fragment into
 * content_frame or start another activity or outside page, with badges on some rows.
 * setContentView builds the drawer from the layout, the themed icons and the badge flags. It also
 * detects layouts that have no drawer; those get a plain action bar icon, and most later methods
 * check noDrawer first. Clicks go through onDrawerItemClick, which holds the selection until the
 * drawer has closed, then through selectItem, which records currentPosition for highlighting and
 * for back navigation. onResume reads the flags again and refreshes the badges only when one has
 * changed.
 */
package inc.com.youbo.dailysupplicationsarabic.main.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.util.Pair;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.graphics.drawable.DrawerArrowDrawable;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.gms.common.GoogleApiAvailability;

import app.quran.adapter.DrawerAdapter;
import app.holiday.calendar.HijriHolidays;
import app.ui.fragment.CalendarFragment;
import app.ui.fragment.CategoryFragment;
import app.ui.fragment.CommentsFragment;
import app.ui.fragment.FavoritesFragment;
import app.ui.fragment.HostedFragment;
import app.ui.fragment.NotesFragment;
import app.ui.fragment.PrayerFragment;
import app.ui.fragment.ProgressFragment;
import app.ui.fragment.QuranFragment;
import app.ui.fragment.TasbihFragment;
import app.util.AppUtils;

import inc.com.youbo.dailysupplicationsarabic.R;
import inc.com.youbo.dailysupplicationsarabic.main.view.NotificationDrawerArrowDrawable;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

@SuppressLint("Registered")
public class NavigationDrawerActivity extends InterstitialAdActivity {

    /**
     * Created in setContentView only when the layout has a drawer, so every use checks noDrawer or
     * null first.
     */
    ActionBarDrawerToggle drawerToggle;
    private DrawerLayout drawerLayout;
    private ListView drawerList;
    private String[] drawerItemTitles;
    private List<Drawable> drawerIcons;
    private CharSequence title;
    private DrawerAdapter drawerAdapter;

    /**
     * Position whose fragment is shown; -1 until the first fragment selection. Only fragment
     * entries change it, so launching an activity leaves the highlight where it was and that entry
     * can be picked again.
     */
    int currentPosition = -1;

    /**
     * The four show flags mirror preferences; buildNotificationList turns them into the drawer
     * positions that carry a badge.
     */
    private boolean showProposal = false;

    private boolean showIphoneNotification = false;

    private boolean showTasbihNotification = false;

    private boolean showProgressNotification = false;

    /**
     * Position clicked while the drawer was open; -1 means none is pending.
     */
    private int pendingPosition = -1;

    private Toolbar toolbar;

    /**
     * True when the layout has no drawer_layout view; set in setContentView.
     */
    boolean noDrawer;

    /**
     * Each flag maps to the drawer row that gets a badge: proposal on 2, iPhone notice on 10,
     * tasbih on 6, progress on 8, added in that order. It reads the fields, so the flags must be
     * loaded first.
     */
    private List<Integer> buildNotificationList() {
        List<Integer> notifications = new ArrayList<>();
        if (showProposal) notifications.add(2);
        if (showIphoneNotification) notifications.add(10);
        if (showTasbihNotification) notifications.add(6);
        if (showProgressNotification) notifications.add(8);
        return notifications;
    }

    private boolean isProposalAllowed() {
        // The correction is stored as a string and parsed as an integer, so a stored value that is
        // not an integer would throw NumberFormatException. When isRamadanNear is false, the
        // proposal is not allowed at all.
        int selectedHijriCorrection =
                Integer.parseInt(prefs.getString(getString(R.string.key_hijri_correction), "0"));
        if (HijriHolidays.isRamadanNear(selectedHijriCorrection)) {
            int year =
                    HijriHolidays
                            .hijriDaysFromToday(selectedHijriCorrection)
                            .getYear();
            // One flag per hijri year, e.g. 1446 gives "PREF_CAN_SHOW_PROPOSAL1446"; Locale.US keeps
            // the digits ASCII. An unset key counts as allowed.
            String key =
                    String.format(Locale.US, "%s%d", "PREF_CAN_SHOW_PROPOSAL", year);
            return prefs.getBoolean(key, true);
        }
        return false;
    }

    /**
     * Reads all four flags from preferences again. Only when at least one differs are the fields
     * updated and (true, badge positions) returned; otherwise the fields stay as they are and
     * (false, empty list) comes back. Example: once selecting the tasbih entry has written
     * SHOW_TASBIH_NOTIFICATION false, the next onResume sees a change and gets a list without 6.
     */
    private Pair<Boolean, List<Integer>> updateNotificationFlags() {
        final boolean showProposal = isProposalAllowed();
        final boolean showIphoneNotification =
                prefs.getBoolean("SHOW_IPHONE_NOTIFICATION", true);
        final boolean showTasbihNotification =
                prefs.getBoolean("SHOW_TASBIH_NOTIFICATION", true);
        final boolean showProgressNotification =
                prefs.getBoolean("SHOW_PROGRESS_NOTIFICATION", true);
        boolean changed =
                showProposal != this.showProposal
                        || showIphoneNotification != this.showIphoneNotification
                        || showTasbihNotification != this.showTasbihNotification
                        || showProgressNotification != this.showProgressNotification;
        if (changed) {
            this.showProposal = showProposal;
            this.showIphoneNotification = showIphoneNotification;
            this.showTasbihNotification = showTasbihNotification;
            this.showProgressNotification = showProgressNotification;
            return new Pair<>(true, buildNotificationList());
        }
        return new Pair<>(false, new ArrayList<Integer>());
    }

    private boolean hasNotifications() {
        return showProposal
                || showIphoneNotification
                || showTasbihNotification
                || showProgressNotification;
    }

    /**
     * Same reads as updateNotificationFlags but with no change check. setContentView uses it to
     * seed the fields, so the first onResume reports no change unless preferences moved in
     * between.
     */
    private void loadNotificationFlags() {
        showProposal = isProposalAllowed();
        showIphoneNotification =
                prefs.getBoolean("SHOW_IPHONE_NOTIFICATION", true);
        showTasbihNotification =
                prefs.getBoolean("SHOW_TASBIH_NOTIFICATION", true);
        showProgressNotification =
                prefs.getBoolean("SHOW_PROGRESS_NOTIFICATION", true);
    }

    private void updateDrawerArrow() {
        if (!noDrawer) {
            final ActionBar actionBar = getSupportActionBar();
            if (actionBar != null) {
                // Badge arrow when any flag is set, otherwise a plain white arrow, so clearing the
                // last badge also swaps the icon back.
                if (hasNotifications()) {
                    NotificationDrawerArrowDrawable drawerArrow =
                            new NotificationDrawerArrowDrawable(actionBar.getThemedContext());
                    drawerToggle.setDrawerArrowDrawable(drawerArrow);
                } else {
                    DrawerArrowDrawable drawerArrow = new DrawerArrowDrawable(this);
                    drawerArrow.setColor(android.graphics.Color.WHITE);
                    drawerToggle.setDrawerArrowDrawable(drawerArrow);
                }
            }
        }
    }

    public void selectItem(int position) {
        // Selecting the entry already shown does nothing.
        if (currentPosition != position) {
            // Positions 10, 15, 3, 5, 11, 13 and 14 open another screen or page and leave
            // currentPosition unchanged.
            if (position == 10) {

                Intent intent_settings = new Intent(this, SettingsActivity.class);
                // CLEAR_TOP reuses an instance of the target activity already in the task by
                // clearing the activities above it.
                intent_settings.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent_settings);

            } else if (position == 15) {
                AppUtils.openAppPage(this);
            } else if (position == 3) {

                Intent intent_names = new Intent(this, NamesActivity.class);
                intent_names.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent_names);

            } else if (position == 5) {
                Intent intent_qibla = new Intent(this, QiblaActivity.class);
                startActivity(intent_qibla);
            } else if (position == 11) {
                Intent intent_help = new Intent(this, HelpActivity.class);
                startActivity(intent_help);
            } else if (position == 13) {
                Intent intent_translation =
                        new Intent(this, GetTranslationAppDialogActivity.class);
                // The status bar color is passed only when set. The accent comes from the theme's
                // colorAccent, resolved with references followed, so data holds the color value.
                if (statusBarColor != null) {
                    intent_translation.putExtra("DARK_COLOR", statusBarColor);
                }
                TypedValue accentTv = new TypedValue();
                getTheme().resolveAttribute(R.attr.colorAccent, accentTv, true);
                intent_translation.putExtra("ACCENT_COLOR", accentTv.data);
                startActivity(intent_translation);
            } else if (position == 14) {
                Intent intent_sadaqa =
                        new Intent(this, SadaqaActivity.class);
                if (statusBarColor != null) {
                    intent_sadaqa.putExtra("DARK_COLOR", statusBarColor);
                }
                TypedValue accentTv = new TypedValue();
                getTheme().resolveAttribute(R.attr.colorAccent, accentTv, true);
                intent_sadaqa.putExtra("ACCENT_COLOR", accentTv.data);
                startActivity(intent_sadaqa);
            } else {
                final FragmentManager fragmentManager = getSupportFragmentManager();

                // Name of the back-stack entry; the home entry uses PrincipalFragment instead.
                String backArg = "DrawerFragment";

                HostedFragment fragment = null;

                if (position == 2) {
                    fragment = new QuranFragment();

                } else if (position == 1) {
                    fragment = new FavoritesFragment();

                } else if (position == 4) {
                    fragment = new PrayerFragment();

                } else if (position == 8) {

                    // We don't want progress notification next time
                    SharedPreferences.Editor editor = prefs.edit();
                    // Writing false makes the next onResume detect a change and drop the badge on
                    // position 8; position 6 below does the same for tasbih.
                    editor.putBoolean("SHOW_PROGRESS_NOTIFICATION", false).apply();

                    fragment = new ProgressFragment();

                } else if (position == 6) {
                    // We don't want tasbih notification next time
                    SharedPreferences.Editor editor = prefs.edit();
                    editor.putBoolean("SHOW_TASBIH_NOTIFICATION", false).apply();

                    fragment = new TasbihFragment();

                } else if (position == 9) {

                    fragment = new NotesFragment();

                } else if (position == 7) {

                    fragment = new CalendarFragment();

                } else if (position == 12) {

                    fragment = new CommentsFragment();

                } else if (position == 0) {
                    fragment = new CategoryFragment();
                    backArg = "PrincipalFragment";
                }
                // Positions not listed leave fragment null, and then nothing happens,
                // currentPosition included.
                if (fragment != null) {

                    // Insert the fragment by replacing any existing fragment
                    try {
                        FragmentTransaction transaction =
                                fragmentManager
                                        .beginTransaction()
                                        .replace(R.id.content_frame, fragment)
                                        .addToBackStack(backArg);

                        if (AppUtils.isJellyBeanOrNewer()) {
                            transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
                        }

                        // commit throws IllegalStateException once the activity state has been
                        // saved; the catch builds the same transaction again and commits it
                        // allowing state loss.
                        transaction.commit();

                    } catch (Exception e) {
                        FragmentTransaction transaction =
                                fragmentManager
                                        .beginTransaction()
                                        .replace(R.id.content_frame, fragment)
                                        .addToBackStack(backArg);

                        if (AppUtils.isJellyBeanOrNewer()) {
                            transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
                        }

                        transaction.commitAllowingStateLoss();
                    }

                    // Mark the current position and highlight it in case of a rotation
                    currentPosition = position;
                    syncCheckedItem();

                    // Refreshes the drawer rows on API 23 and newer only.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        if (drawerAdapter != null) {
                            drawerAdapter.notifyDataSetChanged();
                        }
                    }
                }
            }
        }
    }

    protected void syncCheckedItem() {
        // Needs drawerList from setContentView.
        drawerList.setItemChecked(currentPosition, true);
    }

    public void onDrawerItemClick(int position) {
        // With no drawer, or with the drawer closed, the selection applies at once.
        if (noDrawer || !drawerLayout.isDrawerOpen(drawerList)) {
            selectItem(position);
        } else {
            // Selection is applied once the drawer has closed
            pendingPosition = position;
            // Clicking the current entry leaves the drawer open; if it is closed later, selectItem
            // ignores the same position.
            if (pendingPosition != currentPosition) {
                closeDrawer();
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Back closes an open drawer first. On home it exits unless the top back-stack entry is a
        // CatRentaviaFragment; anywhere else it returns home instead of popping the stack.
        if (noDrawer || !drawerLayout.isDrawerOpen(drawerList)) {

            final FragmentManager fragmentManager = getSupportFragmentManager();
            int backStackEntryCount = fragmentManager.getBackStackEntryCount();

            if (currentPosition == 0) {

                // Let the back stack handle a CatRentaviaFragment entry on top
                if (backStackEntryCount > 0) {
                    int topIndex = backStackEntryCount - 1;
                    String backArg =
                            fragmentManager.getBackStackEntryAt(topIndex).getName();
                    // The contains test also matches any entry name that merely includes
                    // CatRentaviaFragment, which covers the equals test too.
                    if ("CatRentaviaFragment".equals(backArg) || fragmentManager.getBackStackEntryAt(topIndex).getName().contains("CatRentaviaFragment")) {
                        super.onBackPressed();
                        return;
                    }
                }

                // Leaving from home releases the ads and ends the activity instead of popping
                // fragments.
                releaseInterstitialAds();
                finish();

            } else {

                // Go back to home
                maybeShowInterstitialAd(true);
                // The drawer is closed in this branch, so position 0 is selected at once,
                // replacing the fragment with CategoryFragment and adding a back-stack entry.
                onDrawerItemClick(0);
            }
        } else {
            closeDrawer();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (drawerToggle != null) {
            drawerToggle.onConfigurationChanged(newConfig);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Caches the activity title; setTitle replaces it and pushes it to the action bar.
        title = getTitle();
        drawerItemTitles = getResources().getStringArray(R.array.drawer_list_items);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Pass the event to ActionBarDrawerToggle, if it returns
        // true, then it has handled the app icon touch event
        if (!noDrawer && drawerToggle.onOptionsItemSelected(item)) {
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        if (!noDrawer) {
            // Sync the toggle state after onRestoreInstanceState has occurred.
            drawerToggle.syncState();
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    protected void onRestoreInstanceState(Bundle state) {
        super.onRestoreInstanceState(state);
        // getInt returns 0 when the key is absent, which is the home entry.
        currentPosition = state.getInt("CURRENT_POSITION");
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Update the list of notifications in case they were not dismissed or this is the
        // first time.
        final Pair<Boolean, List<Integer>> updated = updateNotificationFlags();
        // drawerAdapter exists only after setContentView, so subclasses must call it during
        // onCreate.
        if (updated.first) {
            updateDrawerArrow();
            drawerAdapter.setCheckedPositions(updated.second);
            drawerAdapter.notifyDataSetChanged();
        }

        // Highlight clicked menu item
        syncCheckedItem();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Save the current drawer position
        outState.putInt("CURRENT_POSITION", currentPosition);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);

        drawerLayout = findViewById(R.id.drawer_layout);

        // The list below is still looked up and given an adapter even without a drawer, so every
        // layout set here must contain left_drawer.
        noDrawer = drawerLayout == null;

        // Load icons from a themed attribute
        TypedArray a = obtainStyledAttributes(getDrawerIconAttributes());
        drawerIcons = new ArrayList<Drawable>();
        int ci = 0;
        while (ci < a.length()) {
            drawerIcons.add(a.getDrawable(ci));
            ci++;
        }
        a.recycle();

        // isGooglePlayServicesAvailable returns 0 (success) when services are usable;
        // booleanToIndex turns that into 0 and anything else into 1 for DrawerAdapter.
        int prayerTimesStringId =
                booleanToIndex(
                        GoogleApiAvailability.getInstance()
                                .isGooglePlayServicesAvailable(getApplicationContext())
                                == 0);
        boolean bold = getResources().getBoolean(R.bool.is_drawer_item_bold);

        // Seeds the flags from preferences so the first badges match, and later onResume calls
        // compare against these values.
        loadNotificationFlags();
        List<Integer> checkedIcons = buildNotificationList();

        // Keep a reference to the drawer list
        drawerList = findViewById(R.id.left_drawer);

        // Set the adapter for the list view
        drawerAdapter =
                new DrawerAdapter(
                        this,
                        R.layout.drawer_first_list_item,
                        R.layout.drawer_last_list_item,
                        R.layout.drawer_list_item,
                        R.layout.drawer_list_notification_item,
                        R.layout.drawer_first_notification_item,
                        R.layout.drawer_last_notification_item,
                        drawerItemTitles, drawerIcons, prayerTimesStringId, bold, checkedIcons);
        drawerList.setAdapter(drawerAdapter);

        // Set the list's click listener
        drawerList.setOnItemClickListener(new DrawerItemClickListener());

        // Without a drawer, the action bar shows the app icon in place of a toggle.
        if (noDrawer) {
            ActionBar actionBar = getSupportActionBar();
            if (actionBar != null) {
                actionBar.setIcon(R.drawable.ic_actionbar_icon);
                actionBar.setDisplayShowHomeEnabled(true);
            }
        } else {
            drawerToggle =
                    new ActionBarDrawerToggle(
                            this,
                            drawerLayout,
                            toolbar,
                            R.string.drawer_open,
                            R.string.drawer_close) {

                        /**
                         * Called when a drawer has settled in a completely closed state.
                         */
                        public void onDrawerClosed(View view) {
                            // Applies a selection made while the drawer was open, then clears it
                            // so a later close does nothing.
                            if (pendingPosition != -1) {
                                selectItem(pendingPosition);
                                pendingPosition = -1;
                            }

                            // Calls onPrepareOptionsMenu()
                            invalidateOptionsMenu();
                        }

                        /**
                         * Called when a drawer has settled in a completely open state.
                         */
                        public void onDrawerOpened(View drawerView) {
                            hideKeyboard();

                            // Calls onPrepareOptionsMenu()
                            invalidateOptionsMenu();
                        }
                    };

            ActionBar actionBar = getSupportActionBar();
            if (actionBar != null) {
                // Only the badge case replaces the toggle's default arrow here; a later change
                // with no badges makes updateDrawerArrow install a white DrawerArrowDrawable.
                if (checkedIcons.size() > 0) {
                    NotificationDrawerArrowDrawable drawerArrow =
                            new NotificationDrawerArrowDrawable(actionBar.getThemedContext());
                    drawerToggle.setDrawerArrowDrawable(drawerArrow);
                }

                actionBar.setDisplayHomeAsUpEnabled(true);
                actionBar.setHomeButtonEnabled(true);
                actionBar.setDisplayShowHomeEnabled(true);
            }

            // Registers the toggle so its open and close callbacks fire.
            drawerLayout.addDrawerListener(drawerToggle);
        }
    }

    @Override
    public void setTitle(CharSequence newTitle) {
        title = newTitle;
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(title);
        }
    }

    public void closeDrawer() {
        if (!noDrawer) {
            drawerLayout.closeDrawer(drawerList);
        }
    }

    /**
     * Swaps fragments in the main content view
     */
    private class DrawerItemClickListener implements ListView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView parent, View view, int position, long id) {
            onDrawerItemClick(position);
        }
    }

    /**
     * Index i is the icon for drawer row i, so the order must follow the drawer positions.
     */
    public int[] getDrawerIconAttributes() {
        return new int[]{
                R.attr.drawerImageHome,
                R.attr.drawerImageFavorites,
                R.attr.drawerImageQuran,
                R.attr.drawerImageNames,
                R.attr.drawerImagePrayer,
                R.attr.drawerImageQibla,
                R.attr.drawerImageTasbih,
                R.attr.drawerImageCalendar,
                R.attr.drawerImageProgress,
                R.attr.drawerImageNotes,
                R.attr.drawerImageParameters,
                R.attr.drawerImageHelp,
                R.attr.drawerImageComments,
                R.attr.drawerImageTranslate,
                R.attr.drawerImageShare,
                R.attr.drawerImageRate
        };
    }

    public void openDrawer() {
        if (!noDrawer) {
            drawerLayout.openDrawer(drawerList);
        }
    }

    /**
     * true maps to 0, false to 1.
     */
    public int booleanToIndex(boolean b) {
        return b ? 0 : 1;
    }
}
