/*
 * Base list adapter for supplication rows. It holds the current items, reads display settings
 * (font, text size, theme colors and play/pause icons) when built and again on loadPreferences,
 * and binds each row from the item and from the parallel lists returned by a subclass's getData().
 * All of a row's buttons go through one click handler in the view holder. That handler mostly
 * passes work to the Listener and asks the PlaybackManager singleton, by list id and position,
 * which row is playing or loading. Subclasses provide data through setData/getData and adjust
 * items in prepareItems, which setItems runs before redrawing.
 */
package app.quran.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.ColorUtils;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.RecyclerView;

import app.rentavia.core.data.model.group.SupplicationData;
import core.app.data.local.db.entity.Supplication;
import app.audio.player.PlaybackManager;
import app.util.AppUtils;
import app.util.ShareUtils;
import app.util.ViewHolderUtils;

import inc.com.youbo.dailysupplicationsarabic.R;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;

public abstract class SupplicationAdapter extends RecyclerView.Adapter<SupplicationAdapter.SupplicationViewHolder> {
    Context context;
    /**
     * Identifies this list to PlaybackManager, which reports playing and loading state by list id
     * and row position.
     */
    private int listId;
    private SharedPreferences preferences;
    List<Supplication> items;
    Listener listener;
    private String shareFormat;
    /**
     * Text size in sp, taken from the text_sizes_values_keys array at the stored preference index.
     */
    private int textSize;
    private int titleRes;
    private Typeface typeface;
    Resources resources;
    private Drawable playDrawable;
    private Drawable pauseDrawable;
    boolean showNumbers;
    boolean showCounters;
    private NumberFormat numberFormatter;
    /**
     * Format string for the row number, which is filled with the locale-formatted position + 1.
     */
    private String counterFormat;
    int textColor;
    int dimmedTextColor;
    int defaultIconColor;
    int favoriteColor;
    int bookmarkColor;
    private int groupIndex;

    /**
     * Reads theme attributes and preferences eagerly. preferences and resources must be assigned
     * before loadPreferences runs at the end, because it reads both.
     */
    SupplicationAdapter(Context context, Listener listener, int titleRes, int groupIndex, int listId) {
        this.showNumbers = false;
        this.showCounters = false;
        this.context = context;
        this.listener = listener;
        this.resources = context.getResources();
        this.items = new ArrayList<>();
        this.groupIndex = groupIndex;
        this.listId = listId;
        this.titleRes = titleRes;
        // Both drawables come from the current theme, so rows use the theme that is active when
        // the adapter is built. The array is recycled below, after the colors have also been read.
        TypedArray attributes = context.obtainStyledAttributes(new int[]
                {R.attr.listPlayImage, R.attr.listPauseImage});
        this.playDrawable = attributes.getDrawable(0);
        this.pauseDrawable = attributes.getDrawable(1);

        // One TypedValue is reused for two attributes. Each data value is copied out before the
        // next resolve overwrites it.
        TypedValue typedValue = new TypedValue();
        context.getTheme().resolveAttribute(R.attr.rentavia_text_color,
                typedValue, true);
        this.textColor = typedValue.data;
        // Alpha 80 of 255 keeps the theme text color at about a third of its opacity.
        this.dimmedTextColor = ColorUtils.setAlphaComponent(this.textColor, 80);

        context.getTheme().resolveAttribute(R.attr.colorPrimaryOnClear,
                typedValue, true);
        this.defaultIconColor = typedValue.data;

        this.bookmarkColor = ContextCompat.getColor(context, R.color.bookmark_color);
        this.favoriteColor = ContextCompat.getColor(context, R.color.favorite_color);

        attributes.recycle();
        this.resources = context.getResources();
        this.preferences = PreferenceManager.getDefaultSharedPreferences(context);
        this.shareFormat = resources.getString(R.string.number_string);
        this.counterFormat =
                resources.getString(R.string.supplication_number_format);
        loadPreferences();
        numberFormatter = NumberFormat.getInstance();
    }

    /**
     * Like redraw, reload, invalidateItems and notifyChanged, this rebinds every row without
     * item-level change events.
     */
    public void refresh() {
        notifyDataSetChanged();
    }

    abstract void prepareItems();

    @Override
    public int getItemCount() {
        return items.size();
    }

    public void redraw() {
        notifyDataSetChanged();
    }

    public void reload() {
        notifyDataSetChanged();
    }

