// Stand-in for the Google Mobile Ads Consent SDK (old consent library) enum com.google.ads.consent.ConsentStatus.
package com.google.ads.consent;

/** The person's ad consent. */
public enum ConsentStatus {
    UNKNOWN,
    NON_PERSONALIZED,
    PERSONALIZED
}
