/*
 * Stand-in for com.google.android.gms.auth.api.signin.GoogleSignInOptions (play-services-auth):
 * which scopes the local sign-in screen grants. Only the members the app calls.
 */
package com.google.android.gms.auth.api.signin;

import com.google.android.gms.common.api.Scope;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * Unlike the play-services-auth class, these options hold only scope strings, so there is no
 * server client ID, ID token request or account name to set, and the builder can add only scopes
 * and email.
 */
public class GoogleSignInOptions {

    static final String SCOPE_EMAIL = "email";
    static final String SCOPE_OPENID = "openid";
    static final String SCOPE_PROFILE = "profile";

    /** Basic profile sign-in (openid and profile) */
    public static final GoogleSignInOptions DEFAULT_SIGN_IN =
            new GoogleSignInOptions(new LinkedHashSet<>(List.of(SCOPE_OPENID, SCOPE_PROFILE)));

    private final Set<String> scopes;

    private GoogleSignInOptions(Set<String> scopes) {
        this.scopes = Collections.unmodifiableSet(scopes);
    }

    /** The scope URIs to grant, in order */
    ArrayList<String> scopeUris() {
        return new ArrayList<>(scopes);
    }

    public static final class Builder {
        private final Set<String> scopes;

        public Builder(GoogleSignInOptions options) {
            scopes = new LinkedHashSet<>(options.scopes);
        }

        public Builder requestScopes(Scope scope, Scope... scopes) {
            this.scopes.add(scope.getScopeUri());
            for (Scope more : scopes) {
                this.scopes.add(more.getScopeUri());
            }
            return this;
        }

        public Builder requestEmail() {
            scopes.add(SCOPE_EMAIL);
            return this;
        }

        public GoogleSignInOptions build() {
            return new GoogleSignInOptions(new LinkedHashSet<>(scopes));
        }
    }
}
