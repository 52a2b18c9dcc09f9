/*
 * The flag is cleared in onCreate, before any page is shown, so leaving the walkthrough early
 * still counts as seen. apply updates the in-memory preferences at once.
 */
package inc.com.youbo.dailysupplicationsarabic.main.activity;

import android.os.Bundle;

import app.ui.fragment.WalkthroughFragment;

/**
 * First-run introduction, started by showInitDialogIfNeeded. It shows the walkthrough pages once:
 * SHOULD_SHOW_INIT_DIALOG is cleared here, which also lets ReminderDialogs show its dialogs.
 */
public class InitActivity extends ChildActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        prefs.edit().putBoolean("SHOULD_SHOW_INIT_DIALOG", false).apply();
        hostFragment(savedInstanceState, new WalkthroughFragment());
    }
}
