/*
 * Parses each successful string response with Gson into the shared base response type and reads
 * its errcode. An errcode of 3 or 7 makes the login-failure singleton notify whatever listener it
 * holds.
 */
package com.qihoo.seat.kidnetlib.httputils.base;

import com.http.request.callback.RequestCallback;
import com.google.gson.Gson;
import com.qihoo.seat.kidnetlib.httputils.callback.LoginSignatureVerificationFailedCallback;
import com.qihoo.seat.kidnetlib.httputils.parser.base.KidSmartResBaseItem;

import okhttp3.Call;
import okhttp3.Response;

public class KidSmartStringCallback extends RequestCallback{
    private static final int TOKEN_ERROR = 3;
    private static final int VERIFY_ERROR = 7;
    private Gson mGson = new Gson();
    @Override
    public void onSuccess(String s, Call call, Response response) {
        KidSmartResBaseItem kidSmartResBaseItem = mGson.fromJson(s, KidSmartResBaseItem.class);
        int errCode = kidSmartResBaseItem.getErrcode();
        // Both codes take the same path. Any other code, including 0, leaves the response alone,
        // and nothing is handed on to the caller.
        if(errCode == VERIFY_ERROR || errCode == TOKEN_ERROR) {
            LoginSignatureVerificationFailedCallback.getInstance().setLoginSignatureVerificationFailedListener();
        }

    }
}
