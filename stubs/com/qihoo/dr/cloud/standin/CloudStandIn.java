package com.qihoo.dr.cloud.standin;

import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the app's cloud hosts (community API, IoT, wap, update, music list, ads,
 * feedback, map proxy): answers each request from a folder. Being written (issue: cloud hosts).
 */
public class CloudStandIn implements Closeable {
    private final File folder;
    private final List<String> requests = new CopyOnWriteArrayList<>();

    public CloudStandIn(File folder) {
        this.folder = folder;
    }

    public CloudStandIn start() throws IOException {
        return this;
    }

    public File getFolder() {
        return folder;
    }

    /** Every request answered so far, as "METHOD host/path?query body". */
    public List<String> getRequests() {
        return requests;
    }

    @Override
    public void close() throws IOException {
    }
}
