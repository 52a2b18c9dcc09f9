package inc.com.youbo.dailysupplicationsarabic.main.activity;

import android.os.Bundle;
import android.view.MenuItem;

import app.ui.fragment.WalkthroughFragment;

import inc.com.youbo.dailysupplicationsarabic.R;

/**
 * First-run introduction, started by showInitDialogIfNeeded. It shows the walkthrough pages once:
 * SHOULD_SHOW_INIT_DIALOG is cleared here, which also lets ReminderDialogs show its dialogs.
 */
public class InitActivity extends StartupActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_host_activity);
        prefs.edit().putBoolean("SHOULD_SHOW_INIT_DIALOG", false).apply();
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().add(R.id.content_frame, new WalkthroughFragment()).commit();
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
