/*
 * Loads and shows one rewarded video ad on request, and records a reward in shared preferences.
 * The first showInterstitialAd call creates the ad, shows a wait dialog and starts the load. Its
 * listener shows the ad once it has loaded, but only while that dialog is still up. The lifecycle
 * overrides pass pause, resume and destroy on to the ad only after it exists.
 */
package inc.com.youbo.dailysupplicationsarabic.main.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.widget.Toast;

import app.util.AdRequestFactory;
import app.util.PlaybackOptions;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.reward.RewardedVideoAd;

import inc.com.youbo.dailysupplicationsarabic.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

@SuppressLint("Registered")
public class InterstitialAdActivity extends StartupActivity {

    /**
     * Stays null until the first showInterstitialAd call that gets past isAdsAvailable; every
     * lifecycle override checks it before use.
     */
    private RewardedVideoAd rewardedAd = null;
    /**
     * Read from resources in onCreate, so loadRewardedAd needs onCreate to have run first.
     */
    private String rewardedVideoId;

    private void loadRewardedAd() {
        // rewardedAd must already be non-null here; the only caller is the first branch of
        // showInterstitialAd, right after it creates the ad.
        AdRequest adRequest = AdRequestFactory.createAdRequest();
        rewardedAd.loadAd(rewardedVideoId, adRequest);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        rewardedVideoId = getResources().getString(R.string.rewarded_video_id);
    }

    @Override
    protected void onDestroy() {
        if (rewardedAd != null) {
            rewardedAd.destroy(this);
        }
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        if (rewardedAd != null) {
            rewardedAd.pause(this);
        }
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (rewardedAd != null) {
            rewardedAd.resume(this);
        }
    }

    public void showInterstitialAd() {

        if (!isAdsAvailable()) return;

        if (rewardedAd == null) {

            showWaitDialogSafely(
                    getResources().getString(R.string.ad_interstitial_loading_title),
                    getResources().getString(R.string.appwidget_loading),
                    false);

            rewardedAd = com.google.android.gms.ads.MobileAds.getRewardedVideoAdInstance(InterstitialAdActivity.this);
            rewardedAd.setRewardedVideoAdListener(
                    new com.google.android.gms.ads.reward.RewardedVideoAdListener() {
                        @Override
                        public void onRewardedVideoAdLoaded() {
                            // The wait dialog also serves as a "still waiting" flag: if the user
                            // dismissed it before loading finished, the loaded ad is kept but not
                            // shown here.
                            if (isWaitDialogShowing()) {
                                dismissWaitDialog();
                                rewardedAd.show();
                            }
                        }

                        @Override
                        public void onRewardedVideoAdOpened() {}

                        @Override
                        public void onRewardedVideoStarted() {}

                        @Override
                        public void onRewardedVideoAdClosed() {}

                        @Override
                        public void onRewardedVideoAdLeftApplication() {}

                        @Override
                        public void onRewardedVideoCompleted() {}

                        @Override
                        public void onRewarded(com.google.android.gms.ads.reward.RewardItem rewardItem) {
                            // Locale.US keeps the yyyy-MM-dd key in ASCII digits whatever the
                            // device locale, so the same day always yields the same key.
                            String key =
                                    new SimpleDateFormat("yyyy-MM-dd", Locale.US)
                                            .format(new Date());

                            // Overwrites LIMIT_PLAYBACK_MINUTES with today's date key paired with
                            // 0.0 through PlaybackOptions.formatKey; apply writes asynchronously.
                            prefs.edit()
                                    .putString(
                                            "LIMIT_PLAYBACK_MINUTES",
                                            PlaybackOptions.formatKey(key, 0.0))
                                    .apply();
                        }

                        @Override
                        public void onRewardedVideoAdFailedToLoad(int errorCode) {
                            // Reports the failure only if the user is still waiting; nothing
                            // retries, and rewardedAd stays non-null, so later calls go to the
                            // else branch.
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

            // Later calls never start a new load; they show the ad only if it is loaded at that
            // moment and otherwise do nothing.
            if (rewardedAd.isLoaded()) {
                rewardedAd.show();
            }
        }
    }
}
