package inc.com.youbo.dailysupplicationsarabic.main.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.widget.Toast;

import app.util.AdRequestFactory;
import app.util.PlaybackOptions;

import com.google.android.gms.ads.d_2;
import com.google.android.gms.ads.u.c_2;

import inc.com.youbo.dailysupplicationsarabic.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

@SuppressLint("Registered")
public class InterstitialAdActivity extends StartupActivity {

    /**
     * Null until showInterstitialAd first creates it; every lifecycle hook checks for that.
     */
    private c_2 rewardedAd = null;
    private String rewardedVideoId;

    private void loadRewardedAd() {
        d_2 adRequest = AdRequestFactory.createAdRequest();
        rewardedAd.a(rewardedVideoId, adRequest);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        rewardedVideoId = getResources().getString(R.string.rewarded_video_id);
    }

    @Override
    protected void onDestroy() {
        if (rewardedAd != null) {
            rewardedAd.b(this);
        }
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        if (rewardedAd != null) {
            rewardedAd.c(this);
        }
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (rewardedAd != null) {
            rewardedAd.a(this);
        }
    }

    /**
     * Does nothing when ads are unavailable. The first call creates the ad object, shows a wait
     * dialog and starts a single load; later calls reuse the object and never load again.
     */
    public void showInterstitialAd() {

        if (!isAdsAvailable()) return;

        if (rewardedAd == null) {

            showWaitDialogSafely(
                    getResources().getString(R.string.ad_interstitial_loading_title),
                    getResources().getString(R.string.appwidget_loading),
                    false);

            rewardedAd = com.google.android.gms.ads.i.a(InterstitialAdActivity.this);
            rewardedAd.a(
                    new com.google.android.gms.ads.u.d_2() {
                        @Override
                        public void L() {
                            // The ad is shown only while the wait dialog is still up; if the
                            // dialog was already dismissed, the loaded ad is not shown.
                            if (isWaitDialogShowing()) {
                                dismissWaitDialog();
                                rewardedAd.show();
                            }
                        }

                        @Override
                        public void m() {}

                        @Override
                        public void n() {}

                        @Override
                        public void I() {}

                        @Override
                        public void J() {}

                        @Override
                        public void K() {}

                        @Override
                        public void a(com.google.android.gms.ads.u.b_2 rewardItem) {
                            // The key is the device-local day in yyyy-MM-dd form; Locale.US keeps
                            // the digits ASCII.
                            String key =
                                    new SimpleDateFormat("yyyy-MM-dd", Locale.US)
                                            .format(new Date());

                            prefs.edit()
                                    .putString(
                                            "LIMIT_PLAYBACK_MINUTES",
                                            PlaybackOptions.formatKey(key, 0.0))
                                    .apply();
                        }

                        @Override
                        public void b(int errorCode) {
                            // Errors are reported only while the wait dialog is still showing.
                            if (isWaitDialogShowing()) {
                                dismissWaitDialog();
                                showToast(
                                        getResources().getString(R.string.error_message_no_connection),
                                        Toast.LENGTH_SHORT);
                            }
                        }
                    });

            loadRewardedAd();

        } else {

            if (rewardedAd.M()) {
                rewardedAd.show();
            }
        }
    }
}
