/*
 * Validates the four signup fields together and sends them to the API's register call. On success
 * it passes the returned LoginResponse to LoginActivity's storeSession and leave, so a new account
 * ends up signed in just as after a login. When the user switches to the login screen, the MENU
 * extra this screen received is passed on unchanged, so whichever screen finishes still knows
 * where to go. The callback's failed flag is set in onFailure and keeps onError from showing a
 * second warning after that.
 */
package com.zallevex.crop_manager.ui.sync;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Patterns;
import android.view.MenuItem;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.zallevex.crop_manager.R;

import app.helper.FarmUtils;
import app.network.ApiCallback;
import app.network.ApiClient;
import app.response.LoginResponse;

/**
 * The farm account's signup screen. It creates the farm with its owner and signs the owner in, as
 * LoginActivity does (same "MENU" extra).
 */
public class SignupActivity extends AppCompatActivity {

    /**
     * These are bound once in onCreate and read again on every signup attempt.
     */
    private EditText nameInput;
    private EditText farmNameInput;
    private EditText emailInput;
    private EditText passwordInput;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_signup);
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.title_signup);
        setSupportActionBar(toolbar);
        // Unlike LoginActivity, this screen shows the up arrow whether or not it came from a menu;
        // pressing it only finishes this screen.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        nameInput = findViewById(R.id.signupName);
        farmNameInput = findViewById(R.id.signupFarmName);
        emailInput = findViewById(R.id.signupEmail);
        passwordInput = findViewById(R.id.signupPassword);
        findViewById(R.id.btnSignup).setOnClickListener(view -> attemptSignup());
        findViewById(R.id.goToLogin).setOnClickListener(view -> openLogin());
    }

    private void attemptSignup() {
        // Name, farm name and email are trimmed, but the password is kept as typed, so any spaces
        // count toward its length.
        String name = nameInput.getText().toString().trim();
        String farmName = farmNameInput.getText().toString().trim();
        String email = emailInput.getText().toString().trim();
        String password = passwordInput.getText().toString();
        // Every field is checked before returning, so all errors show at once, whereas
        // LoginActivity stops at the first one.
        boolean valid = true;
        if (name.isEmpty()) {
            nameInput.setError(getString(R.string.required_message));
            valid = false;
        }
        if (farmName.isEmpty()) {
            farmNameInput.setError(getString(R.string.required_message));
            valid = false;
        }
        if (!Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
            emailInput.setError(getString(R.string.invalid_email));
            valid = false;
        }
        // Only length is checked: "abc12" (5 characters) is rejected and "abc123" passes.
        if (password.length() < 6) {
            passwordInput.setError(getString(R.string.password_too_short));
            valid = false;
        }
        if (!valid) {
            return;
        }

        // The dialog and the creating-account message are handed to ApiCallback; this method
        // neither shows nor dismisses the dialog itself.
        ProgressDialog pd = new ProgressDialog(this);
        ApiClient.getInstance().getApiService().register(name, farmName, email, password)
                .enqueue(new ApiCallback<LoginResponse>(this, pd, getString(R.string.creating_account)) {
                    // A new callback is created on each tap, so this flag never carries over from
                    // an earlier attempt.
                    private boolean failed;

                    /** ApiCallback shows its own toast when the server cannot be reached. */
                    @Override
                    public void onFailure(retrofit2.Call<LoginResponse> call, Throwable t) {
                        failed = true;
                        super.onFailure(call, t);
                    }

                    @Override
                    public void onError(String message) {
                        // Shows the server's refusal only when onFailure has not run first for
                        // this request.
                        if (!failed) {
                            FarmUtils.showWarningToast(message);
                        }
                    }

                    @Override
                    public void onSuccess(LoginResponse response) {
                        // The session is stored before leave, so the home screen, or the screen
                        // returned to, reads the new token and profile.
                        LoginActivity.storeSession(response);
                        FarmUtils.showSuccessToast(getString(R.string.welcome_farm, response.getProfile().getFarmName()));
                        LoginActivity.leave(SignupActivity.this);
                    }
                });
    }

    private void openLogin() {
        Intent intent = new Intent(this, LoginActivity.class);
        // The MENU extra is copied as is, even when null, and this screen finishes, so the two
        // screens replace each other instead of stacking.
        intent.putExtra(LoginActivity.EXTRA_MENU, getIntent().getStringExtra(LoginActivity.EXTRA_MENU));
        startActivity(intent);
        finish();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // Finishes without setting a result; in this screen, RESULT_OK is set only through
            // LoginActivity.leave.
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
