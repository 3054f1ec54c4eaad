/*
 * Implements all three TextWatcher callbacks as empty bodies, so a subclass overrides only the
 * ones it needs, as InputTextWatcher does.
 */
package app.dialog.ui;

import android.text.Editable;
import android.text.TextWatcher;

public class NoOpTextWatcher implements TextWatcher {
    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
    }
}
