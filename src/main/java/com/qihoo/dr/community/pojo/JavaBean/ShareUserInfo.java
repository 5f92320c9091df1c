/*
 * Author info of a share, with qid, user name, nickname and image URL.
 */
package com.qihoo.dr.community.pojo.JavaBean;

import android.text.TextUtils;

public class ShareUserInfo {

    public String qid;
    private String userName;
    /**
     * 昵称
     */
    private String nickName;
    public String imageUrl;

    /**
     * Copies all four fields from another instance; a null argument leaves this one unchanged.
     */
    public void setShareUserInfo(ShareUserInfo ui) {
        if (ui != null) {
            qid = ui.qid;
            userName = ui.userName;
            nickName = ui.nickName;
            imageUrl = ui.imageUrl;
        }
    }

    /**
     * Falls back to userName when nickName is null or empty, and userName may itself be null.
     */
    public String getNickName() {
        if (TextUtils.isEmpty(nickName)) {
            return userName;
        } else {
            return nickName;
        }
    }

    public String getImageUrl() {
        return imageUrl;
    }
}
