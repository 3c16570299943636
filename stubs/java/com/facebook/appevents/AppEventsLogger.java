// Stand-in for the Facebook Android SDK class com.facebook.appevents.AppEventsLogger.
package com.facebook.appevents;

import android.app.Application;
import android.util.Log;

/** App event logging; activation is written to the log. */
public class AppEventsLogger {

    private static final String TAG = "AppEventsLogger";

    private AppEventsLogger() {
    }

    public static void activateApp(Application application) {
        Log.i(TAG, "activateApp " + application.getPackageName());
    }
}
