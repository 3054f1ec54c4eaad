/*
 * Reports whether primary external storage is mounted with read and write access by comparing its
 * state with MEDIA_MOUNTED.
 */
package com.evranix.poll.common;

import android.os.Environment;

public class StorageUtil {

    public static boolean isExternalStorageMounted() {
        String state = Environment.getExternalStorageState();
        if (state.equals(Environment.MEDIA_MOUNTED)) {
            return true;
        }
        return false;
    }
}
