// Stand-in for the Facebook Android SDK class com.facebook.login.LoginResult.
package com.facebook.login;

import com.facebook.AccessToken;

/** The result of a successful login. */
public class LoginResult {

    private final AccessToken accessToken;

    LoginResult(AccessToken accessToken) {
        this.accessToken = accessToken;
    }

    public AccessToken getAccessToken() {
        return accessToken;
    }
}
