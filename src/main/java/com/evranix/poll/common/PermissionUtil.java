/*
 * Requests Android runtime permissions for an Activity. requestPermissions runs checkPermission on
 * each name, which collects the names that are neither granted nor flagged for a rationale. The
 * collected names are then requested in one batch under requestCode.
 */
package com.evranix.poll.common;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;

import java.util.ArrayList;

public class PermissionUtil {
    public static String tag = PermissionUtil.class.getSimpleName();

    //动态申请权限
    public static int requestCode = 1;

    /**
     * Results arrive in the Activity's onRequestPermissionsResult under requestCode; below API 23
     * the method returns without checking or requesting anything.
     */
    public static void requestPermissions(Activity activity, String... permissions) {
        //需要申请的权限集合
        final ArrayList<String> permission = new ArrayList<>();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            for (String s : permissions) {
                LogUtil.debug(tag, "需要申请的权限：" + s);
                //返回false时，代表没有被授予
                checkPermission(permission, s, activity);
            }
        } else {
            return;
        }

        //申请权限
        if (permission.size() > 0) {
            // When every permission is already granted or needs a rationale, the list is empty and
            // no request is sent.
            activity.requestPermissions(permission.toArray(new String[permission.size()]), requestCode);
        }
    }


    /**
     * Returns true and adds nothing when the permission is granted or a rationale should be shown;
     * only the remaining case appends the name and returns false.
     */
    @TargetApi(Build.VERSION_CODES.M)
    public static boolean checkPermission(ArrayList<String> permission, String permissionName, Activity activity) {
        boolean granted = (activity.checkSelfPermission(permissionName)
                == PackageManager.PERMISSION_GRANTED);
        if (!granted) {
            //若最上面checkSelfPermission方法返回false时，执行下面逻辑

            //判断是否需要向用户解释为什么需要申请权限
            if (activity.shouldShowRequestPermissionRationale(permissionName)) {
                return true;
            } else {
                LogUtil.debug(tag, "未获得的权限：" + permissionName);
                permission.add(permissionName);
                return false;
            }
        } else {
            //用户之前已经授权过了
            return true;
        }
    }
}
