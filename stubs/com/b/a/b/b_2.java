// Stand-in: the ProGuard-renamed OkGo 2.x StringCallback the seat code extends (served by no
// registry; see com.lzy.okgo.OkGo). It is assigned to com.http.request.callback.RequestCallback.
package com.b.a.b;

public abstract class b_2 extends com.http.request.callback.RequestCallback {
}
