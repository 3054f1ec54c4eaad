package com.evranix.poll.common;

import app.net.Logger;

/**
 * 日志工具类：与 app.net.Logger 同一套输出
 */
public class LogUtil extends Logger {
}
