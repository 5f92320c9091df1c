/*
 * Wraps a list of tags and builds one view per position for a TagFlowLayout; a null list counts as
 * empty.
 */
package com.qihoo.dr.utils.view.flowlayout;

import android.view.View;

import java.util.List;

/**
 * Gives a TagFlowLayout one view per tag.
 */
public abstract class TagAdapter<T> {
    private final List<T> tags;

    public TagAdapter(List<T> tags) {
        this.tags = tags;
    }

    public int getCount() {
        return tags == null ? 0 : tags.size();
    }

    public T getItem(int position) {
        return tags.get(position);
    }

    public abstract View getView(FlowLayout parent, int position, T t);
}
