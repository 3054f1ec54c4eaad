/*
 * Receives SMS verification events from the SMS SDK. It passes event, result and data to
 * SmsResultCallback on the main thread, packed into arg1, arg2 and obj.
 */
package com.evranix.poll.view;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import cn.smssdk.EventHandler;

class SmsEventHandler extends EventHandler {


    final MainActivity activity;

    SmsEventHandler(MainActivity activity) {

        this.activity = activity;
    }

    @Override
    public void afterEvent(int event, int result, Object data) {
        // hand the result over to the main thread
        Message msg = new Message();
        msg.arg1 = event;
        msg.arg2 = result;
        msg.obj = data;
        // A new main-looper Handler is made for each event, and the callback runs later, after
        // afterEvent has returned.
        new Handler(Looper.getMainLooper(), new SmsResultCallback(this))
                .sendMessage(msg);
    }

}
