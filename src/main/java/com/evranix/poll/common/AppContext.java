/*
 * Holds process-wide static state for the app: a Context, one DeviceInfo instance and a
 * HandlerCache.
 */
package com.evranix.poll.common;

import android.content.Context;

import com.evranix.poll.model.DeviceInfo;

public class AppContext {
    public static Context context;
    public static DeviceInfo deviceInfo=new DeviceInfo();
    private static HandlerCache handlerCache=new HandlerCache();
}
