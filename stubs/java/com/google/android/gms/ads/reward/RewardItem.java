// Stand-in for the Google Mobile Ads SDK (play-services-ads, API before v20) RewardItem.
// Why: the ads SDK is a closed Google service that is not used in this build; no reward is ever
// granted, so no instance is ever made. The app uses it as a type only.
package com.google.android.gms.ads.reward;

/**
 * Lacks the SDK's getType and getAmount.
 */
public interface RewardItem {
}
