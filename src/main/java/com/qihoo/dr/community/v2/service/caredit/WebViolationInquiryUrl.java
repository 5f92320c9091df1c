/*
 * Web model whose result object carries one url, which Gson fills from the JSON key url.
 */
package com.qihoo.dr.community.v2.service.caredit;

import com.google.gson.annotations.SerializedName;
import com.qihoo.dr.appmodel.WebModelWithResult;

public class WebViolationInquiryUrl extends WebModelWithResult<WebViolationInquiryUrl.UrlResult> {

    public class UrlResult {

        @SerializedName("url")
        public String url;


    }
}
