/*
 * Holds int view identifiers; the eleven blank finals set in the static block are the ids
 * BaseDialog's nested dialogs pass to findViewById, and the rest keep literal values in their
 * declarations.
 */
package app.dialog.res;

public final class ViewIds {
    public static final int action0 = 2131230728;
    public static final int action_container = 2131230736;
    public static final int action_divider = 2131230738;
    public static final int action_image = 2131230739;
    public static final int action_text = 2131230745;
    public static final int actions = 2131230746;
    public static final int async = 2131230754;
    public static final int blocking = 2131230758;
    public static final int circle = 2131230772;
    public static final int chronometer = 2131230771;
    public static final int end = 2131230801;
    public static final int end_padder = 2131230802;
    public static final int forever = 2131230811;
    public static final int icon = 2131230817;
    public static final int icon_group = 2131230818;
    public static final int info = 2131230825;
    public static final int italic = 2131230833;
    public static final int line1 = 2131230843;
    public static final int line3 = 2131230844;
    public static final int media_actions = 2131230853;
    public static final int normal = 2131230860;
    public static final int notification_background = 2131230861;
    public static final int notification_main_column = 2131230862;
    public static final int notification_main_column_container = 2131230863;
    public static final int right_icon = 2131230879;
    public static final int right_side = 2131230880;
    public static final int tag_transition_group = 2131230921;
    public static final int tag_unhandled_key_event_manager = 2131230922;
    public static final int tag_unhandled_key_listeners = 2131230923;
    public static final int text = 2131230924;
    public static final int text2 = 2131230926;
    public static final int time = 2131230930;
    /**
     * title is looked up by every nested dialog, so every dialog layout must contain a view with
     * this id for setTitle to work.
     */
    public static final int title;
    public static final int title_layout = 2131230933;
    /**
     * MessageDialog, InputDialog and ChangeEnvDialog bind their cancel button by this id;
     * cancel_action below is a different id and is not the one used for that.
     */
    public static final int cancle;
    /**
     * The onClick handlers compare v.getId() with this value, and in MessageDialog, InputDialog
     * and ChangeEnvDialog any other id counts as cancel, so it must match the layouts' confirm
     * button exactly.
     */
    public static final int confirm;
    public static final int content;
    public static final int content_container = 2131230780;
    /**
     * InputDialog and ChangeEnvDialog both bind contentEdit by this id; content_edit2 is bound
     * only by ChangeEnvDialog.
     */
    public static final int content_edit;
    public static final int content_edit2;
    /**
     * content_img is bound only by PicDialog, into contentImage.
     */
    public static final int content_img;
    public static final int dialog_listview;
    public static final int layout_bottom;
    public static final int dialog_grid_view;
    /**
     * edit is the field MessageDialog shows in edit mode; InputTextWatcher reads it to enable or
     * disable confirm.
     */
    public static final int edit;
    public static final int left = 2131230840;
    public static final int leftToRight = 2131230841;
    public static final int listview_item_name = 2131230849;
    public static final int rectangle = 2131230872;
    public static final int right = 2131230876;
    public static final int rightToLeft = 2131230877;
    public static final int rising_water = 2131230881;
    public static final int rotate = 2131230882;
    public static final int round = 2131230883;
    public static final int simpleRipple = 2131230906;
    public static final int status_bar_latest_event_content = 2131230914;
    public static final int top = 2131230937;
    public static final int topToBottom = 2131230939;
    public static final int visible = 2131230948;
    public static final int item_layout = 2131230834;
    public static final int invisible = 2131230832;
    public static final int bottomToTop = 2131230762;
    public static final int bottom = 2131230761;
    public static final int cancel_action = 2131230765;
    public static final int start = 2131230913;
    public static final int uppercase = 2131230944;
    public static final int lowercase = 2131230851;
    public static final int linearly_process = 2131230846;
    public static final int doubleRipple = 2131230797;
    public static final int linearly = 2131230845;
    public static final int FILL = 2131230722;
    public static final int STROKE = 2131230726;
    public static final int none = 2131230859;
    public static final int progress = 2131230868;

    static {
        // Values set here are read at run time, so the ids compared in onClick come from this
        // class rather than being inlined; they cannot label switch cases, so comparisons against
        // them must use if tests, as the handlers do.
        cancle = 2131230766;
        confirm = 2131230776;
        content = 2131230778;
        content_edit = 2131230781;
        content_edit2 = 2131230782;
        content_img = 2131230783;
        dialog_grid_view = 2131230794;
        dialog_listview = 2131230795;
        edit = 2131230798;
        layout_bottom = 2131230839;
        title = 2131230931;
    }
}
