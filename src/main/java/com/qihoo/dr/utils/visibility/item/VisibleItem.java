package com.qihoo.dr.utils.visibility.item;

import android.view.View;

/**
 * item 的可见性接口
 */
public interface VisibleItem {

    /**
     * 如果 item 显示，则可见 item 的所有者可以执行一些必要的操作
     */
    void setActive(View newActiveView, int newActiveViewPosition);

    /**
     * 如果项目被隐藏，则可以采取一些必要的行动让可见物品的所有者
     */
    void deactivate(View currentView, int position);

    /**
     * 获取当前项的可见性百分比
     */
    int getVisibilityPercents(View currentView);
}
