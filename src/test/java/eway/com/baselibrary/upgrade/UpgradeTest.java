/*
 * Runs the app's update check and the UpdateService download against a local HttpServer. The
 * server answers /apkData with whatever JSON the test put into replies and serves a 5000-byte
 * package at /app.apk. It cuts /cut.apk off after 2048 bytes and returns 404 for any other path. A
 * handler on the main looper records every MessageBus message, so tests can wait for the outcome
 * codes. check() launches MainActivity, which must start the check, and returns the dialog it
 * shows; startedUpdateUrl() finds the URL passed to UpdateService, and download() runs that
 * service directly.
 */
package eway.com.baselibrary.upgrade;

import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import app.dialog.res.ViewIds;
import app.net.AppPaths;
import app.net.AppState;
import app.net.MessageBus;

import com.evranix.poll.Host;
import com.evranix.poll.view.MainActivity;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class UpgradeTest {
    /**
     * All-zero package body; the test only compares the saved file's size with its length.
     */
    static final byte[] APK = new byte[5000];
    HttpServer server;
    final Map<String, String> replies = new HashMap<>();
    final List<Message> messages = new ArrayList<>();
    MainActivity activity;

    @Before
    public void serve() throws Exception {
        // Port 0 lets the system pick a free port. It is read back below for baseUrl and for PORT
        // in replies.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            if (path.equals("/app.apk") || path.equals("/cut.apk")) {
                // A declared length of 0 makes the server send the body chunked, so the cut
                // response has no fixed length. The full package declares all 5000 bytes.
                exchange.sendResponseHeaders(200, path.contains("cut") ? 0 : APK.length);
                // The first 2048 bytes are flushed before any cut, so the client receives part of
                // the body before the exchange fails.
                exchange.getResponseBody().write(APK, 0, 2048);
                exchange.getResponseBody().flush();
                if (path.contains("cut"))
                    throw new RuntimeException("connection cut");
                exchange.getResponseBody().write(APK, 2048, APK.length - 2048);
            } else if (replies.containsKey(path)) {
                // Replies write the server as PORT, so URLs inside the JSON point back at this
                // server.
                byte[] body = replies.get(path).replace("PORT", "" + server.getAddress().getPort())
                    .getBytes(StandardCharsets.UTF_8);
                exchange.getResponseHeaders().add("Content-Type", "application/json");
                exchange.sendResponseHeaders(200, body.length);
                exchange.getResponseBody().write(body);
            } else {
                // A length of -1 sends the 404 with no body.
                exchange.sendResponseHeaders(404, -1);
            }
            exchange.close();
        });
        server.start();
        AppPaths.baseUrl = "http://127.0.0.1:" + server.getAddress().getPort();
        // Cleared so that an update record left by an earlier test cannot affect this one.
        AppState.updateInfo = null;
        new MessageBus().addListener(new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                // A copy is kept because the Looper recycles the original message once
                // handleMessage returns.
                messages.add(Message.obtain(msg));
            }
        });
    }

    @After
    public void stop() {
        // Only tests that called check() have an activity to finish.
        if (activity != null)
            activity.finish();
        server.stop(0);
    }

    private Dialog check(String reply) {
        replies.put("/apkData", reply);
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Runs one second of main-looper time and then waits for the first bus message. The
        // returned dialog is null when none was shown.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Host.until(() -> !messages.isEmpty());
        return ShadowDialog.getLatestDialog();
    }

    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    private static String startedUpdateUrl() {
        Intent started;
        do {
            // Skips other started services until reaching the one for UpdateService.
            started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        } while (!started.getComponent().getClassName().equals(UpdateService.class.getName()));
        return started.getStringExtra("update_url");
    }

    private Intent download(String url) {
        Intent intent = new Intent().putExtra("update_url", url);
        // Creates and starts the service with flags 0 and start id 1, bypassing any dialog.
        Robolectric.buildService(UpdateService.class, intent).create().startCommand(0, 1);
        return intent;
    }

    @Test
    public void newerVersionOffersUpdateThatDownloadsAndInstalls() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Dialog dialog = check("{\"code\":0,\"version\":\"2.0\",\"VersionCode\":\"5\",\"note\":\"修复\","
            + "\"url\":\"http://127.0.0.1:PORT/app.apk\",\"force\":0}");
        assertTrue(dialog.isShowing());
        assertEquals("发现新版本", text(dialog, ViewIds.title));
        // The content is the version line, then the reply's note on a new line.
        assertEquals("最新版本：2.0\n修复", text(dialog, ViewIds.content));
        assertEquals("更新", text(dialog, ViewIds.confirm));
        assertEquals("以后再说", text(dialog, ViewIds.cancle));

        dialog.findViewById(ViewIds.confirm).performClick();
        assertFalse(dialog.isShowing());
        String url = startedUpdateUrl();
        // PORT was replaced in the reply, so the service gets this server's own package URL.
        assertEquals(AppPaths.baseUrl + "/app.apk", url);

        download(url);
        // The download is awaited inside Host.exitAsked, which must report true before the install
        // intent is looked for.
        assertTrue(Host.exitAsked(() -> Host.until(() -> false)));
        Intent install;
        do {
            install = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        } while (!Intent.ACTION_VIEW.equals(install.getAction()));
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals("com.evranix.poll.provider", install.getData().getAuthority());
        File saved = new File(RuntimeEnvironment.getApplication().getFilesDir(), "app.apk");
        // The saved file holds all 5000 bytes, so the download was not cut short.
        assertEquals(APK.length, Files.size(saved.toPath()));
    }

    @Test
    public void sameVersionShowsNothingAndFailuresSend1003() {
        // A reply with version 1.0 and VersionCode 1 shows no dialog and sends 1002.
        assertNull(check("{\"code\":0,\"version\":\"1.0\",\"VersionCode\":\"1\",\"force\":0}"));
        assertEquals(1002, messages.get(0).what);

        // A reply without a VersionCode is still parsed, with a version code of 0, and still sends
        // 1002.
        replies.put("/apkData", "{\"code\":0,\"version\":\"1.1\",\"force\":0}");
        messages.clear();
        app.storage.UpdateChecker.checkUpdate();
        Host.until(() -> !messages.isEmpty());
        assertEquals(1002, messages.get(0).what);
        assertEquals(0, AppState.updateInfo.getVersionCode());

        // A non-zero code in the reply sends 1003.
        replies.put("/apkData", "{\"code\":7,\"error\":\"no data\"}");
        messages.clear();
        app.storage.UpdateChecker.checkUpdate();
        Host.until(() -> !messages.isEmpty());
        assertEquals(1003, messages.get(0).what);

        // With no reply registered, the server answers 404, and the 1003 message carries the
        // status text "Not Found".
        replies.remove("/apkData");
        messages.clear();
        app.storage.UpdateChecker.checkUpdate();
        Host.until(() -> !messages.isEmpty());
        assertEquals(1003, messages.get(0).what);
        assertEquals("Not Found", messages.get(0).obj);
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void forcedUpgradeCannotBeSkippedAndComesBackAfterAFailedDownload() {
        Dialog dialog = check("{\"code\":0,\"version\":\"3.0\",\"VersionCode\":\"9\",\"note\":\"\","
            + "\"url\":\"http://127.0.0.1:PORT/missing.apk\",\"force\":1}");
        // force 1 hides the cancel button.
        assertEquals(View.GONE, dialog.findViewById(ViewIds.cancle).getVisibility());

        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        android.net.NetworkInfo network = cm.getActiveNetworkInfo();
        // With no active network, confirming only shows a toast. The forced dialog stays up and
        // cannot be cancelled.
        shadowOf(cm).setActiveNetworkInfo(null);
        dialog.findViewById(ViewIds.confirm).performClick();
        assertEquals("网络不可用，请检查网络设置", ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());
        assertFalse(shadowOf(dialog).isCancelable());

        shadowOf(cm).setActiveNetworkInfo(network);
        // With the network restored, confirming replaces the dialog with the updating one and
        // starts the service.
        dialog.findViewById(ViewIds.confirm).performClick();
        Dialog updating = ShadowDialog.getLatestDialog();
        assertEquals("正在更新，请稍候…", text(updating, ViewIds.content));
        String url = startedUpdateUrl();

        // missing.apk gets a 404. The updating dialog must then be replaced, a connection-failure
        // toast must appear and the update dialog must show again.
        download(url);
        assertTrue(Host.until(() -> ShadowDialog.getLatestDialog() != updating));
        assertEquals("无法连接服务器", ShadowToast.getTextOfLatestToast());
        assertEquals("发现新版本", text(ShadowDialog.getLatestDialog(), ViewIds.title));
    }

    @Test
    public void cutDownloadShowsRetryAndBadAddressIsRefused() {
        // An empty UpdateInfo is set as the current record; this test runs no check that would set
        // one.
        AppState.updateInfo = new eway.com.baselibrary.model.UpdateInfo();
        // The path /app is refused with a toast, while /cut.apk below is fetched.
        download("http://127.0.0.1:" + server.getAddress().getPort() + "/app");
        assertEquals("非法的安装包地址", ShadowToast.getTextOfLatestToast());

        download("http://127.0.0.1:" + server.getAddress().getPort() + "/cut.apk");
        NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication()
            .getSystemService(Context.NOTIFICATION_SERVICE);
        // The cut download sends 1001 and leaves a notification whose text offers a retry.
        assertTrue(Host.until(() -> !messages.isEmpty()));
        assertEquals(1001, messages.get(0).what);
        assertEquals("下载失败，点击重试",
            shadowOf(nm.getActiveNotifications()[0].getNotification()).getContentText());
    }
}
