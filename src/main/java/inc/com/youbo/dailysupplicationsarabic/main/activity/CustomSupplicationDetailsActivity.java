/*
 * Edits the text and target count of a user supplication and hands them back as a result instead
 * of saving them. The fields are pre-filled from the extras only on a fresh start. OK builds a new
 * result intent from whatever the fields hold.
 */
package inc.com.youbo.dailysupplicationsarabic.main.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import inc.com.youbo.dailysupplicationsarabic.R;

/**
 * Form for adding (no extras) or editing (CUSTOM_SUPP_ID, _TEXT, _COUNTER) an own supplication.
 * OK returns RESULT_OK with CUSTOM_SUPP_TEXT and CUSTOM_SUPP_COUNTER (0 = no counter), plus
 * CUSTOM_SUPP_ID when editing; CustomRentaviaFragment writes the database.
 */
public class CustomSupplicationDetailsActivity extends ChildActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.custom_supplication_details_activity);
        setTitle(R.string.title_custom_supplication_activity);

        final Intent intent = getIntent();
        final EditText textView = findViewById(R.id.custom_supp_text);
        final EditText counterView = findViewById(R.id.custom_supp_counter);
        // On a restart the EditText views restore their own typed text. Extras are therefore
        // copied in only when savedInstanceState is null, and only in edit mode.
        if (savedInstanceState == null && intent.hasExtra("CUSTOM_SUPP_ID")) {
            textView.setText(intent.getStringExtra("CUSTOM_SUPP_TEXT"));
            int counter = intent.getIntExtra("CUSTOM_SUPP_COUNTER", 0);
            // A counter of 0 or less leaves the field empty, and OK turns an empty field back into
            // 0.
            if (counter > 0) {
                counterView.setText(String.valueOf(counter));
            }
        }

        findViewById(R.id.custom_supp_save).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String counter = counterView.getText().toString();
                Intent data = new Intent();
                data.putExtra("CUSTOM_SUPP_TEXT", textView.getText().toString());
                // Empty input gives 0; otherwise Integer.parseInt reads the digits, so "33" gives
                // 33.
                data.putExtra("CUSTOM_SUPP_COUNTER", TextUtils.isEmpty(counter) ? 0 : Integer.parseInt(counter));
                if (intent.hasExtra("CUSTOM_SUPP_ID")) {
                    // -1 is only a fallback: the key is known to exist here, so the original id is
                    // copied unchanged.
                    data.putExtra("CUSTOM_SUPP_ID", intent.getIntExtra("CUSTOM_SUPP_ID", -1));
                }
                setResult(RESULT_OK, data);
                finish();
            }
        });
    }
}
