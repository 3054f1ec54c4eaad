/*
 * When a network is available, calls the activity's checkUpgrade if AppState already holds update
 * info, or UpdateChecker.checkUpdate otherwise. Without a network it does nothing.
 */
package com.evranix.poll.view;

import app.net.AppState;
import app.net.NetworkUtils;
import app.storage.UpdateChecker;

class DeferredInitRunnable implements Runnable {


    final MainActivity activity;

    DeferredInitRunnable(MainActivity activity) {

        this.activity = activity;
    }

    @Override
    public void run() {
        if (NetworkUtils.isNetworkAvailable(activity)) {
            if (AppState.updateInfo != null) {
                activity.checkUpgrade();
            } else {
                UpdateChecker.checkUpdate();
            }
        }
    }
}
