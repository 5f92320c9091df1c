/*
 * Response whose data is a list of ServiceData entries.
 */
package com.qihoo.dr.community.pojo.JavaBean;

import com.qihoo.dr.pojo.JavaBean.BaseResponse;

import java.util.List;

public class ServicesResponse extends BaseResponse {
    public List<ServiceData> data;
}
