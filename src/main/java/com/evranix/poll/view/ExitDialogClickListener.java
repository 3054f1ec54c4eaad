/*
 * On any button it is attached to, finishes the main activity and then ends the whole process with
 * System.exit(0).
 */
package com.evranix.poll.view;

import android.content.DialogInterface;

class ExitDialogClickListener implements DialogInterface.OnClickListener {


    final MainActivity activity;

    ExitDialogClickListener(MainActivity activity) {

        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        this.activity.finish();
        System.exit(0);
    }

}
