/*
 * Checks the signature pad in HandWriteActivity. The first test reaches the pad through the file
 * chooser MainActivity opens for its WebView, draws one stroke and saves it. It then hands the
 * resulting URI back as the chooser result, which must reach the page's ValueCallback. The second
 * test checks that a cleared pad is not saved and that the back icon closes the pad without a
 * result.
 */
package com.evranix.poll.view;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.webkit.ValueCallback;

import com.evranix.poll.R;
import com.evranix.poll.widget.SignatureView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.nio.file.Files;
import java.nio.file.Paths;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HandWriteTest {
    /**
     * Builds a single-pointer MotionEvent whose down time and event time are both the current
     * uptime, with no meta state. It is sent through the view's normal touch dispatch.
     */
    private static void touch(SignatureView pad, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        pad.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
    }

    @Test
    public void strokeIsSavedAndItsUriReachesThePage() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Uri[][] got = new Uri[1][];
        ValueCallback<Uri[]> callback = value -> got[0] = value;
        // Cleared so that the next started activity is the chooser opened below, not anything from
        // setup.
        shadowOf(main).clearNextStartedActivities();
        shadowOf(main.webView).getWebChromeClient().onShowFileChooser(main.webView, callback, null);
        Intent chooser = shadowOf(main).getNextStartedActivity();
        // Index 1 of the chooser's initial intents is the one that opens the signature pad.
        Intent pad = ((Intent[]) chooser.getParcelableArrayExtra(Intent.EXTRA_INITIAL_INTENTS))[1];

        HandWriteActivity activity = Robolectric.buildActivity(HandWriteActivity.class, pad).setup().get();
        SignatureView view = activity.findViewById(R.id.view);
        // Draws one horizontal stroke from (20, 20) to (100, 20), 80 pixels long.
        touch(view, MotionEvent.ACTION_DOWN, 20, 20);
        touch(view, MotionEvent.ACTION_MOVE, 100, 20);
        touch(view, MotionEvent.ACTION_UP, 100, 20);
        activity.findViewById(R.id.save_textview).performClick();

        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        Intent result = shadowOf(activity).getResultIntent();
        byte[] png = Files.readAllBytes(Paths.get(result.getData().getPath()));
        Bitmap saved = BitmapFactory.decodeByteArray(png, 0, png.length);
        // The saved image is cropped around the stroke: wider than the stroke's 80 pixels but
        // under 130, and under 50 tall. Its center must be black ink and its corner white.
        assertTrue(saved.getWidth() > 80 && saved.getWidth() < 130);
        assertTrue(saved.getHeight() < 50);
        assertEquals(Color.BLACK, saved.getPixel(saved.getWidth() / 2, saved.getHeight() / 2));
        assertEquals(Color.WHITE, saved.getPixel(0, 0));

        // The pad's result intent is fed back as the chooser's result. The page callback must then
        // get the pad's URI as its first element.
        shadowOf(main).receiveResult(chooser, Activity.RESULT_OK, result);
        assertEquals(result.getData(), got[0][0]);
        main.finish();
    }

    @Test
    public void clearedOrUntouchedPadIsNotSavedAndBackClosesIt() {
        HandWriteActivity activity = Robolectric.buildActivity(HandWriteActivity.class).setup().get();
        SignatureView view = activity.findViewById(R.id.view);
        touch(view, MotionEvent.ACTION_DOWN, 20, 20);
        // A touch followed by clear leaves nothing to save, so save shows a toast and the screen
        // stays open.
        activity.findViewById(R.id.remove_textview).performClick();
        activity.findViewById(R.id.save_textview).performClick();
        assertEquals("请先签名", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());

        activity.findViewById(R.id.back_img).performClick();
        assertTrue(activity.isFinishing());
        // Closing with the back icon finishes the pad without setting any result intent.
        assertNull(shadowOf(activity).getResultIntent());
    }
}
