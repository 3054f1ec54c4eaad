/*
 * Starts MainActivity under Robolectric with external storage mounted, and runs its looper until
 * the message bus posts something or the wait ends. It then prints whether the activity lives, the
 * WebView's last URL, its android JavaScript bridge, the upgrade check's outcome and any dialog
 * still showing. main runs this test through JUnitCore, prints each failure's trace, and exits 0
 * on success or 1 otherwise.
 */
package com.evranix.poll;

import android.app.Dialog;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.webkit.WebView;
import android.widget.TextView;

import app.dialog.res.ViewIds;
import app.net.AppPaths;
import app.net.MessageBus;

import com.evranix.poll.view.MainActivity;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWebView;

import java.util.concurrent.TimeUnit;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start: Robolectric, the app's host here, creates the Application and MainActivity as a
 * phone with storage would, lets its looper run past the upgrade check, and prints what the screen
 * holds. The upgrade server is -Dpoll.baseUrl (default: this machine, port 8081).
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
    public static void main(String[] args) {
        Result result = JUnitCore.runClasses(Start.class);
        for (Failure failure : result.getFailures())
            System.err.println(failure.getTrace());
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void start() {
        AppPaths.baseUrl = System.getProperty("poll.baseUrl", "http://127.0.0.1:8081");
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        int[] answer = {0};
        // The listener stores the what of the latest message on the bus; the report reads 1002 as
        // answered, 1003 as failed and anything else as no answer.
        new MessageBus().addListener(new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                answer[0] = msg.what;
            }
        });
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Advancing the main looper by one second runs work posted with delays up to that before
        // the wait on the bus starts.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        Host.until(() -> answer[0] != 0);
        ShadowWebView web = shadowOf((WebView) activity.findViewById(R.id.webview));
        System.out.println("MainActivity started: " + !activity.isFinishing());
        System.out.println("WebView loaded: " + web.getLastLoadedUrl());
        System.out.println("JavaScript bridge 'android': " + web.getJavascriptInterface("android"));
        System.out.println("Upgrade check (" + AppPaths.baseUrl + "/apkData): "
            + (answer[0] == 1002 ? "answered" : answer[0] == 1003 ? "failed" : "no answer"));
        Dialog dialog = ShadowDialog.getLatestDialog();
        // A dialog is printed only while it is still showing, by the text of its title and content
        // views.
        if (dialog != null && dialog.isShowing())
            System.out.println("Dialog: " + ((TextView) dialog.findViewById(ViewIds.title)).getText()
                + " / " + ((TextView) dialog.findViewById(ViewIds.content)).getText());
    }
}
