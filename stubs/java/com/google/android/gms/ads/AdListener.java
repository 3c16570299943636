// Stand-in for the Google Mobile Ads SDK (AdMob) class com.google.android.gms.ads.AdListener.
package com.google.android.gms.ads;

/** Hears how a banner load ends; both methods do nothing unless overridden. */
public abstract class AdListener {

    public void onAdLoaded() {
    }

    public void onAdFailedToLoad(LoadAdError loadAdError) {
    }
}
