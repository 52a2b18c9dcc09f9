/*
 * Shows note cards in a RecyclerView from a list of NoteEntity rows and forwards user actions to
 * an OnNoteActionListener. setNotes replaces the list and redraws everything. onBindViewHolder
 * fills each card: it resolves built-in notes through string resource names, shows a supplication
 * or surah link according to the note's type, and formats the reminder date and time. Each
 * holder's switch, long click and context menu call back into the listener with the note or its
 * position, and each of these callbacks is skipped when the listener is null. The view type is the
 * note's isBuiltIn value, which reaches the context-menu callback through the holder.
 */
package app.quran.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.SwitchCompat;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.RecyclerView;

import core.app.data.local.db.entity.NoteEntity;
import app.rentavia.ArabicNumberFormatter;
import app.rentavia.ArabicTextFormatter;
import app.rentavia.SupplicationCategory;
import app.util.DateFormatUtils;
import app.util.ViewHolderUtils;

import inc.com.youbo.dailysupplicationsarabic.R;

import java.util.ArrayList;
import java.util.List;

public class NoteAdapter extends RecyclerView.Adapter<NoteAdapter.NoteViewHolder> {
    private Resources resources;
    /**
     * Arabic surah names from R.array.surat_arabic_names, indexed by surat number minus one.
     */
    private String[] arabicSurahNames;
    private Context context;
    private OnNoteActionListener listener;
    /**
     * Starts empty; setNotes swaps in the caller's list itself rather than a copy.
     */
    private List<NoteEntity> notes;

    public NoteAdapter(Context context, OnNoteActionListener onNoteActionListener) {
        this.resources = context.getResources();
        this.notes = new ArrayList();
        this.context = context;
        this.listener = onNoteActionListener;
        this.arabicSurahNames = this.resources.getStringArray(R.array.surat_arabic_names);
    }

    /**
     * Used for both view types; isBuiltIn is fixed when the holder is created, from the view type,
     * which equals the note's isBuiltIn value.
     */
    private class ClickableNoteViewHolder extends NoteViewHolder {
        CardView cardView;

