/*
 * Turns messages posted to this handler into updates on a BluetoothReaderActivity, dispatching on
 * msg.what. Code 1 carries a connection state in arg1 that drives the status text, the connected
 * flag and the step view. Code 2 passes received bytes to onDataReceived, and code 4 records the
 * device name and shows a toast. Code 5 shows a toast and resets the step view, and any other code
 * is ignored. The activity's views are touched only from the looper this Handler was created on.
 */
package com.evranix.poll.view;

import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.evranix.poll.R;
import com.evranix.poll.common.LogUtil;

class BluetoothHandler extends Handler {


    final BluetoothReaderActivity activity;

    BluetoothHandler(BluetoothReaderActivity activity) {

        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        // Each code expects its payload in a particular place: the state in arg1 for 1, bytes in
        // obj with a count in arg1 for 2, and Bundle keys device_name or toast for 4 and 5.
        switch (msg.what) {
            case 1:
                LogUtil.log(BluetoothReaderActivity.TAG, "状态改变: " + msg.arg1);
                // State 3 sets connected to true, states 0 and 1 set it to false; state 2 leaves
                // that flag unchanged.
                switch (msg.arg1) {
                    case 3:

                        activity.deviceStatus.setText(R.string.device_connected);
                        activity.connected = true;
                        activity.mStepView.setStep(3);
                        break;
                    case 2:
                        activity.deviceStatus.setText(R.string.device_connecting);
                        activity.mStepView.setStep(2);
                        break;
                    case 1:
                    case 0:
                        activity.connected = false;
                        activity.deviceStatus.setText(R.string.device_no_connect);
                        activity.mStepView.setStep(1);
                        break;
                }
                break;

            case 2:
                // The cast assumes the sender put a byte array in obj. Both it and the count in
                // arg1 are passed to onDataReceived unchanged.
                byte[] readBuf = (byte[]) msg.obj;
                activity.onDataReceived(readBuf, msg.arg1);
                break;

            case 4:
                // save the connected device's name
                activity.connectedDeviceName = msg.getData().getString("device_name");

                // getString returns null when the Bundle has no device_name key, and the name and
                // the toast then show null.
                if (activity.mStepView != null) {
                    activity.mStepView.setStep(3);
                }

                Toast.makeText(activity,
                        "Connected to " + activity.connectedDeviceName, Toast.LENGTH_SHORT)
                        .show();
                break;

            // Shows the text stored under the toast key and moves the step view back to step 1.
            // Unlike a state of 0 or 1 under code 1, it leaves the connected flag as it was.
            case 5:
                if (activity.mStepView != null) {
                    activity.mStepView.setStep(1);
                }
                Toast.makeText(activity,
                        msg.getData().getString("toast"), Toast.LENGTH_SHORT).show();
                break;
            default:
                break;
        }
    }
}
