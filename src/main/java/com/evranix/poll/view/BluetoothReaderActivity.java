/*
 * Drives a Bluetooth reader to capture one image. The user picks a device and sends a one-byte
 * command frame. Reply bytes then build up in a buffer until a full 152 by 200 image has arrived,
 * which is shown and can be saved as a scaled PNG for the calling activity. The waitingAck flag
 * and a repeating timer together allow only one outstanding command, and either a complete image
 * or the timeout handler clears both. The step view marks progress from 1 to 5.
 */
package com.evranix.poll.view;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.evranix.poll.R;
import com.evranix.poll.bluetooth.ReaderConnection;
import com.evranix.poll.common.BitmapUtil;
import com.evranix.poll.common.LogUtil;
import com.evranix.poll.widget.StepView;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class BluetoothReaderActivity extends Activity implements View.OnClickListener {

	private TextView headerTitle, bluetoothTv, fingerprintTv, saveTv;

	private ImageButton backImg;
	private ImageView imageView;

	StepView mStepView;
	TextView deviceStatus;
	/**
	 * Order byte of the last frame sent; onDataReceived collects bytes only while it equals 0x30.
	 */
	private byte commandCode = 0;

	/**
	 * True from sending a frame until a full image arrives or the timeout handler fires; sendFrame
	 * drops any new frame while it is set.
	 */
	boolean waitingAck = false;
	private Timer timer = null;
	private TimerTask timerTask = null;
	Handler timeoutHandler;
	String connectedDeviceName = null;

	private Bitmap bitmap;
	private BluetoothAdapter bluetoothAdapter = null;
	private ReaderConnection connection = null;

	/**
	 * Holds reply bytes in arrival order; bufferLength counts the filled bytes and goes back to 0
	 * once an image is decoded or the wait times out.
	 */
	public byte[] buffer = new byte[73728];
	public int bufferLength = 0;

	boolean connected = false;
	private final Handler handler = new BluetoothHandler(this);

	static final String TAG = BluetoothReaderActivity.class.getSimpleName();

	/**
	 * Returns a copy scaled by ratio on both axes and recycles src when the copy is a different
	 * bitmap, so callers must not draw src afterwards.
	 */
	private Bitmap scaleBitmap(Bitmap src, float ratio) {
		if (src == null) {
			return null;
		}
		int width = src.getWidth();
		int height = src.getHeight();

		Matrix matrix = new Matrix();
		matrix.preScale(ratio, ratio);

		Bitmap result = Bitmap.createBitmap(src, 0, 0, width, height, matrix,
				false);
		if (!result.equals(src)) {
			src.recycle();
		}

		return result;
	}

	/**
	 * Frame layout is two fixed header bytes, two zero bytes, the order, the payload length low
	 * byte first, the payload, then a two-byte checksum low byte first; with no payload, as the
	 * fingerprint button sends, the frame is 9 bytes with the checksum in bytes 7 and 8.
	 */
	private void sendFrame(byte order, byte[] value, int length) {
		if (waitingAck)
			return;
		byte[] frame = new byte[9 + length];
		frame[0] = 0x46;
		frame[1] = 0x54;
		frame[2] = (byte) 0x00;
		frame[3] = (byte) 0x00;
		frame[4] = order;
		frame[5] = (byte) length;
		frame[6] = (byte) (length >> 8);
		if (length > 0) {
			for (int i = 0; i < length; ++i) {
				frame[7 + i] = value[i];
			}
		}
		// The checksum covers every byte before its own two: header, order, length and payload.
		int sum = BitmapUtil.byteSum(frame, 7 + length);
		frame[7 + length] = (byte) sum;
		frame[8 + length] = (byte) (sum >> 8);

		// The wait, timer and expected order are set before writing, so a reply that comes back at
		// once is matched against the right command.
		waitingAck = true;
		startTimer();
		commandCode = order;
		connection.write(frame);
	}

	void onDataReceived(byte[] bytes, int length) {
		if (commandCode == 0x30) {
			BitmapUtil.copyBytes(buffer, bufferLength, bytes, 0, length);
			bufferLength += length;
			// 15200 is 152 × 200 / 2, half the pixel count of the size passed below; chunks are
			// appended until at least that many bytes are in.
			if (bufferLength >= 15200) {
				byte[] bm = BitmapUtil.expandNibblesToBmp(buffer, 152, 200);
				Bitmap image = BitmapFactory.decodeByteArray(bm, 0,
						bm.length);
				image = BitmapUtil.makeGreenTransparent(image);
				imageView.setImageBitmap(image);
				mStepView.setStep(5);
				bitmap = image;

				// Clearing the buffer and the wait lets the next capture start empty and be sent.
				bufferLength = 0;
				waitingAck = false;
				stopTimer();
			}
		}
	}

	private void bindViews() {
		headerTitle = findViewById(R.id.header_title);
		backImg = findViewById(R.id.back_img);
		imageView = findViewById(R.id.imageView1);
		bluetoothTv = findViewById(R.id.bluetooth_tv);
		fingerprintTv = findViewById(R.id.fingerprint_tv);
		saveTv = findViewById(R.id.save_tv);
		deviceStatus = findViewById(R.id.device_statu);
		mStepView = findViewById(R.id.step_view);
	}

	/**
	 * Titles the five progress steps, then either finishes when there is no adapter, asks the user
	 * to enable Bluetooth, or creates the connection; a connection in state 0 is started here.
	 */
	private void initBluetooth() {
		headerTitle.setText(R.string.fingerprint);

		List<String> steps = new ArrayList<String>();
		bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

		steps.add(getString(R.string.device_no_connect));
		steps.add(getString(R.string.device_connecting));
		steps.add(getString(R.string.device_connecte_success));
		steps.add(getString(R.string.start_input));
		steps.add(getString(R.string.input_success));

		mStepView.setStep(1);
		mStepView.setStepTitles(steps);

		// If the adapter is null, then Bluetooth is not supported
		if (bluetoothAdapter == null) {
			Toast.makeText(this,
					getString(R.string.bluetooth_not_available),
					Toast.LENGTH_LONG).show();
			finish();
			return;
		}

		// If BT is not on, request that it be enabled.
		if (!bluetoothAdapter.isEnabled()) {
			Intent enableIntent = new Intent(
					BluetoothAdapter.ACTION_REQUEST_ENABLE);
			// Request code 2 is matched in onActivityResult, which creates the connection once
			// Bluetooth is on.
			startActivityForResult(enableIntent, 2);
			// Otherwise, create the reader connection
		} else {
			if (connection == null)
				createConnection();
		}

		if (connection != null) {
			if (connection.getState() == 0) {
				connection.start();
			}
		}
	}

	/**
	 * 绑定监听器对象
	 */
	private void bindListeners() {
		backImg.setOnClickListener(this);

		bluetoothTv.setOnClickListener(this);
		fingerprintTv.setOnClickListener(this);
		saveTv.setOnClickListener(this);
	}

	private void createConnection() {
		connection = new ReaderConnection(this, handler);
	}

	/**
	 * A call while a timer exists does nothing, so one timeout runs per outstanding frame; the
	 * task first fires after 10 seconds and then every 10 seconds until stopTimer cancels it.
	 */
	public void startTimer() {
		if (timer != null)
			return;
		// 应答超时后复位等待状态
		timer = new Timer();
		timeoutHandler = new BluetoothTimeoutHandler(this);
		timerTask = new PollTimerTask(this);
		timer.schedule(timerTask, 10000, 10000);
	}

	/**
	 * Writes the bitmap as a PNG at path and returns its Uri as the result data, which
	 * MainActivity's file chooser handling reads from the intent.
	 */
	public void saveAndReturn(String path, Bitmap bitmap) {
		Uri uri = BitmapUtil.savePng(path, bitmap);
		Intent intent = new Intent(this, MainActivity.class);
		intent.setData(uri);
		setResult(Activity.RESULT_OK, intent);
		finish();
	}

	/**
	 * Cancels and nulls both timer and task so startTimer can make a fresh pair; with no timer it
	 * does nothing.
	 */
	public void stopTimer() {
		if (this.timer != null) {
			this.timer.cancel();
			this.timer = null;
			this.timerTask.cancel();
			this.timerTask = null;
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		LogUtil.info(TAG, "onActivityResult " + resultCode);
		switch (requestCode) {
		// Request code 1 returns from DeviceListActivity with the chosen device address under
		// EXTRA_DEVICE_ADDRESS.
		case 1:
			// When DeviceListActivity returns with a device to connect
			if (resultCode == Activity.RESULT_OK) {
				// Get the device MAC address
				String address = data.getExtras().getString(
						DeviceListActivity.EXTRA_DEVICE_ADDRESS);
				// Get the BLuetoothDevice object
				BluetoothDevice device = bluetoothAdapter
						.getRemoteDevice(address);
				// Attempt to connect to the device
				connection.connect(device);
			}
			break;
		case 2:
			// When the request to enable Bluetooth returns
			if (resultCode == Activity.RESULT_OK) {
				// Bluetooth is now enabled
				createConnection();
			} else {
				// User did not enable Bluetooth or an error occurred
				LogUtil.info(TAG, "BT not enabled");
				Toast.makeText(this, R.string.bt_not_enabled_leaving,
						Toast.LENGTH_SHORT).show();
				finish();
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_img: // 返回主页面
			finish();
			break;
		case R.id.bluetooth_tv: // 连接蓝牙设备
			Intent serverIntent = new Intent(this, DeviceListActivity.class);
			startActivityForResult(serverIntent, 1);
			break;
		case R.id.fingerprint_tv: // 获取指纹数据
			// Capture needs a live connection, so the connected flag gates this button.
			if (!connected) {
				Toast.makeText(this, R.string.button_con, Toast.LENGTH_SHORT)
						.show();
				return;
			}
			// Order 0x30 with no payload; its reply bytes are the ones onDataReceived gathers.
			sendFrame((byte) 0x30, null, 0);
			mStepView.setStep(4);
			break;
		case R.id.save_tv: // 保存指纹数据，返回主页
			if (bitmap == null) {
				Toast.makeText(this, R.string.button_fig, Toast.LENGTH_SHORT)
						.show();
				return;
			}

			float height = bitmap.getHeight();
			if (height > 0) {
				// Scales so the saved image is 60 pixels tall; a 200-pixel-high image gives 0.3,
				// turning 152 by 200 into about 46 by 60.
				float scale = 60 / height;

				Bitmap scaled = scaleBitmap(bitmap, scale);
				String path = "/sdcard/fingerprint"
						+ System.currentTimeMillis() + ".png";
				saveAndReturn(path, scaled);
				mStepView.setStep(1);
			}
			break;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.main);

		// 绑定控件
		bindViews();
		// 初始化指纹仪数据
		initBluetooth();
		// 绑定控件监听器对象
		bindListeners();
	}

	// 销毁
	@Override
	public void onDestroy() {
		super.onDestroy();
		// The connection may never have been created, for example when Bluetooth was not enabled,
		// hence the null check.
		if (connection != null)
			connection.release();
	}
}
