/*
 * On click, clears the activity's signature view, leaving the screen open for a new signature.
 */
package com.evranix.poll.view;

import android.view.View;

class HandWriteClearListener implements View.OnClickListener {


    final HandWriteActivity activity;

    HandWriteClearListener(HandWriteActivity activity) {

        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        this.activity.signatureView.clear();
    }

}
