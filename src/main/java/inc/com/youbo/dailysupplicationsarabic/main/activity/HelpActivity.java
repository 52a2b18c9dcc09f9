package inc.com.youbo.dailysupplicationsarabic.main.activity;

import android.os.Bundle;
import android.view.MenuItem;

import app.ui.fragment.HelpFaqFragment;

import inc.com.youbo.dailysupplicationsarabic.R;

/**
 * Hosts HelpFaqFragment; its walkthrough button pushes WalkthroughFragment into the same frame.
 */
public class HelpActivity extends StartupActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_host_activity);
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().add(R.id.content_frame, new HelpFaqFragment()).commit();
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
