// Stand-in for the User Messaging Platform (UMP) interface com.google.android.ump.ConsentForm.
package com.google.android.ump;

import android.app.Activity;
import android.app.AlertDialog;

/**
 * The consent form: a plain dialog with "Consent" and "Do not consent". Either button stores the
 * answer and closes the dialog; then the dismissed listener runs with no error.
 */
public class ConsentForm {

    /** Told when the form has been closed. */
    public interface OnConsentFormDismissedListener {
        void onConsentFormDismissed(FormError formError);
    }

    private final ConsentInformation consentInformation;

    ConsentForm(ConsentInformation consentInformation) {
        this.consentInformation = consentInformation;
    }

    public void show(Activity activity, final OnConsentFormDismissedListener listener) {
        CharSequence appName = activity.getApplicationInfo().loadLabel(activity.getPackageManager());
        new AlertDialog.Builder(activity)
                .setTitle("Your privacy")
                .setMessage(appName + " shows ads. May it and its ad partners use your data to"
                        + " personalise the ads you see?")
                .setPositiveButton("Consent", (dialog, which) -> consentInformation.storeAnswer(true))
                .setNegativeButton("Do not consent", (dialog, which) -> consentInformation.storeAnswer(false))
                .setCancelable(false)
                .setOnDismissListener(dialog -> {
                    if (listener != null) {
                        listener.onConsentFormDismissed(null);
                    }
                })
                .show();
    }
}
