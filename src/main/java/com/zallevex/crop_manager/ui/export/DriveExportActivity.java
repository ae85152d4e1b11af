/*
 * Backs up the app's SQLite database to Google Drive and restores it from there. checkSignIn(mode)
 * either reuses the last signed-in account that already has the Drive file scope, or starts the
 * sign-in screen and resumes in onActivityResult. createDriveService then builds the Drive client
 * into driveService and calls findBackupFile, which hands the search result and the mode to
 * FindBackupSuccessListener. createBackup, updateBackup and restoreBackup all act on databaseFile
 * and do nothing while driveService is null. The backup email and the last backup date live in
 * default SharedPreferences and are shown in the bound text views.
 */
package com.zallevex.crop_manager.ui.export;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.StrictMode;
import android.preference.PreferenceManager;
import android.util.Log;
import android.util.Pair;
import android.widget.TextView;

import butterknife.BindView;

import com.zallevex.crop_manager.R;
import com.zallevex.crop_manager.ui.common.BaseDrawerActivity;
import com.zallevex.crop_manager.ui.home.HomeActivity;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.android.material.floatingactionbutton.ExtendedFloatingActionButton;
import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential;
import com.google.api.client.http.FileContent;
import com.google.api.client.http.javanet.NetHttpTransport;
import com.google.api.client.json.gson.GsonFactory;
import com.google.api.services.drive.Drive;
import com.google.api.services.drive.DriveScopes;
import com.google.api.services.drive.model.FileList;

