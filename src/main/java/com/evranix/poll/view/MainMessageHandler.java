/*
 * Reacts to update-related codes on the message bus for the main activity. Code 1001 shows the
 * upgrade dialog only when AppState.updateInfo is marked forced (getForce equals 1), code 1002
 * runs the activity's checkUpgrade, and any other code is ignored.
 */
package com.evranix.poll.view;

import android.content.Context;
import android.os.Message;

import app.net.AppState;
import app.net.MessageBus;
import eway.com.baselibrary.upgrade.UpdateDialogs;

class MainMessageHandler extends MessageBus {


    final MainActivity activity;

    MainMessageHandler(MainActivity activity, Context context) {
        super(context);

        this.activity = activity;
    }

    @Override
    public void dispatchMessage(Message msg) {
        switch (msg.what) {
            case 1001:
                // 提醒升级
                if (AppState.updateInfo.getForce() == 1) {
                    UpdateDialogs.showUpgradeDialog(AppState.context);
                }
                break;
            case 1002:
                this.activity.checkUpgrade();
                break;
            default:
                break;
        }
    }
}
