/*
 * Lists reminder notes from AlarmViewModel through NoteAdapter and handles the adapter's
 * callbacks. Adding and editing both go through NoteDetailActivity under REQUEST_NOTE_DETAIL.
 * onActivityResult then builds a NoteEntity from the returned extras: it inserts the note when no
 * id comes back and updates it otherwise. The context menu acts on selectedNote, which
 * onItemSelected stores. Every alarm change goes through updateReminder with a new AlarmReceiver,
 * and its last flag says whether the note's alarms are cancelled.
 */
package app.ui.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupMenu;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import app.quran.adapter.NoteAdapter;
import app.viewmodel.AlarmViewModel;

import core.app.data.local.db.entity.NoteEntity;

import inc.com.youbo.dailysupplicationsarabic.R;
import inc.com.youbo.dailysupplicationsarabic.main.activity.MainActivity;
import inc.com.youbo.dailysupplicationsarabic.main.activity.NoteDetailActivity;
import inc.com.youbo.dailysupplicationsarabic.main.alarm.AlarmReceiver;

import java.util.List;

/**
 * Notes with reminders (drawer 9). A tap edits a note in NoteDetailActivity, a long press offers
 * modify and delete (built-in notes can't be deleted), and the switch turns the reminder on or off.
 */
public class NotesFragment extends HostedFragment implements NoteAdapter.OnNoteActionListener {

    /**
     * Only results that carry this request code are handled in onActivityResult.
     */
    private static final int REQUEST_NOTE_DETAIL = 51241;

    private NoteAdapter adapter;
    private AlarmViewModel viewModel;
    private RecyclerView recyclerView;
    /**
     * This is the note the adapter last reported as selected. It is copied into the menu listener
     * when the context menu is built.
     */
    private NoteEntity selectedNote;

