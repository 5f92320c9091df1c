package com.qihoo.dr.connector.j511.pojo;

/**
 * Reply to the take-photo command (msg 769): the new photo's name and the folder it lies in.
 */
public class PhotoInfo extends CommonInfo {
    private String name;
    private String prefix;

    public int getRval() {
        return rval;
    }

    public String getName() {
        return name;
    }

    public String getPrefix() {
        return prefix;
    }

    public void setPrefix(String prefix) {
        this.prefix = prefix;
    }
}
