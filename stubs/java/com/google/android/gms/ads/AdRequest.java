// Stand-in for the Google Mobile Ads SDK (AdMob) class com.google.android.gms.ads.AdRequest.
package com.google.android.gms.ads;

/** One ad request; it carries no targeting of its own here. */
public class AdRequest {

    private AdRequest() {
    }

    /** Builds an {@link AdRequest}. */
    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
