package app.net;

import android.content.Context;
import android.widget.Toast;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

public class FileUtils {
    public static void showTip(int resId) {
        showToast(AppState.context, resId);
    }

    public static void showToast(Context context, int resId) {
        Toast.makeText(context, resId, Toast.LENGTH_SHORT).show();
    }

    /**
     * 资源字符串
     */
    public static String getString(int resId) {
        return AppState.context.getString(resId);
    }

    /**
     * Local file name for a name taken from a URL or a Content-Disposition header: the query is
     * cut off and escapes are decoded, e.g. "a%20b.apk?v=2" gives "a b.apk".
     */
    public static String normalize(String name) {
        if (name == null)
            return null;
        int end = name.indexOf('?');
        if (end >= 0)
            name = name.substring(0, end);
        try {
            return URLDecoder.decode(name, "UTF-8");
        } catch (UnsupportedEncodingException | IllegalArgumentException e) {
            return name;
        }
    }
}
