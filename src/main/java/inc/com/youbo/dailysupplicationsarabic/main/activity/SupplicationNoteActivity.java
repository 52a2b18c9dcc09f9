package inc.com.youbo.dailysupplicationsarabic.main.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;

import inc.com.youbo.dailysupplicationsarabic.R;
import inc.com.youbo.dailysupplicationsarabic.main.roomdao.AppDatabase;

/**
 * Edits the note of one supplication (SUPP_ID, SUPP_TYPE, SUPP_NOTE). OK stores it; an empty text
 * removes the note. The lists observe the database, so no result is returned.
 */
public class SupplicationNoteActivity extends StartupActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.note_activity);
        setTitle(R.string.title_notes_details_activity);

        Intent intent = getIntent();
        final int id = intent.getIntExtra("SUPP_ID", -1);
        final int type = intent.getIntExtra("SUPP_TYPE", -1);
        final EditText noteView = findViewById(R.id.note_text);
        if (savedInstanceState == null) {
            noteView.setText(intent.getStringExtra("SUPP_NOTE"));
        }

        findViewById(R.id.note_save).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String text = noteView.getText().toString().trim();
                final String note = TextUtils.isEmpty(text) ? null : text;
                final AppDatabase db = AppDatabase.getInstance(SupplicationNoteActivity.this);
                AsyncTask.execute(new Runnable() {
                    @Override
                    public void run() {
                        db.ayaDao().updateNote(id, type, note);
                    }
                });
                finish();
            }
        });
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
