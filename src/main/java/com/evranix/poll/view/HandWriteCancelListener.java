/*
 * On click, closes the handwriting screen without setting a result, so the caller receives the
 * default canceled result.
 */
package com.evranix.poll.view;

import android.view.View;

class HandWriteCancelListener implements View.OnClickListener {


    final HandWriteActivity activity;

    HandWriteCancelListener(HandWriteActivity activity) {

        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        this.activity.finish();
    }

}
