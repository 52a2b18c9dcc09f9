package inc.com.youbo.dailysupplicationsarabic.main.activity;

import android.os.Bundle;
import android.view.MenuItem;

import app.ui.fragment.SettingsFragment;

import inc.com.youbo.dailysupplicationsarabic.R;

/**
 * Hosts SettingsFragment. FRAGMENT_KEY picks the preference screen to open; sub-screens and the
 * results of the screens it starts are handled by the fragment itself.
 */
public class SettingsActivity extends StartupActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_host_activity);
        if (savedInstanceState == null) {
            Bundle args = new Bundle();
            args.putString("KEY_SETTINGS_SCREEN", getIntent().getStringExtra("FRAGMENT_KEY"));
            SettingsFragment fragment = new SettingsFragment();
            fragment.setArguments(args);
            getSupportFragmentManager().beginTransaction().add(R.id.content_frame, fragment).commit();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
