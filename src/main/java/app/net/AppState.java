/*
 * Holds process-wide static state: the Android context, the latest update info and current user,
 * plus a shared MessageBus through which sendMessage broadcasts to every registered listener.
 */
package app.net;

import android.content.Context;

import eway.com.baselibrary.model.UpdateInfo;
import eway.com.baselibrary.model.User;

import java.util.Locale;

/**
 * Contains all the global states shared by activities
 */
public class AppState {
    public static Context context = null;
    public static UpdateInfo updateInfo = null;

    private static MessageBus bus = new MessageBus();
    public static User user = new User();

    /**
     * Requires context to be set first; otherwise this call throws NullPointerException.
     */
    public static Locale getLocale() {
        return context.getResources().getConfiguration().locale;
    }

    public static void sendMessage(int what) {
        bus.dispatch(bus.obtainMessage(what));
    }

    public static void sendMessage(int what, Object obj) {
        bus.dispatch(bus.obtainMessage(what, obj));
    }
}
