/*
 * Renders one supplication page: its text, reference, audio button, daily counter, note, favorite
 * toggle and share action. Fixed content comes from the fragment arguments in onCreateView, while
 * live state (remaining count, favorite flag, note) is read from the SupplicationProvider at this
 * page's position in refreshViews, which runs on resume, on bindProvider and on refresh. Counter
 * taps and favorite toggles change fields here, then a SaveProgressTask writes them through the
 * AppDatabase DAO off the main thread. The host must be a SupplicationDetailActivity, since
 * playback state and commands are read from it by cast; applyColors lets the host restyle the page
 * later.
 */
package app.ui.fragment;

import android.animation.Animator;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewAnimationUtils;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.ColorUtils;

import app.audio.player.PlaybackManager;
import core.app.data.local.db.entity.Supplication;
import app.util.AppUtils;
import app.util.ShareUtils;
import inc.com.youbo.dailysupplicationsarabic.R;
import inc.com.youbo.dailysupplicationsarabic.main.activity.SupplicationDetailActivity;
import inc.com.youbo.dailysupplicationsarabic.main.roomdao.AppDatabase;

import java.lang.ref.WeakReference;

public class SupplicationDetailFragment extends HostedFragment implements View.OnClickListener {
    /**
     * Category read from the "SUPP_FAV" argument and passed as the second key to both DAO writes.
     */
    private int 					favoriteCategory;
    /**
     * Zero means not a favorite; taps toggle it between 0 and 1, and saveFavorite persists the
     * current value.
     */
    private int 					favoriteState;

    private int 					suppId;
    /**
     * Remaining repetitions for a daily item, loaded from supplication.number and only ever
     * decremented down to zero.
     */
    private int 					counter;

    // Cached colors
    private int                     bookmarkColor = -1;
    /**
     * -1 marks a color not yet resolved; the getter fills it from resources on first use.
     */
    private int                     favoriteColor = -1;
    private boolean                 isFavorite;
    private boolean                 isDaily;

    // Views
    private Button 					counterButton;
    private ImageView 				shareButton;
    private ImageView 				noteButton;
    private ImageView               playButton;
    private ImageView               favoriteButton;
    private TextView 				readView;
    private TextView 				bodyView;
    private View                    noteContainer;
    private TextView                noteView;
    private TextView                typeView;
    private String                  typeText;

    private ProgressBar             progressBar;
    private Drawable                playDrawable;
    private Drawable                pauseDrawable;

    private int                     textColor;
    private int                     primaryColor;

    private String 					suppText;
    private String 					reference;
    private String                  shareText;
    private int                     position;

    private SupplicationProvider    provider;

    /**
     * Supplies the current Supplication for a page position, so the page always reads fresh state
     * instead of argument copies.
     */
    public interface SupplicationProvider {
        Supplication getSupplication(int position);
    }

    /**
     * Lazily resolves and caches the bookmark color, which is only needed once an attached host
     * exists.
     */
    private int bookmarkColor() {
        if (bookmarkColor == -1) {
            bookmarkColor = ContextCompat.getColor(hostActivity, R.color.bookmark_color);
        }

        return bookmarkColor;
    }

    private void refreshViews() {
        // counterButton is null until onCreateView, so a bindProvider call before the view exists
        // only stores the provider.
        if (counterButton == null) {
            return;
        }

        Supplication supplication = currentItem();
        // No provider or no item for this position leaves the views as built from the arguments.
        if (supplication == null) {
            return;
        }

        favoriteState = supplication.favorite;

        // Daily items show the counter and call animateReadView with immediate set, so a count
        // already at zero shows the read label without animation.
        if (isDaily) {
            counter = supplication.number;
            counterButton.setVisibility(View.VISIBLE);
            counterButton.setText(numberFormat.format(counter));
            counterButton.setOnClickListener(this);

            animateReadView(true);
        } else {
            counterButton.setVisibility(View.GONE);
            readView.setVisibility(View.GONE);
        }

        // Any non-null note, even an empty one, switches to the filled icon and shows the note
        // container.
        if (supplication.note == null) {
            noteButton.setColorFilter(primaryColor);
            noteButton.setImageResource(R.drawable.ic_create_empty_black_24dp);
            noteContainer.setVisibility(View.GONE);
        } else {
            noteButton.setColorFilter(bookmarkColor());
            noteButton.setImageResource(R.drawable.ic_create_black_24dp);
            noteContainer.setVisibility(View.VISIBLE);
            noteView.setText(supplication.note);
        }

        noteButton.setOnClickListener(this);

        // On the favorites list the toggle is replaced by the type label, so favoriteButton gets
        // no click listener.
        if (isFavorite) {
            favoriteButton.setVisibility(View.GONE);

            typeView.setVisibility(View.VISIBLE);
            typeView.setText(typeText);
        } else {
            if (favoriteState == 0) {
                favoriteButton.setColorFilter(primaryColor);
                favoriteButton.setImageResource(R.drawable.ic_favorite_border_black_24dp);
            } else {
                favoriteButton.setColorFilter(favoriteColor());
                favoriteButton.setImageResource(R.drawable.ic_favorite_black_24dp);
            }

            favoriteButton.setOnClickListener(this);
        }
    }

