/*
 * Part of the Google Sign-In stand-in (no such class in play-services-auth): the local sign-in
 * screen that GoogleSignInClient.getSignInIntent opens in place of Google's account chooser. The
 * user types an email; "Sign in" stores that account with the requested scopes (see GoogleSignIn)
 * and returns RESULT_OK with it; "Cancel" returns RESULT_CANCELED.
 */
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.util.Patterns;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

public class LocalSignInActivity extends Activity {

    EditText emailView;
    Button signInButton;
    Button cancelButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("Sign in");

        int pad = (int) (16 * getResources().getDisplayMetrics().density);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setPadding(pad, pad, pad, pad);

        TextView label = new TextView(this);
        label.setText("Sign in with your account (local sign-in)");
        label.setTextSize(18);
        layout.addView(label);

        emailView = new EditText(this);
        emailView.setTag("email");
        emailView.setHint("Email");
        emailView.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
        GoogleSignInAccount last = GoogleSignIn.getLastSignedInAccount(this);
        if (last != null) {
            emailView.setText(last.getEmail());
        }
        layout.addView(emailView);

        signInButton = new Button(this);
        signInButton.setTag("sign_in");
        signInButton.setText("Sign in");
        signInButton.setOnClickListener(v -> signIn());
        layout.addView(signInButton);

        cancelButton = new Button(this);
        cancelButton.setTag("cancel");
        cancelButton.setText("Cancel");
        cancelButton.setOnClickListener(v -> {
            // Cancel returns no email, so GoogleSignIn.getSignedInAccountFromIntent fails with
            // SIGN_IN_REQUIRED instead of the SIGN_IN_CANCELLED that Google's sign-in reports.
            setResult(RESULT_CANCELED);
            finish();
        });
        layout.addView(cancelButton);

        setContentView(layout);
    }

    private void signIn() {
        String email = emailView.getText().toString().trim();
        // Any text the address pattern accepts signs in, with no password and no check that the
        // account exists, unlike Google's chooser, which offers the accounts known to the device.
        if (!Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
            emailView.setError("Enter an email address");
            return;
        }
        ArrayList<String> scopes = getIntent().getStringArrayListExtra(GoogleSignIn.EXTRA_SCOPES);
        if (scopes == null) {
            scopes = new ArrayList<>();
        }
        GoogleSignIn.store(this, email, scopes);
        setResult(RESULT_OK, new Intent()
                .putExtra(GoogleSignIn.EXTRA_EMAIL, email)
                .putStringArrayListExtra(GoogleSignIn.EXTRA_SCOPES, scopes));
        finish();
    }
}
