/*
 * Static path and address settings that other classes read directly.
 */
package com.evranix.poll.common;

public class PathConfig {
    public static String baseDir = "";
    /**
     * Built once at class load from baseDir; reassigning baseDir later leaves cloudDir and logDir
     * unchanged.
     */
    public static String cloudDir = baseDir + "/cloudWindow";
    public static String logDir = cloudDir + "/log";
    public static String navUrl = "http://203.0.113.10:8081/nav";
    public static String handwritePath = "/sdcard/handwrite.png";
    public static String fingerprintPath = "/sdcard/fingerprint.png";
}
