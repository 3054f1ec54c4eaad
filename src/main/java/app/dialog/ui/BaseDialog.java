/*
 * Builds modal Android dialogs on one base: the base constructor creates the Dialog, and each
 * nested subclass constructor inflates its layout into it, binds the views it needs into the
 * protected fields and wires its buttons to its own onClick. Callers set text and callbacks, call
 * show, and later dismiss, which stops the timer and drops the Dialog. Only ProgressDialog counts
 * down: show schedules a CountdownTask on timer, its messages reach TimerHandler through handler,
 * and TimerHandler dismisses once elapsedSeconds reaches timeoutSeconds.
 */
package app.dialog.ui;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import app.dialog.res.LayoutIds;
import app.dialog.res.StyleIds;
import app.dialog.res.ViewIds;
import app.net.Logger;

import java.util.Timer;

/**
 * 对话框基类。
 */
public class BaseDialog {
    /**
     * These stay null until a subclass constructor binds them, and each subclass binds only what
     * its layout has, so a setter that uses a view without a null check needs a dialog that bound
     * that view.
     */
    protected TextView titleView;
    protected TextView contentView;
    protected EditText contentEdit;
    protected EditText contentEdit2;
    protected ImageView contentImage;
    protected Button confirmButton;
    protected Button cancelButton;
    protected Callback confirmCallback;
    protected Callback cancelCallback;
    protected Callback timeoutCallback;
    protected Context context;
    /**
     * Created by show when absent, then cancelled and cleared by dismiss; a cancelled
     * java.util.Timer rejects new tasks.
     */
    protected Timer timer;
    /**
     * Cleared once dismiss closes a showing dialog; setCancelable does not test for null, so call
     * it before that happens.
     */
    protected Dialog dialog;
    protected LinearLayout layoutBottom;
    protected ListView listView;
    protected GridView gridView;
    /**
     * Only ProgressDialog sets this true; show reads it, so change it before calling show.
     */
    protected boolean countdownEnabled;
    protected int elapsedSeconds;
    /**
     * Worked example with the default 30: the task first runs at delay 0 and counts after posting,
     * so the count reaches 30 on the run about 29 seconds after show, and TimerHandler acts on
     * that run's message or the next one's, depending on which thread gets there first.
     */
    protected int timeoutSeconds = 30;

    @SuppressLint("HandlerLeak")
    public Handler handler = new TimerHandler(this);
    /**
     * Read only by the onClick of MessageDialog, InputDialog and ChangeEnvDialog.
     */
    protected boolean dismissOnConfirm = true;

    /**
     * Uses the all_dialog theme; the subclass constructor must then set the content view and bind
     * views before any setter runs.
     */
    public BaseDialog(final Context context) {
        if (dialog != null)
            dialog.dismiss();

        this.context = context;
        dialog = new Dialog(this.context, StyleIds.all_dialog);
        dialog.setCanceledOnTouchOutside(false);
        // Back or a touch outside closes the dialog without dismiss(); the timer stops then too.
        dialog.setOnCancelListener(d -> dismiss());
    }

    public BaseDialog(final Context context, int theme) {
        if (dialog != null)
            dialog.dismiss();

        this.context = context;
        dialog = new Dialog(this.context, theme);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setOnCancelListener(d -> dismiss());
    }

    /**
     * A null or empty string hides the title rather than showing blank text, and a later non-empty
     * call shows it again; every nested dialog binds titleView.
     */
    public void setTitle(String string) {
        if (TextUtils.isEmpty(string))
            titleView.setVisibility(View.GONE);
        else {
            titleView.setVisibility(View.VISIBLE);
            titleView.setText(string);
        }
    }

    public void setTitleResource(int pId) {
        // Resources.getString throws Resources.NotFoundException for an id with no string.
        setTitle(context.getResources().getString(pId));
    }

    /**
     * Needs contentView, which TipDialog, MessageDialog, InputDialog, PicDialog and ProgressDialog
     * bind; MessageDialog overrides this.
     */
    public void setContent(String string) {
        if (TextUtils.isEmpty(string))
            contentView.setVisibility(View.GONE);
        else {
            contentView.setVisibility(View.VISIBLE);
            contentView.setText(string);
        }
    }

    /**
     * Empty or null text keeps the layout's label while the callback is still replaced, so passing
     * a null callback removes an earlier one; confirmButton is bound by TipDialog, MessageDialog,
     * InputDialog and ChangeEnvDialog, and cancelButton only by the last three.
     */
    public void setConfirmButton(String string, Callback callback) {
        if (!TextUtils.isEmpty(string))
            confirmButton.setText(string);
        confirmCallback = callback;
    }

