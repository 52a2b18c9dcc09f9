/*
 * Passes FRAGMENT_KEY on to SettingsFragment as KEY_SETTINGS_SCREEN; a missing extra puts null
 * there. The fragment is added only on a fresh start, so a restart keeps the restored one with its
 * arguments.
 */
package inc.com.youbo.dailysupplicationsarabic.main.activity;

import android.os.Bundle;

import app.ui.fragment.SettingsFragment;

/**
 * Hosts SettingsFragment. FRAGMENT_KEY picks the preference screen to open; sub-screens and the
 * results of the screens it starts are handled by the fragment itself.
 */
public class SettingsActivity extends ChildActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = new Bundle();
        args.putString("KEY_SETTINGS_SCREEN", getIntent().getStringExtra("FRAGMENT_KEY"));
        SettingsFragment fragment = new SettingsFragment();
        fragment.setArguments(args);
        hostFragment(savedInstanceState, fragment);
    }
}
