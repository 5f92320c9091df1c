// Stand-in: an alias of OkGo 2.x StringCallback under a helper package of the seat app (served by no
// registry; see com.lzy.okgo.OkGo).
package com.http.client.callback;

public abstract class StringResponseCallback extends com.lzy.okgo.callback.StringCallback {
}
