package app.net;

/**
 * 服务器地址与下载目录
 */
public class AppPaths {
    /**
     * The server root that request paths are put after.
     */
    public static String baseUrl = "http://203.0.113.10:8081";
    /**
     * Where downloads go; set at start to a folder of the app's storage.
     */
    public static String downloadDir;
}
