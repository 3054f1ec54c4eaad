/*
 * Exposes native Android actions to JavaScript in a WebView, with each @JavascriptInterface method
 * callable from page scripts. Saved logins are kept as one JSON array string under the "userList"
 * key in Prefs; the save, remove, list and clear methods all read or rewrite that single value.
 * Bundled packages are copied out of the assets and handed to the system installer. Launching
 * another app or reaching the WebView goes through the Activity and WebView passed to the
 * constructor, and the auto-login step is posted to the WebView's thread through LoginAutoRunner.
 */
package com.evranix.poll.web;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import app.storage.Prefs;

import cn.smssdk.SMSSDK;

import com.google.gson.Gson;
import com.evranix.poll.common.AppContext;
import com.evranix.poll.common.LogUtil;
import com.evranix.poll.common.StorageUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsBridge {
    private static String TAG = JsBridge.class.getSimpleName();
    /**
     * Above this SDK level the package is shared through FileProvider as a content URI. At this
     * level or below, a plain file URI is used. For example, API 24 takes the FileProvider branch
     * and API 23 does not.
     */
    public static int providerSdkLevel = 23;
    private Context context;
    private Activity activity;
    /**
     * Package-private so LoginAutoRunner can call loadUrl on it.
     */
    WebView webView;

    public JsBridge(Activity activity, Context context, WebView webView) {
        this.context = context;
        this.activity = activity;
        this.webView = webView;

    }

    /**
     * Copies the asset named apkName + ".mp3" to apkName + ".apk" in the app's files directory,
     * then opens the system installer on it. It returns true once the installer activity starts,
     * not once the package is installed. It returns false if external storage is not mounted, the
     * copy fails, no activity handles the intent, or an IOException occurs.
     */
    private boolean installApk(Context context, String apkName) {
        try {
            if (!StorageUtil.isExternalStorageMounted()) return false;
            String apkPath = context.getFilesDir() + "/" + apkName + ".apk";
            File file = new File(apkPath);
            if (!file.exists()) {
                file.createNewFile();
            }
            if (!copyStreamToFile(context.getAssets().open(apkName + ".mp3"), file)) return false;
            // The installer may read the package and pass through its folders, but not change them.
            String cmd = "chmod 644 " + file.getAbsolutePath();
            // exec starts each chmod without waiting for it to finish.
            Runtime.getRuntime().exec(cmd);
            String cmd1 = "chmod 711 " + file.getParent();
            Runtime.getRuntime().exec(cmd1);
            String cmd2 = "chmod 711 " + new File(file.getParent()).getParent();
            Runtime.getRuntime().exec(cmd2);

            Intent intent = new Intent();
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setAction(Intent.ACTION_VIEW);

            Uri intentUri = null;
            if (Build.VERSION.SDK_INT > providerSdkLevel) {
                // The authority is the application package name plus ".provider", so a provider
                // must be declared with exactly that authority. The read grant flag below lets the
                // installer open the content URI.
                intentUri = FileProvider.getUriForFile(context, context.getApplicationContext().getPackageName() + ".provider", file);
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            } else {
                intentUri = Uri.fromFile(file);
            }
            intent.setDataAndType(intentUri, "application/vnd.android.package-archive");
            context.startActivity(intent);
            return true;
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
            return false;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Copies the stream in 1024-byte chunks and closes both streams in every case, including the
     * caller's input stream. On an IOException it returns false and the output file may be left
     * partly written.
     */
    public boolean copyStreamToFile(InputStream in, File outputFile) {
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(outputFile);
            byte[] buffer = new byte[1024];
            int length;
            //copy the file content in bytes
            while ((length = in.read(buffer)) != -1) {

                out.write(buffer, 0, length);
            }
            System.out.println("Done!");
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } finally {
            try {
                if (in != null) {
                    in.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            try {
                if (out != null) {
                    out.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    @JavascriptInterface
    public void callMeetingApp(String server, String meetingId, String nickname, String meetingPassword, String userName, String userPassword) {
        Toast.makeText(activity, "欢迎使用视频会议，正在调取中...", Toast.LENGTH_LONG).show();

        // Every one of the six arguments must be non-empty; the first empty one shows a message
        // and stops.
        if (TextUtils.isEmpty(server)) {
            Toast.makeText(activity, "服务器IP为空", Toast.LENGTH_LONG).show();
            return;
        }
        if (TextUtils.isEmpty(meetingId)) {
            Toast.makeText(activity, "会议号为空", Toast.LENGTH_LONG).show();
            return;
        }

        if (TextUtils.isEmpty(nickname)) {
            Toast.makeText(activity, "昵称为空", Toast.LENGTH_LONG).show();
            return;
        }
        if (TextUtils.isEmpty(meetingPassword)) {
            Toast.makeText(activity, "会议密码为空", Toast.LENGTH_LONG).show();
            return;
        }
        if (TextUtils.isEmpty(userName)) {
            Toast.makeText(activity, "用户名为空", Toast.LENGTH_LONG).show();
            return;
        }
        if (TextUtils.isEmpty(userPassword)) {
            Toast.makeText(activity, "用户密码为空", Toast.LENGTH_LONG).show();
            return;
        }
        String uriStr = "v2tech://" + server + "/" + Uri.encode(meetingId) + "/" + Uri.encode(nickname) + "/" + Uri.encode(meetingPassword) + "/" + Uri.encode(userName) + "/" + Uri.encode(userPassword) + "/";
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(uriStr));
        try {
            activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(activity, "未安装视频会议应用", Toast.LENGTH_LONG).show();
        }

    }

    @JavascriptInterface
    public boolean clearLoginUser() {
        // Drops the whole saved list, not a single user.
        return Prefs.remove("userList");
    }

    /**
     * If the activity was started with extras, it queues the auto-login script on the WebView's
     * thread, because bridge calls do not run on the UI thread. It always returns null.
     */
    @JavascriptInterface
    public String doOnLoad() {
        Bundle bundle = activity.getIntent().getExtras();
        if (bundle != null) {
            webView.post(new LoginAutoRunner(this));
            LogUtil.log(TAG, bundle.getString("ID", "不存在"));
        }
        return null;
    }

    @JavascriptInterface
    public String getDeviceInfo() {
        return new Gson().toJson(AppContext.deviceInfo);
    }

    @JavascriptInterface
    public String getLoginUserList() {
        // Returns the stored JSON array text, or "" when nothing has been saved.
        return Prefs.getString("userList", "");
    }

    @JavascriptInterface
    public void getVerificationCode(String countryCode, String phone) {
        SMSSDK.getVerificationCode(countryCode, phone);
    }

    @JavascriptInterface
    public boolean installXunfeiApk() {
        return installApk(activity, "xunfei");
    }

    @JavascriptInterface
    public boolean isAppInstalled() {
        // Checks for one fixed package name. `installed` is set to true before the lookup and
        // reset to false only when the lookup throws NameNotFoundException.
        PackageManager packageManager = context.getPackageManager();
        boolean installed;
        try {
            installed = true;
            packageManager.getPackageInfo("com.iflytek.speechcloud", PackageManager.GET_ACTIVITIES);
        } catch (PackageManager.NameNotFoundException e) {
            installed = false;
        }
        return installed;
    }

    @JavascriptInterface
    public boolean removeLoginUser(String phone) {
        try {
            // With no saved list, parsing "" throws, so nothing is written and the method returns
            // false.
            JSONArray array = new JSONArray(Prefs.getString("userList", ""));
            removeUser(array, phone);
            return Prefs.putAll(new String[]{"userList"}, new Object[]{array.toString()});
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Removes every entry whose loginName equals phone. Decrementing i rechecks the element that
     * slides into the freed slot. For example, with [a, a, b] and "a", index 0 is checked twice
     * and [b] remains.
     */
    private static void removeUser(JSONArray array, String phone) throws JSONException {
        for (int i = 0; i < array.length(); i++) {
            if (phone.equals(array.getJSONObject(i).optString("loginName"))) {
                array.remove(i);
                i--;
            }
        }
    }

    @JavascriptInterface
    public boolean saveLoginUser(String phone, String pwd) {
        Log.i(TAG, phone);
        String saved = Prefs.getString("userList", "");
        // If the stored text fails to parse, the array stays empty and the new entry is never
        // added, so "[]" is written.
        JSONArray array = new JSONArray();
        JSONObject jsonObject = new JSONObject();
        try {
            // Earlier users stay; an earlier entry of this user gives way to the new one.
            if (!saved.isEmpty()) array = new JSONArray(saved);
            removeUser(array, phone);
            jsonObject.put("loginName", phone);
            jsonObject.put("password", pwd);
            array.put(jsonObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String userList = array.toString();
        return Prefs.putAll(new String[]{"userList"}, new Object[]{userList});
    }

    @JavascriptInterface
    public String saveUserId(String userid) {
        // Uses a separate "config" preferences file rather than Prefs. commit writes
        // synchronously, and "true" is returned whatever commit reports.
        SharedPreferences.Editor editor = activity.getSharedPreferences("config", Context.MODE_PRIVATE).edit();
        editor.putString("userId", userid);
        editor.commit();
        return "true";
    }

    @JavascriptInterface
    public void startSSH() {
        // The install result is discarded.
        installApk(activity, "connectbot");
    }

    @JavascriptInterface
    public void startVpn() {
        Intent intent = new Intent();
        intent.setAction("android.net.vpn.SETTINGS");
        activity.startActivity(intent);
    }

    @JavascriptInterface
    public void submitVerificationCode(String countryCode, String phone, String verificationCode) {
        SMSSDK.submitVerificationCode(countryCode, phone, verificationCode);
    }
}
