package inc.com.youbo.dailysupplicationsarabic.main.activity;

import android.os.Bundle;
import android.view.MenuItem;

import app.ui.fragment.CountryChooserFragment;

import inc.com.youbo.dailysupplicationsarabic.R;

/**
 * Hosts CountryChooserFragment, which pushes CityChooserFragment; the city fragment sets the
 * RESULT_OK result (NAME_SELECTED_*) and finishes this activity.
 */
public class CityChooserActivity extends StartupActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_host_activity);
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().add(R.id.content_frame, new CountryChooserFragment()).commit();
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
