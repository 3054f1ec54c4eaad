/*
 * Builds and shows the upgrade prompt from AppState.updateInfo and keeps it in the static dialog
 * field that the confirm and cancel listeners act on. showUpgradeDialog does nothing without
 * update info or when the Activity is finishing, and it dismisses any prompt still showing before
 * creating the next one.
 */
package eway.com.baselibrary.upgrade;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;

import app.dialog.res.StringIds;
import app.dialog.ui.BaseDialog;
import app.net.AppState;
import app.net.DialogFactory;

public class UpdateDialogs {

    /**
     * Shared, package-visible reference; UpdateConfirmListener may reassign it, so the listeners
     * act on whichever dialog was stored last.
     */
    static BaseDialog dialog;


    /**
     * Returns 0 when the package lookup fails.
     */
    public static int getVersionCode(Context context) {
        int versionCode = 0;
        try {
            versionCode = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionCode;
    }

    public static void showUpgradeDialog(Context context) {
        if (AppState.updateInfo == null) {
            return;
        }
        // The context must be an Activity; anything else throws ClassCastException here.
        if (((Activity) context).isFinishing()) {
            return;
        }
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        dialog = DialogFactory.createByType(context, 1);
        dialog.setTitleResource(StringIds.app_upgrade_dialog_title);
        dialog.setContent(context.getString(StringIds.app_upgrade_content,
                AppState.updateInfo.getVersionName(), AppState.updateInfo.getDescription()));
        dialog.show();

        if (AppState.updateInfo.getForce() == 1) {
            dialog.setCancelable(false);
            dialog.hideCancelButton();
        }
        dialog.setConfirmButton(context.getString(StringIds.update), new UpdateConfirmListener(context));
        dialog.setCancelButton(context.getString(StringIds.app_upgrade_update_later), new UpdateCancelListener());
    }


}
