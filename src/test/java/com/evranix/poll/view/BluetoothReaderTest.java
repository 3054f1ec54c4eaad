/*
 * Drives the fingerprint reader screens under Robolectric with a simulated Bluetooth adapter and
 * socket. Setup enables the adapter, grants the connect and scan permissions and names one remote
 * device. The main test picks that device through DeviceListActivity and hands the choice back to
 * BluetoothReaderActivity. It then reads the 9-byte request the activity writes, feeds a packed
 * nibble image into the socket and checks the displayed and saved bitmaps. Other tests cover an
 * unanswered request, a refused enable request and discovery broadcasts.
 */
package com.evranix.poll.view;

import android.Manifest;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.evranix.poll.Host;
import com.evranix.poll.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowBluetoothSocket;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.HashSet;
import java.util.UUID;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BluetoothReaderTest {
    static final String ADDRESS = "00:11:22:33:44:55";
    BluetoothAdapter adapter;
    BluetoothDevice reader;

    @Before
    public void bluetoothOn() {
        // Granted before any activity is built, so the Bluetooth calls in the screens under test
        // run with both permissions held.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
            Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN);
        adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        reader = adapter.getRemoteDevice(ADDRESS);
        // List rows show this name, then a newline, then the address.
        shadowOf(reader).setName("Reader");
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private DeviceListActivity deviceList(Intent intent) {
        return Robolectric.buildActivity(DeviceListActivity.class, intent).setup().get();
    }

    @Test
    public void readerConnectsReadsTheImageAndSavesIt() throws Exception {
        // Only this test registers the device as bonded, which puts it in the list without a scan.
        shadowOf(adapter).setBondedDevices(new HashSet<>(Arrays.asList(reader)));
        BluetoothReaderActivity activity = Robolectric.buildActivity(BluetoothReaderActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // Right after start, the status label shows the not-connected text. Tapping capture before
        // a connection only produces a toast.
        assertEquals("未连接", text(activity, R.id.device_statu));
        activity.findViewById(R.id.fingerprint_tv).performClick();
        assertEquals("请先连接指纹仪", ShadowToast.getTextOfLatestToast());

        activity.findViewById(R.id.bluetooth_tv).performClick();
        // The list is built from the exact intent the reader started for a result, so the returned
        // result can be matched to that request.
        Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        DeviceListActivity list = deviceList(pick);
        ListView view = list.findViewById(R.id.device_list_view);
        assertEquals("Reader\n" + ADDRESS, view.getAdapter().getItem(0));
        // Clicking the first row finishes the list with the address as its result. The test then
        // delivers that result back to the reader by hand.
        view.performItemClick(null, 0, 0);
        assertTrue(list.isFinishing());
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, shadowOf(list).getResultIntent());
        // The status is checked through Host.until rather than at once, and the assertion requires
        // it to reach the connected text.
        assertTrue(Host.until(() -> "已连接".equals(text(activity, R.id.device_statu))));

        // This is the standard serial port profile UUID. The request the activity writes is read
        // back from this socket's output sink.
        ShadowBluetoothSocket socket = shadowOf(reader.createRfcommSocketToServiceRecord(
            UUID.fromString("00001101-0000-1000-8000-00805F9B34FB")));
        activity.findViewById(R.id.fingerprint_tv).performClick();
        byte[] frame = new byte[9];
        InputStream sent = socket.getOutputStreamSink();
        // A single read may return fewer bytes than asked for, so reading repeats until all nine
        // are in.
        for (int n = 0; n < 9; )
            n += sent.read(frame, n, 9 - n);
        // The eighth byte, 0xca, equals 0x46 + 0x54 + 0x30, the sum of the seven bytes before it.
        // The last byte is zero.
        assertArrayEquals(new byte[] {0x46, 0x54, 0, 0, 0x30, 0, 0, (byte) 0xca, 0}, frame);

        // Each of the 15200 bytes carries two 4-bit pixels, giving 30400 pixels, which exactly
        // fills the 152 by 200 image checked below.
        byte[] image = new byte[15200];
        Arrays.fill(image, (byte) 0x0F);
        socket.getInputStreamFeeder().write(image);
        ImageView imageView = activity.findViewById(R.id.imageView1);
        assertTrue(Host.until(() -> imageView.getDrawable() != null));
        Bitmap bitmap = ((BitmapDrawable) imageView.getDrawable()).getBitmap();
        assertEquals(152, bitmap.getWidth());
        assertEquals(200, bitmap.getHeight());
        // BMP rows are stored bottom-up, so the first data byte, 0x0F, lands on row 199. Its high
        // nibble gives x 0 the value 0x00, which must stay opaque. Its low nibble gives x 1 the
        // value 0xF0, which must come out fully transparent.
        assertEquals(0xff, bitmap.getPixel(0, 199) >>> 24);
        assertEquals(0, bitmap.getPixel(1, 199) >>> 24);

        // Saving returns RESULT_OK with the file path as data. The stored PNG must decode to 60
        // rows, not the 200 of the displayed bitmap.
        activity.findViewById(R.id.save_tv).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        String saved = shadowOf(activity).getResultIntent().getData().getPath();
        assertTrue(saved.startsWith("/sdcard/fingerprint"));
        byte[] png = Files.readAllBytes(Paths.get(saved));
        assertEquals(60, BitmapFactory.decodeByteArray(png, 0, png.length).getHeight());
    }

    @Test
    public void unansweredRequestTimesOutAndNothingToSaveIsSaid() throws Exception {
        BluetoothReaderActivity activity = Robolectric.buildActivity(BluetoothReaderActivity.class).setup().get();
        // With nothing captured yet, save only shows a toast and returns no result.
        activity.findViewById(R.id.save_tv).performClick();
        assertEquals("请先采集指纹", ShadowToast.getTextOfLatestToast());

        Intent pick = new Intent().putExtra(DeviceListActivity.EXTRA_DEVICE_ADDRESS, ADDRESS);
        // Skips the device list by passing the address straight to onActivityResult with request
        // code 1.
        activity.onActivityResult(1, Activity.RESULT_OK, pick);
        assertTrue(Host.until(() -> activity.connected));
        activity.findViewById(R.id.fingerprint_tv).performClick();
        // The capture click sets waitingAck. No bytes are ever fed into the socket here, so the
        // flag must clear without any reply.
        assertTrue(activity.waitingAck);
        assertTrue(Host.until(() -> !activity.waitingAck));
    }

    @Test
    public void bluetoothRefusedClosesTheReader() {
        // With the adapter off, starting the reader asks the system to enable Bluetooth. Answering
        // RESULT_CANCELED must make it toast and finish.
        shadowOf(adapter).setEnabled(false);
        BluetoothReaderActivity activity = Robolectric.buildActivity(BluetoothReaderActivity.class).setup().get();
        Intent ask = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, ask.getAction());
        shadowOf(activity).receiveResult(ask, Activity.RESULT_CANCELED, null);
        assertEquals("蓝牙未开启，正在退出", ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void scanAddsFoundDevicesOnceAndSaysWhenNoneAreFound() {
        DeviceListActivity list = deviceList(new Intent());
        ListView view = list.findViewById(R.id.device_list_view);
        // Starting a scan hides the scan button and puts the adapter into discovery.
        list.findViewById(R.id.button_scan).performClick();
        assertEquals(android.view.View.GONE, list.findViewById(R.id.button_scan).getVisibility());
        assertTrue(adapter.isDiscovering());

        // Discovery ends before any device has been reported, which produces the nothing-found
        // toast.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(BluetoothAdapter.ACTION_DISCOVERY_FINISHED));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("未找到设备", ShadowToast.getTextOfLatestToast());

        BluetoothDevice bonded = adapter.getRemoteDevice("00:11:22:33:44:66");
        shadowOf(bonded).setBondState(BluetoothDevice.BOND_BONDED);
        // The first device is not bonded in this test and the second is. Only one row appears,
        // holding the first device, so a bonded device found during discovery is not added.
        for (BluetoothDevice found : Arrays.asList(reader, bonded))
            RuntimeEnvironment.getApplication().sendBroadcast(
                new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, found));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, view.getAdapter().getCount());
        assertEquals("Reader\n" + ADDRESS, view.getAdapter().getItem(0));
    }
}
