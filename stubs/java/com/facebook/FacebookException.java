// Stand-in for the Facebook Android SDK class com.facebook.FacebookException.
package com.facebook;

/** An error of the Facebook SDK. */
public class FacebookException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    public FacebookException(String message) {
        super(message);
    }
}
