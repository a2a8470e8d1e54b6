// Stand-in for Google Play services common.api.Status: the outcome of a call.
package com.google.android.gms.common.api;

/**
 * Unlike Play services, this stub's Status carries no resolution PendingIntent.
 */
public final class Status implements Result {
    public static final int SUCCESS_CODE = 0;

    private final int statusCode;
    private final String statusMessage;

    public Status(int statusCode) {
        this(statusCode, null);
    }

    public Status(int statusCode, String statusMessage) {
        this.statusCode = statusCode;
        this.statusMessage = statusMessage;
    }

    public boolean isSuccess() {
        return statusCode <= SUCCESS_CODE;
    }

    public int getStatusCode() {
        return statusCode;
    }

    @Override
    public Status getStatus() {
        return this;
    }

    @Override
    public String toString() {
        return "Status{statusCode=" + statusCode + (statusMessage != null ? ", message=" + statusMessage : "") + "}";
    }
}
