/*
 * Runs on the main thread and acts on SMS SDK results unpacked from the message. A code request is
 * only logged, while the outcome of a code submission goes to the main activity's web view by
 * calling the page's setSMSResult with true or false. On any failure, data is cast to Throwable
 * and its stack trace is printed.
 */
package com.evranix.poll.view;

import android.os.Handler;
import android.os.Message;

import app.net.Logger;
import cn.smssdk.SMSSDK;

class SmsResultCallback implements Handler.Callback {


    final SmsEventHandler owner;

    SmsResultCallback(SmsEventHandler owner) {

        this.owner = owner;
    }

    @Override
    public boolean handleMessage(Message msg) {
        int event = msg.arg1;
        int result = msg.arg2;
        Object data = msg.obj;
        if (event == SMSSDK.EVENT_GET_VERIFICATION_CODE) {
            if (result == SMSSDK.RESULT_COMPLETE) {
                //处理成功得到验证码的结果
                Logger.log("applog", "处理成功得到验证码的结果");
            } else {
                //如果操作失败
                Logger.log("applog", "处理错误的结果");
                ((Throwable) data).printStackTrace();
            }
        } else if (event == SMSSDK.EVENT_SUBMIT_VERIFICATION_CODE) {
            if (result == SMSSDK.RESULT_COMPLETE) {
                //处理验证码验证通过的结果
                owner.activity.webView.loadUrl("javascript:setSMSResult(true)");
                Logger.log("applog", "处理验证码验证通过的结果");
            } else {
                owner.activity.webView.loadUrl("javascript:setSMSResult(false)");
                Logger.log("applog", "处理错误的结果");
                ((Throwable) data).printStackTrace();
            }
        }
        // Returning false tells the Handler the callback did not fully consume the message, so the
        // Handler's own handleMessage also runs; for a plain Handler that does nothing.
        return false;
    }

}
