// Stand-in for the Facebook Android SDK interface com.facebook.CallbackManager.
package com.facebook;

import android.content.Intent;

import com.facebook.internal.CallbackManagerImpl;

/** Passes activity results on to the Facebook callbacks registered with it. */
public interface CallbackManager {

    /** Returns true when a registered callback handled the result. */
    boolean onActivityResult(int requestCode, int resultCode, Intent data);

    /** Creates callback managers. */
    class Factory {
        public static CallbackManager create() {
            return new CallbackManagerImpl();
        }
    }
}
