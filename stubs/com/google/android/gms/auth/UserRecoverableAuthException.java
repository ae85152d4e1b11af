/*
 * Stand-in for com.google.android.gms.auth.UserRecoverableAuthException (play-services-auth),
 * named in GoogleAccountCredential's catch clauses. The local sign-in never throws it.
 */
package com.google.android.gms.auth;

import android.content.Intent;

public class UserRecoverableAuthException extends GoogleAuthException {
    private final Intent intent;

    public UserRecoverableAuthException(String message, Intent intent) {
        super(message);
        this.intent = intent;
    }

    public Intent getIntent() {
        return intent == null ? null : new Intent(intent);
    }
}
