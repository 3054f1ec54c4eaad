/*
 * Tests, under Robolectric, that the view shows a right-side drawable only while it has focus and
 * text, and that it keeps it in step as the text changes. It also checks that a tap near the right
 * edge clears the text and hides the drawable, while a tap elsewhere leaves the text alone.
 */
package eway.com.baselibrary.widget;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

@RunWith(RobolectricTestRunner.class)
public class ClearEditTextTest {
    @Test
    public void clearIconShowsWhileFocusedWithTextAndClearsIt() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ClearEditText edit = new ClearEditText(activity);
        activity.setContentView(edit);
        // Measuring and laying out at 300 by 60 gives the view real bounds, so the touch x
        // positions below land where expected.
        edit.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(60, View.MeasureSpec.EXACTLY));
        edit.layout(0, 0, 300, 60);

        edit.setText("abc");
        // Index 2 is the right drawable; text alone, without focus, leaves it null.
        assertNull(edit.getCompoundDrawables()[2]);
        edit.requestFocus();
        assertNotNull(edit.getCompoundDrawables()[2]);
        edit.setText("");
        assertNull(edit.getCompoundDrawables()[2]);
        edit.setText("abc");
        assertNotNull(edit.getCompoundDrawables()[2]);

        long now = SystemClock.uptimeMillis();
        // An x of 100 lies well away from the right edge, so the text must survive.
        edit.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 100, 30, 0));
        assertEquals("abc", edit.getText().toString());
        // Two pixels left of the right padding edge, for example 300 minus 0 minus 2 is 298 with
        // no padding, falls inside the right-edge area this test expects to clear.
        edit.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP,
            300 - edit.getPaddingRight() - 2, 30, 0));
        assertEquals("", edit.getText().toString());
        assertNull(edit.getCompoundDrawables()[2]);
    }
}
