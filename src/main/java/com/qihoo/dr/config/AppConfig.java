/*
 * Holds process-wide settings as static fields: service host names, identity and session values,
 * and mode flags. Several fields copy another field's value once, when the class loads. A private
 * instance created during class loading calls init, which passes the base application from
 * DrApplication to appHolder.
 */
package com.qihoo.dr.config;

import com.qihoo.dr.appcommon.ApplicationHolder;
import com.qihoo.drive.DrApplication;

public class AppConfig {
    public static boolean debugMode;
    public static boolean testMode;
    public static String hwHost = "hw.service.example";
    public static String apiHost = "api.service.example";
    public static String iotHost = "iot.service.example";
    public static String otaHost = "ota.update.example";
    public static String wapHost = "wap.service.example";
    public static String ispHost = "isp.service.example";
    /**
     * IOT_HOST, serverHost and URL_KIDSEAT_MUSIC_LIST_DOMAIN take iotHost's value at class load,
     * so reassigning iotHost later does not change them.
     */
    public static String IOT_HOST = iotHost;
    public static String serverHost = iotHost;
    public static String URL_KIDSEAT_MUSIC_LIST_DOMAIN = iotHost;
    /**
     * Declared before the private instance, so it already exists when the constructor calls init
     * during static initialization; if the order were reversed, init would find it null.
     */
    public static final ApplicationHolder appHolder = new ApplicationHolder();

    public static int appId = 2016165825;
    public static String channel;
    public static String deviceId;
    public static String imei;
    public static String userAgent;
    public static boolean releaseMode;
    public static boolean enabled = true;
    public static String token;
    public static boolean offlineMode;
    public static String cookie;
    /**
     * Copies apiHost once, so later changes to apiHost do not reach it.
     */
    public static String defaultHost = apiHost;


    public static String rankingUrl="http://md.openapi.example/list/get";
    public static String apiDomain = "api.service.example";
    public static String articleUrl = "https://wap.service.example/article/538";
    public static boolean loggedIn;

    // Created eagerly so that init() runs when the class is loaded.
    private static final AppConfig instance = new AppConfig();

    private AppConfig() {
        init();
    }

    /**
     * Needs DrApplication.getInstance() to be ready when AppConfig is first loaded; because init
     * is public, it can be called again to set the application anew.
     */
    public static void init() {
        appHolder.setApplication(DrApplication.getInstance().getBaseApplication());
    }
}
