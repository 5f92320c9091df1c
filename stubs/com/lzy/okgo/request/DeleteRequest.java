// Stand-in for OkGo 2.x DeleteRequest (see com.lzy.okgo.OkGo): params go into a form body.
package com.lzy.okgo.request;

import okhttp3.Request;

public class DeleteRequest extends BaseRequest<DeleteRequest> {
    public DeleteRequest(String url) {
        super(url);
    }

    @Override
    protected Request.Builder buildRequest() {
        return new Request.Builder().url(url).delete(PostRequest.formBody(params));
    }
}
