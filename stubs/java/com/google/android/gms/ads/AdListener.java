// Stand-in for the Google Mobile Ads SDK (play-services-ads, API before v20) AdListener.
// Why: the ads SDK is a closed Google service that is not used in this build; this stand-in
// never shows an ad. Only the callbacks the app overrides are here.
package com.google.android.gms.ads;

public class AdListener {

    public void onAdClosed() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }

    public void onAdLoaded() {
    }

    public void onAdOpened() {
    }
}
