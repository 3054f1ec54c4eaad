/*
 * Each Timer run posts an empty message to the owner's handler, then counts one elapsed second.
 */
package app.dialog.ui;

import java.util.TimerTask;

class CountdownTask extends TimerTask {
    final BaseDialog owner;

    CountdownTask(BaseDialog owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        owner.handler.sendEmptyMessage(0);
        owner.elapsedSeconds++;
    }
}
