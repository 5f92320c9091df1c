/*
 * Holds one Application reference; getApplication returns null until setApplication has been
 * called.
 */
package com.qihoo.dr.appcommon;

import android.app.Application;

public class ApplicationHolder {

    private Application application;

    /**
     * 初始化
     * @param application 应用实例
     */
    public void setApplication(Application application) {
        this.application = application;
    }

    public Application getApplication() {
        return application;
    }
}