    /**
     * Runs on the AsyncTask's background thread; writes the toggled favoriteState for this id and
     * category.
     */
    private void saveFavorite() {
        AppDatabase adb = AppDatabase.getInstance(hostActivity);
        adb.supplicationDao().setFavorite(suppId, favoriteCategory, favoriteState);
    }

    /**
     * Also runs on the background thread; stores the current remaining counter for this id and
     * category.
     */
    private void saveCounter() {
        AppDatabase adb = AppDatabase.getInstance(hostActivity);
        adb.supplicationDao().updateNumberToday(suppId, favoriteCategory, counter);
    }

    private int favoriteColor() {
        if (favoriteColor == -1) {
            favoriteColor = ContextCompat.getColor(hostActivity, R.color.favorite_color);
        }

        return favoriteColor;
    }

    /**
     * Returns null until a provider is set, which every caller checks before reading the item.
     */
    private Supplication currentItem() {
        return provider != null ? provider.getSupplication ( position ) : null;
    }

    /** {@inheritDoc} */
    @Override
    public void onClick(View v) {
        final Resources r = getResources();

        switch (v.getId()) {
            case R.id.share: {
                // Sharing is disabled to block repeated taps while the chooser is up; onResume
                // enables it again.
                shareButton.setEnabled(false);

                // The subject is one-based: typeText "Morning" with suppId 4 gives "Morning # 5",
                // the number passing through numberFormat.
                String subject =  typeText + " # " + numberFormat.format(suppId + 1);

                Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, subject);
                shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, ShareUtils.buildShareText(r, suppText, reference));

                shareIntent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);

                startActivity(Intent.createChooser(shareIntent, shareText));

