/*
 * Shows a title and message form, checks that both are non-blank, and writes a note through
 * TipAdapter: an insert when noteUid is null, an update of the record with that uid otherwise. The
 * host must set noteUid before the view is created, because onCreateView uses it to prefill the
 * fields and onActivityCreated to pick the edit or create title. Saving starts from the menu_save
 * action; after a write the host activity finishes and a success toast appears.
 */
package com.zallevex.crop_manager.ui.notes;

import static app.helper.FarmUtils.closeCursor;
import static app.helper.FarmUtils.showSuccessToast;
import static app.helper.FarmUtils.showWarningToast;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.zallevex.crop_manager.R;
import com.zallevex.crop_manager.db.adapter.DatabaseAdapter;
import com.zallevex.crop_manager.db.adapter.TipAdapter;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Objects;

import model.TipModel;

public class CreateNoteFragment extends Fragment {

    /**
     * Set by the host activity; null selects create mode, non-null selects edit mode for this uid.
     */
    public String noteUid;
    private TipAdapter tipAdapter = TipAdapter.getInstance();
    @BindView(R.id.title)
    EditText title;
    @BindView(R.id.message)
    EditText message;

    private void closeActivity() {
        Objects.requireNonNull(getActivity()).finish();
    }

    /**
     * Trimming means a field of only spaces counts as empty during validation.
     */
    private String getTrimmedText(EditText editText) {
        return editText.getText().toString().trim();
    }

    public static CreateNoteFragment newInstance() {
        return new CreateNoteFragment();
    }

    private void saveNote() {
        String titleStr = getTrimmedText(title);
        String message = getTrimmedText(this.message);

        Context context = getContext();

        boolean valid = true;

        // The && short-circuits: when the title fails, the message is not checked, so only the
        // title gets its error marker in that pass.
        if (!(validateField(title) && validateField(this.message))) {
            valid = false;
        }

        if (valid) {
            createNote(titleStr, message, context);
        } else showWarningToast(getString(R.string.title_fill_required));
    }

    private void createNote(String titleStr, String message, Context context) {
        // Edit mode changes the existing record and sets no date; only new notes get one.
        if (noteUid != null) {
            updateNote(titleStr, message);
        } else {
            // The date is formatted as day without leading zero, short month name and four-digit
            // year in the device locale.
            Date now = new Date();
            //Get date string
            SimpleDateFormat dateFormat = new SimpleDateFormat("d MMM, yyyy", Locale.getDefault());
            String date = dateFormat.format(now);

            TipModel tipModel = new TipModel();
            tipModel.setTitle(titleStr);
            tipModel.setMessage(message);
            tipModel.setDate(date);


            // The context is cast to Activity to finish the host, so the fragment must be attached
            // when saving.
            tipAdapter.addRecord(tipModel, DatabaseAdapter.UpdateMethod.insert);
            ((Activity) context).finish();
            showSuccessToast(getString(R.string.title_created));
        }
    }

    private void updateNote(String titleStr, String message) {

        Context context = getContext();
        ContentValues contentValues = new ContentValues();

        contentValues.put("title", titleStr);
        contentValues.put("message", message);

        // noteUid picks the record to change; only the title and message keys are put in the
        // values.
        tipAdapter.updateRecord(noteUid, contentValues);

        ((Activity) context).finish();
        showSuccessToast(getString(R.string.title_updated));
    }

    private boolean validateField(EditText editText) {
        boolean valid = true;

        // Hidden fields are skipped and count as valid. Example: a visible title of "  " trims to
        // "", gets the required error and makes this return false.
        if (editText.getVisibility() == View.VISIBLE)
            if (!isBlank(getTrimmedText(editText))) editText.setError(null);
            else {
                editText.setError(getString(R.string.required_message));
                valid = false;
            }

        return valid;
    }

    /**
     * Plain emptiness test with no trimming, so callers pass already trimmed text.
     */
    public boolean isBlank(String value) {
        return TextUtils.isEmpty(value);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // Runs after the host's onCreate has set noteUid, so the title matches edit or create
        // mode.
        super.onActivityCreated(savedInstanceState);
        ((AppCompatActivity) Objects.requireNonNull(getActivity())).
                getSupportActionBar().setTitle(noteUid != null ? R.string.title_activity_edit_note :
                R.string.title_activity_create_note);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needed for onCreateOptionsMenu to be called, which adds the save action from
        // default_save_actions.
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.default_save_actions, menu);
    }

    /**
     * Creates the note form view and fills it when an existing note is edited
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_create_note, container, false);
        ButterKnife.bind(this, view);

        if (noteUid != null) {
            // A null cursor means no such note: the form stays empty and a warning is shown. A
            // found note is copied into the fields before the cursor is closed.
            Cursor cursor = tipAdapter.getTip(noteUid);
            if (cursor != null) {
                TipModel note = tipAdapter.buildModelInstance(cursor);
                title.setText(note.getTitle());
                message.setText(note.getMessage());
                closeCursor(cursor);
            } else showWarningToast(getString(R.string.nolonger_exists));
        }

        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Home closes the host without saving, menu_save validates and writes, and other ids go to
        // the default handling.
        return switch (item.getItemId()) {
            case android.R.id.home -> {
                closeActivity();
                yield true;
            }
            case R.id.menu_save -> {
                saveNote();
                yield true;
            }
            default -> super.onOptionsItemSelected(item);
        };
    }
}
