/*
 * A static screen: onCreate only sets the legal_info_activity layout and the title, and Up or Back
 * closes it through ChildActivity.
 */
package inc.com.youbo.dailysupplicationsarabic.main.activity;

import android.os.Bundle;

import inc.com.youbo.dailysupplicationsarabic.R;

/**
 * Shows the legal information text (settings, key_legal_info_screen).
 */
public class LegalInfoActivity extends ChildActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.legal_info_activity);
        setTitle(R.string.title_legal_info_activity);
    }
}
