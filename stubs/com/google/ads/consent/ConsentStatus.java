// Stand-in for the Consent SDK's ConsentStatus (no consent server here).
package com.google.ads.consent;

public enum ConsentStatus {
    PERSONALIZED,
    NON_PERSONALIZED,
    UNKNOWN
}
