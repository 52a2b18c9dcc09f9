/*
 * Edits a supplication's note text. onCreate fills the field from an intent extra. On the save
 * button the text is trimmed, an empty result becomes null, save receives it and the screen
 * finishes. Subclasses only change which extra seeds the field (getNoteExtra) and how the note is
 * written (save), so the same layout and click flow serve other kinds of notes.
 */
package inc.com.youbo.dailysupplicationsarabic.main.activity;

import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import inc.com.youbo.dailysupplicationsarabic.R;
import inc.com.youbo.dailysupplicationsarabic.main.roomdao.AppDatabase;

/**
 * Edits the note of one supplication (SUPP_ID, SUPP_TYPE, SUPP_NOTE). OK stores it; an empty text
 * removes the note. The lists observe the database, so no result is returned.
 */
public class SupplicationNoteActivity extends ChildActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.note_activity);
        setTitle(R.string.title_notes_details_activity);

        final EditText noteView = findViewById(R.id.note_text);
        // The field is seeded only on a fresh start. After recreation the EditText restores the
        // user's edits itself, and seeding again would overwrite them.
        if (savedInstanceState == null) {
            noteView.setText(getIntent().getStringExtra(getNoteExtra()));
        }

        findViewById(R.id.note_save).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String text = noteView.getText().toString().trim();
                // save runs before finish, so a subclass can still call setResult inside save.
                save(AppDatabase.getInstance(SupplicationNoteActivity.this), TextUtils.isEmpty(text) ? null : text);
                finish();
            }
        });
    }

    String getNoteExtra() {
        return "SUPP_NOTE";
    }

    /**
     * The update runs on a background thread and is not awaited, and finish follows at once.
     * Missing extras fall back to -1 for both id and type.
     */
    void save(final AppDatabase db, final String note) {
        final int id = getIntent().getIntExtra("SUPP_ID", -1);
        final int type = getIntent().getIntExtra("SUPP_TYPE", -1);
        AsyncTask.execute(() -> db.supplicationDao().updateNote(id, type, note));
    }
}
