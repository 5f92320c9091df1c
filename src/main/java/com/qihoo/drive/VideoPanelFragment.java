/*
 * Abstract lazy-loading fragment for a video panel with an edit mode: subclasses report total and
 * selected counts and select, deselect, save or delete the selection, while setCallback stores an
 * OnlineVideoFragment.OnVideoActionListener in callback for them to call.
 */
package com.qihoo.drive;

import com.qihoo.dr.utils.ui.LazyFragment;

public abstract class VideoPanelFragment extends LazyFragment {
    protected OnlineVideoFragment.OnVideoActionListener callback;

    public void setCallback(OnlineVideoFragment.OnVideoActionListener callback) {
        this.callback = callback;
    }

    public abstract void saveSelected();

    public abstract int getTotalCount();

    public abstract int getSelectedCount();

    public abstract void setEditMode(boolean start);

    public abstract boolean isEditing();

    public abstract boolean isAllSelected();

    public abstract boolean isSelectDisabled();

    public abstract void deleteSelected();

    public abstract void selectAll();

    public abstract void deselectAll();
}
