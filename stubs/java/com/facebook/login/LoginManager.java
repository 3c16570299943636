// Stand-in for the Facebook Android SDK class com.facebook.login.LoginManager.
package com.facebook.login;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookActivity;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.Profile;
import com.facebook.internal.CallbackManagerImpl;

import java.util.Collection;
import java.util.Date;

/**
 * Logs in through {@link FacebookActivity}, started for result. An answer with an account id
 * makes the current AccessToken (valid 60 days) and Profile and reports success; a cancelled
 * answer reports onCancel.
 */
public class LoginManager {

    /** Request code of the login activity. */
    public static final int LOGIN_REQUEST_CODE = 64206;

    private static final long TOKEN_LIFETIME_MS = 60L * 24 * 60 * 60 * 1000;
    private static final LoginManager INSTANCE = new LoginManager();

    public static LoginManager getInstance() {
        return INSTANCE;
    }

    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        activity.startActivityForResult(new Intent(activity, FacebookActivity.class), LOGIN_REQUEST_CODE);
    }

    public void registerCallback(CallbackManager callbackManager, final FacebookCallback<LoginResult> callback) {
        ((CallbackManagerImpl) callbackManager).registerCallback(LOGIN_REQUEST_CODE,
                (resultCode, data) -> onLoginResult(resultCode, data, callback));
    }

    /** Forgets the current token and profile. */
    public void logOut() {
        AccessToken.setCurrentAccessToken(null);
        Profile.setCurrentProfile(null);
    }

    private boolean onLoginResult(int resultCode, Intent data, FacebookCallback<LoginResult> callback) {
        if (resultCode != Activity.RESULT_OK || data == null) {
            callback.onCancel();
            return true;
        }
        String id = data.getStringExtra(FacebookActivity.EXTRA_ID);
        if (TextUtils.isEmpty(id)) {
            callback.onError(new FacebookException("The login result has no account id."));
            return true;
        }
        String picture = data.getStringExtra(FacebookActivity.EXTRA_PICTURE);
        AccessToken token = new AccessToken(id, new Date(System.currentTimeMillis() + TOKEN_LIFETIME_MS));
        AccessToken.setCurrentAccessToken(token);
        Profile.setCurrentProfile(new Profile(id, data.getStringExtra(FacebookActivity.EXTRA_NAME),
                TextUtils.isEmpty(picture) ? null : Uri.parse(picture)));
        callback.onSuccess(new LoginResult(token));
        return true;
    }
}
