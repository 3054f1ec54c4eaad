/*
 * Handles tick messages on the Looper of the thread that built its owner, and closes the dialog
 * once the owner's elapsed count reaches its timeout; earlier ticks change nothing.
 */
package app.dialog.ui;

import android.os.Handler;
import android.os.Message;

class TimerHandler extends Handler {
    final BaseDialog owner;

    TimerHandler(BaseDialog owner) {
        this.owner = owner;
    }

    @Override
    public void handleMessage(Message msg) {
        // 计时达到超时秒数时停止计时、通知回调并关闭对话框
        if (owner.elapsedSeconds >= owner.timeoutSeconds) {
            if (owner.timer != null)
                owner.timer.cancel();
            if (owner.timeoutCallback != null)
                owner.timeoutCallback.call();
            if (owner.dialog != null)
                owner.dismiss();
        }
    }
}
