/*
 * Keeps an ordered list of camera setting entries, each with a name, a bool-or-string type tag and
 * value fields, appended one at a time or in bulk and read back as an array.
 */
package com.qihoo.dr.pojo;

import java.util.ArrayList;
import java.util.List;

public class CameraSetting {
    public class Item {
        public String name;
        public ParamType paramType;
        public String value_code;
        public String value_display;
        public boolean value_b;
    }

    public enum ParamType {
        SettingType_bool,
        SettingType_String
    }

    private List<Item> mItems = new ArrayList<Item>();

    public void addItem(Item item) {
        mItems.add(item);
    }

    public Item[] getItems() {
        // Sizing the array to the list lets toArray fill and return this same array; the items in
        // it are the list's own objects.
        Item[] items = new Item[mItems.size()];
        return mItems.toArray(items);
    }

    public void setItems(List<Item> items) {
        // Appends rather than replaces, so a second call keeps the first batch; a null list
        // throws.
        mItems.addAll(items);
    }
}
