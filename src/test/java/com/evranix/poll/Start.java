package com.evranix.poll;

import android.os.Environment;
import android.webkit.WebView;

import app.net.AppPaths;

import com.evranix.poll.view.MainActivity;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWebView;

import java.util.concurrent.TimeUnit;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start: Robolectric, the app's host here, creates the Application and MainActivity as a
 * phone would, lets its looper run, and prints what the screen holds. The upgrade server is
 * -Dpoll.baseUrl (default: this machine, port 8081).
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
    public void start() throws Exception {
        AppPaths.baseUrl = System.getProperty("poll.baseUrl", "http://127.0.0.1:8081");
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        Thread.sleep(2000);
        ShadowLooper.idleMainLooper();
        ShadowWebView web = shadowOf((WebView) activity.findViewById(R.id.webview));
        System.out.println("MainActivity started: " + !activity.isFinishing());
        System.out.println("WebView loaded: " + web.getLastLoadedUrl());
        System.out.println("JavaScript bridge 'android': " + web.getJavascriptInterface("android"));
    }
}
