// Stand-in for OkGo 2.x StringCallback (see com.lzy.okgo.OkGo): the 2.x signatures, called on the
// main thread with the response body as a string.
package com.lzy.okgo.callback;

import okhttp3.Call;
import okhttp3.Response;

public abstract class StringCallback {
    public abstract void onSuccess(String s, Call call, Response response);

    public void onError(Call call, Response response, Exception e) {
    }
}
