package com.evranix.poll.view;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;

import com.evranix.poll.R;
import com.evranix.poll.adapter.DeviceListAdapter;
import com.evranix.poll.common.LogUtil;

import java.util.ArrayList;
import java.util.Set;

public class DeviceListActivity extends Activity implements View.OnClickListener {
    // Return Intent extra
    public static String EXTRA_DEVICE_ADDRESS = "device_address";

    // Member fields
    BluetoothAdapter bluetoothAdapter;
    ArrayList<String> deviceList;
    DeviceListAdapter adapter;
    private ListView listView;
    
    private ImageButton backImg;
    private Button scanButton;
    private static final String TAG = DeviceListActivity.class.getSimpleName();

    // The BroadcastReceiver that listens for discovered devices and
    // the end of discovery
    private final BroadcastReceiver receiver = new DeviceFoundReceiver(this);

    // Start device discover with the BluetoothAdapter
	private void startDiscovery() {
        LogUtil.info(TAG, "doDiscovery()");

        // Indicate scanning in the title
        setProgressBarIndeterminateVisibility(true);
        // If we're already discovering, stop it
        if (bluetoothAdapter.isDiscovering()) {
        	bluetoothAdapter.cancelDiscovery();
        }

        // Request discover from BluetoothAdapter
        bluetoothAdapter.startDiscovery();
    }

    private void bindViews() {
    	scanButton = findViewById(R.id.button_scan);
    	backImg = findViewById(R.id.back_img);
        
        listView = findViewById(R.id.device_list_view);
    }
    
    private void initList() {
    	if (deviceList == null) {
        	deviceList = new ArrayList<String>();
        }
    	if (deviceList.size() > 0) {
    		deviceList.clear();
    	}
        if (adapter == null) {
        	adapter = new DeviceListAdapter(this, deviceList);
        }

        // 添加Adapter到ListView
        listView.setAdapter(adapter);
        //添加单击监听器
        listView.setOnItemClickListener(new DeviceItemClickListener(this));

        // Register for broadcasts when a device is discovered
        IntentFilter filter = new IntentFilter(BluetoothDevice.ACTION_FOUND);
        registerReceiver(receiver, filter);

        // Register for broadcasts when discovery has finished
        filter = new IntentFilter(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
        registerReceiver(receiver, filter);

        // Get a set of currently paired devices
        bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
    	Set<BluetoothDevice> pairedDevices = bluetoothAdapter.getBondedDevices();
        // If there are paired devices, add each one to the ArrayAdapter
        if (pairedDevices.size() > 0) {
            for (BluetoothDevice device : pairedDevices) {
            	deviceList.add(device.getName() + "\n" + device.getAddress());
            }
        }
    }
    
    private void bindListeners() {
    	scanButton.setOnClickListener(this);
    	backImg.setOnClickListener(this);
    }
    
    @Override
    public void onClick(View v) {
    	switch (v.getId()) {
    	case R.id.back_img:
    		finish();
    		break;
    	case R.id.button_scan:
    		startDiscovery();
            v.setVisibility(View.GONE);
    		break;
    	}
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);

    	// Setup the window
    	requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
    	setContentView(R.layout.device_list);
    	
    	// 绑定控件
    	bindViews();
    	// 初始化列表
    	initList();
    	// 绑定控件监听器对象
    	bindListeners();
    }

    @Override
    protected void onDestroy() {
    	super.onDestroy();

    	// Make sure we're not doing discovery anymore
    	if (bluetoothAdapter != null) {
    		bluetoothAdapter.cancelDiscovery();
    	}

    	// Unregister broadcast listeners
    	this.unregisterReceiver(receiver);
    }
}
