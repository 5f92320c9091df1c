/*
 * Classifies a request failure into the numeric codes listed above and maps each code to a
 * user-facing string resource.
 */
package com.qihoo.dr.community.v2.net;

import android.net.ParseException;

import com.google.gson.JsonParseException;
import com.qihoo.dr.community.AppResources;
import com.qihoo.dr.community.v2.util.AppUtils;

import java.net.ConnectException;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.net.UnknownServiceException;

import org.json.JSONException;

import retrofit2.HttpException;

/**
 * 网络错误，错误代码的类型
 * -1: 其他
 * -2: 超时，无网络，连接不上
 * -3：HTTP错误
 * -5: 数据解析错误
 */
public class NetErrorHelper {

    /**
     * 根据不同的错误返回不同的错误代码
     *
     * @param t 异常
     * @return 错误代码
     */
    public static int getErrorCode(Throwable t) {
        // Checks run in order and the first match wins; a null Throwable matches nothing and
        // yields -1.
        if (t instanceof HttpException) {
            return -3;
        } else if (t instanceof JsonParseException
                || t instanceof JSONException
                || t instanceof ParseException
        ) {
            return -5;
        } else if (t instanceof ConnectException
                || t instanceof UnknownHostException
                || t instanceof SocketTimeoutException
                || t instanceof UnknownServiceException
                || t instanceof SocketException
        ) {
            // ConnectException is a SocketException subclass, but SocketTimeoutException,
            // UnknownHostException and UnknownServiceException are not, so each needs its own
            // test.
            return -2;
        } else {
            return -1;
        }
    }

    /**
     * 获取不同错误代码的错误消息
     *
     * @param t 异常
     * @return 错误消息
     */
    public static String getErrorMessage(Throwable t) {
        int errorCode = getErrorCode(t);
        String result = "";
        // Only parse errors get the JSON message; every other code, including -1, gets the network
        // message. Example: a SocketTimeoutException gives -2 and so the network message.
        if (errorCode == -5) {
            result = AppUtils.getString(AppResources.string.common_error_json);
        } else if (errorCode == -3 || errorCode == -2) {
            result = AppUtils.getString(AppResources.string.common_error_net);
        } else {
            result = AppUtils.getString(AppResources.string.common_error_net);
        }
        return result;
    }

}
