/*
 * Holds int string identifiers as public static final fields of a final class; twelve of them are
 * blank finals assigned in the static initializer, and the rest carry their value in the
 * declaration.
 */
package app.dialog.res;

public final class StringIds {
    /**
     * Any of these can be passed to BaseDialog.setTitleResource, which resolves it through
     * Resources.getString and throws Resources.NotFoundException when no string has that id.
     */
    public static final int app = 2131492903;
    public static final int app_name = 2131492908;
    public static final int download = 2131492952;
    /**
     * A blank static final must be assigned exactly once before class initialization completes,
     * which the static block below does; a second assignment or a missing one fails compilation.
     */
    public static final int app_download_fail;
    public static final int app_upgrade_update_later;
    public static final int update;
    public static final int upgrade_now = 2131493194;
    public static final int app_download_update;
    public static final int app_updating;
    public static final int cancel = 2131492921;
    public static final int app_upgrade_dialog_title;
    public static final int app_download_progress;
    public static final int confirm = 2131492944;
    public static final int app_upgrade_content;
    public static final int tip_app_download_fail;
    public static final int tip_network_unavailable;
    public static final int tip_server_unconnect;
    public static final int checking_version = 2131492925;
    public static final int share_noinstall_weixin = 2131493029;
    public static final int share_fail = 2131493027;
    public static final int share_success = 2131493030;
    public static final int time_out = 2131493187;
    public static final int me_check_version = 2131493011;
    public static final int i_know = 2131493006;
    public static final int no_new_version = 2131493016;
    public static final int status_bar_notification_info_overflow = 2131493181;
    /**
     * web_url and buy_url hold resource ids of strings, not the text itself, so callers must
     * resolve them with getString.
     */
    public static final int web_url = 2131493211;
    public static final int unknown_error = 2131493192;
    public static final int submit = 2131493182;
    public static final int me_latest_version = 2131493013;
    public static final int buy = 2131492919;
    public static final int change_env_http_addr = 2131492922;
    public static final int common_string_default = 2131492943;
    public static final int set_page = 2131493023;
    public static final int illegal_app_addr;
    public static final int me_current_version = 2131493012;
    public static final int share_noinstall_qq = 2131493028;
    public static final int share_device_category = 2131493026;
    public static final int input_url = 2131493009;
    public static final int app_error_restart = 2131492907;
    public static final int share_content_app = 2131493024;
    public static final int share_content_device = 2131493025;
    public static final int app_restart_action = 2131492909;
    public static final int sina_share = 2131493031;
    public static final int invalid_url = 2131493010;
    public static final int please_positive = 2131493018;
    public static final int buy_url = 2131492920;
    public static final int change_env_login_addr = 2131492923;

    static {
        // Reading any field set here runs this class's initializer first; unlike the
        // literal-initialized fields, these values are read at run time rather than copied into
        // the caller by javac, and they cannot label switch cases.
        app_download_fail = 2131492904;
        app_download_progress = 2131492905;
        app_download_update = 2131492906;
        app_updating = 2131492910;
        app_upgrade_content = 2131492911;
        app_upgrade_dialog_title = 2131492912;
        app_upgrade_update_later = 2131492913;
        illegal_app_addr = 2131493007;
        tip_app_download_fail = 2131493188;
        tip_network_unavailable = 2131493189;
        tip_server_unconnect = 2131493190;
        update = 2131493193;
    }
}
