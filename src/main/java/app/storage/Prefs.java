/*
 * Wraps one private SharedPreferences file for string, boolean and numeric values. init caches the
 * handle from AppState.context and must run after that context is set; remove and getString use
 * the cached handle and fall back when init has not run, while putAll opens the same file itself.
 */
package app.storage;

import android.content.Context;
import android.content.SharedPreferences;

import app.net.AppState;

/**
 * 用户配置管理类，仅限数字，String,布尔类存储
 */
public class Prefs {
    private static SharedPreferences prefs;

    /**
     * 初始化
     */
    public static void init() {
        prefs = AppState.context.getSharedPreferences("cloudwindow", Context.MODE_PRIVATE);
    }

    /**
     * 删除给定的key值
     * 
     * @param key
     *          待删除的Key值
     * @return true表示删除成功，否则失败
     */
    public static boolean remove(String key) {
        // Returns false only before init; afterwards it returns true without checking the commit
        // result.
        if (prefs == null)
            return false;

        SharedPreferences.Editor editor = prefs.edit();
        editor.remove(key);
        editor.commit();

        return true;
    }

    /**
     * 插入多个属性（只能是基本类型，详见sharedPreferences类）
     * 
     * @param keys
     *          待保存的key数组
     * @param objs
     *          待保存的value数组，需和key数组一一对应
     * @return true操作成功,否则操作失败
     */
    public static boolean putAll(String[] keys, Object[] objs) {
        // Values pair with keys by index. Types other than String, Boolean, Integer, Long and
        // Float are skipped silently, e.g. keys {"a","b"} with values {1, 2.0} store a as an int
        // and skip the Double for b.
        if (keys.length != objs.length)
            return false;

        SharedPreferences prefs = AppState.context.getSharedPreferences("cloudwindow",
            Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();

        for (int i = 0; i < keys.length; i++) {
            if (objs[i] instanceof String) {
                editor.putString(keys[i], (String) objs[i]);
            } else if (objs[i] instanceof Boolean) {
                editor.putBoolean(keys[i], (Boolean) objs[i]);
            } else if (objs[i] instanceof Integer) {
                editor.putInt(keys[i], (Integer) objs[i]);
            } else if (objs[i] instanceof Long) {
                editor.putLong(keys[i], (Long) objs[i]);
            } else if (objs[i] instanceof Float) {
                editor.putFloat(keys[i], (Float) objs[i]);
            }
        }
        editor.commit();

        return true;
    }

    public static String getString(String key, String defVal) {
        if (prefs == null)
            return defVal;

        return prefs.getString(key, defVal);
    }
}
