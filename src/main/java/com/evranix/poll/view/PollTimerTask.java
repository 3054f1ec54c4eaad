/*
 * Each timer run posts a message with what set to 1 to the activity's timeoutHandler. This moves
 * the timer's work from the timer thread onto that handler's thread.
 */
package com.evranix.poll.view;

import android.os.Message;

import java.util.TimerTask;

class PollTimerTask extends TimerTask {


    final BluetoothReaderActivity activity;

    PollTimerTask(BluetoothReaderActivity activity) {

        this.activity = activity;
    }

    @Override
    public void run() {
        Message msg = new Message();
        msg.what = 1;
        activity.timeoutHandler.sendMessage(msg);
    }
}
