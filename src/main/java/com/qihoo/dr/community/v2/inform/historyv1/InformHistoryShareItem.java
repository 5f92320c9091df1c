/*
 * ShareVideoItem that also carries a history entry's creation time, address and review status, and
 * turns the status into display text. The no-argument constructor and the setters serve the
 * adapter's conversion from server data. The other constructor rebuilds the item as a video item
 * from an existing ShareItem.
 */
package com.qihoo.dr.community.v2.inform.historyv1;

import com.qihoo.dr.community.AppResources;
import com.qihoo.dr.community.pojo.ShareItem;
import com.qihoo.dr.community.pojo.ShareVideoItem;
import com.qihoo.dr.community.share.FeedSource;
import com.qihoo.dr.community.v2.CommunityContext;

public class InformHistoryShareItem extends ShareVideoItem {

    protected String createTime;
    protected String address;
    protected int status;

    public InformHistoryShareItem() {}

    public InformHistoryShareItem(String createTime, String address, int status, ShareItem item, FeedSource dataSource) {
        super(item, dataSource);

        // id is assigned directly from item after the super call, so the new item keeps the source
        // item's id.
        id = item.id;

        this.createTime = createTime;
        this.address = address;
        this.status = status;
    }

    public String getAddress() {
        return address;
    }

    public String getCreateTime() {
        return createTime;
    }

    public int getStatus() {
        return status;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    /**
     * 获取投诉状态
     * @return 状态
     */
    public String getStatusText() {

        // Status 1 and 2 each have their own string; any other value, such as 0 or 3, gets the
        // denied text.
        String result;
        if (status == 1) {
            // The string comes from the context held by CommunityContext, so the text can be built
            // without a view.
            result = CommunityContext.InstanceHolder
                    .INSTANCE
                    .getContext()
                    .getString(AppResources.CommunityStringRes.v2_inform_history_item_status_audit_pending);
        } else if (status == 2) {
            result = CommunityContext.InstanceHolder
                    .INSTANCE
                    .getContext()
                    .getString(AppResources.CommunityStringRes.v2_inform_history_item_status_audit_passed);
        } else {
            result = CommunityContext.InstanceHolder
                    .INSTANCE
                    .getContext()
                    .getString(AppResources.CommunityStringRes.v2_inform_history_item_status_audit_denied);
        }

        return result;
    }
}
