package com.zallevex.crop_manager.ui.sync;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Patterns;
import android.view.MenuItem;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.preference.PreferenceManager;

import com.zallevex.crop_manager.R;
import com.zallevex.crop_manager.app.WalletApplication;
import com.zallevex.crop_manager.ui.home.HomeActivity;

import app.helper.FarmUtils;
import app.network.ApiCallback;
import app.network.ApiClient;
import app.network.FarmSyncManager;
import app.response.LoginResponse;

/**
 * Logs in to a farm account. The extra "MENU" = "MENU" means the screen was opened from a menu, so
 * it finishes on success; otherwise (forced after a lost session) it goes on to HomeActivity.
 */
public class LoginActivity extends AppCompatActivity {

    public static final String EXTRA_MENU = "MENU";

    private EditText emailInput;
    private EditText passwordInput;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.title_login);
        setSupportActionBar(toolbar);
        if (isOpenedFromMenu(this)) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        emailInput = findViewById(R.id.loginEmail);
        passwordInput = findViewById(R.id.loginPassword);
        // The last signed-in email stays stored after a logout, so it is offered again.
        String lastEmail = WalletApplication.getUserEmail();
        if (!FarmUtils.isBlank(lastEmail)) {
            emailInput.setText(lastEmail);
        }

        Button loginButton = findViewById(R.id.btnLogin);
        loginButton.setOnClickListener(view -> attemptLogin());
        TextView signupLink = findViewById(R.id.goToSignup);
        signupLink.setOnClickListener(view -> {
            Intent intent = new Intent(this, SignupActivity.class);
            intent.putExtra(EXTRA_MENU, getIntent().getStringExtra(EXTRA_MENU));
            startActivity(intent);
            finish();
        });
    }

    private void attemptLogin() {
        String email = emailInput.getText().toString().trim();
        String password = passwordInput.getText().toString();
        if (!Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
            emailInput.setError(getString(R.string.invalid_email));
            return;
        }
        if (password.isEmpty()) {
            passwordInput.setError(getString(R.string.required_message));
            return;
        }

        ProgressDialog pd = new ProgressDialog(this);
        ApiClient.getInstance().getApiService().login(email, password)
                .enqueue(new ApiCallback<LoginResponse>(this, pd, getString(R.string.logging_in)) {
                    private boolean failed;

                    /** ApiCallback shows its own toast when the server cannot be reached. */
                    @Override
                    public void onFailure(retrofit2.Call<LoginResponse> call, Throwable t) {
                        failed = true;
                        super.onFailure(call, t);
                    }

                    /** The server's refusal (401), e.g. wrong credentials, is shown here. */
                    @Override
                    public void onError(String message) {
                        if (!failed) {
                            FarmUtils.showWarningToast(message);
                        }
                    }

                    @Override
                    public void onSuccess(LoginResponse response) {
                        storeSession(response);
                        FarmUtils.showSuccessToast(getString(R.string.welcome_farm, response.getProfile().getFarmName()));
                        leave(LoginActivity.this);
                    }
                });
    }

    /**
     * Stores what the rest of the app reads after a login or signup: the token, the super-user flag
     * and the farm profile (user role, email, name, farm and subscription) as the sync stores it.
     * The flag is written first because saveFarmProfile reads it.
     */
    static void storeSession(LoginResponse response) {
        Context context = WalletApplication.getAppContext();
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        editor.putString(context.getString(R.string.key_token), response.getToken());
        editor.putBoolean(context.getString(R.string.key_is_super_user), response.isSuperUser());
        editor.apply();
        FarmSyncManager.saveFarmProfile(response.getProfile());
    }

    static boolean isOpenedFromMenu(AppCompatActivity activity) {
        return "MENU".equals(activity.getIntent().getStringExtra(EXTRA_MENU));
    }

    /**
     * After a successful login or signup: back to the menu's screen, or on to the home screen.
     */
    static void leave(AppCompatActivity activity) {
        if (!isOpenedFromMenu(activity)) {
            activity.startActivity(new Intent(activity, HomeActivity.class));
        }
        activity.setResult(RESULT_OK);
        activity.finish();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
