package com.qihoo.sdk.report.network;

/**
 * Result of one send: a is the success flag and b the message, and b stays empty until it is set.
 */
public class e_2 {
    /**
     * 默认是false
     */
    private boolean a = false;
    private String b = "";

    public boolean a() {
        return a;
    }

    public String b() {
        return b;
    }

    public void a(boolean success) {
        this.a = success;
    }

    public void a(String message) {
        this.b = message;
    }
}
