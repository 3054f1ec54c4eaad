/*
 * Robolectric tests of the dialogs DialogFactory builds. They check that each type shows its
 * layout, that buttons run their callbacks and close, and that edit mode follows the text. They
 * also check that the progress dialog times out or closes on back, and that a default dialog is
 * dismissed by the next createByType call. calls collects callback names in the order they fire.
 */
package app.dialog.ui;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import app.dialog.res.ViewIds;
import app.net.DialogFactory;

import com.evranix.poll.Host;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DialogTest {
    Activity activity;
    final List<String> calls = new ArrayList<>();

    @Before
    public void open() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    private BaseDialog.Callback record(String name) {
        return () -> calls.add(name);
    }

    @Test
    public void eachKindOpensWithItsLayout() {
        // The index is the type passed to createByType, and each entry is a view expected in that
        // type's layout; types 1 and 6, both MessageDialog, share edit.
        int[] own = {ViewIds.content_edit, ViewIds.edit, ViewIds.dialog_listview, ViewIds.content,
            ViewIds.content_img, ViewIds.confirm, ViewIds.edit, ViewIds.dialog_grid_view, ViewIds.content_edit2};
        for (int type = 0; type < own.length; type++) {
            BaseDialog dialog = DialogFactory.createByType(activity, type);
            dialog.show();
            assertTrue(dialog.isShowing());
            assertNotNull(dialog.dialog.findViewById(ViewIds.title));
            assertNotNull("type " + type, dialog.dialog.findViewById(own[type]));
        }
    }

    @Test
    public void buttonsRunTheirCallbacksAndClose() {
        BaseDialog message = DialogFactory.createByType(activity, 1);
        // An empty title is expected to hide the title view.
        message.setTitle("");
        message.setContent("内容");
        message.setConfirmButton("好", record("confirm"));
        message.setCancelButton("不", record("cancel"));
        message.show();
        assertEquals(View.GONE, message.titleView.getVisibility());
        assertEquals("内容", message.contentView.getText().toString());
        assertEquals("好", message.confirmButton.getText().toString());
        assertTrue(message.confirmButton.isEnabled());
        // With dismiss-on-confirm off, the callback still runs but the dialog stays, which is why
        // confirm appears twice in calls.
        message.setDismissOnConfirm(false);
        message.confirmButton.performClick();
        assertTrue(message.isShowing());
        message.setDismissOnConfirm(true);
        message.confirmButton.performClick();
        assertFalse(message.isShowing());

        BaseDialog input = DialogFactory.createByType(activity, 0);
        // Null button text still wires the callback, and the click closes the dialog; the same is
        // checked for the tip's confirm.
        input.setCancelButton(null, record("cancel"));
        input.show();
        input.cancelButton.performClick();
        assertFalse(input.isShowing());

        BaseDialog tip = DialogFactory.createByType(activity, 5);
        tip.setConfirmButton(null, record("tip"));
        tip.show();
        tip.confirmButton.performClick();
        assertFalse(tip.isShowing());
        assertEquals(List.of("confirm", "confirm", "cancel", "tip"), calls);
    }

    @Test
    public void editModeConfirmFollowsTheText() {
        BaseDialog.MessageDialog edit = (BaseDialog.MessageDialog) DialogFactory.createByType(activity, 6);
        edit.show();
        // In edit mode, confirm is enabled only while the text isn't blank; whitespace alone
        // counts as blank, and the content view is hidden.
        assertFalse(edit.confirmButton.isEnabled());
        edit.setContent("名字");
        assertTrue(edit.confirmButton.isEnabled());
        edit.editText.setText("  ");
        assertFalse(edit.confirmButton.isEnabled());
        assertEquals(View.GONE, edit.contentView.getVisibility());
    }

    @Test
    public void progressTimesOutAfterThirtySeconds() {
        BaseDialog progress = DialogFactory.createByType(activity, 3);
        progress.timeoutCallback = record("timeout");
        // Starting at 29 leaves one second before the thirty-second limit, so the timeout falls
        // inside the wait of Host.until.
        progress.elapsedSeconds = 29;
        progress.show();
        assertTrue(Host.until(() -> !progress.isShowing()));
        assertEquals(List.of("timeout"), calls);
        assertTrue(progress.elapsedSeconds >= 30);

        BaseDialog backed = DialogFactory.createByType(activity, 3);
        backed.show();
        // Back press is expected to dismiss the dialog and clear its timer, so no timeout fires
        // later.
        backed.dialog.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(backed.isShowing());
        assertNull(backed.timer);
    }

    @Test
    public void defaultDialogGoesWhenTheNextOneComes() {
        BaseDialog first = DialogFactory.createDefault(activity);
        first.show();
        BaseDialog next = DialogFactory.createByType(activity, 1);
        next.show();
        // createByType dismissed the stored default dialog; next was not stored, so the following
        // call leaves it showing.
        assertFalse(first.isShowing());
        DialogFactory.createByType(activity, 1);
        assertTrue(next.isShowing());
    }
}
