package com.qihoo.dr.utils.visibility.item;

import android.app.LauncherActivity;
import android.view.View;

import com.qihoo.dr.utils.AppLog;

import java.util.List;

/**
 * @Description:  列表 Item 数据
 */
public class ListItemData {

    private static final String logTag = LauncherActivity.ListItem.class.getSimpleName();  // 日志的 tag
    /**
     * -1 means no adapter position has been assigned yet. isAvailable() treats -1 or a null view
     * as unusable.
     */
    private int indexInAdapter = -1;    // 当前 item 在列表中的 index -1 则为不可用
    private View view;  // item 的view
    private boolean mostVisibleItemChanged; // 最可见的 item 是否已改变

    public int getIndexInAdapter() {
        return indexInAdapter;
    }

    public View getView() {
        return view;
    }

    /**
     * 设置相应的item的数据
     *
     * @param indexInAdapter item的索引
     * @param view           item 的view
     */
    public ListItemData setIndexAndView(int indexInAdapter, View view) {
        // Both fields are replaced together. The method returns this so the call can be chained.
        this.indexInAdapter = indexInAdapter;
        this.view = view;
        return this;
    }

    /**
     * 此项是否可用
     * @return mIndexInAdapter 为 -1 or mView == null 则为不可用
     */
    public boolean isAvailable() {
        boolean available = indexInAdapter != -1 && view != null;
        AppLog.info(logTag,"isAvailable " + available);
        return available;
    }


    /**
     * 获取当前项的可见性百分比
     * @param items          滚动列表中可见项的集合。
     * @param headersCount number of headers in this list:
     * @return ：返回可见百分比
     */
    public int computeVisibilityPercents(List<? extends VisibleItem> items, int headersCount) {
        // The adapter index counts header rows, but items holds only data rows. Example: index 5
        // with 2 headers reads items.get(3).
        int itemIndex = getIndexInAdapter() - headersCount;
        // A header row, -1, or an index past the end yields 0% instead of throwing.
        if (!(itemIndex >= 0 && itemIndex < items.size())) {
            return 0;
        }
        final VisibleItem item = items.get(itemIndex);
        // A null slot in the list also counts as 0% visible.
        if (item == null) {
            return 0;
        }
        int visibilityPercents = item.getVisibilityPercents(getView());
        AppLog.info(logTag, "getVisibilityPercents, visibilityPercents " + visibilityPercents);
        return visibilityPercents;
    }

    /**
     * 设置最可见的 item 是否已改变
     */
    public void setMostVisibleItemChanged(boolean changed) {
        mostVisibleItemChanged = changed;
    }

    @Override
    public String toString() {
        return "ListItemData{" +
                "mIndexInAdapter=" + indexInAdapter +
                ", mView=" + view +
                ", mIsMostVisibleItemChanged=" + mostVisibleItemChanged +
                '}';
    }
}
