/*
 * Stand-in for com.google.android.gms.auth.GoogleAuthException (play-services-auth), named in
 * GoogleAccountCredential's catch clauses; thrown by the GoogleAuthUtil stand-in.
 */
package com.google.android.gms.auth;

public class GoogleAuthException extends Exception {
    public GoogleAuthException(String message) {
        super(message);
    }
}
