/*
 * Handles Bluetooth discovery broadcasts for a DeviceListActivity. Each found device that is not
 * already bonded is added to the activity's list as its name (empty when null), a newline and its
 * address, and the adapter is refreshed. When discovery finishes with the list still empty, a long
 * toast shows the none_found text.
 */
package com.evranix.poll.view;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.evranix.poll.R;

class DeviceFoundReceiver extends BroadcastReceiver {


    final DeviceListActivity activity;

    DeviceFoundReceiver(DeviceListActivity activity) {

        this.activity = activity;
    }

    @SuppressWarnings("deprecation")
    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();

        //发现设备
        if (BluetoothDevice.ACTION_FOUND.equals(action)) {
            BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
            if (device.getBondState() != BluetoothDevice.BOND_BONDED) {
                // The address must stay last in the entry, because DeviceItemClickListener takes
                // the final 17 characters as the address, as in "Name\nAA:BB:CC:DD:EE:FF".
                activity.deviceList.add((device.getName() == null ? "" : device.getName()) + "\n" + device.getAddress());
            }
            // Runs on every found broadcast, including bonded devices that were not added.
            activity.adapter.notifyDataSetChanged();
        } else if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(action)) {
            if (activity.deviceList.size() == 0) {
                String noDevices = activity.getResources().getText(R.string.none_found).toString();
                Toast.makeText(
                        activity,
                        noDevices, Toast.LENGTH_LONG).show();
            }
        }
    }

}
