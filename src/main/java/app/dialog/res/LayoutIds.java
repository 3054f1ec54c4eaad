/*
 * Holds int layout identifiers; the eight assigned in the static block are the ones BaseDialog's
 * nested dialogs pass to Dialog.setContentView before looking up their views, and the rest are
 * initialized in their declarations.
 */
package app.dialog.res;

public final class LayoutIds {
    /**
     * dialog is the layout for MessageDialog and must hold views with the title, content, edit,
     * layout_bottom, cancle and confirm ids.
     */
    public static final int dialog;
    public static final int listview_dialog;
    public static final int pic_dialog;
    public static final int change_env_dialog;
    public static final int dialogprocess;
    public static final int grid_view_dialog;
    public static final int tip_dialog;
    public static final int input_dialog;
    public static final int dialog_listview_item = 2131361828;
    public static final int notification_action = 2131361870;
    public static final int notification_media_action = 2131361872;
    public static final int notification_media_cancel_action = 2131361873;
    public static final int notification_template_big_media_narrow = 2131361876;
    public static final int notification_template_lines_media = 2131361880;
    public static final int notification_template_media = 2131361881;
    public static final int notification_template_part_time = 2131361884;
    public static final int notification_template_big_media = 2131361874;
    public static final int notification_template_big_media_custom = 2131361875;
    public static final int notification_template_big_media_narrow_custom = 2131361877;
    public static final int notification_template_media_custom = 2131361882;
    public static final int notification_action_tombstone = 2131361871;
    public static final int notification_template_part_chronometer = 2131361883;
    public static final int notification_template_icon_group = 2131361879;
    public static final int notification_template_custom_big = 2131361878;

    static {
        // Each layout set here must contain the view ids its dialog constructor looks up;
        // findViewById returns null for a missing id, so the following setOnClickListener call or
        // a later setter throws a NullPointerException.
        change_env_dialog = 2131361823;
        dialog = 2131361827;
        dialogprocess = 2131361829;
        grid_view_dialog = 2131361830;
        input_dialog = 2131361833;
        listview_dialog = 2131361834;
        pic_dialog = 2131361885;
        tip_dialog = 2131361891;
    }
}
