// Stand-in for the Google Mobile Ads SDK (play-services-ads, API before v20) RewardedVideoAd.
// Why: the ads SDK is a closed Google service that is not used in this build. Every load fails
// through onRewardedVideoAdFailedToLoad, nothing is shown and no reward is ever granted, so the
// daily playback limit stays in force.
package com.google.android.gms.ads.reward;

import android.content.Context;

import com.google.android.gms.ads.AdRequest;

public class RewardedVideoAd {

    private RewardedVideoAdListener listener;

    public void setRewardedVideoAdListener(RewardedVideoAdListener listener) {
        this.listener = listener;
    }

    /**
     * Fails at once with no fill and ignores adUnitId; the SDK loads asynchronously and can call
     * onRewardedVideoAdLoaded.
     */
    public void loadAd(String adUnitId, AdRequest request) {
        if (listener != null) {
            listener.onRewardedVideoAdFailedToLoad(AdRequest.ERROR_CODE_NO_FILL);
        }
    }

    public boolean isLoaded() {
        return false;
    }

    public void show() {
    }

    public void pause(Context context) {
    }

    public void resume(Context context) {
    }

    public void destroy(Context context) {
    }
}