                break;
            }

            case R.id.supplication_detail_counter: {
                // The count never goes below zero: at 1 a tap sets it to 0, saves it and reveals
                // the read label with the animated path.
                if (counter > 0) {
                    counter--;
                    counterButton.setText(numberFormat.format(counter));
                    new SaveProgressTask(this, false).execute();
                    animateReadView(false);
                }
                break;
            }

            case R.id.supplication_detail_player: {
                // Stopping switches to the play icon at once; starting leaves the icon unchanged
                // here.
                if (((SupplicationDetailActivity) hostActivity).isPlaying()) {
                    ((SupplicationDetailActivity) hostActivity).stopPlayback();
                    showPlayIcon();
                } else {
                    ((SupplicationDetailActivity) hostActivity).startPlayback();
                }
                break;
            }

            case R.id.supplication_favorite: {
                // The player service is cleared before the toggle, so any audio session is torn
                // down first.
                PlaybackManager.getInstance(hostActivity).clearPlayerService(hostActivity);

                // Alternates 0 and 1: (0 + 1) % 2 = 1 and (1 + 1) % 2 = 0; a stored 2 would become
                // 1.
                favoriteState = (favoriteState + 1) % 2;

                if (favoriteState == 0) {
                    favoriteButton.setImageResource(R.drawable.ic_favorite_border_black_24dp);
                    Toast.makeText(hostActivity, r.getString(R.string.favorite_remove), Toast.LENGTH_SHORT).show();
                } else {
                    favoriteButton.setImageResource(R.drawable.ic_favorite_black_24dp);
                    Toast.makeText(hostActivity, r.getString(R.string.favorite_add), Toast.LENGTH_SHORT).show();
                }

                // true selects saveFavorite in the task rather than saveCounter.
                new SaveProgressTask(this, true).execute();
                break;
            }

            case R.id.supplication_note: {
                Supplication supplication = currentItem();

                if (supplication != null) {
                    // The note editor gets the item's id, type and current note, which may be
                    // null.
                    Intent intent = AppUtils.createNoteIntent(hostActivity, supplication.id, supplication.type, supplication.note);
                    startActivity(intent);
                }
                break;
            }

            default:
                break;
        }
    }

    /** {@inheritDoc} */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        refreshHost();

        shareText = getString(R.string.rentavia_share_text);
        // Initialize elements
        View rootView = inflater.inflate(R.layout.supplication_detail_object, container, false);

        // The arguments must be set before the view is created; every value below is read from
        // them without a null check.
        Bundle args = getArguments();

        int number = args.getInt("SUPP_NUMBER");
        favoriteCategory  = args.getInt("SUPP_FAV");
        isFavorite    = args.getBoolean("SUPP_IS_FAV");
        isDaily       = args.getBoolean("SUPP_IS_DAILY");
        suppId        = args.getInt("SUPP_ID");
        typeText      = args.getString("SUPP_TYPE_TEXT");
        textColor     = args.getInt("TEXT_COLOR");
        primaryColor  = args.getInt("PRIMARY_COLOR");

        shareButton = rootView.findViewById(R.id.share);
        noteButton = rootView.findViewById(R.id.supplication_note);
        playButton = rootView.findViewById(R.id.supplication_detail_player);
        // Mirroring the play button offsets the 180° Y rotation of the root below, so the icon
        // ends up in its usual orientation.
        playButton.setScaleX(-1);

        progressBar = rootView.findViewById(R.id.progress_bar_detail);

        String lastSupplicationAudio = args.getString("SUPP_AUDIO");
        // INVISIBLE rather than GONE keeps the button's space in the layout when there is no
        // audio.
        if (TextUtils.isEmpty(lastSupplicationAudio)) {
            playButton.setVisibility(View.INVISIBLE);
        } else {
            playButton.setVisibility(View.VISIBLE);
            playButton.setOnClickListener(this);
        }

        reference = args.getString("SUPP_REFERENCE");
        LinearLayout infosLayout = rootView.findViewById(R.id.supplication_infos);
        TextView infosObject = rootView.findViewById(R.id.supplication_infos_object);
        if (TextUtils.isEmpty(reference)) {
            infosLayout.setVisibility(View.GONE);
        } else {
            infosLayout.setVisibility(View.VISIBLE);
            infosObject.setText(reference);
        }

        int textSize = args.getInt("SIZE_ARABIC");
        playDrawable = ContextCompat.getDrawable(hostActivity, args.getInt("PLAY_DRAWABLE_ID"));
        pauseDrawable = ContextCompat.getDrawable(hostActivity, args.getInt("PAUSE_DRAWABLE_ID"));

        favoriteButton = rootView.findViewById(R.id.supplication_favorite);
        counterButton = rootView.findViewById(R.id.supplication_detail_counter);
        // Hidden until refreshViews decides from the live item whether this is a daily page.
        counterButton.setVisibility(View.INVISIBLE);
        readView = rootView.findViewById(R.id.supplication_detail_read);
        TextView numberView = rootView.findViewById(R.id.supplication_detail_number);
        bodyView = rootView.findViewById(R.id.supplication_detail_object);
        typeView = rootView.findViewById(R.id.supplication_detail_type);
        noteContainer = rootView.findViewById(R.id.supplication_note_container);
        noteView = rootView.findViewById(R.id.supplication_note_object);
        noteContainer.setVisibility(View.GONE);

        shareButton.setOnClickListener(this);

        // Sizes of 22 or less, including 0 when the argument is missing, become 28: 18 gives 28,
        // while 24 is kept.
        if (textSize <= 22) {
            textSize = 28;
        }

        bodyView.setTextSize(textSize);
        numberView.setText(numberFormat.format(number));
        suppText = args.getString("SUPP_TEXT");

        if (isFavorite) {
            favoriteButton.setVisibility(View.GONE);
            typeView.setVisibility(View.VISIBLE);
            typeView.setText(typeText);
        }

        // The whole page is mirrored horizontally; the play button's negative scale above
        // compensates for its own icon.
        rootView.setRotationY(180);
        bodyView.setText(suppText);

        return rootView;
    }

    /** {@inheritDoc} */
    @Override
    public void onResume() {
        super.onResume();

        refreshHost();
        // Re-enables the share button that onClick disabled before opening the chooser.
        shareButton.setEnabled(true);

        // The same isPlaying() check picks the icon in applyColors.
        if (((SupplicationDetailActivity) hostActivity).isPlaying()) {
            showPauseIcon();
        } else {
            showPlayIcon();
        }

        // The progress bar is hidden only when isLoading() returns false.
        boolean loading = ((SupplicationDetailActivity) hostActivity).isLoading();

        // Only hidden here; showing the bar is left to showProgress, which the host can call.
        if (!loading) {
            hideProgress();
        }

        // Resuming re-reads the provider item, so counter, note and favorite changes made
        // elsewhere appear on return.
        refreshViews();
    }

    public void hideProgress() {
        progressBar.setVisibility(View.INVISIBLE);
    }

    public void showPauseIcon() {
        playButton.setImageDrawable ( pauseDrawable );
    }

    public void showPlayIcon() {
        playButton.setImageDrawable(playDrawable);
    }

    public void showProgress() {
        progressBar.setVisibility(View.VISIBLE);
    }

    public void refresh() {
        refreshViews();
    }

    /**
     * Holds the fragment weakly, so a pending save does not keep it alive; if the fragment has
     * been collected nothing is written.
     */
    private static class SaveProgressTask extends AsyncTask<Void, Void, Void> {
        private WeakReference<SupplicationDetailFragment> fragmentRef = null;
        private boolean saveFavoriteFlag;

        SaveProgressTask(SupplicationDetailFragment fragment, boolean saveFavoriteFlag) {
            setFragment(fragment);
            this.saveFavoriteFlag = saveFavoriteFlag;
        }

        @Override
        protected Void doInBackground(Void... params) {
            if (fragmentRef.get() != null) {
                // The flag picks the single field to persist: favoriteState when true, counter
                // when false.
                if (saveFavoriteFlag) {
                    fragmentRef.get().saveFavorite();
                } else {
                    fragmentRef.get().saveCounter();
                }
            }

            return null;
        }

        private void setFragment(SupplicationDetailFragment fragment) {
            fragmentRef = new WeakReference<>(fragment);
        }
    }

    /**
     * Provider and position are set as plain fields, not arguments, so a recreated instance has no
     * provider until bindProvider supplies one.
     */
    public static SupplicationDetailFragment newInstance(int position, SupplicationProvider provider) {
        SupplicationDetailFragment fragment = new SupplicationDetailFragment();
        fragment.provider    = provider;
        fragment.position    = position;

        return fragment;
    }

    /**
     * Only the first provider is kept; later calls are ignored while one is set.
     */
    public void bindProvider ( int position, SupplicationProvider provider ) {
        if ( this.provider == null ) {
            this.provider   = provider;
            this.position = position;

            refreshViews();
        }
    }

    /**
     * Does nothing before a host is attached; it replaces the cached colors and play/pause
     * drawables and then repaints.
     */
    public void applyColors(int primaryColor, int textColor, int playDrawableId, int pauseDrawableId) {
        if (hostActivity != null) {
            this.textColor      = textColor;
            this.primaryColor   = primaryColor;

            Supplication supplication = currentItem ();

            if (supplication != null) {
                // A finished item (number 0) is dimmed to alpha 100 out of 255, matching
                // animateReadView.
                bodyView.setTextColor (supplication.number == 0 ? ColorUtils.setAlphaComponent(this.textColor, 100) : this.textColor);
            }

            playDrawable    = ContextCompat.getDrawable(hostActivity, playDrawableId);
            pauseDrawable   = ContextCompat.getDrawable(hostActivity, pauseDrawableId);

            if (((SupplicationDetailActivity) hostActivity).isPlaying()) {
                showPauseIcon ();
            } else {
                showPlayIcon ();
            }
        }
    }

    /**
     * At zero the read label appears and the body is dimmed; otherwise the label is hidden and
     * full text color returns.
     */
    private void animateReadView(boolean immediate) {
        if (counter == 0) {
            // The immediate path, and devices below Lollipop where circular reveal is unavailable,
            // just make the label visible.
            if (immediate || Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                readView.setVisibility(View.VISIBLE);
            } else {
                // The reveal grows from the center to half the larger side: a 200x80 label has
                // center (100, 40) and radius 100.
                int finalRadius = Math.max(readView.getWidth(), readView.getHeight()) / 2;
                int cx = (readView.getMeasuredWidth() / 2);
                int cy = (readView.getMeasuredHeight() /2);
                Animator readAnim = ViewAnimationUtils.createCircularReveal(readView, cx, cy, 0, finalRadius);
                readAnim.setInterpolator(new AccelerateDecelerateInterpolator());

                readView.setVisibility(View.VISIBLE);
                readAnim.start();
            }

            bodyView.setTextColor(ColorUtils.setAlphaComponent(textColor, 100));
        } else {
            readView.setVisibility(View.INVISIBLE);
            bodyView.setTextColor(textColor);
        }
    }
}
