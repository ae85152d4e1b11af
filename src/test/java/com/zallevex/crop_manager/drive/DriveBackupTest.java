/*
 * Drives the Drive backup screen end to end under Robolectric against a DriveServer that setUp
 * starts fresh for each test. The server's root URL goes into the default preferences before the
 * activity is built, so the screen talks to that server. Each test creates a crop row, clicks the
 * screen's buttons and completes the sign-in screen it launches. It then polls the status text
 * until the background Drive work reports its outcome. Results are checked both in the server's
 * file list for the signed-in email and in the crop table.
 */
package com.zallevex.crop_manager.drive;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.preference.PreferenceManager;

import com.google.android.gms.auth.api.signin.LocalSignInActivity;
import com.zallevex.crop_manager.R;
import com.zallevex.crop_manager.Records;
import com.zallevex.crop_manager.db.adapter.CropAdapter;
import com.zallevex.crop_manager.ui.export.DriveExportActivity;

import driveserver.DriveServer;

import java.lang.reflect.Method;
import java.util.Collections;
import java.util.function.BooleanSupplier;


import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * Backup and restore of the database on Google Drive (the local Drive stand-in), with the local
 * Google sign-in.
 */
@RunWith(RobolectricTestRunner.class)
public class DriveBackupTest {

    /**
     * File name every successful backup is expected to use; the tests assert that the account
     * holds exactly this one name.
     */
    private static final String BACKUP = "my_crop_manager_backup.db";
    /**
     * Address typed into the sign-in screen, and the account under which DriveServer's file names
     * are listed.
     */
    private static final String EMAIL = "farmer@example.com";

