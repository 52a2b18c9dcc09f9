/*
 * Lists every surat in a RecyclerView, optionally preceded by a header row for the last-read aya.
 * Whether lastAya is set decides the item count, the view type of position 0 and the mapping from
 * position to surat, so getItemCount, getItemViewType, onBindViewHolder and the card click all
 * shift by one together. The constructor loads names, types, format strings and the Quran font
 * from resources and preferences. setLastAya adds or removes the header and redraws. Clicks open
 * the surat or aya detail screen through intents built by AppUtils, with a flag that reorders an
 * existing activity to the front.
 */
package app.quran.adapter;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import core.app.data.local.db.entity.Aya;
import app.util.AppUtils;
import app.util.ViewHolderUtils;

import inc.com.youbo.dailysupplicationsarabic.R;

import java.text.NumberFormat;

public class SuratListAdapter extends RecyclerView.Adapter<SuratListAdapter.SuratViewHolder> {
    /**
     * Aya count per surat, indexed by surat number minus one.
     */
    private int[] ayaCounts;
    private String[] arabicNames;
    private Context context;
    private String parenthesisFormat;
    private String ayaPlaceholder;
    /**
     * Null means there is no header row; set through setLastAya.
     */
    private Aya lastAya = null;
    private String[] transliterations;
    private String[] typeNames;
    private Typeface quranTypeface;
    /**
     * Each value picks one of the two entries of typeNames.
     */
    private int[] suratTypes;
    /**
     * Default-locale formatter for surat numbers, aya numbers and aya counts.
     */
    private NumberFormat numberFormat = NumberFormat.getInstance();

    public class SuratViewHolder extends RecyclerView.ViewHolder {
        private View cardView;
        private TextView lastAyaText;
        private TextView suratName;
        private TextView suratNumber;
        private TextView suratTransliteration;
        private TextView suratTypeCount;

        private SuratViewHolder(View view) {
            super(view);
            this.lastAyaText = view.findViewById(R.id.last_aya_text);
            // Only the header layout has last_aya_text, so a non-null view marks a header holder,
            // which skips the surat fields.
            if (this.lastAyaText != null) {
                View lastAyaContainer = view.findViewById(R.id.last_aya_container);
                // The click is attached only if lastAya was set when this holder was created; the
                // handler reads the field again when the click happens.
                if (SuratListAdapter.this.lastAya != null) {
                    lastAyaContainer.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Intent createAyaDetailIntent = AppUtils.createAyaDetailIntent(SuratListAdapter.this.context, SuratListAdapter.this.lastAya.suratNumber.intValue(), SuratListAdapter.this.lastAya.ayaNumber.intValue());
                            createAyaDetailIntent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                            SuratListAdapter.this.context.startActivity(createAyaDetailIntent);
                        }
                    });
                    return;
                }
                return;
            }
            this.suratName = view.findViewById(R.id.surat_name);
            if (SuratListAdapter.this.quranTypeface != null) {
                this.suratName.setTypeface(SuratListAdapter.this.quranTypeface);
            }
            this.suratNumber = view.findViewById(R.id.surat_number);
            this.suratTransliteration = view.findViewById(R.id.surat_transliteration);
            this.suratTypeCount = view.findViewById(R.id.surat_translation_type_count);
            this.cardView = view.findViewById(R.id.card_view);
            final SuratViewHolder holder = this;
            // Example: with a header, position 5 opens surat 5; without one, position 4 is shifted
            // to surat 5.
            this.cardView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    int safePosition = ViewHolderUtils.getSafePosition(holder);
                    // without a last-aya header the first row is surat 1
                    if (SuratListAdapter.this.lastAya == null) {
                        safePosition++;
                    }
                    Intent createSuratDetailIntent = AppUtils.createSuratDetailIntent(SuratListAdapter.this.context, safePosition);
                    createSuratDetailIntent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                    SuratListAdapter.this.context.startActivity(createSuratDetailIntent);
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        // With N names in surat_names, the header makes N + 1 rows.
        return this.lastAya != null ? this.transliterations.length + 1 : this.transliterations.length;
    }

    @Override
    public int getItemViewType(int position) {
        // Type 0 is only position 0 while a header exists; every other row is type 1.
        return (position != 0 || this.lastAya == null) ? 1 : 0;
    }

    public void setLastAya(Aya aya) {
        this.lastAya = aya;
        // Redraws everything because the position-to-surat mapping of every row shifts.
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(SuratViewHolder suratViewHolder, int i) {
        int suratNumber;
        if (getItemViewType(i) == 0) {
            Aya aya = this.lastAya;
            if (aya != null) {
                String ayaText = this.numberFormat.format(aya.ayaNumber.intValue());
                // Surat numbers are 1-based, so surat 2 reads arabicNames[1].
                String suratTitle = this.arabicNames[this.lastAya.suratNumber.intValue() - 1];
                suratViewHolder.lastAyaText.setText(String.format(this.ayaPlaceholder, new Object[]{suratTitle, ayaText}));
                return;
            }
            return;
        }
        // Removes the header offset so i becomes a zero-based surat index; example: with a header,
        // position 3 gives i 2 and surat 3, reading arabicNames[2] and ayaCounts[2].
        if (this.lastAya != null) {
            i--;
        }
        suratNumber = i + 1;
        String str = this.arabicNames[i];
        AppUtils.identity(str);
        suratViewHolder.suratName.setText(str);
        suratViewHolder.suratNumber.setText(this.numberFormat.format(suratNumber));
        String typeName = this.typeNames[this.suratTypes[i]];
        str = this.transliterations[i];
        suratViewHolder.suratTransliteration.setText(str);
        // The type name and the formatted aya count fill the two slots of parenthesis_string.
        suratViewHolder.suratTypeCount.setText(String.format(this.parenthesisFormat, new Object[]{typeName, this.numberFormat.format(this.ayaCounts[i])}));
    }

    @Override
    @NonNull
    public SuratViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // Type 0 gets the last-aya header layout, and every other type gets a surat card.
        if (i == 0) {
            return new SuratViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.quran_regular_last_aya_item_layout, viewGroup, false));
        }
        return new SuratViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.quran_surat_layout, viewGroup, false));
    }

    /**
     * arabicNames and ayaCounts are indexed by surat number minus one and need at least as many
     * entries as surat_names, which sets the row count.
     */
    public SuratListAdapter(Context context, String[] arabicNames, int[] ayaCounts) {
        this.context = context;
        Resources resources = this.context.getResources();
        this.transliterations = resources.getStringArray(R.array.surat_names);
        this.arabicNames = arabicNames;
        this.ayaCounts = ayaCounts;
        this.parenthesisFormat = resources.getString(R.string.parenthesis_string);
        this.ayaPlaceholder = resources.getString(R.string.surat_aya_placeholder);
        this.suratTypes = resources.getIntArray(R.array.surat_type);
        // Values in surat_type must be 0 or 1 to index this two-entry array.
        this.typeNames = new String[]{resources.getString(R.string.surat_type_0), resources.getString(R.string.surat_type_1)};
        // The stored font preference is a number string that defaults to "1", and Integer.parseInt
        // throws NumberFormatException if it is not numeric. If the loaded typeface is null, the
        // holders keep the layout's font.
        this.quranTypeface = AppUtils.loadFont(this.context, Integer.parseInt(PreferenceManager.getDefaultSharedPreferences(this.context).getString(context.getString(R.string.key_font_quran), "1")));
    }
}
