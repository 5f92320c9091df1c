// Stand-in: an alias of OkGo 2.x StringCallback under a helper package of the seat app (served by no
// registry; see com.lzy.okgo.OkGo).
package com.http.request.callback;

public abstract class RequestCallback extends com.lzy.okgo.callback.StringCallback {
}
