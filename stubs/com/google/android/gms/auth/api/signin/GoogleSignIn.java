/*
 * Stand-in for Google Sign-In (com.google.android.gms.auth.api.signin.GoogleSignIn of
 * play-services-auth, a sign-in service left out of the build). It signs in a local account:
 * the sign-in screen is LocalSignInActivity, and the signed-in account is kept in the app's
 * shared preferences file "google_sign_in_standin". Only the members the app calls.
 */
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public final class GoogleSignIn {

    static final String PREFS = "google_sign_in_standin";
    static final String EXTRA_EMAIL = "standin_email";
    static final String EXTRA_SCOPES = "standin_scopes";

    private GoogleSignIn() {
    }

    /** The account that signed in last on this device, or null */
    public static GoogleSignInAccount getLastSignedInAccount(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        String email = prefs.getString("email", null);
        if (email == null) {
            return null;
        }
        return new GoogleSignInAccount(email, toScopes(Arrays.asList(prefs.getString("scopes", "").split(" "))));
    }

    public static GoogleSignInClient getClient(Activity activity, GoogleSignInOptions options) {
        return new GoogleSignInClient(activity, options);
    }

    /** The account in the sign-in screen's result; a failed task when the result holds none */
    public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data) {
        String email = data == null ? null : data.getStringExtra(EXTRA_EMAIL);
        if (email == null) {
            return Tasks.forException(new ApiException(new Status(CommonStatusCodes.SIGN_IN_REQUIRED)));
        }
        ArrayList<String> scopes = data.getStringArrayListExtra(EXTRA_SCOPES);
        return Tasks.forResult(new GoogleSignInAccount(email, toScopes(scopes)));
    }

    /** Keeps the account as the last signed-in one (called by LocalSignInActivity) */
    static void store(Context context, String email, List<String> scopes) {
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit()
                .putString("email", email)
                .putString("scopes", String.join(" ", scopes))
                .commit();
    }

    private static Set<Scope> toScopes(List<String> uris) {
        Set<Scope> scopes = new HashSet<>();
        if (uris != null) {
            for (String uri : uris) {
                if (!uri.isEmpty()) {
                    scopes.add(new Scope(uri));
                }
            }
        }
        return scopes;
    }
}
