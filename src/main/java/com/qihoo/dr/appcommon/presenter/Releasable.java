package com.qihoo.dr.appcommon.presenter;

/**
 * 具有释放功能的Class
 */

public interface Releasable {
    // 释放该类占用的资源
    public void release();
}
