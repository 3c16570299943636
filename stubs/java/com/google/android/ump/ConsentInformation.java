// Stand-in for the User Messaging Platform (UMP) interface com.google.android.ump.ConsentInformation.
package com.google.android.ump;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

/**
 * The consent state of this app, kept in its own preferences file. Consent is required when the
 * country of the device's locale is in the European Economic Area.
 */
public class ConsentInformation {

    /** Consent status values. */
    public interface ConsentStatus {
        int UNKNOWN = 0;
        int NOT_REQUIRED = 1;
        int REQUIRED = 2;
        int OBTAINED = 3;
    }

    /** Told when a consent info update succeeds. */
    public interface OnConsentInfoUpdateSuccessListener {
        void onConsentInfoUpdateSuccess();
    }

    /** Told when a consent info update fails. */
    public interface OnConsentInfoUpdateFailureListener {
        void onConsentInfoUpdateFailure(FormError formError);
    }

    /** Preferences file holding the consent state. */
    public static final String PREFS_NAME = "ump_consent";
    static final String KEY_STATUS = "consent_status";
    /** Present once the person has answered the form: true for consent, false for refusal. */
    static final String KEY_PERSONALIZED = "personalized_ads";
    static final String KEY_FORM_AVAILABLE = "form_available";

    /** Country codes of the European Economic Area (EU members, Iceland, Liechtenstein, Norway). */
    static final Set<String> EEA_COUNTRIES = new HashSet<>(Arrays.asList(
            "AT", "BE", "BG", "HR", "CY", "CZ", "DK", "EE", "FI", "FR", "DE", "GR", "HU", "IE",
            "IT", "LV", "LT", "LU", "MT", "NL", "PL", "PT", "RO", "SK", "SI", "ES", "SE",
            "IS", "LI", "NO"));

    private final SharedPreferences prefs;

    ConsentInformation(Context context) {
        this.prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Works out the status from the activity's locale country and the stored answer: REQUIRED in
     * the EEA before an answer, OBTAINED in the EEA after one, NOT_REQUIRED elsewhere. The
     * success listener is called on the main looper; with no server, the update never fails.
     */
    public void requestConsentInfoUpdate(Activity activity, ConsentRequestParameters params,
                                         final OnConsentInfoUpdateSuccessListener successListener,
                                         OnConsentInfoUpdateFailureListener failureListener) {
        String country = activity.getResources().getConfiguration().getLocales().get(0).getCountry();
        boolean inEea = EEA_COUNTRIES.contains(country.toUpperCase(java.util.Locale.ROOT));
        int status;
        if (!inEea) {
            status = ConsentStatus.NOT_REQUIRED;
        } else if (prefs.contains(KEY_PERSONALIZED)) {
            status = ConsentStatus.OBTAINED;
        } else {
            status = ConsentStatus.REQUIRED;
        }
        prefs.edit().putInt(KEY_STATUS, status).putBoolean(KEY_FORM_AVAILABLE, inEea).apply();
        new Handler(Looper.getMainLooper()).post(successListener::onConsentInfoUpdateSuccess);
    }

    /** The status from the last update (UNKNOWN before any) or the last answer. */
    public int getConsentStatus() {
        return prefs.getInt(KEY_STATUS, ConsentStatus.UNKNOWN);
    }

    /** True once consent is not required or the person has answered. */
    public boolean canRequestAds() {
        int status = getConsentStatus();
        return status == ConsentStatus.NOT_REQUIRED || status == ConsentStatus.OBTAINED;
    }

    /** True when the last update found the device in the EEA. */
    public boolean isConsentFormAvailable() {
        return prefs.getBoolean(KEY_FORM_AVAILABLE, false);
    }

    /** Stores the person's answer from the form. */
    void storeAnswer(boolean personalized) {
        prefs.edit()
                .putInt(KEY_STATUS, ConsentStatus.OBTAINED)
                .putBoolean(KEY_PERSONALIZED, personalized)
                .apply();
    }
}
