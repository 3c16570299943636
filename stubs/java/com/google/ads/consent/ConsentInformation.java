// Stand-in for the Google Mobile Ads Consent SDK (old consent library) class com.google.ads.consent.ConsentInformation.
package com.google.ads.consent;

import android.content.Context;
import android.content.SharedPreferences;

/** Keeps the person's consent status in the app's preferences. */
public class ConsentInformation {

    /** Preferences file holding the status. */
    public static final String PREFS_NAME = "ads_consent";
    static final String KEY_STATUS = "consent_status";

    private final SharedPreferences prefs;

    private ConsentInformation(Context context) {
        this.prefs = context.getApplicationContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static ConsentInformation getInstance(Context context) {
        return new ConsentInformation(context);
    }

    public void setConsentStatus(ConsentStatus consentStatus) {
        prefs.edit().putString(KEY_STATUS, consentStatus.name()).apply();
    }

    /** The stored status, UNKNOWN when none is stored. */
    public ConsentStatus getConsentStatus() {
        String stored = prefs.getString(KEY_STATUS, null);
        return stored == null ? ConsentStatus.UNKNOWN : ConsentStatus.valueOf(stored);
    }
}
