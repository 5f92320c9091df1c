/*
 * Simple holder pairing a name string with a File; both fields are public and mutable.
 */
package com.qihoo.dr.utils.pojo;

import java.io.File;

public class FileEntry {
    public FileEntry() {
    }

    public FileEntry(String name, File file) {
        this.name = name;
        this.file = file;
    }

    public String name;
    public File file;
}
