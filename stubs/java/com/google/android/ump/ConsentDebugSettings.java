// Stand-in for the User Messaging Platform (UMP) class com.google.android.ump.ConsentDebugSettings.
package com.google.android.ump;

import android.content.Context;

/** Debug settings of a consent request; this stand-in has none to set. */
public class ConsentDebugSettings {

    private ConsentDebugSettings() {
    }

    /** Builds {@link ConsentDebugSettings}. */
    public static class Builder {

        public Builder(Context context) {
        }

        public ConsentDebugSettings build() {
            return new ConsentDebugSettings();
        }
    }
}
