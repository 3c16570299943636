// Stand-in for the Facebook Android SDK class com.facebook.AccessToken.
package com.facebook;

import java.util.Date;

/** A sign-in token for one user, valid until its expiry date. The current one lives in memory. */
public final class AccessToken {

    private static volatile AccessToken currentAccessToken;

    private final String userId;
    private final Date expires;

    public AccessToken(String userId, Date expires) {
        this.userId = userId;
        this.expires = new Date(expires.getTime());
    }

    public static AccessToken getCurrentAccessToken() {
        return currentAccessToken;
    }

    public static void setCurrentAccessToken(AccessToken accessToken) {
        currentAccessToken = accessToken;
    }

    public String getUserId() {
        return userId;
    }

    public boolean isExpired() {
        return !new Date().before(expires);
    }
}
