/*
 * A dialog click listener whose onClick does nothing, so the button it is attached to adds no
 * action of its own.
 */
package com.evranix.poll.view;

import android.content.DialogInterface;

class EmptyDialogClickListener implements DialogInterface.OnClickListener {


    final MainActivity activity;

    EmptyDialogClickListener(MainActivity activity) {

        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // 执行为空
    }

}
