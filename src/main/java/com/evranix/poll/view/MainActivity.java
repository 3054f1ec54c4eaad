/*
 * Hosts the portal web app in a WebView and backs it with native services: a JsBridge exposed as
 * "android", a file chooser offering gallery, camera, handwriting and the Bluetooth reader, AMap
 * location updates, an upgrade check and SMS SDK events. onCreate fills shared static state first,
 * then registers the message bus, delayed task, SMS handler and location client, which onDestroy
 * takes down again. A chooser request stores its callback and launches an activity with
 * FILE_SELECT_CODE, and onActivityResult answers and clears that callback. Link navigation and
 * geolocation are limited to pages on the same host as PathConfig.navUrl.
 */
package com.evranix.poll.view;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.util.Log;
import android.view.KeyEvent;
import android.webkit.ConsoleMessage;
import android.webkit.GeolocationPermissions;
import android.webkit.JsResult;
import android.webkit.PermissionRequest;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.AlertDialog;

import cn.smssdk.EventHandler;
import cn.smssdk.SMSSDK;

import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.evranix.poll.R;
import com.evranix.poll.common.AppContext;
import com.evranix.poll.common.PathConfig;
import com.evranix.poll.common.PermissionUtil;
import com.evranix.poll.web.JsBridge;
import app.net.AppPaths;
import app.net.AppState;
import app.net.Logger;
import app.net.MessageBus;
import app.storage.Prefs;
import eway.com.baselibrary.upgrade.UpdateDialogs;

import java.io.File;
import java.io.IOException;

/**
 * 系统主页面
 */
public class MainActivity extends Activity {
	WebView webView;

	/**
	 * Single-Uri callback; onActivityResult answers it only when no array callback is pending.
	 */
	private ValueCallback<Uri> filePathCallback;
	/**
	 * Set by onShowFileChooser and held until onActivityResult answers it, or answered with null
	 * if another chooser opens first.
	 */
	private ValueCallback<Uri[]> filePathCallbacks;
	/**
	 * Latest camera file path: createImageFile sets the bare path, createCameraIntent adds a
	 * "file:" prefix, and onActivityResult parses it when a photo returns no intent.
	 */
	private String photoPath;

	private AMapLocationClient mlocationClient = null;
	private AMapLocationClientOption mLocationOption = null;

	/**
	 * Set in onCreate and cleared by checkUpgrade, so the upgrade prompt is judged at most once
	 * per creation.
	 */
	private boolean pendingUpgradeCheck = false;
	private Handler handler = new Handler();
	/**
	 * Posted one second after onCreate and removed in onDestroy, so it cannot run on a destroyed
	 * activity.
	 */
	private Runnable delayedTask = new DeferredInitRunnable(this);

	/**
	 * Maps status codes 0 to 4 to user messages; any other code gives an empty string.
	 */
	final String getGpsMessage(int status) {
		switch (status) {
		case 0:
			return "GPS状态正常";

		case 1:
			return "手机中没有GPS Provider，无法进行GPS定位";

		case 2:
			return "GPS关闭，建议开启GPS，提高定位质量";

		case 3:
			return "选择的定位模式中不包含GPS定位，建议选择包含GPS定位的模式，提高定位质量";

		case 4:
			return "没有GPS定位权限，建议开启gps定位权限";

		default:
			break;
		}
		return "";
	}

	/**
	 * 版本升级检测
	 */
	final void checkUpgrade() {
		// Runs only once update info is loaded and this creation has not checked yet; latest code
		// 12 against installed 10 sets the new-version flag and shows the dialog, while 10 against
		// 10 clears the flag.
		if (AppState.updateInfo != null && pendingUpgradeCheck) {
			int currentVersionCode = UpdateDialogs.getVersionCode(this);
			int latestVersionCode = AppState.updateInfo.getVersionCode();
			Log.i(TAG, "APP最新版本码：" + latestVersionCode + "\t当前版本码："
					+ currentVersionCode);
			if (latestVersionCode > currentVersionCode) {
				AppState.updateInfo.setFindNewVersion(true);
				UpdateDialogs.showUpgradeDialog(this);
			} else {
				AppState.updateInfo.setFindNewVersion(false);
			}
			pendingUpgradeCheck = false;
		}
	}