import app.helper.FarmUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public class DriveExportActivity extends BaseDrawerActivity {

    /**
     * The bound views are not private because DriveExportActivity_ViewBinding assigns these fields
     * directly; they stay null until that binding has run.
     */
    @BindView(R.id.fab_create_email)
    ExtendedFloatingActionButton fabEmail;
    @BindView(R.id.driveMessage)
    TextView tvDriveResult;
    @BindView(R.id.driveEmail)
    TextView driveEmail;
    @BindView(R.id.lastBackup)
    TextView lastBackup;
    @BindView(R.id.button_backup)
    TextView btnBackup;
    @BindView(R.id.button_restore)
    TextView btnRestore;

    /** DriveService to communicate with Google Drive */
    private DriveService driveService;

    /**
     * Set once in onCreate and null before it, so none of the backup or restore methods may run
     * before onCreate.
     */
    File databaseFile;

    /**
     * The mode values go unchanged from checkSignIn, or from pendingAction after sign-in, through
     * createDriveService and findBackupFile to FindBackupSuccessListener.
     */
    int MODE_BACKUP = 0;
    int MODE_RESTORE = 1;
    int MODE_UPDATE = 2;
    /**
     * Starts as MODE_BACKUP and changes only when checkSignIn has to open the sign-in screen.
     */
    int pendingAction = MODE_BACKUP;

    @Override
    public int getLayoutResId() {
        return R.layout.activity_export_to_drive;
    }

    @Override
    public int getToolbarTitleRes() {
        return R.string.title_export_to_drive;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 0, the sign-in started by checkSignIn, is handled; results with any
        // other code are ignored.
        switch (requestCode) {
            case 0:
                if (resultCode == RESULT_OK) {
                    tvDriveResult.setText("Signed-in successfully");
                    Task<GoogleSignInAccount> getAccountTask = GoogleSignIn.getSignedInAccountFromIntent(data);
                    // The task is checked at once with isSuccessful rather than with a listener;
                    // if it failed, no Drive service is built and the flow stops at the failure
                    // message.
                    if (getAccountTask.isSuccessful()) {
                        GoogleSignInAccount account = getAccountTask.getResult();
                        saveBackupEmail(account.getEmail());
                        driveEmail.setText(getBackupEmail());
                        // Resumes the interrupted flow with pendingAction, which checkSignIn set to its
                        // mode, because that mode is not carried through the sign-in screen.
                        createDriveService(account, pendingAction);
                        tvDriveResult.setText("Signed-in successfully");

                    } else {
                        tvDriveResult.setText("Sign-in failed");

                    }
                } else {
                    tvDriveResult.setText("Sign-in failed");
                    return;
                }
        }
    }

    /**
     * Does nothing until createDriveService has set driveService. It searches Drive by the same
     * fixed name that createBackup uploads under, so a backup made earlier is found on the next
     * run.
     */
    private void findBackupFile(int mode) {
        if (driveService != null) {
            tvDriveResult.setText("Preparing backup ...");
            Task<FileList> taskFile = driveService.findFile("my_crop_manager_backup.db");
            taskFile.addOnSuccessListener(new FindBackupSuccessListener(this, mode));
            taskFile.addOnFailureListener(new FindBackupFailureListener(this));
        }
    }

    /** Creates the Drive client for the account, then looks for the backup file in the given mode */
    private void createDriveService(GoogleSignInAccount googlesigninAccount, int mode) {
        // The drive.file scope limits the client to files this app created or opened, which
        // matches the scope that checkSignIn requires and requests.
        GoogleAccountCredential credential = GoogleAccountCredential.usingOAuth2(this, Collections.singleton("https://www.googleapis.com/auth/drive.file"));
        credential.setSelectedAccount(googlesigninAccount.getAccount());

        Drive googleDriveService = new com.google.api.services.drive.Drive.Builder(
                new NetHttpTransport(), new GsonFactory(), credential)
                .setApplicationName("My Crop Manager")
                // The Drive address is a setting, so a local Drive stand-in can take its place.
                .setRootUrl(androidx.preference.PreferenceManager.getDefaultSharedPreferences(this).getString(getString(R.string.key_drive_root_url), Drive.DEFAULT_ROOT_URL))
                .build();

        driveService = new DriveService(googleDriveService);

        findBackupFile(mode);

    }

    /**
     * Returns without any request when the database file does not exist yet, although the status
     * text has already changed. The upload uses the fixed name that findBackupFile searches for.
     */
    final void createBackup() {
        tvDriveResult.setText("Creating Drive back-up file...");

        // createBackup, updateBackup and restoreBackup all use databaseFile, the path onCreate
        // looks up. Renaming the database means changing the name in onCreate.
        java.io.File file = databaseFile;
        if (!file.exists()) {
            return;
        }
        if (driveService != null) {
            com.google.api.services.drive.model.File fileMetadata = new com.google.api.services.drive.model.File().setMimeType("application/x-sqlite3").setName("my_crop_manager_backup.db");

            FileContent mediaContent = new FileContent("application/x-sqlite3", file);

            Task<String> taskFile = driveService.createFile(fileMetadata, mediaContent);
            taskFile.addOnSuccessListener(new CreateBackupSuccessListener(this));
            taskFile.addOnFailureListener(new CreateBackupFailureListener(this));
        }
    }

    /**
     * Replaces the contents of the Drive file with id fid. The metadata sets only the MIME type,
     * so the file keeps its name and stays findable by findBackupFile.
     */
    void updateBackup(String fid) {
        java.io.File file = databaseFile;
        if (!file.exists()) {
            return;
        }
        tvDriveResult.setText("Updating your backup file ...");
        if (driveService != null) {
            com.google.api.services.drive.model.File updateMetadata = new com.google.api.services.drive.model.File().setMimeType("application/x-sqlite3");
            FileContent sqliteContent = new FileContent("application/x-sqlite3", file);

            Task<Void> updateFile = driveService.updateFile(fid, updateMetadata, sqliteContent);
            updateFile.addOnSuccessListener(new UpdateBackupSuccessListener(this));
            updateFile.addOnFailureListener(new UpdateBackupFailureListener(this));
        }
    }

    /** Called to create a drive service*/
    void checkSignIn(int mode) {

        // The set holds only the Drive file scope, so any account granted that scope is accepted.
        Set requiredScopes = new HashSet<>(2);
        requiredScopes.add(new Scope(DriveScopes.DRIVE_FILE));
        GoogleSignInAccount signInAccount = GoogleSignIn.getLastSignedInAccount(this);
        // For example, an account that signed in earlier without Drive access fails containsAll
        // and goes through the sign-in screen again, this time asking for the scope and the email.
        if (signInAccount != null && signInAccount.getGrantedScopes().containsAll(requiredScopes)) {
            saveBackupEmail(signInAccount.getEmail());
            driveEmail.setText(getBackupEmail());
            createDriveService(signInAccount, mode);
        }
        else {
            GoogleSignInOptions.Builder builder = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN);
            builder.requestScopes(new Scope(DriveScopes.DRIVE_FILE));
            builder.requestEmail();
            GoogleSignInOptions signInOptions = builder.build();

            // The result comes back in onActivityResult under request code 0, which resumes
            // with pendingAction.
            pendingAction = mode;
            startActivityForResult(GoogleSignIn.getClient(this, signInOptions).getSignInIntent(), 0);
        }
    }

    /**
     * Order matters here. Only after the read has succeeded is the current database deleted and an
     * empty file opened for writing. The open stream is then passed to ReadBackupSuccessListener.
     */
    void restoreBackup(String fid) {
        tvDriveResult.setText("Restoring from backup ...");

        // Without a Drive service only the status text changes, and no read starts.
        if (driveService != null) {
            Log.d("DriveExportActivity", "Reading file "+ fid);
            Task<Pair<String, InputStream>> restoreFile = driveService.readFile(fid);
            restoreFile.addOnSuccessListener(new OnSuccessListener<Pair<String, InputStream>>() {
                @Override
                public void onSuccess(Pair<String, InputStream> result) {
                    // dbfile and originalDbFile are the same File. Once it is deleted,
                    // FileOutputStream creates it again empty.
                    java.io.File dbfile = databaseFile;
                    if (dbfile.exists()){
                        dbfile.delete();
                    }
                    java.io.File originalDbFile = databaseFile;
                    FileOutputStream outputStream;
                    try{
                        outputStream = new FileOutputStream(originalDbFile);
                    } catch (FileNotFoundException fileNotFoundException) {
                        tvDriveResult.setText("Could not read app data.");
                        return;
                    }
                    // ReadBackupSuccessListener is called directly rather than added to the task,
                    // so it runs only after the output stream has opened.
                    new ReadBackupSuccessListener(DriveExportActivity.this, outputStream).onSuccess(result);
                }
            });
            restoreFile.addOnFailureListener(new ReadBackupFailureListener(this));
        }
    }

    /**
     * apply writes to disk in the background but updates the in-memory value at once, which is why
     * checkSignIn and onActivityResult can read the email back immediately after saving it.
     */
    private void saveBackupEmail(String val) {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(this).edit();
        editor.putString(getString(R.string.key_backup_email), val);
        editor.apply();
    }

    /**
     * Stores the string exactly as given; onCreate shows it in lastBackup the next time the screen
     * opens.
     */
    final void saveLastBackupDate(String val) {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(this).edit();
        editor.putString(getString(R.string.key_last_backup_date), val);
        editor.apply();
    }

    /**
     * Returns null when no email has been saved; onCreate then shows "N/A".
     */
    private String getBackupEmail() {
        return androidx.preference.PreferenceManager.getDefaultSharedPreferences(this).getString(getString(R.string.key_backup_email), null);
    }

    private String getLastBackupDate() {
        return androidx.preference.PreferenceManager.getDefaultSharedPreferences(this).getString(getString(R.string.key_last_backup_date), null);
    }

    /**
     * After the default back handling, HomeActivity is always started and this screen is finished,
     * so back leads home rather than to the previous screen.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        startActivity(new Intent(this, HomeActivity.class));
        finish();
    }

    /** Asks the user to confirm the backup */
    final void showBackupDialog() {
        AlertDialog.Builder getDialog = new AlertDialog.Builder(this);
        getDialog.setTitle(getString(R.string.title_attention));
        getDialog.setMessage(FarmUtils.fromHtml(getString(R.string.message_attention_backup)));
        getDialog.setCancelable(true);
        getDialog.setPositiveButton(
                R.string.confirm_backup,
                new BackupConfirmClickListener(this));

        getDialog.setNegativeButton(
                R.string.restore_first,
                new RestoreFirstClickListener(this));

        AlertDialog alert11 = getDialog.create();
        alert11.setOnShowListener(new BackupDialogShowListener(this));
        alert11.show();
    }

    /** Show a dialog restart dialog*/
    final void showRestartDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.title_restart));
        builder.setMessage(FarmUtils.fromHtml(getString(R.string.message_restart)));
        builder.setCancelable(false);
        builder.setPositiveButton(R.string.confirm_exit_app, new ExitAppClickListener(this));
        AlertDialog alert11 = builder.create();
        alert11.show();
    }

    /** Show a dialog restore dialog*/
    final void showRestoreDialog() {
        AlertDialog.Builder getDialog = new AlertDialog.Builder(this);
        getDialog.setTitle(getString(R.string.title_attention_restore));
        getDialog.setMessage(FarmUtils.fromHtml(getString(R.string.message_attention_restore)));
        getDialog.setCancelable(true);
        getDialog.setPositiveButton(
                R.string.confirm_backup,
                new RestoreConfirmClickListener(this));

        getDialog.setNegativeButton(
                R.string.cancel_add,
                new RestoreCancelClickListener(this));

        AlertDialog alert11 = getDialog.create();

        alert11.setOnShowListener(new RestoreDialogShowListener(this));
        alert11.show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        StrictMode.ThreadPolicy threadPolicy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(threadPolicy);

        // getDatabasePath only builds the path in the app's database folder, and the file may not
        // exist yet, which is why the backup methods check exists().
        databaseFile = getDatabasePath("crop_manager_db");

        // "N/A" stands in for either value until one has been saved.
        driveEmail.setText(getBackupEmail() != null ? getBackupEmail() : "N/A");
        lastBackup.setText(getLastBackupDate() != null ? getLastBackupDate() : "N/A");

        // Each listener receives this activity, so the buttons act through its package-visible
        // methods.
        fabEmail.setOnClickListener(new EmailClickListener(this));

        btnBackup.setOnClickListener(new BackupClickListener(this));
        btnRestore.setOnClickListener(new RestoreClickListener(this));

    }
}
