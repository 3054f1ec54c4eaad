/*
 * When confirmed, saves the drawn signature as a PNG file, returns its Uri to the caller as the OK
 * result and closes the screen. If the view was never touched, nothing is saved and a toast shows
 * the no_handle_write text instead.
 */
package com.evranix.poll.view;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.Toast;

import com.evranix.poll.R;

import java.io.IOException;

class HandWriteConfirmListener implements View.OnClickListener {


    final HandWriteActivity activity;

    HandWriteConfirmListener(HandWriteActivity activity) {

        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // This check comes first, so an untouched signature view is never written to a file.
        if (this.activity.signatureView.getTouched()) {
            try {
                // The millisecond timestamp keeps file names distinct between saves. On
                // IOException no result is set, a toast tells of it and the screen stays open.
                Uri uri = this.activity.signatureView.saveSignature("/sdcard/handwrite" + System.currentTimeMillis() + ".png", true, 10);
                // The Intent only carries the result; setData places the saved file's Uri where
                // the caller can read it with getData.
                Intent it = new Intent(this.activity, MainActivity.class);
                it.setData(uri);
                this.activity.setResult(Activity.RESULT_OK, it);
                this.activity.finish();
            } catch (IOException e) {
                e.printStackTrace();
                Toast.makeText(this.activity, R.string.save_fail, Toast.LENGTH_SHORT).show();
            }
        } else {
            Toast.makeText(this.activity, this.activity.getResources().getString(R.string.no_handle_write), Toast.LENGTH_SHORT).show();
        }
    }

}