    /**
     * Can be called again after settings change. The new text size reaches rows on their next
     * bind, but the typeface is applied only when a holder is created.
     */
    public void loadPreferences() {
        resetState();

        // font
        final String fontId =
                preferences.getString(resources.getString(R.string.key_supplication_font), "1");
        // The font id is stored as a string with a default of "1"; a non-numeric stored value
        // makes parseInt throw.
        typeface = AppUtils.loadFontOrNull(context, Integer.parseInt(fontId));

        int textIndex = preferences.getInt(
                resources.getString(R.string.key_supplication_size_int), 0);
        // The stored int is an index into the size array, so index 0 picks the first size, and an
        // index past the end of the array throws.
        textSize = resources.getIntArray(R.array.text_sizes_values_keys)[textIndex];
    }

    /**
     * Rebinding all rows after stopping lets each play button switch back to the play icon,
     * because the icon is chosen from isPlaying at bind time.
     */
    public void stopPlayback() {
        if (listener != null) {
            listener.stop();
        }
        notifyDataSetChanged();
    }


    /**
     * Playback state is looked up by the row's position, not by its item id.
     */
    private boolean isPlaying(int position) {
        return PlaybackManager.getInstance(context).isSupplicationPlayingItem(listId, position);
    }

    private boolean isLoading(int position) {
        return PlaybackManager.getInstance(context).isSupplicationLoading(listId, position);
    }

    /**
     * The listener receives the whole audio file list plus the index, not just the one file.
     */
    public void playItem(int position) {
        if (listener != null) {
            listener.onPlayRequested(getData().getAudioFiles(), position);
        }
    }

    private void resetState() {
    }