    public void setDismissOnConfirm(boolean dismissOnConfirm) {
        this.dismissOnConfirm = dismissOnConfirm;
    }

    public void setCancelButton(String string, Callback callback) {
        if (!TextUtils.isEmpty(string))
            cancelButton.setText(string);
        cancelCallback = callback;
    }

    public boolean isShowing() {
        if (dialog != null) {
            return dialog.isShowing();
        }
        return false;
    }

    public void setCancelable(boolean flag) {
        dialog.setCancelable(flag);
    }

    public void hideTitle() {
        if (titleView != null) {
            titleView.setVisibility(View.GONE);
        }
    }

    public void hideCancelButton() {
        if (cancelButton != null) {
            cancelButton.setVisibility(View.GONE);
        }
    }

    /**
     * The countdown task first runs at delay 0, before the dialog appears; once dismiss has
     * cleared a showing dialog, show makes nothing visible.
     */
    public void show() {
        if (timer == null)
            timer = new Timer();
        if (countdownEnabled)
            timer.schedule(new CountdownTask(this), 0, 1000);
        if (dialog != null)
            dialog.show();
    }


    public void dismiss() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }

        if (dialog == null)
            return;

        // A dialog that is not showing is kept, so dismiss before show stops only the timer, and
        // show can still be called afterwards.
        if (!dialog.isShowing()) {
            return;
        }
        try {
            dialog.dismiss();
        } catch (IllegalArgumentException e) {
            Logger.error("CloudDialog",
                    "dialog dismiss error:" + e.getMessage());
        }
        dialog = null;
    }

    public interface Callback {
        void call();
    }

    /**
     * Confirm runs its callback and then always closes, ignoring dismissOnConfirm; no cancel
     * button is bound, so setCancelButton must not be used here.
     */
    public static class TipDialog extends BaseDialog implements View.OnClickListener {
        public TipDialog(final Context context) {
            super(context);
            countdownEnabled = false;
            dialog.setContentView(LayoutIds.tip_dialog);
            titleView = dialog.findViewById(ViewIds.title);
            contentView = dialog.findViewById(ViewIds.content);
            confirmButton = dialog.findViewById(ViewIds.confirm);
            confirmButton.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            if (v.getId() == ViewIds.confirm) {
                if (confirmCallback != null)
                    confirmCallback.call();
                if (dialog == null)
                    return;

                dismiss();
            }
        }
    }

    /**
     * In edit mode the edit field replaces the message, and InputTextWatcher disables confirm
     * while the field is empty or blank; otherwise confirm is enabled here.
     */
    public static class MessageDialog extends BaseDialog implements View.OnClickListener {
        EditText editText;
        private boolean editMode;

        public MessageDialog(final Context context) {
            this(context, false);
        }

        public MessageDialog(final Context context, boolean editMode) {
            super(context);
            this.editMode = editMode;
            countdownEnabled = false;
            dialog.setContentView(LayoutIds.dialog);
            layoutBottom = dialog.findViewById(ViewIds.layout_bottom);
            titleView = dialog.findViewById(ViewIds.title);
            contentView = dialog.findViewById(ViewIds.content);
            editText = dialog.findViewById(ViewIds.edit);
            cancelButton = dialog.findViewById(ViewIds.cancle);
            confirmButton = dialog.findViewById(ViewIds.confirm);
            cancelButton.setOnClickListener(this);
            confirmButton.setOnClickListener(this);
            if (editMode) {
                contentView.setVisibility(View.GONE);
                editText.setVisibility(View.VISIBLE);
                editText.addTextChangedListener(new InputTextWatcher(this));
            } else {
                confirmButton.setEnabled(true);
            }
        }

        @Override
        public void setContent(String string) {
            // Unlike the base version, null is ignored and an empty string is shown as empty text
            // instead of hiding the view.
            if (string == null) return;
            if (editMode) {
                editText.setText(string);
                // The cursor goes after the last character; setText also fires InputTextWatcher,
                // so non-empty content enables confirm.
                editText.setSelection(string.length());
            } else {
                contentView.setText(string);
            }
        }

        @Override
        public void onClick(View v) {
            // Only the two buttons register this listener, so any other id means cancel. With
            // dismissOnConfirm false, confirm leaves the dialog open for the callback or the
            // caller to close, and the null test skips dismiss when a callback already closed it.
            // InputDialog and ChangeEnvDialog repeat this flow.
            if (v.getId() == ViewIds.confirm) {
                if (confirmCallback != null)
                    confirmCallback.call();
                if (dialog == null || !dismissOnConfirm) {
                    return;
                }
            } else {
                if (cancelCallback != null)
                    cancelCallback.call();
                if (dialog == null)
                    return;
            }
            dismiss();
        }
    }

    public static class InputDialog extends BaseDialog implements View.OnClickListener {
        public InputDialog(final Context context) {
            super(context);
            countdownEnabled = false;
            dialog.setContentView(LayoutIds.input_dialog);
            titleView = dialog.findViewById(ViewIds.title);
            contentView = dialog.findViewById(ViewIds.content);
            contentEdit = dialog.findViewById(ViewIds.content_edit);
            cancelButton = dialog.findViewById(ViewIds.cancle);
            confirmButton = dialog.findViewById(ViewIds.confirm);
            cancelButton.setOnClickListener(this);
            confirmButton.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            if (v.getId() == ViewIds.confirm) {
                if (confirmCallback != null)
                    confirmCallback.call();
                if (dialog == null || !dismissOnConfirm) {
                    return;
                }
            } else {
                if (cancelCallback != null)
                    cancelCallback.call();
                if (dialog == null)
                    return;
            }
            dismiss();
        }
    }

    /**
     * No buttons; the later setCanceledOnTouchOutside(true) overrides the base false, so an
     * outside touch closes it through the cancel listener.
     */
    public static class PicDialog extends BaseDialog {
        public PicDialog(final Context context) {
            super(context);
            countdownEnabled = false;
            dialog.setContentView(LayoutIds.pic_dialog);
            dialog.setCanceledOnTouchOutside(true);
            titleView = dialog.findViewById(ViewIds.title);
            contentView = dialog.findViewById(ViewIds.content);
            contentImage = dialog.findViewById(ViewIds.content_img);
        }
    }

    /**
     * Closes on outside touch like PicDialog; this class sets no adapter or item listener on
     * listView.
     */
    public static class ListViewDialog extends BaseDialog {
        public ListViewDialog(final Context context) {
            super(context);
            countdownEnabled = false;
            dialog.setContentView(LayoutIds.listview_dialog);
            titleView = dialog.findViewById(ViewIds.title);
            listView = dialog.findViewById(ViewIds.dialog_listview);
            dialog.setCanceledOnTouchOutside(true);
        }
    }

    public static class GridViewDialog extends BaseDialog {
        public GridViewDialog(final Context context) {
            super(context);
            countdownEnabled = false;
            dialog.setContentView(LayoutIds.grid_view_dialog);
            titleView = dialog.findViewById(ViewIds.title);
            gridView = dialog.findViewById(ViewIds.dialog_grid_view);
            dialog.setCanceledOnTouchOutside(true);
        }
    }

    /**
     * 带超时计时的进度对话框
     */
    public static class ProgressDialog extends BaseDialog {
        /**
         * Uses the Dialog_Half_Transparent theme with the countdown on, so with the default
         * timeoutSeconds it closes itself through TimerHandler once the count reaches 30; the
         * overrides only delegate to the base.
         */
        public ProgressDialog(final Context context) {
            super(context, StyleIds.Dialog_Half_Transparent);
            countdownEnabled = true;
            // Made here, so show reuses this timer instead of creating a new one.
            timer = new Timer();
            dialog.setContentView(LayoutIds.dialogprocess);
            titleView = dialog.findViewById(ViewIds.title);
            contentView = dialog
                    .findViewById(ViewIds.content);
        }

        @Override
        public void dismiss() {
            super.dismiss();
        }

        @Override
        public void show() {
            super.show();
        }
    }

    /**
     * Binds two edit fields but no contentView, so setContent must not be used; clicks follow the
     * MessageDialog flow.
     */
    public static class ChangeEnvDialog extends BaseDialog implements View.OnClickListener {

        public ChangeEnvDialog(final Context context) {
            super(context);
            countdownEnabled = false;
            dialog.setContentView(LayoutIds.change_env_dialog);
            titleView = dialog.findViewById(ViewIds.title);
            contentEdit = dialog.findViewById(ViewIds.content_edit);
            contentEdit2 = dialog.findViewById(ViewIds.content_edit2);
            cancelButton = dialog.findViewById(ViewIds.cancle);
            confirmButton = dialog.findViewById(ViewIds.confirm);
            cancelButton.setOnClickListener(this);
            confirmButton.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            if (v.getId() == ViewIds.confirm) {
                if (confirmCallback != null)
                    confirmCallback.call();
                if (dialog == null || !dismissOnConfirm) {
                    return;
                }
            } else {
                if (cancelCallback != null)
                    cancelCallback.call();
                if (dialog == null)
                    return;
            }
            dismiss();
        }
    }
}
