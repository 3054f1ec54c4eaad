/*
 * Holds int style identifiers; the two blank finals set in the static block are the themes that
 * BaseDialog's constructors hand to the Dialog, and the others keep literal values.
 */
package app.dialog.res;

public final class StyleIds {
    public static final int AppBaseTheme = 2131558406;
    public static final int AppTheme = 2131558407;
    public static final int AppTheme_NoActionBar = 2131558408;
    public static final int Dialog_Half_Transparent;
    public static final int FullScreen = 2131558565;
    public static final int TextAppearance_Compat_Notification = 2131558641;
    public static final int TextAppearance_Compat_Notification_Info = 2131558642;
    public static final int TextAppearance_Compat_Notification_Info_Media = 2131558643;
    public static final int TextAppearance_Compat_Notification_Line2 = 2131558644;
    public static final int TextAppearance_Compat_Notification_Line2_Media = 2131558645;
    public static final int TextAppearance_Compat_Notification_Media = 2131558646;
    public static final int TextAppearance_Compat_Notification_Time = 2131558647;
    public static final int TextAppearance_Compat_Notification_Time_Media = 2131558648;
    public static final int TextAppearance_Compat_Notification_Title = 2131558649;
    public static final int TextAppearance_Compat_Notification_Title_Media = 2131558650;
    public static final int Widget_Compat_NotificationActionContainer = 2131558754;
    public static final int Widget_Compat_NotificationActionText = 2131558755;
    public static final int Widget_Support_CoordinatorLayout = 2131558756;
    public static final int prograss_dialog_theme = 2131558761;
    public static final int all_dialog;
    public static final int custom_theme = 2131558759;
    public static final int my_edittext_style = 2131558760;

    static {
        // ProgressDialog passes Dialog_Half_Transparent through the two-argument BaseDialog
        // constructor.
        Dialog_Half_Transparent = 2131558564;
        // all_dialog is the theme of every dialog built with the one-argument BaseDialog
        // constructor, which is every nested dialog except ProgressDialog, so changing it restyles
        // all of them at once.
        all_dialog = 2131558758;
    }
}
