/*
 * Base for a list row that wraps a value and supplies a title; its subtitle is empty unless a
 * subclass overrides getSubtitle.
 */
package com.qihoo.dr.community.v2.service.simpletextlist;

import com.qihoo.dr.community.v2.base.ValueHolder;

public abstract class TextListItem<T> extends ValueHolder<T> {

    public TextListItem(T value) {
        super(value);
    }

    public abstract String getText();

    public String getSubtitle() {
        return "";
    }
}
