// Stand-in for the vendor SDK's default module (see com.sdk.core.SdkManager): holds the application
// it was registered with.
package com.sdk.core.module.impl;

import android.app.Application;

public class DefaultModule {
    private Application application;

    public void attach(Application application) {
        this.application = application;
    }
}
