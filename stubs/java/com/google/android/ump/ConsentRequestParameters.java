// Stand-in for the User Messaging Platform (UMP) class com.google.android.ump.ConsentRequestParameters.
package com.google.android.ump;

/** The parameters of a consent info update. */
public class ConsentRequestParameters {

    /** Builds {@link ConsentRequestParameters}. */
    public static class Builder {
        public Builder setTagForUnderAgeOfConsent(boolean tagForUnderAgeOfConsent) {
            return this;
        }

        public Builder setConsentDebugSettings(ConsentDebugSettings consentDebugSettings) {
            return this;
        }

        public ConsentRequestParameters build() {
            return new ConsentRequestParameters();
        }
    }
}
