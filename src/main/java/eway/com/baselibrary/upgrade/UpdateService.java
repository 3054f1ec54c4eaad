/*
 * Downloads the update package over HTTP on a background thread and hands the result to
 * UpdateHandler. onStartCommand reads the URL extra, derives the file name, builds an ongoing
 * notification and starts DownloadRunnable; downloadFile streams the body into the app's private
 * files directory while updating the notification's progress. On success the runnable posts what 0
 * (install); on any exception it posts what 1, first showing a tap-to-retry notification if the
 * server had answered. The downloading flag and the saveDir and fileName fields are shared with
 * UpdateHandler, which reads them on the handler's thread.
 */
package eway.com.baselibrary.upgrade;

import android.annotation.SuppressLint;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import androidx.core.app.NotificationCompat;

import app.dialog.res.DrawableIds;
import app.dialog.res.StringIds;
import app.net.FileUtils;
import app.net.Logger;

import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class UpdateService extends Service {
    /**
     * UpdateHandler joins saveDir and fileName to find the package, so together they must name the
     * file downloadFile wrote.
     */
    String saveDir;
    String fileName;
    private String url;
    private String appName;
    NotificationCompat.Builder notificationBuilder;
    private NotificationManager notificationManager;
    /**
     * Set once the server answers with anything but 404 and cleared by UpdateHandler; it blocks a
     * second start and separates connection failures from mid-download failures.
     */
    boolean downloading = false;
    private Thread updateThread;

    @SuppressLint("HandlerLeak")
    private Handler handler = new UpdateHandler(this);

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A live thread also counts, covering the gap before downloadFile sets downloading.
        if (downloading || updateThread != null && updateThread.isAlive()) {
            //防重复启动更新服务
            return Service.START_NOT_STICKY;
        }
        url = intent.getStringExtra("update_url");
        Logger.info("UpdateService", "url:" + url);
        try {
            PackageInfo packageInfo = getPackageManager().getPackageInfo(getPackageName(), PackageManager.GET_ACTIVITIES);
            appName = getPackageManager().getApplicationLabel(packageInfo.applicationInfo).toString();
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        if (url != null && url.contains(".apk")) {
            // Takes the text after the last slash up to and including ".apk"; a URL ending in
            // /dl/app-v2.apk?t=1 gives app-v2.apk.
            fileName = url.substring((url.lastIndexOf("/") + 1), (url.indexOf(".apk") + 4));
            Logger.info("UpdateService", "fileName:"+fileName);
            // 安装包只存在应用自己的目录，别的应用改不了
            saveDir = getFilesDir().getAbsolutePath();

            //更新通知栏
            notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            // Android O and later show a notification only through a channel, so one is created
            // first; older versions use the builder without a channel id.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                String channel = "110";
                NotificationChannel notificationChannel = new NotificationChannel(channel, "更新版本", NotificationManager.IMPORTANCE_HIGH);
                notificationManager.createNotificationChannel(notificationChannel);
                notificationBuilder = new NotificationCompat.Builder(UpdateService.this, channel);
            } else {
                notificationBuilder = new NotificationCompat.Builder(UpdateService.this);
            }
            notificationBuilder.setSmallIcon(DrawableIds.ic_launcher);
            notificationBuilder.setAutoCancel(false);
            notificationBuilder.setOngoing(true);
            // Indeterminate until downloadFile has a percentage, and it stays that way if the
            // server sends no length.
            notificationBuilder.setProgress(0, 0, true);
            notificationBuilder.setContentTitle(getString(StringIds.app_download_update, appName));
            notificationBuilder.setContentText(getString(StringIds.app_download_update, appName));
            updateThread = new Thread(new DownloadRunnable(), "UpdateService");
            updateThread.start();
        }else {
            FileUtils.showToast(this, StringIds.illegal_app_addr);
            Logger.error("UpdateService", "illegal app url:"+url);
        }
        return Service.START_NOT_STICKY;
    }

    private class DownloadRunnable implements Runnable{

        @Override
        public void run() {
            try {
                // A zero-byte result posts no message.
                long downloadSize = downloadFile(url);
                Logger.info("UpdateService", downloadSize / 1024 + "");
                if (downloadSize > 0) {
                    Message message = handler.obtainMessage();
                    message.what = 0;
                    handler.sendMessage(message);
                    /*****下载完成*****/
                    notificationManager.cancel(101);
                }
            } catch (Exception e) {
                // Only failures after the server answered get the retry notification; its
                // PendingIntent restarts this service with the same URL, and FLAG_ONE_SHOT lets it
                // fire once.
                if (downloading) {
                    Intent intentDown = new Intent(UpdateService.this, UpdateService.class);
                    intentDown.putExtra("update_url", url);
                    PendingIntent pendingIntent = PendingIntent.getService(UpdateService.this, 0, intentDown, PendingIntent.FLAG_ONE_SHOT);
                    notificationBuilder.setContentText(getString(StringIds.app_download_fail));
                    notificationBuilder.setContentIntent(pendingIntent);
                    notificationBuilder.setProgress(0, 0, true);
                    notificationBuilder.setOngoing(true);
                    notificationBuilder.setAutoCancel(true);
                    notificationManager.notify(101, notificationBuilder.build());
                }

                // Posted for every failure, before or during the transfer; UpdateHandler picks the
                // tip by looking at downloading.
                Message message = handler.obtainMessage();
                message.what = 1;
                handler.sendMessage(message);
                e.printStackTrace();
            }

        }
    }

    /**
     * Returns the number of bytes written. A 404 or any I/O error propagates to DownloadRunnable,
     * and finally disconnects and closes both streams whether or not the copy finished.
     */
    private long downloadFile(String url) throws Exception {
        HttpURLConnection con = null;
        InputStream is = null;
        FileOutputStream fos = null;
        long downloadSize = 0;
        try {
            URL downloadUrl = new URL(url);
            con = (HttpURLConnection) downloadUrl.openConnection();
            con.setConnectTimeout(10000);
            con.setReadTimeout(20000);
            int updateTotalSize = con.getContentLength();
            // Only 404 is rejected here; other error statuses fail when getInputStream throws
            // below.
            if (con.getResponseCode() == HttpURLConnection.HTTP_NOT_FOUND) {
                throw new Exception("fail!");
            }
            // From here on an exception counts as a download failure rather than a connection
            // failure.
            downloading = true;

            con.getResponseCode();
            is = con.getInputStream();
            // saveDir is getFilesDir(), so the package goes there whether or not a card is mounted.
            fos = openFileOutput(fileName, Context.MODE_PRIVATE);
            byte[] buffer = new byte[2048];
            int ch = 0;
            int percent = 0;
            int count = 0;
            while ((ch = is.read(buffer)) > 0) {
                fos.write(buffer, 0, ch);
                //跟新下载数对应的通知
                downloadSize += ch;
                // Percentage of the content length; 512000 of 2048000 bytes gives 25. When the
                // length is unknown (not positive) it stays 0 and no progress is shown.
                count = updateTotalSize > 0 ? (int) (downloadSize * 100 / updateTotalSize) : 0;
                if (percent != count) {
                    // Only multiples of 4 reach the notification, so at most 25 updates (4 through
                    // 100), while percent still advances on skipped values so each value is acted
                    // on once.
                    if (count % 4 == 0) {
                        notificationBuilder.setProgress(100, count, false);
                        notificationBuilder.setContentText(getString(StringIds.app_download_progress, count));
                        notificationManager.notify(101, notificationBuilder.build());
                    }
                    percent = count;
                }
            }
        }finally {
            if (con != null) {
                con.disconnect();
            }
            if (is != null) {
                is.close();
            }
            if (fos != null) {
                fos.close();
            }
        }
        return downloadSize;
    }
}
