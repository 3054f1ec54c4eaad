/*
 * Holds int identifiers as public static final fields of a final class, with no methods or other
 * state.
 */
package app.dialog.res;

public final class DrawableIds {
    public static final int btn_login_down = 2131427331;
    public static final int btn_login_gray = 2131427332;
    public static final int btn_login_nor = 2131427333;
    public static final int edit_normal = 2131427334;
    public static final int ic_launcher;
    public static final int ic_launcher_round = 2131427343;
    public static final int loading = 2131427347;
    public static final int loading1 = 2131427348;
    public static final int search_bar_edit_normal = 2131427349;
    public static final int search_bar_edit_pressed = 2131427350;
    public static final int search_bar_icon_normal = 2131427351;
    public static final int title_left_arrow = 2131427352;
    public static final int title_left_arrow_white = 2131427353;
    public static final int ic_delete_selector;

    static {
        // Fields set in this block are not constant variables, so javac does not inline them where
        // they are read and switch cases cannot use them.
        ic_delete_selector = 2131427338;
        ic_launcher = 2131427340;
    }
}
