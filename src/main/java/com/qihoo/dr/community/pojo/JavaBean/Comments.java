package com.qihoo.dr.community.pojo.JavaBean;

import com.qihoo.dr.community.pojo.ShareItem;

import java.util.ArrayList;
import java.util.List;

/**
 * One page of a share's comments as the server sends it: the total count, the id to start the
 * next page from, and the comments.
 */
public class Comments {
    private long total;
    private String startid;
    private List<Comment> lists;

    /**
     * Public and set by the caller: the list row and share the comments belong to.
     */
    public int positionListView;
    public ShareItem shareItem;

    public long getTotal() {
        return total;
    }

    public void setTotal(long total) {
        this.total = total;
    }

    public String getStartid() {
        return startid;
    }

    public List<Comment> getLists() {
        return lists;
    }

    public void setLists(List<Comment> lists) {
        this.lists = lists;
    }

    /**
     * A copy with its own list, so that changes to the list of one do not show in the other.
     */
    public Comments copy() {
        Comments copy = new Comments();
        copy.total = total;
        copy.startid = startid;
        copy.lists = lists == null ? null : new ArrayList<>(lists);
        copy.positionListView = positionListView;
        copy.shareItem = shareItem;
        return copy;
    }
}
