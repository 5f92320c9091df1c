package com.qihoo.dr.pojo;

/**
 * A camera (by name) whose password need not be asked, and whether the user was told it changed.
 */
public class CameraNoPassword {
    private final String name;
    private final boolean notifyModifyed;

    public CameraNoPassword(String name, boolean notifyModifyed) {
        this.name = name;
        this.notifyModifyed = notifyModifyed;
    }

    public String getName() {
        return name;
    }

    public boolean isNotifyModifyed() {
        return notifyModifyed;
    }
}
