package com.qihoo.seat.kidnetlib.httputils;

public class NetConfig {

    //是否为测试模式
    public static final boolean IS_TEST_MODE = true;

    //测试环境的网络链接地址
    public static final String TEST_NET_ADDRESS = "http://203.0.113.10";

    //现网地址
    public static final String ONLINE_NET_ADDRESS = "https://portal.example";

    // Where a run points the seat servers (a stand-in on this machine); null keeps the addresses above.
    public static String serverAddressOverride = null;

    /**
     * 获取网络接口地址
     *
     * @return
     */
    public static String getNetAddress() {
        if (IS_TEST_MODE) {
            return TEST_NET_ADDRESS;
        } else {
            return ONLINE_NET_ADDRESS;
        }
    }

    public static String getKidSmartServerAddress() {
        if (serverAddressOverride != null) {
            return serverAddressOverride;
        }
        if (IS_TEST_MODE) {
            return NetConts.URL_LINK;
        } else {
            return NetConts.URL_LINK_ONLINE;
        }
    }

    /**
     * 获取网络接口地址
     *
     * @return
     */
    public static String getNetAddressHttp() {
        if (serverAddressOverride != null) {
            return serverAddressOverride;
        }
        return TEST_NET_ADDRESS;
    }

}
