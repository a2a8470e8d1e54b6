// Stand-in for Google Play services ConnectionResult: why a GoogleApiClient could not connect
// (c() = getErrorCode, e() = getErrorMessage).
package com.google.android.gms.common;

public final class ConnectionResult {
    private final int errorCode;
    private final String errorMessage;

    public ConnectionResult(int errorCode, String errorMessage) {
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
    }

    /** getErrorCode */
    public int c() {
        return errorCode;
    }

    /** getErrorMessage */
    public String e() {
        return errorMessage;
    }

    @Override
    public String toString() {
        return "ConnectionResult{errorCode=" + errorCode + ", message=" + errorMessage + "}";
    }
}
