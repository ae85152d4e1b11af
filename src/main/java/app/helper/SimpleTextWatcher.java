/*
 * Turns TextWatcher's three callbacks into one. Only afterTextChanged reports, passing the stored
 * EditText and the new text as a String.
 */
package app.helper;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

/**
 * A TextWatcher that reports each change of one EditText with its new text.
 */
public abstract class SimpleTextWatcher implements TextWatcher {

    /**
     * Reported as the source of every change, so the watcher must be added to this same EditText.
     */
    private final EditText editText;

    public SimpleTextWatcher(EditText editText) {
        this.editText = editText;
    }

    public abstract void onTextChanged(EditText editText, String newText);

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        onTextChanged(editText, s.toString());
    }
}
