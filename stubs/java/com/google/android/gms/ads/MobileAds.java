// Stand-in for the Google Mobile Ads SDK (play-services-ads, API before v20) MobileAds.
// Why: the ads SDK is a closed Google service that is not used in this build; nothing is set up.
package com.google.android.gms.ads;

import android.content.Context;

import com.google.android.gms.ads.reward.RewardedVideoAd;

public class MobileAds {

    public static void initialize(Context context) {
    }

    public static void setAppVolume(float volume) {
    }

    /**
     * New instance per call, unlike the SDK's shared one.
     */
    public static RewardedVideoAd getRewardedVideoAdInstance(Context context) {
        return new RewardedVideoAd();
    }
}
