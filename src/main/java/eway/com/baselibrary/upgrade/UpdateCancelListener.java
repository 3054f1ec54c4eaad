/*
 * Cancel-button callback that dismisses whichever dialog UpdateDialogs.dialog currently holds.
 */
package eway.com.baselibrary.upgrade;

import app.dialog.ui.BaseDialog;

final class UpdateCancelListener implements BaseDialog.Callback {

    @Override
    public void call() {
        UpdateDialogs.dialog.dismiss();
    }
}
