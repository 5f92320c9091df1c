/*
 * Page of ShareItem photos with its own retcode; it does not extend a base response.
 */
package com.qihoo.dr.community.pojo.JavaBean;

import com.qihoo.dr.community.pojo.ShareItem;

import java.util.List;

public class ChannelPage {
    public List<ShareItem> photos;
    public int retcode;
}
