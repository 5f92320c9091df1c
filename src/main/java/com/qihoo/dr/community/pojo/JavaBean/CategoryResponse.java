/*
 * Response whose data holds a page of ShareItem entries and a max_id string; CategoryData is a
 * non-static inner class, so each instance is tied to its enclosing response.
 */
package com.qihoo.dr.community.pojo.JavaBean;

import com.qihoo.dr.community.pojo.ShareItem;
import com.qihoo.dr.pojo.JavaBean.BaseResponse;

import java.util.List;

public class CategoryResponse extends BaseResponse {
    public CategoryData data;

    public class CategoryData {
        public String max_id;
        public List<ShareItem> lists;
    }
}
