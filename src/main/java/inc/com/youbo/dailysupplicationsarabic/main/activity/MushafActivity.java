/*
 * Displays Quran mushaf pages, numbered 1 to 604, as images in a right-to-left ViewPager, either
 * the whole book or a range that may wrap past page 604. Subclasses supply the content, the
 * adapter, the surah-name display and whether range mode is on. onCreate reads the theme and
 * night-mode preferences, builds the adapter and positions the pager. Pager positions are turned
 * into page numbers in two places: the adapter, which loads each page image over the network, and
 * the page-change listener, which updates currentPage, the footer number and the surah name
 * through showPage.
 */
package inc.com.youbo.dailysupplicationsarabic.main.activity;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.core.view.ViewCompat;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import app.shared.lib.core.main.model.MushafTheme;
import app.util.AppUtils;
import app.util.LookupTable;

import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import inc.com.youbo.dailysupplicationsarabic.R;

import java.text.NumberFormat;
import java.util.Locale;

public abstract class MushafActivity extends StartupActivity {

  /**
   * Number of pages; page numbers past it wrap back to the start, so 605 becomes 1.
   */
  static final int MAX_PAGE_NUMBER = 604;
  ViewPager pager;
  /**
   * Page currently shown.
   */
  int currentPage;
  /**
   * Page to open on first start; firstPage is where a range begins, and pager position 0 maps to
   * it in range mode.
   */
  int startPage;
  int firstPage;
  private View pageContainer;
  private int themeIndex;
  private boolean nightMode;
  private int textColor;
  private int nightBackgroundColor;
  private TextView footer;
  private NumberFormat numberFormat;
  String[] surahNames;
  boolean fullScreen;
  GradientDrawable pageBorder;

  private MushafTheme mushafTheme;

  abstract void initContent();

  abstract void showSurahName(String surahName);

  abstract MushafPageAdapter createPageAdapter();

  abstract boolean isRangeMode();

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    // Runs first, so subclasses can set startPage, firstPage and anything isRangeMode depends on
    // before they are read below.
    initContent();

    numberFormat = NumberFormat.getInstance();

    nightBackgroundColor = ContextCompat.getColor(this, R.color.windowBackgroundD);
    nightMode = prefs.getBoolean(getString(R.string.key_night_mode), false);

    themeIndex = prefs.getInt("PREF_MUSHAF_THEME", 1);
    mushafTheme = MushafTheme.forIndex(themeIndex);

    fullScreen = prefs.getBoolean("PREF_MUSHAF_FULLSCREEN", false);

    surahNames = getResources().getStringArray(R.array.surat_arabic_names);

    pageContainer = findViewById(R.id.mushaf_layout_container);

    // Night mode forces white; otherwise the theme's color string is parsed. This one color is
    // used for the border, the image tint and the footer.
    textColor = nightMode ? Color.WHITE : Color.parseColor(mushafTheme.getTextColor());
    setPageBorder(textColor);

    footer = findViewById(R.id.footer);

    pager = findViewById(R.id.viewPager);

    MushafActivity.MushafPageAdapter adapter = createPageAdapter();

    pager.setAdapter(adapter);
    pager.addOnPageChangeListener(
            new ViewPager.OnPageChangeListener() {

              @Override
              public void onPageScrolled(int arg0, float arg1, int arg2) {}

              @Override
              public void onPageSelected(int i) {
                if (isRangeMode()) {
                  // in range mode, positions are relative to the first page
                  i = firstPage + i - 1;
                }
                // showPage takes a zero-based index and adds one. Example: firstPage 600 and
                // position 5 give i = 604, so page 605, which wraps to page 1.
                showPage(i);
              }

              @Override
              public void onPageScrollStateChanged(int arg0) {}
            });

    // Mirrors the whole pager so swiping runs right to left; instantiateItem turns each page view
    // back by 180 degrees so the page itself is not mirrored.
    pager.setRotationY(180f);

