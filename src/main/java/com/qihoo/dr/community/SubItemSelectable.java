/*
 * Contract for an object that holds one selected Tags.SubItem, read and replaced through a getter
 * and a setter.
 */
package com.qihoo.dr.community;

import com.qihoo.dr.community.pojo.JavaBean.Tags;

public interface SubItemSelectable {
    Tags.SubItem getSelectedSubItem();

    void setSelectedSubItem(Tags.SubItem selected);
}
