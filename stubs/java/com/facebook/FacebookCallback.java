// Stand-in for the Facebook Android SDK interface com.facebook.FacebookCallback.
package com.facebook;

/** Hears how a Facebook operation ends. */
public interface FacebookCallback<RESULT> {

    void onSuccess(RESULT result);

    void onCancel();

    void onError(FacebookException error);
}
