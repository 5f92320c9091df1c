/*
 * Title and icon for one popup menu tile, set once by the constructor and read by
 * PopupMenuItemView.
 */
package com.milelia;

import android.graphics.drawable.Drawable;

public class PopupMenuItem {
    private String title;
    private Drawable icon;

    public PopupMenuItem(String title, Drawable icon) {
        this.title = title;
        this.icon = icon;
    }

    public String getTitle() {
        return title;
    }

    public Drawable getIcon() {
        return icon;
    }
}
