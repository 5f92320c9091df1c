package com.qihoo.drive;

import com.qihoo.dr.utils.ui.LazyFragment;

/**
 * callback is null until setCallback is called. Subclasses report counts and edit state through
 * the abstract methods.
 */
public abstract class VideoPanelFragment extends LazyFragment {
    protected OnlineVideoFragment.OnVideoActionListener callback;

    public void setCallback(OnlineVideoFragment.OnVideoActionListener callback) {
        this.callback = callback;
    }

    public abstract void refresh();

    public abstract int getTotalCount();

    public abstract int getSelectedCount();

    public abstract void setEditMode(boolean start);

    public abstract boolean isEditing();

    public abstract boolean hasSelection();

    public abstract boolean canSelectAll();

    public abstract void exitEdit();

    public abstract void startLazyLoad();

    public abstract void onStart2();
}
