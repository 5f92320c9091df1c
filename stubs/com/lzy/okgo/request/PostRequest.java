// Stand-in for OkGo 2.x PostRequest (see com.lzy.okgo.OkGo): params go into a form body.
package com.lzy.okgo.request;

import java.util.List;
import java.util.Map;

import okhttp3.FormBody;
import okhttp3.Request;

public class PostRequest extends BaseRequest<PostRequest> {
    public PostRequest(String url) {
        super(url);
    }

    /**
     * Always url-encoded; OkGo 2.x uses multipart once files are added.
     */
    static FormBody formBody(Map<String, List<String>> params) {
        FormBody.Builder form = new FormBody.Builder();
        for (Map.Entry<String, List<String>> entry : params.entrySet()) {
            for (String value : entry.getValue()) {
                form.add(entry.getKey(), value);
            }
        }
        return form.build();
    }

    @Override
    protected Request.Builder buildRequest() {
        return new Request.Builder().url(url).post(formBody(params));
    }
}
