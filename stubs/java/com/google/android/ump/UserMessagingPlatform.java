// Stand-in for the User Messaging Platform (UMP) class com.google.android.ump.UserMessagingPlatform.
package com.google.android.ump;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/** Entry point of the consent flow. Every callback runs on the main looper. */
public final class UserMessagingPlatform {

    /** Told when a consent form has loaded. */
    public interface OnConsentFormLoadSuccessListener {
        void onConsentFormLoadSuccess(ConsentForm consentForm);
    }

    /** Told when no consent form could be loaded. */
    public interface OnConsentFormLoadFailureListener {
        void onConsentFormLoadFailure(FormError formError);
    }

    private UserMessagingPlatform() {
    }

    /** The consent state of the app the context belongs to. */
    public static ConsentInformation getConsentInformation(Context context) {
        return new ConsentInformation(context.getApplicationContext());
    }

    /** Gives a form when the last update found one available (device in the EEA); else fails. */
    public static void loadConsentForm(Context context,
                                       final OnConsentFormLoadSuccessListener successListener,
                                       final OnConsentFormLoadFailureListener failureListener) {
        final ConsentInformation info = getConsentInformation(context);
        new Handler(Looper.getMainLooper()).post(() -> {
            if (info.isConsentFormAvailable()) {
                successListener.onConsentFormLoadSuccess(new ConsentForm(info));
            } else {
                failureListener.onConsentFormLoadFailure(new FormError(
                        FormError.ErrorCode.INVALID_OPERATION, "No consent form is available."));
            }
        });
    }

    /** Shows the form when the status is REQUIRED; otherwise calls back at once with no error. */
    public static void loadAndShowConsentFormIfRequired(final Activity activity,
            final ConsentForm.OnConsentFormDismissedListener listener) {
        final ConsentInformation info = getConsentInformation(activity);
        new Handler(Looper.getMainLooper()).post(() -> {
            if (info.getConsentStatus() == ConsentInformation.ConsentStatus.REQUIRED) {
                new ConsentForm(info).show(activity, listener);
            } else {
                listener.onConsentFormDismissed(null);
            }
        });
    }
}
