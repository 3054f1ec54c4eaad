/*
 * When a list entry is tapped, stops discovery, cuts the address from the end of the entry and
 * returns it as the OK result before closing the list screen.
 */
package com.evranix.poll.view;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

class DeviceItemClickListener implements AdapterView.OnItemClickListener {

    final DeviceListActivity activity;

    DeviceItemClickListener(DeviceListActivity activity) {

        this.activity = activity;
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position,
                            long id) {

        activity.bluetoothAdapter.cancelDiscovery();

        // A position past the end of the list sets no result, and the screen stays open.
        if (activity.deviceList != null && activity.deviceList.size() > position) {
            String info = activity.deviceList.get(position);
            // A colon-separated address is 17 characters (six hex pairs and five colons), so the
            // entry's last 17 characters give it. An entry shorter than 17 throws here.
            String address = info.substring(info.length() - 17);

            // Create the result Intent and include the MAC address
            Intent intent = new Intent();
            intent.putExtra(DeviceListActivity.EXTRA_DEVICE_ADDRESS, address);

            // Set result and finish this Activity
            activity.setResult(Activity.RESULT_OK, intent);
            activity.finish();
        }
    }

}