        ClickableNoteViewHolder(View view, final boolean isBuiltIn) {
            super(view);
            this.cardView = view.findViewById(R.id.card_view);
            this.cardView.setOnCreateContextMenuListener(new View.OnCreateContextMenuListener() {
                @Override
                public void onCreateContextMenu(ContextMenu contextMenu, View view, ContextMenu.ContextMenuInfo contextMenuInfo) {
                    if (NoteAdapter.this.listener != null) {
                        NoteAdapter.this.listener.onCreateItemContextMenu(contextMenu, isBuiltIn);
                    }
                }
            });
            // The long-click callback gets the holder's position through
            // ViewHolderUtils.getSafePosition, and returning true marks the long click as handled.
            final ClickableNoteViewHolder noteViewHolder = this;
            this.cardView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    if (NoteAdapter.this.listener != null) {
                        NoteAdapter.this.listener.onItemLongClick(ViewHolderUtils.getSafePosition(noteViewHolder), view);
                    }
                    return true;
                }
            });
        }
    }

    public class NoteViewHolder extends RecyclerView.ViewHolder {
        private SwitchCompat checkSwitch;
        private TextView contentText;
        private TextView reminderText;
        private TextView supplicationText;
        private LinearLayout supplicationContainer;
        private TextView quranText;
        private LinearLayout quranContainer;
        private TextView titleText;

        private NoteViewHolder(View view) {
            super(view);
            new DefaultItemAnimator().animateRemove(this);
            this.titleText = view.findViewById(R.id.header_text_notes_card);
            this.checkSwitch = view.findViewById(R.id.switch_notes_card);
            this.contentText = view.findViewById(R.id.content_notes_card);
            this.reminderText = view.findViewById(R.id.reminder_notes_card);
            this.supplicationText = view.findViewById(R.id.supplication_notes_card);
            this.quranText = view.findViewById(R.id.quran_notes_card);
            this.supplicationContainer = view.findViewById(R.id.supplication_notes_card_container);
            this.quranContainer = view.findViewById(R.id.quran_notes_card_container);
            final NoteViewHolder holder = this;
            // This also fires when onBindViewHolder calls setChecked; the isPressed check limits
            // the callback to user toggles, and it passes the reminder text currently shown on the
            // card.
            this.checkSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                    int safePosition = ViewHolderUtils.getSafePosition(holder);
                    NoteEntity noteEntity = NoteAdapter.this.notes.get(safePosition);
                    if (compoundButton.isPressed() && NoteAdapter.this.listener != null) {
                        NoteAdapter.this.listener.onNoteCheckedChanged(noteEntity, isChecked, holder.reminderText.getText().toString());
                    }
                }
            });
        }
    }

    public interface OnNoteActionListener {
        void onCreateItemContextMenu(ContextMenu contextMenu, boolean isBuiltIn);

        void onItemClick(NoteEntity noteEntity);

        void onItemLongClick(int position, View view);

        void onItemSelected(NoteEntity noteEntity);

        void onNoteCheckedChanged(NoteEntity noteEntity, boolean isChecked, String reminderText);
    }

    /**
     * Linear search over the current notes; returns the first note whose id matches, or null when
     * none does.
     */
    public NoteEntity getNoteById(int id) {
        for (int index = 0; index < this.notes.size(); index++) {
            if (this.notes.get(index).id.intValue() == id) {
                return this.notes.get(index);
            }
        }
        return null;
    }

    @Override
    public int getItemCount() {
        return this.notes.size();
    }

    @Override
    public int getItemViewType(int i) {
        // Used as the view type, so onCreateViewHolder treats 1 as built-in and any other value as
        // user-created.
        return this.notes.get(i).isBuiltIn;
    }

    @Override
    public void onBindViewHolder(@NonNull NoteViewHolder noteViewHolder, int i) {
        ArabicNumberFormatter numberFormatter;
        NoteEntity noteEntity = this.notes.get(i);
        String title = noteEntity.title;
        String content = noteEntity.content;
        int enabled = noteEntity.enabled;
        int builtIn = noteEntity.isBuiltIn;
        int itemId = noteEntity.supplication;
        int suratNumber = noteEntity.surat;
        int linkType = noteEntity.type;
        numberFormatter = ArabicNumberFormatter.of(noteEntity.reminderDate);
        ArabicTextFormatter textFormatter = ArabicTextFormatter.of(noteEntity.reminderHour);
        String reminderTime = noteEntity.reminderHourValue;
        String reminderValue = noteEntity.reminderDateValue;
        if (builtIn == 1) {
            // built-in notes hold string resource names instead of text
            String packageName = this.resources.getString(R.string.package_name);
            // getIdentifier looks the stored name up as a string resource in the package named by
            // R.string.package_name.
            noteViewHolder.titleText.setText(this.resources.getString(this.resources.getIdentifier(title, "string", packageName)));
            noteViewHolder.contentText.setText(this.resources.getString(this.resources.getIdentifier(content, "string", packageName)));
        } else {
            noteViewHolder.titleText.setText(title);
            noteViewHolder.contentText.setText(content);
        }
        // Type 5 links a supplication and type 6 a surah; any other type hides both link rows, and
        // both visibilities are set on every bind because holders are recycled.
        if (linkType == 5) {
            noteViewHolder.supplicationContainer.setVisibility(View.VISIBLE);
            noteViewHolder.quranContainer.setVisibility(View.GONE);
            noteViewHolder.supplicationText.setText(this.resources.getString(SupplicationCategory.fromItemId(itemId).getTitleRes()));
        } else if (linkType == 6) {
            noteViewHolder.supplicationContainer.setVisibility(View.GONE);
            noteViewHolder.quranContainer.setVisibility(View.VISIBLE);
            // surat is 1-based, so surat 1 reads index 0 of the names array.
            noteViewHolder.quranText.setText(this.arabicSurahNames[suratNumber - 1]);
        } else {
            noteViewHolder.supplicationContainer.setVisibility(View.GONE);
            noteViewHolder.quranContainer.setVisibility(View.GONE);
        }
        // With no reminder time, the time part is formatted as hour 0, minute 0.
        int minute = 0;
        int hour = 0;
        if (reminderTime != null) {
            hour = DateFormatUtils.getHour(reminderTime);
            minute = DateFormatUtils.getMinute(reminderTime);
        }
        // The result is the formatted date, a period and a space, then the formatted time.
        noteViewHolder.reminderText.setText(String.format("%1$s. %2$s", new Object[]{numberFormatter.format(reminderValue, this.resources), textFormatter.format(this.context, hour, minute, this.resources)}));
        boolean checked = false;
        if (enabled == 1) {
            checked = true;
        }
        // Set on every bind so a recycled holder does not keep the previous note's state; enabled
        // must be exactly 1 to show as checked.
        noteViewHolder.checkSwitch.setChecked(checked);
    }

    public void selectItem(int i) {
        if (this.listener != null) {
            this.listener.onItemSelected(this.notes.get(i));
        }
    }

    @Override
    @NonNull
    public NoteViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        // Both branches inflate the same layout; only the isBuiltIn flag given to the holder
        // differs.
        if (1 == i) {
            return new ClickableNoteViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.notes_built_in_card_layout, viewGroup, false), true);
        }
        return new ClickableNoteViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.notes_built_in_card_layout, viewGroup, false), false);
    }

    /**
     * Stores the given list itself and redraws all rows.
     */
    public void setNotes(List<NoteEntity> list) {
        this.notes = list;
        notifyDataSetChanged();
    }

    /**
     * Does nothing without a listener; otherwise passes on the note at the given position.
     */
    public void onItemPressed(int i) {
        if (this.listener != null) {
            this.listener.onItemClick(this.notes.get(i));
        }
    }
}
