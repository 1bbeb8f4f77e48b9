/*
 * Holds fixed values shared across the app: the request and image endpoints, broadcast action
 * names, a timeout and a default price, plus two lookups that read the server host:port from
 * system properties.
 */
package com.galsavio.yeedriving.common;

public class YCConstant {

    // 网络参数配置
    public static final String SERVICE_URL                       = "http://203.0.113.10:18081/ycapp/call.nut";
    public static final String SERVICE_IMAGE_URL                 = "http://203.0.113.10:18081/ycapp/view.nut?path=";

    // 服务器地址 (host:port): the settings yeedriving.server and yeedriving.image.server point the app at another server
    public static String serverAddress() {
        // The property is read on each call, so a value set at runtime takes effect on the next
        // lookup; the default applies whenever it is unset.
        return System.getProperty("yeedriving.server", "203.0.113.10:18081");
    }

    public static String imageServerAddress() {
        return System.getProperty("yeedriving.image.server", "203.0.113.82:18081");
    }

    public static final String BROADCAST_LESSON_LOG              = "com.galsavio.yeedriving.LESSON_LOG";
    // 推送
    public static final String BROADCAST_NOTIFICATION_ACTION     = "com.galsavio.yeedriving.NOTIFICATION_ACTION";

    public static final int    TIMEOUT                           = 30 * 1000;

    /**
     * Evaluates to 330000 (33 × 10000).
     */
    public static final int    defaultPrice                      = 33 * 10000;

    public static final String BROADCAST_DATA_OK                 = "com.galsavio.yeedriving.DATA_OK";
}
