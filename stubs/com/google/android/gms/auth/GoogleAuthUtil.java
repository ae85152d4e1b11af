/*
 * Stand-in for com.google.android.gms.auth.GoogleAuthUtil (play-services-auth), which
 * GoogleAccountCredential (google-api-client-android) calls for an access token at request time.
 * It hands out a local token naming the account, "local:<account name>", which the local Drive
 * stand-in (stubs/driveserver) accepts. Only the members the library calls.
 */
package com.google.android.gms.auth;

import android.content.Context;

import java.io.IOException;

public final class GoogleAuthUtil {

    public static final String LOCAL_TOKEN_PREFIX = "local:";

    private GoogleAuthUtil() {
    }

    public static String getToken(Context context, String accountName, String scope) throws IOException, GoogleAuthException {
        if (accountName == null || accountName.isEmpty()) {
            throw new GoogleAuthException("No account selected");
        }
        return LOCAL_TOKEN_PREFIX + accountName;
    }

    /** Local tokens never expire, so there is nothing to clear */
    public static void clearToken(Context context, String token) {
    }
}
