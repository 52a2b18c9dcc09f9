package inc.com.youbo.dailysupplicationsarabic.main.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;

import core.app.data.local.db.entity.Aya;

import inc.com.youbo.dailysupplicationsarabic.R;
import inc.com.youbo.dailysupplicationsarabic.main.roomdao.AppDatabase;

/**
 * Edits the note of one aya (AYA_ID, SURAT, AYA_NOTE, AYA_POS, AYA_NUMBER). OK stores it (an empty
 * text removes it) and returns RESULT_OK with AYA_POS and AYA_NOTE (null = removed).
 */
public class SuratNoteActivity extends StartupActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.note_activity);

        final Intent intent = getIntent();
        final int ayaId = intent.getIntExtra("AYA_ID", -1);
        setTitle(getString(R.string.comma_string, intent.getStringExtra("SURAT"),
                getString(R.string.aya_placeholder, String.valueOf(intent.getIntExtra("AYA_NUMBER", 0)))));
        final EditText noteView = findViewById(R.id.note_text);
        if (savedInstanceState == null) {
            noteView.setText(intent.getStringExtra("AYA_NOTE"));
        }

        findViewById(R.id.note_save).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String text = noteView.getText().toString().trim();
                final String note = TextUtils.isEmpty(text) ? null : text;
                final AppDatabase db = AppDatabase.getInstance(SuratNoteActivity.this);
                AsyncTask.execute(new Runnable() {
                    @Override
                    public void run() {
                        Aya aya = db.sajdaDao().getAya(ayaId);
                        if (aya != null) {
                            aya.note = note;
                            db.sajdaDao().updateAya(aya);
                        }
                    }
                });
                Intent data = new Intent();
                data.putExtra("AYA_POS", intent.getIntExtra("AYA_POS", -1));
                data.putExtra("AYA_NOTE", note);
                setResult(RESULT_OK, data);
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
