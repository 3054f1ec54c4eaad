/*
 * Keeps MessageDialog's confirm button enabled only while its edit field holds text: onTextChanged
 * follows emptiness, and afterTextChanged also disables the button for whitespace-only input.
 */
package app.dialog.ui;

import android.text.Editable;
import android.text.TextUtils;

class InputTextWatcher extends NoOpTextWatcher {
    final BaseDialog.MessageDialog owner;

    InputTextWatcher(BaseDialog.MessageDialog owner) {
        this.owner = owner;
    }

    @Override
    public void afterTextChanged(Editable s) {
        super.afterTextChanged(s);
        // afterTextChanged runs after onTextChanged, so for input of only spaces the later call
        // wins and confirm ends disabled.
        if (s.toString().trim().equals("")) {
            owner.confirmButton.setEnabled(false);
        }
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        owner.confirmButton.setEnabled(!TextUtils.isEmpty(owner.editText.getText()));
    }
}
