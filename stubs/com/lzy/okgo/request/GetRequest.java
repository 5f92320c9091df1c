// Stand-in for OkGo 2.x GetRequest (see com.lzy.okgo.OkGo): params go into the query string.
package com.lzy.okgo.request;

import okhttp3.Request;

public class GetRequest extends BaseRequest<GetRequest> {
    public GetRequest(String url) {
        super(url);
    }

    @Override
    protected Request.Builder buildRequest() {
        return new Request.Builder().url(urlWithParams().build()).get();
    }
}