	// A new instance of the file chooser using Intents
	private Intent createGalleryIntent() {
		Intent i = new Intent(Intent.ACTION_GET_CONTENT);
		i.addCategory(Intent.CATEGORY_OPENABLE);
		i.setType("image/*");
		return i;
	}

	// Create a new instance of the hand write view
	private Intent createHandWriteIntent() {
		return new Intent(this, HandWriteActivity.class);
	}

	// Create a new instance of the bluetooth connect view
	private Intent createBluetoothIntent() {
		return new Intent(this, BluetoothReaderActivity.class);
	}

	// Camera capture intent that writes into a newly created image file
	private Intent createCameraIntent() {
		Intent takePictureIntent = new Intent(
				MediaStore.ACTION_IMAGE_CAPTURE);
		// If no camera app resolves, the intent is returned unchanged, without an output file.
		if (takePictureIntent.resolveActivity(getPackageManager()) != null) {
			File photoFile = null;
			try {
				photoFile = createImageFile();
				// This extra gets the bare path just set by createImageFile, before the "file:"
				// prefix is added below.
				takePictureIntent.putExtra("PhotoPath", photoPath);
			} catch (Exception ex) {
				Logger.info(TAG, "Unable to create Image File" + ex);
			}

			// Continue only if the File was successfully created
			if (photoFile != null) {
				photoPath = "file:" + photoFile.getAbsolutePath();
				takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT,
						Uri.fromFile(photoFile));
			} else {
				// Without a file to write into, null is returned instead of a camera intent.
				takePictureIntent = null;
			}
		}

