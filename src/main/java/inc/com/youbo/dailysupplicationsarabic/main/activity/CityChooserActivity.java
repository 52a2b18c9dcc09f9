/*
 * Starts from the country list. hostFragment adds it only on a fresh start, so a restart keeps
 * whatever fragments the manager restores.
 */
package inc.com.youbo.dailysupplicationsarabic.main.activity;

import android.os.Bundle;

import app.ui.fragment.CountryChooserFragment;

/**
 * Hosts CountryChooserFragment, which pushes CityChooserFragment; the city fragment sets the
 * RESULT_OK result (NAME_SELECTED_*) and finishes this activity.
 */
public class CityChooserActivity extends ChildActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        hostFragment(savedInstanceState, new CountryChooserFragment());
    }
}
