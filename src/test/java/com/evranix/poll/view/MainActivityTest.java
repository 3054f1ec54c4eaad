/*
 * Exercises MainActivity, the WebView host of the portal page, and the JsBridge it registers under
 * the JavaScript name "android". Each test starts from a freshly set-up activity, with the base
 * URL pointed at a local address and external storage reported as mounted. open() captures the
 * WebView shadow and the bridge. It also clears started activities, so nextStarted() returns only
 * what the test itself triggers. The tests cover URL and geolocation filtering by host, MessageBus
 * registration, back-key handling, the file chooser, stored logins, location, SMS verification,
 * auto-login and the intents the bridge starts for other apps.
 */
package com.evranix.poll.view;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.webkit.ValueCallback;
import android.webkit.WebViewClient;

import androidx.appcompat.app.AlertDialog;

import app.net.AppPaths;
import app.net.MessageBus;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.evranix.poll.Host;
import com.evranix.poll.common.PathConfig;
import com.evranix.poll.web.JsBridge;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    ActivityController<MainActivity> controller;
    MainActivity activity;
    ShadowWebView web;
    JsBridge bridge;

    @After
    public void finish() {
        // Finishes only the activity held in the field at the end; open() may have replaced an
        // earlier one during the test.
        activity.finish();
    }

    @Before
    public void start() {
        // Both values are set before open(), so the activity already sees them during setup.
        AppPaths.baseUrl = "http://127.0.0.1:9";
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        open(new Intent(Intent.ACTION_MAIN));
    }

    private void open(Intent intent) {
        controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
        activity = controller.get();
        web = shadowOf(activity.webView);
        // The bridge is fetched by the name it was registered under on the WebView.
        bridge = (JsBridge) web.getJavascriptInterface("android");
        // Drops whatever setup started, so nextStarted() in a test sees only intents that test
        // caused.
        shadowOf(activity).clearNextStartedActivities();
    }

    private Intent nextStarted() {
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void startLoadsPortalWithBridgePermissionsAndLocation() throws Exception {
        assertEquals(PathConfig.navUrl, web.getLastLoadedUrl());
        assertTrue(activity.webView.getSettings().getJavaScriptEnabled());
        assertTrue(bridge != null);
        // Camera must be among the permissions requested at start.
        assertTrue(Arrays.asList(shadowOf(activity).getLastRequestedPermission().requestedPermissions)
            .contains(Manifest.permission.CAMERA));
        // The location client field is private, so reflection reads it to check that it was
        // started.
        Field client = MainActivity.class.getDeclaredField("mlocationClient");
        client.setAccessible(true);
        assertTrue(((AMapLocationClient) client.get(activity)).isStarted());
    }

    @Test
    public void otherHostsGetNeitherTheWebViewNorTheLocation() {
        WebViewClient client = web.getWebViewClient();
        // A URL on another host is refused by the WebView client; true means the WebView does not
        // load it. The current page stays in place, and the URL goes out as a started intent.
        assertTrue(client.shouldOverrideUrlLoading(activity.webView, "http://other.example/x"));
        assertEquals(PathConfig.navUrl, web.getLastLoadedUrl());
        assertEquals("http://other.example/x", nextStarted().getDataString());
        // Builds a page on the portal's own host; this relies on navUrl containing "/nav".
        String page = PathConfig.navUrl.replace("/nav", "/a/list");
        client.shouldOverrideUrlLoading(activity.webView, page);
        assertEquals(page, web.getLastLoadedUrl());

        boolean[] granted = new boolean[2];
        // Geolocation must be denied to a foreign origin and allowed to the portal's origin. Each
        // answer is captured in its own slot.
        web.getWebChromeClient().onGeolocationPermissionsShowPrompt("http://other.example",
            (origin, allow, retain) -> granted[0] = allow);
        web.getWebChromeClient().onGeolocationPermissionsShowPrompt(page.replace("/a/list", ""),
            (origin, allow, retain) -> granted[1] = allow);
        assertFalse(granted[0]);
        assertTrue(granted[1]);
    }

    @Test
    public void destroyedScreenLeavesTheMessageBus() throws Exception {
        // MessageBus keeps its listeners in a static list, read here by reflection and compared
        // with the activity's own handler.
        Field listeners = MessageBus.class.getDeclaredField("listeners");
        listeners.setAccessible(true);
        Field own = MainActivity.class.getDeclaredField("eventListener");
        own.setAccessible(true);
        Object handler = own.get(activity);
        assertTrue(((List<?>) listeners.get(null)).contains(handler));
        // Driving the lifecycle through destroy must take the handler out of that list.
        controller.pause().stop().destroy();
        assertFalse(((List<?>) listeners.get(null)).contains(handler));
    }

    @Test
    public void backGoesBackThenAsksBeforeExit() {
        // While the WebView can go back, the back key calls goBack exactly once.
        web.setCanGoBack(true);
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(1, web.getGoBackInvocations());

        // Once the login page is loaded, back opens a confirmation dialog instead. Its negative
        // button only dismisses the dialog and leaves the activity running.
        activity.webView.loadUrl("http://host/a/login");
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        assertFalse(activity.isFinishing());

        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        AlertDialog exit = (AlertDialog) ShadowDialog.getLatestDialog();
        // The positive button is clicked inside Host.exitAsked, which must report true, and the
        // activity must then be finishing.
        assertTrue(Host.exitAsked(() -> {
            exit.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            shadowOf(Looper.getMainLooper()).idle();
        }));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void fileChooserOffersAllSourcesAndHandsBackTheResult() {
        // Registers an app that answers image capture; the chooser below is expected to lead with
        // a camera intent.
        ResolveInfo cameraApp = new ResolveInfo();
        cameraApp.activityInfo = new android.content.pm.ActivityInfo();
        cameraApp.activityInfo.packageName = "camera";
        cameraApp.activityInfo.name = "Camera";
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(
            new Intent(MediaStore.ACTION_IMAGE_CAPTURE), cameraApp);
        Uri[][] got = new Uri[1][];
        ValueCallback<Uri[]> callback = value -> got[0] = value;

        web.getWebChromeClient().onShowFileChooser(activity.webView, callback, null);
        Intent chooser = nextStarted();
        // The chooser wraps a GET_CONTENT intent. It also offers three initial intents in a fixed
        // order: camera, signature pad, fingerprint reader.
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals(Intent.ACTION_GET_CONTENT,
            ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
        Intent[] initial = (Intent[]) chooser.getParcelableArrayExtra(Intent.EXTRA_INITIAL_INTENTS);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, initial[0].getAction());
        assertEquals(HandWriteActivity.class.getName(), initial[1].getComponent().getClassName());
        assertEquals(BluetoothReaderActivity.class.getName(), initial[2].getComponent().getClassName());

        Uri picked = Uri.parse("content://media/1");
        // A result that carries data hands that URI to the page callback.
        shadowOf(activity).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(picked));
        assertEquals(picked, got[0][0]);

        web.getWebChromeClient().onShowFileChooser(activity.webView, callback, null);
        chooser = nextStarted();
        Intent camera = ((Intent[]) chooser.getParcelableArrayExtra(Intent.EXTRA_INITIAL_INTENTS))[0];
        // A RESULT_OK result with no data makes the callback get the camera's EXTRA_OUTPUT file
        // instead, compared by path.
        Uri photo = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        shadowOf(activity).receiveResult(chooser, Activity.RESULT_OK, null);
        assertEquals(photo.getPath(), got[0][0].getPath());

        web.getWebChromeClient().onShowFileChooser(activity.webView, callback, null);
        // Cancelling must call back with null. got[0] still held the photo URI at this point, so
        // assertNull proves the callback ran rather than being skipped.
        shadowOf(activity).receiveResult(nextStarted(), Activity.RESULT_CANCELED, null);
        assertNull(got[0]);
    }

    @Test
    public void loginsAreRememberedAndForgotten() throws Exception {
        assertTrue(bridge.saveLoginUser("13800000000", "pw"));
        assertTrue(bridge.saveLoginUser("13900000000", "pw2"));
        // Saving an existing login name again still leaves two entries. The updated name moves to
        // the end with its new password, leaving the other name first.
        bridge.saveLoginUser("13800000000", "new");
        JSONArray users = new JSONArray(bridge.getLoginUserList());
        assertEquals(2, users.length());
        assertEquals("13900000000", users.getJSONObject(0).getString("loginName"));
        assertEquals("new", users.getJSONObject(1).getString("password"));
        assertTrue(bridge.removeLoginUser("13800000000"));
        assertEquals(1, new JSONArray(bridge.getLoginUserList()).length());
        assertTrue(bridge.clearLoginUser());
        // Once cleared, the list is returned as an empty string, not an empty JSON array.
        assertEquals("", bridge.getLoginUserList());

        // saveUserId answers with the string "true" and stores the id under "userId" in the
        // "config" preferences.
        assertEquals("true", bridge.saveUserId("u7"));
        assertEquals("u7", activity.getSharedPreferences("config", 0).getString("userId", null));
    }

    @Test
    public void deviceInfoCarriesTheLastGoodFix() throws Exception {
        AMapLocation fix = new AMapLocation("gps");
        fix.setErrorCode(AMapLocation.LOCATION_SUCCESS);
        fix.setLatitude(31.5);
        fix.setLongitude(120.25);
        fix.setAddress("A street");
        activity.locationListener.onLocationChanged(fix);
        AMapLocation failed = new AMapLocation("gps");
        // A fix with a non-success error code arrives last, yet the reported values must still be
        // those of the earlier successful fix.
        failed.setErrorCode(12);
        activity.locationListener.onLocationChanged(failed);

        JSONObject info = new JSONObject(bridge.getDeviceInfo());
        assertEquals(31.5, info.getDouble("lat"), 0);
        assertEquals(120.25, info.getDouble("lng"), 0);
        assertEquals("A street", info.getString("address"));
        // The model field is taken from Build.MODEL.
        assertEquals(android.os.Build.MODEL, info.getString("model"));
    }

    private String smsResult() {
        // Waits for the page to be handed a setSMSResult call. The wait's own result is ignored;
        // the caller asserts the returned URL.
        Host.until(() -> web.getLastLoadedUrl().startsWith("javascript:setSMSResult"));
        return web.getLastLoadedUrl();
    }

    @Test
    public void smsCodeIsVerifiedForThePage() throws Exception {
        ShadowLog.clear();
        bridge.getVerificationCode("86", "13700000000");
        // The last four characters of the first SMSSDK log message are taken as the code that was
        // sent.
        Host.until(() -> !ShadowLog.getLogsForTag("SMSSDK").isEmpty());
        String log = ShadowLog.getLogsForTag("SMSSDK").get(0).msg;
        String code = log.substring(log.length() - 4);
        // The wrong code is whichever of 0000 and 1111 differs from the real code, so it can never
        // match by chance.
        bridge.submitVerificationCode("86", "13700000000", code.equals("0000") ? "1111" : "0000");
        assertEquals("javascript:setSMSResult(false)", smsResult());
        // Reloading the portal replaces the last loaded URL, so the next wait cannot return the
        // earlier setSMSResult(false) at once.
        activity.webView.loadUrl(PathConfig.navUrl);
        bridge.submitVerificationCode("86", "13700000000", code);
        assertEquals("javascript:setSMSResult(true)", smsResult());
    }

    @Test
    public void autoLoginRunsOnlyWithExtras() {
        // Without extras in the launch intent, doOnLoad leaves the portal as the last loaded URL.
        bridge.doOnLoad();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(PathConfig.navUrl, web.getLastLoadedUrl());

        // Relaunching with an "ID" extra makes doOnLoad send the loginAndGoto call to the page
        // once the main looper runs.
        open(new Intent(Intent.ACTION_MAIN).putExtra("ID", "7"));
        bridge.doOnLoad();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("javascript:loginAndGoto()", web.getLastLoadedUrl());
    }

    @Test
    public void meetingAppNeedsAllSixFields() {
        // The fourth argument, the meeting password, is empty, so only a toast appears and nothing
        // is started.
        bridge.callMeetingApp("server", "meeting", "nick", "", "user", "pwd");
        assertEquals("会议密码为空", ShadowToast.getTextOfLatestToast());
        assertNull(nextStarted());

        bridge.callMeetingApp("server", "meeting", "nick", "pwd", "user", "pwd");
        // All six values are joined with slashes after the v2tech scheme, with a trailing slash.
        assertEquals("v2tech://server/meeting/nick/pwd/user/pwd/", nextStarted().getDataString());

        // With activity checking on, starting an intent that nothing resolves throws
        // ActivityNotFoundException, and the bridge turns that into a toast.
        shadowOf(activity.getApplication()).checkActivities(true);
        bridge.callMeetingApp("server", "meeting", "nick", "pwd", "user", "pwd");
        assertEquals("未安装视频会议应用", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void bundledAppsInstallAndVpnSettingsOpen() throws Exception {
        // The package is copied into the files directory and offered for install through a content
        // URI with the APK MIME type. The copy's contents must include the file's name.
        assertTrue(bridge.installXunfeiApk());
        Intent install = nextStarted();
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals("content", install.getData().getScheme());
        assertTrue(new String(Files.readAllBytes(new File(activity.getFilesDir(), "xunfei.apk").toPath()))
            .contains("xunfei.apk"));
        // startSSH offers a second bundled package the same way, by a path ending in its file
        // name.
        bridge.startSSH();
        assertTrue(nextStarted().getData().getPath().endsWith("connectbot.apk"));

        // isAppInstalled turns true only once the package it checks for is installed.
        assertFalse(bridge.isAppInstalled());
        PackageInfo speech = new PackageInfo();
        speech.packageName = "com.iflytek.speechcloud";
        shadowOf(activity.getPackageManager()).installPackage(speech);
        assertTrue(bridge.isAppInstalled());

        bridge.startVpn();
        // startVpn opens the system VPN settings action.
        assertEquals("android.net.vpn.SETTINGS", nextStarted().getAction());
    }
}
