/*
 * Handles results posted by UpdateService's download thread. Message 0 means the package was
 * saved: it launches the installer on saveDir/fileName, stops the service and exits the process.
 * Message 1 means failure: it shows a tip, sends 1001 through AppState.sendMessage and clears
 * downloading. Any other value stops the service.
 */
package eway.com.baselibrary.upgrade;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Message;

import androidx.core.content.FileProvider;

import app.dialog.res.StringIds;
import app.net.AppState;
import app.net.FileUtils;
import app.net.NetworkUtils;

import java.io.File;

class UpdateHandler extends Handler {
    final UpdateService service;

    UpdateHandler(UpdateService service) {
        this.service = service;
    }

    @SuppressLint("HandlerLeak")
    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case 0:
                service.downloading = false;
                Intent installIntent = new Intent(Intent.ACTION_VIEW);
                installIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                //兼容7.0
                Uri apkUri;
                // From Android N a file URI cannot be handed to another app, so a FileProvider
                // content URI with read permission is used; its authority, package name plus
                // ".provider", must match a provider the app declares.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    installIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    apkUri = FileProvider
                            .getUriForFile(AppState.context, service.getApplicationContext().getPackageName() + ".provider", new File(service.saveDir, service.fileName));
                } else {
                    apkUri = Uri.fromFile(new File(service.saveDir, service.fileName));
                }
                installIntent.setDataAndType(apkUri, "application/vnd.android.package-archive");
                // Re-added because setFlags on the N+ path replaced the earlier flags, and
                // starting an activity from a Service needs NEW_TASK.
                installIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                service.startActivity(installIntent);
                service.stopSelf();
                System.exit(0);
                break;
            case 1:
                int msgRes;
                // downloading is false when the failure came before the server answered, so the
                // tip depends on whether any network is up; after that point only forced updates
                // get a tip here.
                if (!service.downloading) {
                    msgRes = NetworkUtils.isNetworkAvailable(service) ?
                            StringIds.tip_server_unconnect : StringIds.tip_network_unavailable;
                    FileUtils.showTip(msgRes);
                } else if (AppState.updateInfo.getForce() == 1) {
                    msgRes = StringIds.tip_app_download_fail;
                    FileUtils.showTip(msgRes);
                }
                AppState.sendMessage(1001);
                // Cleared so onStartCommand accepts a retry.
                service.downloading = false;
                break;
            default:
                service.stopSelf();
                break;
        }
    }
}
