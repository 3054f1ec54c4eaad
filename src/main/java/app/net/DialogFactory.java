/*
 * Builds dialogs by an integer type, mapping 0 to 8 to BaseDialog subclasses and any other value
 * to a plain message dialog, and dismisses the dialog held in current before building a new one.
 */
package app.net;

import android.content.Context;

import app.dialog.ui.BaseDialog;

public class DialogFactory {
    /**
     * Set by createDefault; dismissed and cleared at the start of the next createByType call.
     */
    static BaseDialog current = null;

    public static BaseDialog createDefault(Context context) {
        current = createByType(context, 0);

        return current;
    }

    public static synchronized BaseDialog createByType(Context context, int type) {

        if (current != null) {
            current.dismiss();
            current = null;
        }

        BaseDialog dialog;
        // Type 6 is a MessageDialog built with the extra true flag, unlike type 1; an unknown type
        // such as 9 falls to default and yields the same kind of dialog as type 1.
        switch (type) {
            case 0:
                dialog = new BaseDialog.InputDialog(context);
                break;
            case 1:
                dialog = new BaseDialog.MessageDialog(context);
                break;
            case 2:
                dialog = new BaseDialog.ListViewDialog(context);
                break;
            case 3:
                dialog = new BaseDialog.ProgressDialog(context);
                break;
            case 4:
                dialog = new BaseDialog.PicDialog(context);
                break;
            case 5:
                dialog = new BaseDialog.TipDialog(context);
                break;
            case 6:
                dialog = new BaseDialog.MessageDialog(context, true);
                break;
            case 7:
                dialog = new BaseDialog.GridViewDialog(context);
                break;
            case 8:
                dialog = new BaseDialog.ChangeEnvDialog(context);
                break;
            default:
                dialog = new BaseDialog.MessageDialog(context);
                break;
        }

        return dialog;
    }
}
