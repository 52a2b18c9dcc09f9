/*
 * Reuses the note editor for a single aya. The inherited click handler calls this save, which
 * rewrites the aya's note in the background and sets the activity result to the list position and
 * the new note; the base class then finishes. The title joins the surat name and the aya number
 * from the intent.
 */
package inc.com.youbo.dailysupplicationsarabic.main.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;

import core.app.data.local.db.entity.Aya;

import inc.com.youbo.dailysupplicationsarabic.R;
import inc.com.youbo.dailysupplicationsarabic.main.roomdao.AppDatabase;

/**
 * The note editor of SupplicationNoteActivity for one aya (AYA_ID, SURAT, AYA_NOTE, AYA_POS,
 * AYA_NUMBER). OK stores it (an empty text removes it) and returns RESULT_OK with AYA_POS and
 * AYA_NOTE (null = removed).
 */
public class SuratNoteActivity extends SupplicationNoteActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // super sets the generic notes title first, and this call replaces it.
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        setTitle(getString(R.string.comma_string, intent.getStringExtra("SURAT"),
                getString(R.string.aya_placeholder, String.valueOf(intent.getIntExtra("AYA_NUMBER", 0)))));
    }

    @Override
    String getNoteExtra() {
        return "AYA_NOTE";
    }

    @Override
    void save(final AppDatabase db, final String note) {
        final int ayaId = getIntent().getIntExtra("AYA_ID", -1);
        // Reads and rewrites the whole row off the main thread. An unknown id makes getAya return
        // null, and then nothing is written.
        AsyncTask.execute(() -> {
            Aya aya = db.ayaDao().getAya(ayaId);
            if (aya != null) {
                aya.note = note;
                db.ayaDao().updateAya(aya);
            }
        });
        // The result is set here, before the base click handler calls finish, and without waiting
        // for the background write.
        setResult(RESULT_OK, new Intent().putExtra("AYA_POS", getIntent().getIntExtra("AYA_POS", -1))
                .putExtra("AYA_NOTE", note));
    }
}
