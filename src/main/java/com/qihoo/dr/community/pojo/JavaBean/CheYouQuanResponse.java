/*
 * Response whose data holds a ShareItem list, a max_id string and an int status; the data class is
 * a non-static inner class of the response.
 */
package com.qihoo.dr.community.pojo.JavaBean;

import com.qihoo.dr.community.pojo.ShareItem;
import com.qihoo.dr.pojo.JavaBean.BaseResponse;

import java.util.List;

public class CheYouQuanResponse extends BaseResponse {
    public CheYouQuanData data;

    public class CheYouQuanData {
        public List<ShareItem> lists;
        public String max_id;
        public int status;
    }
}
