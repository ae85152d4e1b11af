/*
 * Stand-in for com.google.android.gms.auth.api.signin.GoogleSignInClient (play-services-auth):
 * its sign-in intent opens the local sign-in screen, LocalSignInActivity. Only the members the
 * app calls.
 */
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Intent;

public class GoogleSignInClient {

    private final Activity activity;
    private final GoogleSignInOptions options;

    GoogleSignInClient(Activity activity, GoogleSignInOptions options) {
        this.activity = activity;
        this.options = options;
    }

    public Intent getSignInIntent() {
        return new Intent(activity, LocalSignInActivity.class)
                .putStringArrayListExtra(GoogleSignIn.EXTRA_SCOPES, options.scopeUris());
    }
}