    private Application app;
    private DriveServer drive;
    private DriveExportActivity activity;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // Port 0 lets the server choose a free port; getRootUrl reports the address it actually
        // bound.
        drive = DriveServer.start(0);
        // Written before buildActivity so the URL is already stored when the screen is created and
        // started.
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putString(app.getString(R.string.key_drive_root_url), drive.getRootUrl()).commit();
        activity = Robolectric.buildActivity(DriveExportActivity.class).setup().get();
    }

    @After
    public void tearDown() {
        // Stopping the server after every test means the next setUp starts one that holds no
        // files.
        drive.stop();
    }

    /**
     * Maps the uid of the crop that Records.crop returns to the row id that renameCrop and
     * cropName take.
     */
    private long newCrop(String name) {
        return CropAdapter.getInstance().getID(Records.crop(name).getUid());
    }

    private void renameCrop(long id, String name) {
        ContentValues values = new ContentValues();
        values.put("name", name);
        String uid = CropAdapter.getInstance().getUID(id);
        // Exactly one row must change, so an unknown uid fails here rather than later on a name
        // comparison.
        assertEquals(1, CropAdapter.getInstance().updateRecord(uid, values));
    }

    private String cropName(long id) {
        // Fetched through the getter each time: a restore rebinds the adapters.
        return CropAdapter.getInstance().getRecord(id).getName();
    }

    private String message() {
        return ((TextView) activity.findViewById(R.id.driveMessage)).getText().toString();
    }

    private void click(int viewId) {
        activity.findViewById(viewId).performClick();
        // Idling the main looper runs click handlers and anything they posted before the caller
        // asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void clickDialog(int button) {
        // Takes the most recently shown dialog and fails at once if none was shown.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(dialog);
        dialog.getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets the Drive calls (background thread) finish and their listeners (main thread) run */
    private void waitFor(BooleanSupplier done) throws InterruptedException {
        // The deadline is 15 seconds of wall-clock time; the failure message carries the current
        // status text to show where the flow stopped.
        long end = System.currentTimeMillis() + 15000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out; message: " + message(), System.currentTimeMillis() < end);
            // The sleep gives the background thread time, then idling lets the listeners it posted
            // to the main thread update the message.
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** Signs in on the local sign-in screen that the backup screen opened */
    private void signIn() {
        // The backup screen launches sign-in for a result; this takes that pending request and
        // fails if none was started.
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        assertNotNull("no sign-in screen", request);
        assertEquals(LocalSignInActivity.class.getName(), request.intent.getComponent().getClassName());
        // The sign-in activity is built from the same intent, and its email field and button are
        // found by view tag.
        LocalSignInActivity signIn = Robolectric.buildActivity(LocalSignInActivity.class, request.intent).setup().get();
        View screen = signIn.getWindow().getDecorView();
        ((EditText) screen.findViewWithTag("email")).setText(EMAIL);
        screen.findViewWithTag("sign_in").performClick();
        // RESULT_OK confirms that the sign-in screen accepted the email before its result intent
        // is handed back.
        assertEquals(Activity.RESULT_OK, shadowOf(signIn).getResultCode());
        // Hands the sign-in result to the backup screen as if that activity had finished, which
        // lets the chosen backup or restore go on.
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, shadowOf(signIn).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void backupThenRestoreBringsBackTheRecord() throws Exception {
        long id = newCrop("Tomato");

        // Not signed in yet, so this click opens the sign-in screen that signIn completes.
        click(R.id.button_backup);
        signIn();
        waitFor(() -> message().startsWith("Backup created"));
        assertEquals(Collections.singletonList(BACKUP), drive.fileNames(EMAIL));
        assertEquals(EMAIL, ((TextView) activity.findViewById(R.id.driveEmail)).getText().toString());
        // "N/A" is compared as the last-backup text shown before any backup, so a different value
        // means a time was recorded.
        assertNotEquals("N/A", ((TextView) activity.findViewById(R.id.lastBackup)).getText().toString());

        // The row is changed after the backup, so a successful restore has something to undo.
        renameCrop(id, "Potato");
        assertEquals("Potato", cropName(id));

        // Signed in already: restore asks, then runs at once
        click(R.id.button_restore);
        clickDialog(DialogInterface.BUTTON_POSITIVE);
        waitFor(() -> message().startsWith("Data restored"));
        assertEquals("Tomato", cropName(id));
        // After a restore a dialog with the restart title appears; confirming it at the next click
        // finishes the screen.
        assertEquals(app.getString(R.string.title_restart),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());

        clickDialog(DialogInterface.BUTTON_POSITIVE);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void backingUpAgainAsksAndReplacesTheOneBackup() throws Exception {
        long id = newCrop("Maize");
        click(R.id.button_backup);
        signIn();
        waitFor(() -> message().startsWith("Backup created"));

        renameCrop(id, "Sorghum");
        click(R.id.button_backup);
        // The second click is already signed in, so no sign-in screen opens; it looks up Drive
        // first and asks before replacing.
        waitFor(() -> message().startsWith("A backup already exists"));
        ShadowAlertDialog asked = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals(app.getString(R.string.title_attention), asked.getTitle().toString());
        assertTrue(asked.getMessage().toString().contains("replaces it with the data on this phone."));
        clickDialog(DialogInterface.BUTTON_POSITIVE);
        waitFor(() -> message().startsWith("Backup updated"));
        // Still one file: confirming replaced the existing backup instead of adding a second one.
        assertEquals(Collections.singletonList(BACKUP), drive.fileNames(EMAIL));

        // The replaced backup holds the new name
        renameCrop(id, "Millet");
        click(R.id.button_restore);
        clickDialog(DialogInterface.BUTTON_POSITIVE);
        waitFor(() -> message().startsWith("Data restored"));
        // Sorghum is the name at the second backup, not Maize or Millet, so the replaced file
        // carried the newer data.
        assertEquals("Sorghum", cropName(id));
    }

    @Test
    public void aRestoreThatCannotReadTheBackupKeepsTheDatabase() throws Exception {
        long id = newCrop("Cassava");
        click(R.id.button_backup);
        signIn();
        waitFor(() -> message().startsWith("Backup created"));
        // The database file's length is recorded so the failed restore can be shown to leave it
        // unchanged.
        long size = app.getDatabasePath("crop_manager_db").length();

        // Drive has no file under this id, so the download fails.
        Method restore = DriveExportActivity.class.getDeclaredMethod("restoreBackup", String.class);
        restore.setAccessible(true);
        restore.invoke(activity, "no-such-file");
        waitFor(() -> message().startsWith("Restore failed"));
        // Same length and same crop name: the failed download did not overwrite the database.
        assertEquals(size, app.getDatabasePath("crop_manager_db").length());
        assertEquals("Cassava", cropName(id));
    }

    @Test
    public void restoreChosenBeforeSignInRestoresAndSaysWhenThereIsNoBackup() throws Exception {
        long id = newCrop("Beans");

        // Restore is chosen and confirmed before any sign-in, so that choice has to carry through
        // the sign-in that follows.
        click(R.id.button_restore);
        clickDialog(DialogInterface.BUTTON_POSITIVE);
        signIn();
        waitFor(() -> message().startsWith("No backup found"));
        // The restore was carried out, not a backup: nothing went to Drive and the data stays
        assertTrue(drive.fileNames(EMAIL).isEmpty());
        assertEquals("Beans", cropName(id));
    }
}
