/*
 * Wires a ViewPager of supplication pages to a CounterViewModel list and to the shared
 * PlaybackManager. onCreate reads the extras and theme values, builds the adapter, and observes
 * either the favourites or the group type, refilling the adapter on every change. The adapter
 * calls back through PagerHost for the current page, title and playback state. Most
 * PlaybackManager events refresh the adapter.
 */
package inc.com.youbo.dailysupplicationsarabic.main.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.TypedValue;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;
import androidx.viewpager.widget.ViewPager;

import app.audio.player.PlaybackManager;
import app.quran.adapter.SupplicationPagerAdapter;
import app.ui.fragment.SupplicationDetailFragment;
import app.viewmodel.CounterViewModel;

import core.app.data.local.db.entity.Supplication;

import inc.com.youbo.dailysupplicationsarabic.R;

import java.util.List;

/**
 * Pager of SupplicationDetailFragment pages over one group (or the favourites). Extras:
 * DETAIL_SUPPLICATION_IS_FAV, _IS_DAILY, _POSITION (start page), _TITLE (string res), _TYPE (group
 * id), _INDEX (group index in its category). Audio of the current page plays through
 * PlaybackManager, which applies the daily playback limit.
 */
public class SupplicationDetailActivity extends ChildActivity
        implements SupplicationPagerAdapter.PagerHost, PlaybackManager.PlaybackListener {

    private ViewPager pager;
    private SupplicationPagerAdapter adapter;
    private int type;
    /**
     * The page to jump to on the first list delivery, or -1 for none. It is set only on a fresh
     * start, so after a restart the pager keeps its restored page.
     */
    private int startPage = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.supplication_detail_activity);

        Intent intent = getIntent();
        boolean favorite = intent.getBooleanExtra("DETAIL_SUPPLICATION_IS_FAV", false);
        boolean daily = intent.getBooleanExtra("DETAIL_SUPPLICATION_IS_DAILY", false);
        type = intent.getIntExtra("DETAIL_SUPPLICATION_TYPE", 0);
        int index = intent.getIntExtra("DETAIL_SUPPLICATION_INDEX", 0);
        String title = getString(intent.getIntExtra("DETAIL_SUPPLICATION_TITLE", R.string.app_name));
        if (savedInstanceState == null) {
            startPage = intent.getIntExtra("DETAIL_SUPPLICATION_POSITION", 0);
        }

        // One TypedValue is reused for every lookup. Drawables are read from resourceId and
        // colours from data, so each result is copied out before the next resolveAttribute
        // overwrites it.
        TypedValue value = new TypedValue();
        getTheme().resolveAttribute(R.attr.listPlayImage, value, true);
        int playDrawableId = value.resourceId;
        getTheme().resolveAttribute(R.attr.listPauseImage, value, true);
        int pauseDrawableId = value.resourceId;
        getTheme().resolveAttribute(R.attr.rentavia_text_color, value, true);
        int textColor = value.data;
        getTheme().resolveAttribute(R.attr.colorPrimaryOnClear, value, true);
        int primaryColor = value.data;
        // The stored preference is an index into text_sizes_values_keys: 0, also used when the
        // preference is missing, picks the first size.
        int textSize = getResources().getIntArray(R.array.text_sizes_values_keys)[
                prefs.getInt(getString(R.string.key_supplication_size_int), 0)];

        pager = findViewById(R.id.supplication_pager);
        // Mirrored like the tab pager of MultiRentaviaFragment: each page mirrors itself back.
        pager.setRotationY(180.0F);
        adapter = new SupplicationPagerAdapter(this, getSupportFragmentManager(), this,
                playDrawableId, pauseDrawableId, textSize, textColor, primaryColor,
                daily, favorite, type, index, title);
        pager.setAdapter(adapter);
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // updateTitle runs on every selection because the title can differ from page to
                // page.
                adapter.updateTitle();
            }
        });

        CounterViewModel viewModel = ViewModelProviders.of(this).get(CounterViewModel.class);
        // For favourites the no-argument query is observed and type is not passed to it.
        LiveData<List<Supplication>> items = favorite ? viewModel.getRentavia() : viewModel.getRentavia(type);
        items.observe(this, new Observer<List<Supplication>>() {
            @Override
            public void onChanged(List<Supplication> list) {
                adapter.setItems(list);
                // The jump waits for the first delivery because the adapter is empty before it.
                // Later deliveries only replace the items and keep the current page, and false
                // skips the scroll animation.
                if (startPage >= 0) {
                    pager.setCurrentItem(startPage, false);
                    startPage = -1;
                }
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registers only when PlaybackManager reports this type as selected; otherwise the
        // listener is set when startPlayback passes this activity.
        if (PlaybackManager.getInstance(this).isSupplicationSelected(type)) {
            PlaybackManager.getInstance(this).setListener(this);
        }
    }

    public boolean isPlaying() {
        return PlaybackManager.getInstance(this).isSupplicationPlaying(type);
    }

    public boolean isLoading() {
        // Loading is checked for the page on screen, while isPlaying asks only about the type.
        return PlaybackManager.getInstance(this).isSupplicationLoading(type, pager.getCurrentItem());
    }

    public void stopPlayback() {
        // onCompleted calls this too, so the end of a track and a user stop take the same path.
        PlaybackManager.getInstance(this).toggleMode(PlaybackManager.PlaybackMode.SUPPLICATION);
    }

    /**
     * Plays the audio of the current page.
     */
    public void startPlayback() {
        int page = pager.getCurrentItem();
        String[] files = adapter.getAudios().toArray(new String[0]);
        // Progress is shown only when playSupplicationItem returns true, and only on a page
        // fragment the adapter returns; onReady later hides it on every page.
        if (PlaybackManager.getInstance(this).playSupplicationItem(page, type, files, this)) {
            SupplicationDetailFragment fragment = adapter.getFragment(page);
            if (fragment != null) {
                fragment.showProgress();
            }
        }
    }

    @Override
    public int getCurrentPage() {
        return pager.getCurrentItem();
    }

    @Override
    public void setTitle(String title) {
        super.setTitle(title);
    }

    /**
     * The page whose audio is playing, or -1.
     */
    @Override
    public int getSelectedPage() {
        return PlaybackManager.getInstance(this).getPlayingItemIndex(type);
    }

    @Override
    public void onReady() {
        // Progress is cleared on every page rather than only the current one, and null fragments
        // are skipped.
        for (int page = 0; page < adapter.getCount(); page++) {
            SupplicationDetailFragment fragment = adapter.getFragment(page);
            if (fragment != null) {
                fragment.hideProgress();
            }
        }
    }

    @Override
    public void onCompleted() {
        stopPlayback();
    }

    /**
     * These playback events refresh every page through notifyDataSetChanged rather than updating
     * one fragment.
     */
    @Override
    public void onReleased() {
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onStopped() {
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onFocusRegained() {
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onPlaybackPaused(int position) {
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onPlaylistStarted() {
    }

    @Override
    public void onStateChanged(int state) {
        adapter.notifyDataSetChanged();
    }
}
