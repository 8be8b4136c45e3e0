// Stand-in for the WindMill ad SDK's error (com.windmill.sdk.WindMillError). The stand-in's loads
// and shows always succeed, so it reports none; the app only reads toString().
package com.windmill.sdk;

public class WindMillError {

    private final int errorCode;
    private final String message;

    public WindMillError(int errorCode, String message) {
        this.errorCode = errorCode;
        this.message = message;
    }

    @Override
    public String toString() {
        return "WindMillError{error_code=" + errorCode + ", message='" + message + "'}";
    }
}
