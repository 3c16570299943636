// Stand-in for the Google Mobile Ads SDK (AdMob) class com.google.android.gms.ads.FullScreenContentCallback.
package com.google.android.gms.ads;

/** Hears the life of a full-screen ad; every method does nothing unless overridden. */
public abstract class FullScreenContentCallback {

    public void onAdShowedFullScreenContent() {
    }

    public void onAdDismissedFullScreenContent() {
    }

    public void onAdFailedToShowFullScreenContent(AdError adError) {
    }
}
