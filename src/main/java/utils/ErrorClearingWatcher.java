/*
 * TextWatcher that removes an EditText's error as soon as its text changes, so a validation
 * message disappears once the user starts correcting the input.
 */
package utils;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

/**
 * Clears the error shown on an input as soon as its text changes.
 */
public class ErrorClearingWatcher implements TextWatcher {

    private final EditText editText;

    public ErrorClearingWatcher(EditText editText) {
        this.editText = editText;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // The check skips calling setError when no error is shown.
        if (editText.getError() != null) {
            editText.setError(null);
        }
    }

    @Override
    public void afterTextChanged(Editable s) {
    }
}
