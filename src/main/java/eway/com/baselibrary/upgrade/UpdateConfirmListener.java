/*
 * Confirm-button callback for the upgrade prompt. With a network it starts UpdateService with the
 * URL from AppState.updateInfo and, for a forced update (force 1), replaces the shared dialog with
 * a non-cancelable updating notice. Without a network it shows a tip and starts nothing.
 */
package eway.com.baselibrary.upgrade;

import android.content.Context;
import android.content.Intent;

import app.dialog.res.StringIds;
import app.dialog.ui.BaseDialog;
import app.net.AppState;
import app.net.DialogFactory;
import app.net.FileUtils;
import app.net.NetworkUtils;

final class UpdateConfirmListener implements BaseDialog.Callback {

    final Context context;

    UpdateConfirmListener(Context context) {
        this.context = context;
    }

    @Override
    public void call() {
        if (NetworkUtils.isNetworkAvailable(context)) {
            UpdateDialogs.dialog.setDismissOnConfirm(true);
            Intent intent = new Intent(context, UpdateService.class);
            // The extra key must match the one UpdateService reads in onStartCommand.
            intent.putExtra("update_url", AppState.updateInfo.getDownloadUrl());
            context.startService(intent);
            if (AppState.updateInfo.getForce() == 1) {
                // Reassigning the static field means later callbacks act on this notice, not on
                // the prompt.
                UpdateDialogs.dialog = DialogFactory.createDefault(context);
                UpdateDialogs.dialog.hideTitle();
                UpdateDialogs.dialog.setContent(context.getString(StringIds.app_updating));
                UpdateDialogs.dialog.setCancelable(false);
                UpdateDialogs.dialog.show();
            }
        } else {
            if (AppState.updateInfo.getForce() == 1) {
                UpdateDialogs.dialog.setDismissOnConfirm(false);
            } else {
                UpdateDialogs.dialog.setDismissOnConfirm(true);
            }
            FileUtils.showTip(StringIds.tip_network_unavailable);
        }
    }
}
