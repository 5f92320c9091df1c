// Stand-in: an alias of OkGo 2.x StringCallback under a helper package of the seat app (served by no
// registry; see com.lzy.okgo.OkGo). Only a field type in the seat code.
package com.login.account.callback;

public abstract class LoginCallback extends com.lzy.okgo.callback.StringCallback {
}
