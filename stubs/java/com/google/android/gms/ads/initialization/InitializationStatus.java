// Stand-in for the Google Mobile Ads SDK (AdMob) class com.google.android.gms.ads.initialization.InitializationStatus.
package com.google.android.gms.ads.initialization;

/** The outcome handed to an {@link OnInitializationCompleteListener}; it carries nothing here. */
public final class InitializationStatus {
}
