// Stand-in for an unknown vendor SDK core (com.sdk.core, served by no registry): a plain holder that
// keeps the application and the modules registered with it.
package com.sdk.core;

import android.app.Application;

import com.sdk.core.module.impl.DefaultModule;

import java.util.ArrayList;
import java.util.List;

public class SdkManager {
    private static SdkManager instance;

    private final Application application;
    private final List<DefaultModule> modules = new ArrayList<>();

    private SdkManager(Application application) {
        this.application = application;
    }

    public static synchronized void init(Application application) {
        instance = new SdkManager(application);
    }

    public static synchronized SdkManager getInstance() {
        return instance;
    }

    public SdkManager register(DefaultModule module) {
        modules.add(module);
        module.attach(application);
        return this;
    }
}
