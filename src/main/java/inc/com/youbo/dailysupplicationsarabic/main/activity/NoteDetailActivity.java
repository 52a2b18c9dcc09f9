/*
 * An Android screen for creating or editing one note: it reads the note's fields from the
 * launching intent, picks one of three layouts by note type, and fills the date, time,
 * supplication or surah spinners. When the user validates, the click listener checks the input,
 * packs the values into a result intent with RESULT_OK and finishes, while cancel returns
 * RESULT_CANCELED. A note count loaded from the database on a background thread, and kept across
 * recreation, blocks creating a new note once 200 exist.
 */
package inc.com.youbo.dailysupplicationsarabic.main.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.annotation.NonNull;

import app.quran.adapter.ExtraItemAdapter;
import app.rentavia.ArabicNumberFormatter;
import app.rentavia.ArabicTextFormatter;
import app.rentavia.SupplicationCategory;
import app.util.DateFormatUtils;
import app.util.DateItem;
import app.util.ListItem;
import app.util.ReminderTime;
import app.util.AppUtils;

import inc.com.youbo.dailysupplicationsarabic.R;
import inc.com.youbo.dailysupplicationsarabic.main.roomdao.AppDatabase;
import inc.com.youbo.dailysupplicationsarabic.main.view.DateSpinner;
import inc.com.youbo.dailysupplicationsarabic.main.view.TimeSpinner;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class NoteDetailActivity extends StartupActivity {

    private Resources resources;
    private EditText titleInput;
    private EditText contentInput;
    private DateSpinner dateSpinner;
    private TimeSpinner timeSpinner;
    private Spinner supplicationSpinner;
    private Spinner quranSpinner;
    private RadioGroup typeGroup;

    private Map<Integer, Integer> supplicationIds;

    /**
     * Set from whether the intent carries a note id at all, not from the id's value; true means
     * editing an existing note, which skips the 200-note limit.
     */
    private boolean hasNoteId = false;
    private int noteId = -1;
    /**
     * A built-in note locks title, content, date and surah inputs, skips validation of those
     * fields, and its title and content extras are string resource names rather than text.
     */
    private boolean builtIn;
    // 5 = supplication note, 6 = quran note, 7 = plain note
    private int noteType = 7;

    /**
     * Written by the background query in loadNoteCount and read by the validate click; saved in
     * onSaveInstanceState so recreation does not need a new query.
     */
    private int totalNotes = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.title_notes_details_activity);

        // A restored count of 0 is queried again, since 0 is also the value before the first query
        // finished.
        if (savedInstanceState == null) {
            loadNoteCount();
        } else {
            totalNotes = savedInstanceState.getInt("TOTAL_NOTES");
            if (totalNotes == 0) {
                loadNoteCount();
            }
        }


        final Intent srcIntent = getIntent();
        if (srcIntent.hasExtra("NOTES_ACTIVITY_TITLE")) {
            setTitle(srcIntent.getStringExtra("NOTES_ACTIVITY_TITLE"));
        }

        noteType = srcIntent.getIntExtra("NOTES_TYPE", 7);
        // Presence of the extra is what counts, so an intent carrying an id of -1 still opens in
        // edit mode.
        hasNoteId = srcIntent.hasExtra("DETAIL_NOTES_ID");

        noteId = srcIntent.getIntExtra("DETAIL_NOTES_ID", -1);
        builtIn = srcIntent.getBooleanExtra("DETAIL_NOTES_BUILTIN", false);

        // Each of the three layouts must contain the ids looked up below, because the same
        // findViewById calls run for every type.
        setContentView(noteType == 5 ? R.layout.note_supplication_detail_layout
                : noteType == 6 ? R.layout.note_quran_detail_layout : R.layout.note_detail_layout);

        setActionBarElevation();

        resources = getResources();

        titleInput = findViewById(R.id.notes_detail_title);
        titleInput.setEnabled(!builtIn);
        contentInput = findViewById(R.id.notes_detail_content);
        contentInput.setEnabled(!builtIn);

        dateSpinner = findViewById(R.id.notes_detail_units_spinner);
        dateSpinner.setEnabled(!builtIn);
        dateSpinner.setClickable(!builtIn);
        if (builtIn) {
            dateSpinner.setAlpha(0.4f);
        }

        timeSpinner = findViewById(R.id.notes_detail_hour_spinner);

        Button cancelButton = findViewById(R.id.notes_detail_cancel);
        Button validateButton = findViewById(R.id.notes_detail_validate);
        cancelButton.setOnClickListener(clickListener);
        validateButton.setOnClickListener(clickListener);
        if (noteType == 5) {
            supplicationSpinner = findViewById(R.id.add_supplication_notes_spinner);
            // Maps getGroupId(0) to the spinner position, in insertion order. If two entries
            // share that key, the later position replaces the earlier one.
            supplicationIds = new LinkedHashMap<>();

            List<String> resultingArrayList = new ArrayList<>();
            SupplicationCategory[] values = SupplicationCategory.getPublicValues();
            int i = 0;
            // Spinner positions follow the order of getPublicValues, so position i shows the title
            // of the i-th category.
            for (SupplicationCategory category : values) {
                resultingArrayList.add(resources.getString(category.getTitleRes()));
                supplicationIds.put(category.getGroupId(0), i++);
            }
            ArrayAdapter<String> arrayAdapter = new ArrayAdapter<>
                    (this, android.R.layout.simple_dropdown_item_1line, resultingArrayList);
            supplicationSpinner.setAdapter(arrayAdapter);
        } else if (noteType == 6) {
            quranSpinner = findViewById(R.id.quran_surats_spinner);
            quranSpinner.setEnabled(!builtIn);
            quranSpinner.setClickable(!builtIn);
            typeGroup = findViewById(R.id.type_quran_rg);

            int customField = srcIntent.getIntExtra("DETAIL_NOTES_QURAN_CUSTOM_FIELD", 0);
            // A custom field of 0 checks the regular button and any other value checks mushaf; the
            // validate click turns this back into 0 or 1.
            typeGroup.check(customField == 0 ? R.id.regular : R.id.mushaf);

            // Spinner position 0 is surah 1: loading subtracts one from the stored number and
            // saving adds one back.
            String[] suratNames = resources.getStringArray(R.array.surat_arabic_names);

            ArrayAdapter<String> suratAdapter = new ArrayAdapter<>
                    (this, android.R.layout.simple_dropdown_item_1line, suratNames);
            quranSpinner.setAdapter(suratAdapter);
        }

        List<ListItem> dateItems = new ArrayList<>();
        // Each preset date item has -1 for day, month and year; the extra item added by
        // ExtraItemAdapter is the custom choice built from ArabicNumberFormatter.CUSTOM.
        for (ArabicNumberFormatter event : ArabicNumberFormatter.getChoices()) {
            dateItems.add(new DateItem(resources.getString(event.getTitleRes()), -1, -1, -1, event.getReminderId(), event.getReminderValue()));
        }

        dateSpinner.setAdapter(new ExtraItemAdapter(this, dateItems,
                new DateItem(resources.getString(R.string.notes_details_custom_choose), -1, -1, -1, ArabicNumberFormatter.CUSTOM.getReminderId(), ArabicNumberFormatter.CUSTOM.getReminderValue())));

        List<ListItem> hourItems = new ArrayList<>();
        // Each preset time string is split into hour and minute so ReminderTime holds them as
        // numbers.
        for (ArabicTextFormatter event : ArabicTextFormatter.getChoices()) {
            String value = event.getTime();
            int hour = DateFormatUtils.getHour(value);
            int minutes = DateFormatUtils.getMinute(value);
            hourItems.add(new ReminderTime(this, resources.getString(event.getTitleRes()), hour, minutes, event.getReminderId()));
        }

        timeSpinner.setAdapter(new ExtraItemAdapter(this, hourItems,
                new ListItem.SimpleListItem(resources.getString(R.string.notes_details_custom_choose), null)));
        // Intent values are copied into the widgets only on first creation, so a recreated screen
        // does not overwrite what the user has already changed.
        if (savedInstanceState == null) {
            if (hasNoteId) {
                String packageName = getString(R.string.package_name);
                // When opening an existing note, the keyboard is kept hidden so the content is
                // shown first.
                this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
                String title = srcIntent.getStringExtra("DETAIL_NOTES_TITLE");
                // For built-in notes the title extra is looked up as a string resource name in
                // this package and replaced by that resource's text; user notes use the extra
                // as-is.
                int titleRes = builtIn ? getResources().getIdentifier(title, "string", packageName) : -1;
                title = builtIn ? getString(titleRes) : title;
                String content = srcIntent.getStringExtra("DETAIL_NOTES_CONTENT");
                int contentRes = builtIn ? getResources().getIdentifier(content, "string", packageName) : -1;
                content = builtIn ? getString(contentRes) : content;

                titleInput.setText(title);
                contentInput.setText(content);

                if (noteType == 5) {
                    int noteSupplication = srcIntent.getIntExtra("DETAIL_NOTES_SUPPLICATION", -1);
                    if (noteSupplication != -1) {
                        // The stored value is a category group id, so the map turns it back into a
                        // spinner position.
                        supplicationSpinner.setSelection(supplicationIds.get(noteSupplication));
                    }
                } else if (noteType == 6) {
                    int note = srcIntent.getIntExtra("DETAIL_NOTES_QURAN", -1);
                    if (note != -1) {
                        // A stored surah 2, for example, selects position 1.
                        quranSpinner.setSelection(note - 1);
                    }
                }
            }

            // Reminder extras are applied whether or not a note id was given, so a new note can
            // arrive with a preset reminder.
            int reminderDate = srcIntent.getIntExtra("DETAIL_NOTES_REMINDER_DATE", -1);
            String reminderDateValue = srcIntent.getStringExtra("DETAIL_NOTES_REMINDER_DATE_VALUE");
            if (reminderDate != -1) {
                dateSpinner.selectReminder(reminderDate, reminderDateValue);
            }

            int reminderHour = srcIntent.getIntExtra("DETAIL_NOTES_REMINDER_HOUR", -1);
            String reminderHourValue = srcIntent.getStringExtra("DETAIL_NOTES_REMINDER_HOUR_VALUE");
            if (reminderHour != -1) {
                // The stored time string is split again into hour and minute for the time spinner
                // to match.
                timeSpinner.selectReminder(reminderHour, DateFormatUtils.getHour(reminderHourValue),
                        DateFormatUtils.getMinute(reminderHourValue));
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // handle arrow click here
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("TOTAL_NOTES", totalNotes);
    }

    /**
     * Handles both buttons; validate may return early with a toast and leave the screen open,
     * while cancel always finishes.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.notes_detail_validate:
                    Intent validateIntent = new Intent(NoteDetailActivity.this, MainActivity.class);
                    // Built-in notes skip these checks, and their result carries no title,
                    // content, date, supplication, surah or type extras, only the time, the
                    // built-in flag, the Quran type and the id.
                    if (!builtIn) {
                        if (AppUtils.isBlank(titleInput.getText())) {
                            Toast.makeText(NoteDetailActivity.this,
                                    resources.getString(R.string.notes_error_message_title_empty),
                                    Toast.LENGTH_SHORT).show();
                            return;
                        }

                        if (AppUtils.isBlank(contentInput.getText())) {
                            Toast.makeText(NoteDetailActivity.this,
                                    resources.getString(R.string.notes_error_message_content_empty),
                                    Toast.LENGTH_SHORT).show();
                            return;
                        }

                        // Stays -1 unless the note type uses it, so plain notes always report -1
                        // for both.
                        int supplicationId = -1;
                        int quran = -1;
                        if (noteType == 5) {
                            int supplicationPos = supplicationSpinner.getSelectedItemPosition();
                            // The selected position is turned back into a category group id
                            // through the map.
                            supplicationId = getSupplicationIdAt(supplicationPos);
                        } else if (noteType == 6) {
                            // Position 0 is saved as surah 1, matching the minus one applied when
                            // loading.
                            quran = quranSpinner.getSelectedItemPosition() + 1;
                        }

                        validateIntent.putExtra("RESULT_DETAIL_NOTES_TITLE", titleInput.getText().toString());
                        validateIntent.putExtra("RESULT_DETAIL_NOTES_CONTENT", contentInput.getText().toString());

                        // A preset date choice still has -1 day, month and year here; its category
                        // is what identifies it.
                        DateItem currentDateItem = (DateItem) dateSpinner.getSelectedItem();
                        int dayOfMonth = currentDateItem.getDay();
                        int month = currentDateItem.getMonth();
                        int year = currentDateItem.getYear();
                        int reminderUnit = currentDateItem.getCategory();
                        validateIntent.putExtra("RESULT_DETAIL_NOTES_REMINDER_DATE", reminderUnit);
                        validateIntent.putExtra("RESULT_DETAIL_NOTES_REMINDER_DATE_VALUE", AppUtils.formatDate(dayOfMonth, month, year));
                        validateIntent.putExtra("RESULT_DETAIL_NOTES_SUPPLICATION", supplicationId);
                        validateIntent.putExtra("RESULT_DETAIL_NOTES_QURAN", quran);
                        validateIntent.putExtra("RESULT_DETAIL_NOTES_TYPE", noteType);
                    }

                    // The time reminder is sent for every note, built-in ones included.
                    ReminderTime currentReminderItem = (ReminderTime) timeSpinner.getSelectedItem();
                    int hour = currentReminderItem.getHour();
                    int minute = currentReminderItem.getMinute();
                    int reminderHour = currentReminderItem.getRequestCode();
                    validateIntent.putExtra("RESULT_DETAIL_NOTES_REMINDER_HOUR", reminderHour);
                    validateIntent.putExtra("RESULT_DETAIL_NOTES_REMINDER_HOUR_VALUE", AppUtils.formatTime(hour, minute));

                    validateIntent.putExtra("RESULT_DETAIL_NOTES_BUILTIN", builtIn);
                    if (noteType == 6) {
                        validateIntent.putExtra("RESULT_DETAIL_QURAN_TYPE", typeGroup.getCheckedRadioButtonId()
                                == R.id.regular ? 0 : 1);
                    }

                    // Edits carry their id back; only creation is checked against the 200-note
                    // count, and that check runs after the result extras have already been filled.
                    if (hasNoteId) {
                        validateIntent.putExtra("RESULT_DETAIL_NOTES_ID", noteId);
                    } else {
                        if (totalNotes >= 200) {
                            Toast.makeText(NoteDetailActivity.this,
                                    String.format(resources.getString(R.string.notes_error_message_limit_notes),
                                            200),
                                    Toast.LENGTH_SHORT).show();
                            return;
                        }
                    }

                    // Hands the filled intent back to the caller that started this screen for a
                    // result.
                    setResult(Activity.RESULT_OK, validateIntent);
                    finish();
                    break;
                case R.id.notes_detail_cancel:
                    Intent cancelIntent = new Intent(NoteDetailActivity.this, MainActivity.class);
                    setResult(Activity.RESULT_CANCELED, cancelIntent);
                    finish();
                    break;
            }
        }
    };

    /**
     * Reverse lookup from spinner position to category group id by scanning the map; for example,
     * position 2 returns the group id of the third category. Returns -1 when no entry has that
     * position.
     */
    private Integer getSupplicationIdAt(int supplicationPos) {
        for (Map.Entry<Integer, Integer> entry : supplicationIds.entrySet()) {
            if (entry.getValue() == supplicationPos) {
                return entry.getKey();
            }
        }

        return -1;
    }

    /**
     * Runs the count query on a new thread because Room refuses database queries on the main
     * thread by default; the result is stored into totalNotes once the query returns.
     */
    private void loadNoteCount() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                totalNotes = AppDatabase.getInstance(NoteDetailActivity.this).noteDao().countNotes();
            }
        }).start();
    }
}
