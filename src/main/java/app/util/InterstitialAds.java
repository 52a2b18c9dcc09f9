/*
 * Manages a single interstitial ad as a singleton: init starts the ads SDK with muted audio, reads
 * default preferences, builds two listeners and creates the ad unit, after which loadAd requests
 * an ad and showAd displays it. A failed load schedules ReloadRunnable on the Handler 60 s later,
 * a successful load removes any pending retry, and closing a shown ad requests the next one. Until
 * init has run, the ad and preferences are null, so loadAd does nothing and showAd returns false.
 * release drops the singleton, so the next getInstance returns a new object that needs init again.
 */
package app.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;

import androidx.preference.PreferenceManager;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;

import inc.com.youbo.dailysupplicationsarabic.R;

import java.util.Calendar;

public class InterstitialAds {

    private static InterstitialAds instance = null;
    private InterstitialAd interstitialAd = null;
    private SharedPreferences preferences = null;
    /**
     * A no-argument Handler binds to the Looper of the thread that first calls getInstance, and
     * reloads run on that thread.
     */
    private final Handler handler = new Handler();
    private final Runnable reloadRunnable = new ReloadRunnable();
    private AdListener callbackAdListener = null;
    private AdListener plainAdListener = null;
    private AdCallback callback = null;

    // an ad is shown at most once every 25 minutes
    private boolean isShowIntervalPassed() {
        SharedPreferences prefs = preferences;
        boolean passed = false;
        if(prefs != null) {
            // A missing value reads as 0, so the first show is allowed; despite the key name,
            // showAd stores the time of the last show here.
            long lastShown = prefs.getLong("PREF_INTERSTITIAL_AD_LAST_LOAD", 0L);
            // 1500000 ms is 25 × 60 × 1000.
            if(Calendar.getInstance().getTimeInMillis() - lastShown >= 1500000L) {
                passed = true;
            }
        }
        return passed;
    }

    private boolean needsLoad() {
        InterstitialAd ad = interstitialAd;
        // True only when an ad exists and is neither loaded nor loading.
        return ad != null && !ad.isLoaded() && !interstitialAd.isLoading();
    }

    public static InterstitialAds getInstance() {
        if(instance == null) instance = new InterstitialAds();
        return instance;
    }

    public void loadIfNeeded() {
        if(adsEnabled() && needsLoad()) {
            handler.post(reloadRunnable);
        }
    }

    public void init(Context context, AdCallback callback) {
        try {
            MobileAds.initialize(context);
            MobileAds.setAppVolume(0.0F);
        } catch (Exception e) {
            // ads are optional, initialization failures are ignored
        }
        preferences = PreferenceManager.getDefaultSharedPreferences(context);
        this.callback = callback;
        if(adsEnabled()) {
            // This listener reports the close to AdCallback before reloading; plainAdListener does
            // the same without the callback.
            this.callbackAdListener = new AdListener() {
                @Override
                public void onAdClosed() {
                    super.onAdClosed();
                    if(InterstitialAds.this.callback != null) {
                        InterstitialAds.this.callback.onAdFinished();
                    }
                    InterstitialAds.this.loadAd();
                }

                @Override
                public void onAdLoaded() {
                    super.onAdLoaded();
                    InterstitialAds.this.handler.removeCallbacks(InterstitialAds.this.reloadRunnable);
                }

                @Override
                public void onAdOpened() {
                    super.onAdOpened();
                }

                @Override
                public void onAdFailedToLoad(int errorCode) {
                    // Every error code is handled the same way; removing earlier callbacks leaves
                    // a single pending retry.
                    super.onAdFailedToLoad(errorCode);
                    // retry a minute later
                    InterstitialAds.this.handler.removeCallbacks(InterstitialAds.this.reloadRunnable);
                    InterstitialAds.this.handler.postDelayed(InterstitialAds.this.reloadRunnable, 60000L);
                }
            };
            plainAdListener = new AdListener() {
                @Override
                public void onAdClosed() {
                    super.onAdClosed();
                    InterstitialAds.this.loadAd();
                }

                @Override
                public void onAdLoaded() {
                    super.onAdLoaded();
                    InterstitialAds.this.handler.removeCallbacks(InterstitialAds.this.reloadRunnable);
                }

                @Override
                public void onAdOpened() {
                    super.onAdOpened();
                }

                @Override
                public void onAdFailedToLoad(int errorCode) {
                    super.onAdFailedToLoad(errorCode);
                    // retry a minute later
                    InterstitialAds.this.handler.removeCallbacks(InterstitialAds.this.reloadRunnable);
                    InterstitialAds.this.handler.postDelayed(InterstitialAds.this.reloadRunnable, 60000L);
                }
            };
            // The ad unit is created only once, so calling init again replaces the listeners and
            // callback but keeps the first ad object and its context.
            if(interstitialAd == null) {
                interstitialAd = new InterstitialAd(context);
                interstitialAd.setAdUnitId(context.getString(R.string.support_interstitial_ad_unit_id));
            }
        }
    }

    public void loadAd() {
        if(adsEnabled()) {
            InterstitialAd ad = interstitialAd;
            // Skips the request while one is in flight or an ad is ready, so repeated calls do not
            // stack requests.
            if(ad != null && !ad.isLoading() && !interstitialAd.isLoaded()) {
                interstitialAd.loadAd(AdRequestFactory.createAdRequest());
            }
        }
    }

    public void cancelReload() {
        handler.removeCallbacks(reloadRunnable);
    }

    /**
     * notifyCallback picks which listener is attached right before show, deciding whether
     * AdCallback hears about the close; returns true only when an ad was actually shown.
     */
    public boolean showAd(boolean notifyCallback) {
        if(adsEnabled()) {
            InterstitialAd ad = interstitialAd;
            // Shows only when isLoaded() is true and 25 minutes have passed since the last recorded show.
            if(ad != null && ad.isLoaded() && isShowIntervalPassed()) {
                if(notifyCallback) {
                    interstitialAd.setAdListener(callbackAdListener);
                } else {
                    interstitialAd.setAdListener(plainAdListener);
                }
                interstitialAd.show();
                Calendar now = Calendar.getInstance();
                // The show time is written asynchronously with apply and starts the next 25-minute
                // wait.
                preferences.edit().putLong("PREF_INTERSTITIAL_AD_LAST_LOAD", now.getTimeInMillis()).apply();
                return true;
            }
        }
        return false;
    }

    public void release() {
        callback = null;
        handler.removeCallbacks(reloadRunnable);
        instance = null;
    }

    /**
     * Returns a constant true, so every adsEnabled check passes.
     */
    private boolean adsEnabled() {
        return true;
    }

    private class ReloadRunnable implements Runnable {
        @Override
        public void run() {
            InterstitialAds.this.loadAd();
        }
    }

    /**
     * Called only after an ad shown with notifyCallback set to true is closed.
     */
    public interface AdCallback {
        void onAdFinished();
    }

}
