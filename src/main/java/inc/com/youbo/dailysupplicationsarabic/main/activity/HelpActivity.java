/*
 * Hosts the help screen as the only fragment in content_frame. It is added on a fresh start and
 * left to the fragment manager after a restart.
 */
package inc.com.youbo.dailysupplicationsarabic.main.activity;

import android.os.Bundle;

import app.ui.fragment.HelpFaqFragment;

/**
 * Hosts HelpFaqFragment; its walkthrough button pushes WalkthroughFragment into the same frame.
 */
public class HelpActivity extends ChildActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        hostFragment(savedInstanceState, new HelpFaqFragment());
    }
}
