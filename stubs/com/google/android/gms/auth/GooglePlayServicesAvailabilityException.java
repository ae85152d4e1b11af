/*
 * Stand-in for com.google.android.gms.auth.GooglePlayServicesAvailabilityException
 * (play-services-auth), named in GoogleAccountCredential's catch clauses. The local sign-in never
 * throws it.
 */
package com.google.android.gms.auth;

import android.content.Intent;

public class GooglePlayServicesAvailabilityException extends UserRecoverableAuthException {
    private final int connectionStatusCode;

    public GooglePlayServicesAvailabilityException(int connectionStatusCode, String message, Intent intent) {
        super(message, intent);
        this.connectionStatusCode = connectionStatusCode;
    }

    public int getConnectionStatusCode() {
        return connectionStatusCode;
    }
}
