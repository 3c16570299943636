// Stand-in for Firebase Remote Config's FirebaseRemoteConfigSettings (com.google.firebase:firebase-config).
package com.google.firebase.remoteconfig;

/** How often fetchAndActivate may really ask the server; younger fetched values are reused. */
public class FirebaseRemoteConfigSettings {
    /** Firebase's default: 12 hours. */
    static final long DEFAULT_MINIMUM_FETCH_INTERVAL_SECONDS = 12 * 60 * 60;

    final long minimumFetchIntervalInSeconds;

    private FirebaseRemoteConfigSettings(Builder builder) {
        minimumFetchIntervalInSeconds = builder.minimumFetchIntervalInSeconds;
    }

    /** Builds the settings. */
    public static class Builder {
        private long minimumFetchIntervalInSeconds = DEFAULT_MINIMUM_FETCH_INTERVAL_SECONDS;

        public Builder setMinimumFetchIntervalInSeconds(long seconds) {
            minimumFetchIntervalInSeconds = seconds;
            return this;
        }

        public FirebaseRemoteConfigSettings build() {
            return new FirebaseRemoteConfigSettings(this);
        }
    }
}
