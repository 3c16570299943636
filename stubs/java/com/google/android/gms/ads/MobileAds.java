// Stand-in for the Google Mobile Ads SDK (AdMob) class com.google.android.gms.ads.MobileAds.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

/** Process-wide ad settings: initialisation and the request configuration. */
public final class MobileAds {

    private static RequestConfiguration requestConfiguration = new RequestConfiguration.Builder().build();

    private MobileAds() {
    }

    /** Initialises the ad service; the listener is called on the main looper. */
    public static void initialize(Context context, final OnInitializationCompleteListener listener) {
        new Handler(Looper.getMainLooper()).post(() -> listener.onInitializationComplete(new InitializationStatus()));
    }

    /** Returns the configuration last set (an unspecified one at first). */
    public static synchronized RequestConfiguration getRequestConfiguration() {
        return requestConfiguration;
    }

    /** Keeps the configuration for later requests. */
    public static synchronized void setRequestConfiguration(RequestConfiguration configuration) {
        requestConfiguration = configuration;
    }
}
