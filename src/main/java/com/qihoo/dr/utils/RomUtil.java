/*
 * Reads the system build.prop file into a Properties table and answers lookups from it, using the
 * given default for names that are absent.
 */
package com.qihoo.dr.utils;

import android.os.Environment;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Properties;

/**
 * Use case: <br>
 * <code>String version = RomUtil.getInstance().getProperty("ro.build.version.incremental", "");</code>
 */
public class RomUtil {

    private final Properties properties = new Properties();

    private RomUtil() throws IOException {
        // If the file cannot be opened or read, the IOException goes to the caller of getInstance.
        // The finally block closes the stream whether or not loading succeeded.
        FileInputStream in = new FileInputStream(new File(Environment.getRootDirectory(), "build.prop"));
        try {
            properties.load(in);
        } finally {
            in.close();
        }
    }

    public String getProperty(String name, String defaultValue) {
        return properties.getProperty(name, defaultValue);
    }

    /**
     * Each call builds a new instance, so build.prop is read again every time.
     */
    public static RomUtil getInstance() throws IOException {
        return new RomUtil();
    }
}