    /**
     * The adapter and view model are made at attach, before onCreateView. The observer is tied to
     * the fragment's lifecycle rather than the view's, so it is registered once per attach.
     */
    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        adapter = new NoteAdapter(context, this);
        viewModel = ViewModelProviders.of(this).get(AlarmViewModel.class);
        viewModel.getReminders().observe(this, new Observer<List<NoteEntity>>() {
            @Override
            public void onChanged(List<NoteEntity> notes) {
                // Each emission replaces the adapter's whole list.
                adapter.setNotes(notes);
            }
        });
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_notes, container, false);
        refreshHost();

        recyclerView = root.findViewById(R.id.list_notes);
        recyclerView.setLayoutManager(new LinearLayoutManager(hostActivity));
        recyclerView.setAdapter(adapter);
        // The adapter sets no click listener on its cards, so a tap is wired here to onItemPressed.
        recyclerView.addOnChildAttachStateChangeListener(new RecyclerView.OnChildAttachStateChangeListener() {
            @Override
            public void onChildViewAttachedToWindow(@NonNull final View view) {
                // The listener is set again each time a row attaches, so a recycled row always has
                // one.
                view.findViewById(R.id.card_view).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The position is read at click time, not at attach, because rows are
                        // recycled and the list may have changed since. NO_POSITION means the row
                        // is being removed or the list is being rebuilt.
                        int position = recyclerView.getChildAdapterPosition(view);
                        if (position != RecyclerView.NO_POSITION) {
                            adapter.onItemPressed(position);
                        }
                    }
                });
            }

            @Override
            public void onChildViewDetachedFromWindow(@NonNull View view) {
            }
        });

        FloatingActionButton addButton = root.findViewById(R.id.button_add_note);
        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showAddMenu(v);
            }
        });
        return root;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (hostActivity != null) {
            // Index 9 of drawer_list_items is this screen's title. The cast assumes the host is
            // MainActivity.
            hostActivity.setTitle(getResources().getStringArray(R.array.drawer_list_items)[9]);
            ((MainActivity) hostActivity).showDrawerIndicator();
        }
    }

    /**
     * A new note is a plain one (7), a supplication note (5) or a Quran note (6).
     */
    private void showAddMenu(View anchor) {
        PopupMenu popup = new PopupMenu(hostActivity, anchor);
        // Each item id is the note type sent as NOTES_TYPE. The third argument orders the items as
        // plain, supplication, Quran.
        popup.getMenu().add(0, 7, 0, R.string.notes_add_plain);
        popup.getMenu().add(0, 5, 1, R.string.notes_add_supplication);
        popup.getMenu().add(0, 6, 2, R.string.notes_add_quran);
        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                Intent addIntent = new Intent(hostActivity, NoteDetailActivity.class);
                addIntent.putExtra("NOTES_TYPE", item.getItemId());
                // No DETAIL_NOTES_ID: the result is inserted as a new note.
                startActivityForResult(addIntent, REQUEST_NOTE_DETAIL);
                return true;
            }
        });
        popup.show();
    }

    @Override
    public void onItemClick(NoteEntity note) {
        // Every stored field is sent so the detail screen can fill itself in. isBuiltIn is an int
        // flag where 1 means built-in, so it is sent as a boolean.
        Intent editIntent = new Intent(hostActivity, NoteDetailActivity.class);
        editIntent.putExtra("NOTES_TYPE", note.type);
        editIntent.putExtra("DETAIL_NOTES_ID", note.id.intValue());
        editIntent.putExtra("DETAIL_NOTES_BUILTIN", note.isBuiltIn == 1);
        editIntent.putExtra("DETAIL_NOTES_TITLE", note.title);
        editIntent.putExtra("DETAIL_NOTES_CONTENT", note.content);
        editIntent.putExtra("DETAIL_NOTES_SUPPLICATION", note.supplication);
        editIntent.putExtra("DETAIL_NOTES_QURAN", note.surat);
        editIntent.putExtra("DETAIL_NOTES_QURAN_CUSTOM_FIELD", note.recitationMode);
        editIntent.putExtra("DETAIL_NOTES_REMINDER_DATE", note.reminderDate);
        editIntent.putExtra("DETAIL_NOTES_REMINDER_DATE_VALUE", note.reminderDateValue);
        editIntent.putExtra("DETAIL_NOTES_REMINDER_HOUR", note.reminderHour);
        editIntent.putExtra("DETAIL_NOTES_REMINDER_HOUR_VALUE", note.reminderHourValue);
        startActivityForResult(editIntent, REQUEST_NOTE_DETAIL);
    }

    @Override
    public void onItemLongClick(int position, View view) {
        // selectItem runs before showContextMenu, so the adapter's selection is made before the
        // menu is created.
        adapter.selectItem(position);
        view.showContextMenu();
    }

    @Override
    public void onItemSelected(NoteEntity note) {
        selectedNote = note;
    }

    @Override
    public void onCreateItemContextMenu(ContextMenu contextMenu, boolean isBuiltIn) {
        // One listener serves every item left in the menu: delete goes to the view model, and any
        // other item opens the editor as a tap would.
        hostActivity.getMenuInflater().inflate(R.menu.custom_supp_context_menu, contextMenu);
        if (isBuiltIn) {
            contextMenu.removeItem(R.id.menu_delete);
        }
        // The note is captured now, so a later selection does not change which note this menu acts
        // on.
        final NoteEntity note = selectedNote;
        MenuItem.OnMenuItemClickListener listener = new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                // The note is null when nothing was selected yet. Returning false leaves the click
                // unhandled.
                if (note == null) {
                    return false;
                }
                if (item.getItemId() == R.id.menu_delete) {
                    viewModel.deleteReminder(note, new AlarmReceiver(), hostActivity.getApplicationContext());
                } else {
                    onItemClick(note);
                }
                return true;
            }
        };
        for (int i = 0; i < contextMenu.size(); i++) {
            contextMenu.getItem(i).setOnMenuItemClickListener(listener);
        }
    }

    @Override
    public void onNoteCheckedChanged(NoteEntity note, boolean isChecked, String reminderText) {
        // The entity's enabled flag is set before the update, so the stored note matches the
        // switch.
        note.enabled = isChecked ? 1 : 0;
        // Switching off cancels the alarms switching on scheduled.
        viewModel.updateReminder(note, new AlarmReceiver(), hostActivity.getApplicationContext(), !isChecked);
        if (isChecked) {
            hostActivity.showToast(reminderText, Toast.LENGTH_SHORT);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled or foreign result, or one with no data, changes nothing.
        if (requestCode != REQUEST_NOTE_DETAIL || resultCode != Activity.RESULT_OK || data == null) {
            return;
        }
        // With RESULT_DETAIL_NOTES_ID present this is an edit. For example, id 3 looks up note 3
        // in the adapter. Without it the result is a new note and old stays null.
        NoteEntity old = data.hasExtra("RESULT_DETAIL_NOTES_ID")
                ? adapter.getNoteById(data.getIntExtra("RESULT_DETAIL_NOTES_ID", -1)) : null;
        // A fresh entity is built instead of changing old, because old is still needed below to
        // cancel its current alarms.
        NoteEntity note = new NoteEntity();
        if (old != null) {
            note.id = old.id;
            note.isBuiltIn = old.isBuiltIn;
            // The enabled flag is carried over, so an edit keeps a reminder on or off as it was.
            // The content fields are copied for built-in notes, which return only their time.
            note.enabled = old.enabled;
            note.title = old.title;
            note.content = old.content;
            note.reminderDate = old.reminderDate;
            note.reminderDateValue = old.reminderDateValue;
            note.supplication = old.supplication;
            note.surat = old.surat;
            note.type = old.type;
            note.recitationMode = old.recitationMode;
        } else if (data.hasExtra("RESULT_DETAIL_NOTES_ID")) {
            // The edited note is gone from the list meanwhile.
            return;
        }
        // Built-in notes return only their time.
        if (!data.getBooleanExtra("RESULT_DETAIL_NOTES_BUILTIN", false)) {
            note.title = data.getStringExtra("RESULT_DETAIL_NOTES_TITLE");
            note.content = data.getStringExtra("RESULT_DETAIL_NOTES_CONTENT");
            note.reminderDate = data.getIntExtra("RESULT_DETAIL_NOTES_REMINDER_DATE", note.reminderDate);
            note.reminderDateValue = data.getStringExtra("RESULT_DETAIL_NOTES_REMINDER_DATE_VALUE");
            // A missing supplication or Quran extra is stored as -1. A missing type falls back to
            // 7, the plain note of showAddMenu.
            note.supplication = data.getIntExtra("RESULT_DETAIL_NOTES_SUPPLICATION", -1);
            note.surat = data.getIntExtra("RESULT_DETAIL_NOTES_QURAN", -1);
            note.type = data.getIntExtra("RESULT_DETAIL_NOTES_TYPE", 7);
        }
        // The hour and its text, and the recitation mode, are read for both built-in and ordinary
        // notes.
        note.reminderHour = data.getIntExtra("RESULT_DETAIL_NOTES_REMINDER_HOUR", note.reminderHour);
        note.reminderHourValue = data.getStringExtra("RESULT_DETAIL_NOTES_REMINDER_HOUR_VALUE");
        note.recitationMode = data.getIntExtra("RESULT_DETAIL_QURAN_TYPE", note.recitationMode);

        if (old == null) {
            // A new note starts with its reminder off; the switch schedules it.
            viewModel.insertReminder(note);
        } else {
            AlarmReceiver receiver = new AlarmReceiver();
            Context context = hostActivity.getApplicationContext();
            if (old.enabled == 1) {
                // The old alarms are cancelled first, so a changed day or time leaves none behind.
                old.enabled = 0;
                viewModel.updateReminder(old, receiver, context, true);
            }
            // Here note is updated with the cancel flag false and its own enabled value. For a
            // disabled old note this is the only call.
            viewModel.updateReminder(note, receiver, context, false);
        }
    }
}
