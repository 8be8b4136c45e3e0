// Stand-in for the WindMill ad SDK's GDPR consent flag (com.windmill.sdk.WindMillConsentStatus).
package com.windmill.sdk;

public enum WindMillConsentStatus {
    ACCEPT
}
