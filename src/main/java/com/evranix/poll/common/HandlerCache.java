/*
 * A Handler subclass holding one static, synchronized Vector of Handlers.
 */
package com.evranix.poll.common;

import android.os.Handler;

import java.util.List;
import java.util.Vector;

public class HandlerCache extends Handler {
    private static final List<Handler> handlers = new Vector<>();
}