    // When the activity is first started
    if (savedInstanceState == null) {
      if (isRangeMode()) {
        int lastReadPage =
                getIntent().getIntExtra("RANGE_LAST_READ_PAGE", -1);
        // -1 is the default when no extra was passed, and it leaves startPage as it was.
        if (lastReadPage != -1) {
          startPage = lastReadPage;
        }
      }
      // Example in range mode: firstPage 600 and startPage 2 give 2 - 600 = -598, plus 604 is
      // position 6, which the adapter maps to 606, which is page 2.
      int startIndex = isRangeMode() ? startPage - firstPage : startPage - 1;
      if (isRangeMode() && startIndex < 0) {
        // The page lies in the wrapped part of the range, past page 604.
        startIndex += MAX_PAGE_NUMBER;
      }
      pager.setCurrentItem(startIndex);
      currentPage = startPage;
    } else {
      // When the activity is being restored from a previous state
      currentPage = savedInstanceState.getInt("CURRENT_PAGE");
    }
    // currentPage is one-based and showPage is zero-based. On restore, only the footer and surah
    // name are refreshed here; setCurrentItem is not called.
    showPage(currentPage - 1);
  }

  @Override
  protected void onSaveInstanceState(Bundle outState) {
    // Save the current page
    outState.putInt("CURRENT_PAGE", currentPage);
    super.onSaveInstanceState(outState);
  }

  private void showPage(int i) {
    int pageNumber = i + 1;
    if (pageNumber > MAX_PAGE_NUMBER) {
      pageNumber = pageNumber % MAX_PAGE_NUMBER;
    }
    currentPage = pageNumber;

    // groupIndex gives a one-based surah number for the page, so subtracting one indexes
    // surahNames.
    int suraIndexNo = LookupTable.groupIndex.get(pageNumber) - 1;
    // NumberFormat.getInstance uses the default locale, so the footer digits follow the device
    // locale.
    footer.setText(numberFormat.format(pageNumber));
    String arabicSuraName = surahNames[suraIndexNo];
    AppUtils.identity(arabicSuraName);
    showSurahName(arabicSuraName);
  }

  /**
   * Builds a new drawable on each call, a 10-pixel stroke with a transparent fill; views that
   * already hold the old drawable keep its color.
   */
  void setPageBorder(int borderColor) {
    pageBorder = new GradientDrawable();
    pageBorder.setShape(GradientDrawable.RECTANGLE);
    pageBorder.setColor(Color.TRANSPARENT);
    pageBorder.setStroke(10, borderColor);
  }

  class MushafPageAdapter extends PagerAdapter {

    private Context context;
    private String baseUrl;
    /**
     * Page number that pager position 0 shows; endIndex is the last page of the range and may be
     * below startIndex when the range wraps.
     */
    private int startIndex;
    private int endIndex;
    private boolean adjustBounds;

    MushafPageAdapter(Context c, int start, int end, boolean adjustBounds) {
      this.context = c;
      this.baseUrl = getString(R.string.server_host);
      this.startIndex = start;
      this.endIndex = end;
      this.adjustBounds = adjustBounds;
    }

    @Override
    public int getCount() {
      // When end is below start, the range wraps past page 604. For example, start 600 and end
      // 3 gives 5 + 3 = 8 pages.
      return
              (this.endIndex >= this.startIndex)
                      ? this.endIndex - this.startIndex + 1
                      : MAX_PAGE_NUMBER - this.startIndex + this.endIndex + 1;
    }

    @Override
    public boolean isViewFromObject(@NonNull View v, @NonNull Object obj) {
      return v == obj;
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
      LayoutInflater inflater = LayoutInflater.from(this.context);
      View layout = inflater.inflate(R.layout.mushaf_quran_item, container, false);
      // Undoes the pager's rotation so the page image reads the right way round.
      layout.setRotationY(180f);

      final ImageView image = layout.findViewById(R.id.imageView);
      image.setAdjustViewBounds(adjustBounds);

      // Runs for every page instantiated and sets the same shared container background each time.
      if (nightMode) {
        pageContainer.setBackgroundColor(nightBackgroundColor);
      } else if (mushafTheme.hasBackgroundResource()) {
        pageContainer.setBackgroundResource(mushafTheme.getBackgroundResource());
      } else {
        pageContainer.setBackgroundColor(Color.parseColor(mushafTheme.getBackgroundColor()));
      }

      image.setColorFilter(textColor);
      footer.setTextColor(textColor);

      // Example: startIndex 600 and position 5 give 605, which wraps to page 1.
      int i = position + this.startIndex;
      int page = i > MAX_PAGE_NUMBER ? i % MAX_PAGE_NUMBER : i;
      // Zero-pads to three ASCII digits, so page 7 gives the URL ending mushaf/page007.png.
      String paddedPage = String.format(Locale.US, "%03d", page);
      String url =
              baseUrl.concat("mushaf/page").concat(paddedPage).concat(".png");

      Picasso.get().load(url).into(image, new Callback() {
        @Override
        public void onSuccess() {
          // The border is applied only after a successful load; on error the image stays without
          // it.
          ViewCompat.setBackground(image, pageBorder);
        }
        @Override
        public void onError(Exception e) {
        }
      });

      container.addView(layout);

      return layout;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, @NonNull Object object) {
      container.removeView((ScrollView) object);
    }
  }
}
