// Stand-in for Firebase Crashlytics (com.google.firebase:firebase-crashlytics): non-fatal exceptions go to
// the device log (tag "Crashlytics") instead of the crash-report server.
package com.google.firebase.crashlytics;

import android.util.Log;

/** Records non-fatal exceptions in the log. */
public class FirebaseCrashlytics {
    private static final String TAG = "Crashlytics";
    private static final FirebaseCrashlytics INSTANCE = new FirebaseCrashlytics();

    private FirebaseCrashlytics() {
    }

    public static FirebaseCrashlytics getInstance() {
        return INSTANCE;
    }

    public void recordException(Throwable throwable) {
        if (throwable == null) {
            Log.w(TAG, "A null value was passed to recordException. Ignoring.");
            return;
        }
        Log.e(TAG, "Non-fatal exception recorded", throwable);
    }
}
