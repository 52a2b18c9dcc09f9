/*
 * Base for secondary screens built on StartupActivity. Subclasses either set their own layout or
 * call hostFragment from onCreate to fill content_frame with one fragment. The toolbar home item
 * is routed to the Back behaviour.
 */
package inc.com.youbo.dailysupplicationsarabic.main.activity;

import android.os.Bundle;
import android.view.MenuItem;

import androidx.fragment.app.Fragment;

import inc.com.youbo.dailysupplicationsarabic.R;

/**
 * An activity opened over another. Its Up arrow (from the manifest's parentActivityName) goes back
 * like Back, so the screen below stays and a result set on Back is returned.
 */
public class ChildActivity extends StartupActivity {

    /**
     * Shows fragment as the whole screen. After a restart the fragment manager restores it instead.
     */
    void hostFragment(Bundle savedInstanceState, Fragment fragment) {
        setContentView(R.layout.fragment_host_activity);
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().add(R.id.content_frame, fragment).commit();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // Returning true marks the item as handled, so super does not also act on
            // android.R.id.home.
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
