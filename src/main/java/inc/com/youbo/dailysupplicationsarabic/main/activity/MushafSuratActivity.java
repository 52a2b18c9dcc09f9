/*
 * Sets up MushafActivity for the full book: one adapter over pages 1 to MAX_PAGE_NUMBER, not in
 * range mode, and the surah name shown as the activity title.
 */
package inc.com.youbo.dailysupplicationsarabic.main.activity;

import android.view.MenuItem;

import inc.com.youbo.dailysupplicationsarabic.R;

/**
 * Mushaf pages 1..604, opened at MUSHAF_PAGE_INTENT (the first page of a surat).
 */
public class MushafSuratActivity extends MushafActivity {

  @Override
  void initContent() {
    setContentView(R.layout.mushaf_surat_activity);
    // Page 1 is used when MUSHAF_PAGE_INTENT is missing.
    startPage = getIntent().getIntExtra("MUSHAF_PAGE_INTENT", 1);
  }

  @Override
  void showSurahName(String surahName) {
    setTitle(surahName);
  }

  @Override
  MushafPageAdapter createPageAdapter() {
    return new MushafPageAdapter(this, 1, MAX_PAGE_NUMBER, fullScreen);
  }

  @Override
  boolean isRangeMode() {
    return false;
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