    public void invalidateItems() {
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public SupplicationViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new SupplicationViewHolder(
                LayoutInflater.from(parent.getContext()).inflate(R.layout.card_counter_layout,
                        parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull SupplicationViewHolder holder, int position) {
        final Supplication supplicationItem = items.get(position);
        int favorite = supplicationItem.favorite;
        SupplicationData supplicationData = getData();

        // set the supplication
        holder.textView.setText(supplicationData.getTexts().get(position));
        holder.textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, this.textSize);
        holder.textView.setTextColor(this.textColor);
        // Row numbers come from the position, not the id: position 0 shows 1, written in the
        // locale's digits and placed into counterFormat.
        holder.numberView.setText(String.format(counterFormat,
                numberFormatter.format(position + 1)));

        // A row without audio hides its play button with INVISIBLE, which keeps the button's space
        // so the other icons stay in place.
        if (TextUtils.isEmpty(supplicationData.getAudioFiles().get(position))) {
            holder.playButton.setVisibility(View.INVISIBLE);
        } else {
            holder.playButton.setVisibility(View.VISIBLE);
            if (isLoading(position)) {
                // A loading item is only dimmed to 0.7 alpha. The drawable is changed only in the
                // not-loading branch.
                holder.playButton.setAlpha(0.7f);
            } else {
                holder.playButton.setAlpha(1.0f);
                // Checked against PlaybackManager on every bind, so a notifyDataSetChanged call is
                // what moves the pause icon from one row to another.
                if (isPlaying(position)) {
                    holder.playButton.setImageDrawable(pauseDrawable);
                } else {
                    holder.playButton.setImageDrawable(playDrawable);
                }
            }
        }

        // Any nonzero favorite value shows the filled heart in the favorite color.
        if (favorite == 0) {
            holder.favoriteButton.setImageResource(R.drawable.ic_favorite_border_black_24dp);
            holder.favoriteButton.setColorFilter(defaultIconColor);
        } else {
            holder.favoriteButton.setImageResource(R.drawable.ic_favorite_black_24dp);
            holder.favoriteButton.setColorFilter(favoriteColor);
        }

        // Only a null note counts as no note, so an empty string still shows the filled note icon
        // in the bookmark color.
        if (supplicationItem.note == null) {
            holder.noteButton.setImageResource(R.drawable.ic_create_empty_black_24dp);
            holder.noteButton.setColorFilter(defaultIconColor);
        } else {
            holder.noteButton.setImageResource(R.drawable.ic_create_black_24dp);
            holder.noteButton.setColorFilter(bookmarkColor);
        }
        holder.typeView.setText(supplicationData.getTypes().get(position));
        // Re-enabled on every bind because the share click disables the button until the row is
        // bound again.
        holder.shareButton.setEnabled(true);
    }

    public void onPositionChanged(int i) {
    }

    public void notifyChanged() {
        notifyDataSetChanged();
    }

    public abstract void setData(SupplicationData data);

    public abstract SupplicationData getData();

    /**
     * Stores the given list itself rather than a copy, then lets the subclass adjust items in
     * prepareItems before all rows are redrawn.
     */
    public void setItems(List<Supplication> rentavia) {
        this.items = rentavia;
        prepareItems();
        notifyDataSetChanged();
    }

    public void onResume() {
    }

    public interface Listener {
        boolean onPlayRequested(List<String> audioFiles, int position);

        void stop();

        void onShare(String title, String text);

        void onFavoriteChanged(Supplication supplication, int favorite);

        void onCounterChanged(int id, int type, int counter);

        void onIntentReady(Intent intent);
    }

    public class SupplicationViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView textView;
        private ImageView noteButton;
        private TextView numberView;
        TextView typeView;
        private ImageView shareButton;
        private RelativeLayout container;
        private ImageView favoriteButton;
        private ImageView playButton;

        /**
         * Views are looked up once per holder. The typeface loaded at this point is applied here
         * and is not set again in onBindViewHolder.
         */
        @SuppressLint({"NewApi"})
        public SupplicationViewHolder(View view) {
            super(view);
            new DefaultItemAnimator().animateRemove(this);
            container = view.findViewById(R.id.supplication_id);
            numberView = view.findViewById(R.id.supplication_number);
            textView = view.findViewById(R.id.supplication_text);
            if (typeface != null) {
                textView.setTypeface(typeface);
            }
            typeView = view.findViewById(R.id.supplication_type);
            shareButton = view.findViewById(R.id.share);
            CardView cardView = view.findViewById(R.id.card_view);
            favoriteButton = view.findViewById(R.id.supplication_favorite);
            playButton = view.findViewById(R.id.player);
            noteButton = view.findViewById(R.id.supplication_note);
            // Mirrors the play icon horizontally.
            playButton.setScaleX(-1.0f);
            // All five views share this holder as their click listener, and onClick tells them
            // apart by view id.
            playButton.setOnClickListener(this);
            shareButton.setOnClickListener(this);
            favoriteButton.setOnClickListener(this);
            container.setOnClickListener(this);
            noteButton.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // NO_POSITION means the holder is no longer bound to a position, so the click is
            // ignored.
            int position = ViewHolderUtils.getSafePosition(this);
            if (position != RecyclerView.NO_POSITION) {
                Supplication supplicationItem = items.get(position);
                // The item id, not the position, is what the share number and the note screen use
                // below.
                final int supplicationId = supplicationItem.id;
                final int type = supplicationItem.type;
                switch (view.getId()) {
                    case R.id.supplication_id: {
                        Intent intent = AppUtils.createSupplicationDetailIntent(
                                context,
                                showNumbers,
                                showCounters,
                                position,
                                titleRes,
                                type,
                                groupIndex);
                        // The detail intent is passed to the listener to start. REORDER_TO_FRONT
                        // brings an existing detail activity to the front instead of stacking a
                        // new one.
                        intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                        if (listener != null) {
                            listener.onIntentReady(intent);
                        }
                        break;
                    }
                    case R.id.player: {
                        // Tapping the row that is playing stops playback; tapping any other row
                        // starts playback at its position.
                        if (isPlaying(position)) {
                            stopPlayback();
                        } else {
                            playItem(position);
                        }
                        break;
                    }
                    case R.id.share: {
                        // The button stays disabled until the next bind so repeated taps don't
                        // send several shares, and playback is stopped before sharing.
                        shareButton.setEnabled(false);
                        stopPlayback();

                        // The title joins the row's type text with id + 1; for example, id 4 is
                        // shared as number 5.
                        String shareText =
                                String.format(shareFormat, typeView.getText(),
                                        numberFormatter.format(supplicationId + 1));
                        String text =
                                ShareUtils.buildShareText(resources,
                                        textView.getText().toString(), null);

                        if (listener != null) {
                            listener.onShare(shareText, text);
                        }
                        break;
                    }
                    case R.id.supplication_favorite: {
                        PlaybackManager.getInstance(context).clearPlayerService(context);
                        // Toggles between 0 and 1, so 0 becomes 1 and 1 becomes 0. The item itself
                        // is not changed here: the listener receives the new value, and the toast
                        // wording follows it.
                        int newFavorite = (supplicationItem.favorite + 1) % 2;
                        String favMessage;
                        if (newFavorite == 1) {
                            favMessage = resources.getString(R.string.favorite_add);
                        } else {
                            favMessage = resources.getString(R.string.favorite_remove);
                        }
                        if (listener != null) {
                            listener.onFavoriteChanged(supplicationItem, newFavorite);
                        }
                        Toast toast = Toast.makeText(context, favMessage, Toast.LENGTH_SHORT);
                        toast.show();
                        break;
                    }
                    case R.id.supplication_note: {
                        Intent noteIntent = AppUtils.createNoteIntent(context,
                                supplicationItem.id, supplicationItem.type, supplicationItem.note);
                        // Unlike the detail view, the note screen is started directly from the
                        // context rather than through the listener.
                        context.startActivity(noteIntent);
                        break;
                    }
                }
            }
        }

    }
}
