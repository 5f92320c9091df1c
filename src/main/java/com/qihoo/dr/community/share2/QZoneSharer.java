/*
 * QQ sharer that reports platform code "14" by overwriting the "13" set by QQSharer's constructor,
 * which runs first.
 */
package com.qihoo.dr.community.share2;

public class QZoneSharer extends QQSharer {
    public QZoneSharer(ShareContent context, String shareId, String transaction) {
        super(context, shareId, transaction);
        this.sharePlatform = "14";
    }

}