		return takePictureIntent;
	}

	private static final String TAG = MainActivity.class.getSimpleName();

	/**
	 * Create the image file
	 */
	private File createImageFile() {

		// Names the file by the current time in milliseconds at the root of external storage, so
		// each call yields a new file.
		File mediaStorageDir = new File(
				Environment.getExternalStorageDirectory() + "/", System.currentTimeMillis()
						+ ".png");

		photoPath = mediaStorageDir.getAbsolutePath();

		// Create the file if it does not exist
		if (!mediaStorageDir.exists()) {
			// A creation failure is only printed; the File is still returned and its path used.
			try {
				mediaStorageDir.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return mediaStorageDir;
	}

	public class MainWebChromeClient extends WebChromeClient {

		@Override
		public void onPermissionRequest(PermissionRequest request) {
			System.out.println(request);
		}

		@Override
		public boolean onJsAlert(WebView view, String url, String message,
				JsResult result) {
			return super.onJsAlert(view, url, message, result);
		}

		@Override
		public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
			// Copies page console output, with level, source and line, into the app log.
			Logger.info(
					TAG,
					"console:[" + consoleMessage.messageLevel() + "] "
							+ consoleMessage.message() + "("
							+ consoleMessage.sourceId() + ":"
							+ consoleMessage.lineNumber() + ")");
			return super.onConsoleMessage(consoleMessage);
		}

		@Override
		public void onGeolocationPermissionsShowPrompt(String origin,
				GeolocationPermissions.Callback callback) {
			// Only the portal's own pages get the location.
			boolean portal = isPortal(origin);
			// The third argument says whether to remember the answer: before Android M it is never
			// kept, from M on a portal grant is kept.
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
				callback.invoke(origin, portal, false);
			} else {
				callback.invoke(origin, portal, portal);
			}
		}

		@Override
		public boolean onShowFileChooser(WebView webView,
				ValueCallback<Uri[]> filePathCallback,
				FileChooserParams fileChooserParams) {
			// Only one chooser may be pending, so an earlier callback is answered with null to end
			// that request without a file.
			if (MainActivity.this.filePathCallbacks != null) {
				MainActivity.this.filePathCallbacks.onReceiveValue(null);
			}
			MainActivity.this.filePathCallbacks = filePathCallback;

			// Camera, handwriting and the Bluetooth reader appear as extra entries beside the
			// gallery picker, and all their results come back under FILE_SELECT_CODE.
			Intent[] extraIntents = { createCameraIntent(),
					createHandWriteIntent(), createBluetoothIntent() };

			Intent chooserIntent = new Intent(Intent.ACTION_CHOOSER);
			chooserIntent.putExtra(Intent.EXTRA_INTENT, createGalleryIntent());
			chooserIntent.putExtra(Intent.EXTRA_TITLE, "功能列表");
			chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, extraIntents);

			startActivityForResult(chooserIntent,
					MainActivity.FILE_SELECT_CODE);
			// Returning true tells WebView this callback will be answered later.
			return true;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent intent) {
		// Other request codes go to the default handling; chooser results are answered here.
		if (requestCode != FILE_SELECT_CODE)
			super.onActivityResult(requestCode, resultCode, intent);
		if (requestCode == FILE_SELECT_CODE && filePathCallbacks == null) {
			if (filePathCallback == null)
				return;
			// Single-callback path: uses the returned Uri on success, otherwise cameraUri.
			Uri result = cameraUri;
			if (intent != null && resultCode == Activity.RESULT_OK)
				result = intent.getData();
			filePathCallback.onReceiveValue(result);
			filePathCallback = null;
		} else if (requestCode == FILE_SELECT_CODE && filePathCallbacks != null) {

			Uri[] results = null;

			// Check that the response is a good one
			if (resultCode == Activity.RESULT_OK) {
				if (intent == null) {
					// If there is not data, then we may have taken a photo
					if (photoPath != null) {
						// photoPath carries the "file:" prefix, so Uri.parse yields a file Uri.
						results = new Uri[] { Uri.parse(photoPath) };
					}
				} else {
					Uri i = null;
					if (intent != null && resultCode == Activity.RESULT_OK)
						i = intent.getData();
					if (i != null) {
						results = new Uri[] { i };
					}
				}
			}
			// Always answered, with null on cancel or no data, then cleared so the next chooser
			// can open.
			filePathCallbacks.onReceiveValue(results);
			filePathCallbacks = null;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Shared static context and storage path are set before Prefs.init and the rest of setup
		// run.
		AppState.context = this;
		AppContext.context = getApplicationContext();
		AppPaths.downloadDir = getFilesDir().getAbsolutePath();
		Prefs.init();
		setContentView(R.layout.activity_main_active);

		pendingUpgradeCheck = true;
		eventListener.addListener(eventListener);

		// 申请权限
		PermissionUtil.requestPermissions(this,
				Manifest.permission.ACCESS_COARSE_LOCATION,
				Manifest.permission.ACCESS_FINE_LOCATION,
				Manifest.permission.READ_EXTERNAL_STORAGE,
				Manifest.permission.WRITE_EXTERNAL_STORAGE,
				Manifest.permission.READ_PHONE_STATE,
				Manifest.permission.ACCESS_LOCATION_EXTRA_COMMANDS,
				Manifest.permission.BLUETOOTH_ADMIN,
				Manifest.permission.CAMERA,
				Manifest.permission.MODIFY_AUDIO_SETTINGS,
				Manifest.permission.MOUNT_UNMOUNT_FILESYSTEMS,
				Manifest.permission.WRITE_SETTINGS);
		// 初始化WebView控件
		webView = findViewById(R.id.webview);
		// 设置WebView控件属性
		String appCachePath = getApplicationContext().getCacheDir()
				.getAbsolutePath();
		WebSettings webSettings = webView.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webSettings.setDatabaseEnabled(true);
		String databasePath = getApplicationContext()
				.getDir("database", Context.MODE_PRIVATE).getPath();
		webSettings.setGeolocationEnabled(true);
		webSettings.setGeolocationDatabasePath(databasePath);

		webSettings.setDomStorageEnabled(true);
		webSettings.setAppCacheMaxSize(1024 * 1024 * 8);
		webSettings.setAllowFileAccess(true);
		webSettings.setAppCacheEnabled(true);
		webSettings.setAppCachePath(appCachePath);
		webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
		// Page JavaScript reaches JsBridge methods through the name "android".
		webView.addJavascriptInterface(new JsBridge(this, this,
				webView), "android");

		webView.setWebChromeClient(new MainWebChromeClient());

		webView.setWebViewClient(new LocalWebViewClient());
		webView.loadUrl(PathConfig.navUrl);
		SharedPreferences preferences = getSharedPreferences("config",
				Context.MODE_PRIVATE);
		preferences.getString("userId", "");
		// Runs the deferred task after 1000 ms; onDestroy removes it if still queued.
		handler.postDelayed(delayedTask, 1000);
		SMSSDK.registerEventHandler(smsEventHandler); // 注册短信回调
		// initLocation must come first, since startLocation uses the client it creates.
		initLocation();
		startLocation();
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		stopLocation();
		handler.removeCallbacks(delayedTask);
		eventListener.removeListener(eventListener);
		SMSSDK.unregisterEventHandler(smsEventHandler);
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	@SuppressLint("HandlerLeak")
	private MessageBus eventListener = new MainMessageHandler(this, this);

	public class LocalWebViewClient extends WebViewClient {
		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);

		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Pages of other hosts open in the browser, away from the bridge.
			if (isPortal(url)) {
				view.loadUrl(url);
			} else {
				try {
					startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
				} catch (ActivityNotFoundException e) {
					e.printStackTrace();
				}
			}
			return true;
		}

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Back steps through web history except on the listed root and login paths, where it
			// asks to confirm leaving instead.
			if (webView.canGoBack() && !webView.getUrl().endsWith("/sifaju/a/#")
					&& !webView.getUrl().endsWith("/a/#")
					&& !webView.getUrl().endsWith("/a?login#")
					&& !webView.getUrl().endsWith("/sifaju/a?login#")
					&& !webView.getUrl().contains("/a/login")
					&& !webView.getUrl().contains("/mobileInfo/summaryPage")) {
				webView.goBack();
				return true;
			} else {
				AlertDialog.Builder b = new AlertDialog.Builder(this,
						R.style.AlertDialogCustom);
				b.setTitle("确认");
				b.setMessage("您确认要退出吗？");
				b.setPositiveButton("是", new ExitDialogClickListener(
						this));
				b.setNegativeButton("否",new EmptyDialogClickListener(this));
				b.show();
				// The key is consumed either way, so back never finishes the activity directly.
				return true;
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Continuous high-accuracy fixes every 2 seconds with addresses, a 30-second network timeout,
	 * Wi-Fi scanning and cached results, without preferring GPS first.
	 */
	private AMapLocationClientOption buildLocationOption() {
		AMapLocationClientOption option = new AMapLocationClientOption();
		option.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
		option.setGpsFirst(false);
		option.setHttpTimeOut(30000L);
		option.setInterval(2000L);
		option.setNeedAddress(true);
		option.setOnceLocation(false);
		option.setOnceLocationLatest(false);
		// Called on the class rather than on option, so it sets the protocol outside this option
		// object.
		AMapLocationClientOption.setLocationProtocol(AMapLocationClientOption.AMapLocationProtocol.HTTP);
		option.setSensorEnable(false);
		option.setWifiScan(true);
		option.setLocationCacheEnable(true);
		option.setGeoLanguage(AMapLocationClientOption.GeoLanguage.DEFAULT);

		return option;
	}

	private void initLocation() {
		// 初始化定位
		mlocationClient = new AMapLocationClient(
				getApplicationContext());
		// 初始化定位参数
		mLocationOption = buildLocationOption();
		// 设置定位参数
		mlocationClient.setLocationOption(mLocationOption);
		mlocationClient.setLocationListener(locationListener);
	}

	/**
	 * Built during field initialization, before initLocation attaches it to the client.
	 */
	AMapLocationListener locationListener = new LocationReportListener(
			this);

	// 启动定位
	private void startLocation() {
		mlocationClient.setLocationOption(mLocationOption);
		mlocationClient.startLocation();
	}

	// 停止定位
	private void stopLocation() {
		// Nulling both fields makes a second call do nothing.
		if (mlocationClient != null) {
			mlocationClient.onDestroy();
			mlocationClient = null;
			mLocationOption = null;
		}
	}

	/**
	 * Registered with SMSSDK in onCreate and unregistered in onDestroy.
	 */
	EventHandler smsEventHandler = new SmsEventHandler(this);

	/**
	 * Request code that marks file chooser results in onActivityResult.
	 */
	private static final int FILE_SELECT_CODE = 999;

	/**
	 * True only when both URLs have the same host; another path on the portal host matches, a
	 * subdomain does not.
	 */
	private static boolean isPortal(String url) {
		return Uri.parse(PathConfig.navUrl).getHost().equals(Uri.parse(url).getHost());
	}

	private Uri cameraUri;
}
