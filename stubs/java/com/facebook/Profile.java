// Stand-in for the Facebook Android SDK class com.facebook.Profile.
package com.facebook;

import android.net.Uri;

/** The signed-in user's public profile: id, name and picture. The current one lives in memory. */
public final class Profile {

    private static volatile Profile currentProfile;

    private final String id;
    private final String name;
    private final Uri pictureUri;

    public Profile(String id, String name, Uri pictureUri) {
        this.id = id;
        this.name = name;
        this.pictureUri = pictureUri;
    }

    public static Profile getCurrentProfile() {
        return currentProfile;
    }

    public static void setCurrentProfile(Profile profile) {
        currentProfile = profile;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    /** The stored picture address, never null (empty when the account has none); the size is not used. */
    public Uri getProfilePictureUri(int width, int height) {
        return pictureUri != null ? pictureUri : Uri.EMPTY;
    }
}
