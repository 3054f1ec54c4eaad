/*
 * Resets the reader activity after a reply times out: stops its timer and, if a frame still
 * awaited an answer, clears that wait and drops any partial image bytes.
 */
package com.evranix.poll.view;

import android.os.Handler;
import android.os.Message;

import com.evranix.poll.common.LogUtil;

class BluetoothTimeoutHandler extends Handler {
	final BluetoothReaderActivity activity;

	BluetoothTimeoutHandler(BluetoothReaderActivity activity) {
		this.activity = activity;
	}

	@Override
	public void handleMessage(Message msg) {
		this.activity.stopTimer();
		if (this.activity.waitingAck) {
			this.activity.waitingAck = false;
			this.activity.bufferLength = 0;
			LogUtil.warn(BluetoothReaderActivity.TAG, "Time Out");

		}
		super.handleMessage(msg);

	}

}
