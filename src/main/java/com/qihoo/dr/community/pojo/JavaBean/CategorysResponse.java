/*
 * Response wrapper whose data field carries one Categorys payload.
 */
package com.qihoo.dr.community.pojo.JavaBean;

import com.qihoo.dr.pojo.JavaBean.BaseResponse;

public class CategorysResponse extends BaseResponse {
    public Categorys data;
}
