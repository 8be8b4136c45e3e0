// Stand-in for the WindMill ad SDK's age-restriction flag (com.windmill.sdk.WindMillUserAgeStatus).
package com.windmill.sdk;

public enum WindMillUserAgeStatus {
    WindAgeRestrictedStatusNO
}
