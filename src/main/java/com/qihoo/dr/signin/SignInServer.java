/*
 * Fetches sign-in check data from the server away from the calling thread and delivers it on the
 * thread that built the object. requestSignInInfo queues a job on a single-thread executor.
 * fetchSignInInfo performs an HTTP GET and records the result code in the synchronized status
 * field. The job then posts to the handler, which calls onSignInInfo when that status is 0 and
 * onSignInStatus otherwise.
 */
package com.qihoo.dr.signin;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.qihoo.drive.DrAccount.AccountManager;
import com.qihoo.dr.community.Constants2;
import com.qihoo.dr.community.share.UserAgentUtils;
import com.qihoo.dr.pojo.JavaBean.SignInInfo;
import com.qihoo.dr.pojo.JavaBean.SignInInfoResponse;
import com.qihoo.dr.utils.AppLog;
import com.qihoo.dr.utils.CommonUtils;
import com.qihoo.dr.utils.DeviceUtils2;
import com.qihoo.dr.utils.HttpUtil;
import com.qihoo.dr.utils.HttpsClientUtils;
import com.qihoo.dr.utils.Md5Utils;

import java.lang.ref.WeakReference;
import java.util.Date;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.SingleClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.util.EntityUtils;

public class SignInServer {

    /**
     * Held weakly so a pending request does not keep the callback's owner alive.
     */
    private WeakReference<SignInCallback> callbackRef;

    private Context context;

    /**
     * Bound to the looper of the constructing thread, so construction needs a thread with a
     * Looper; callbacks run there.
     */
    private Handler handler = new Handler();

    /**
     * Result of the latest fetch: the errcode from an HTTP 200 reply, otherwise -1.
     */
    private int status;

    private boolean running = false;
    private Handler mainHandler = new Handler();

    private ExecutorService executor;

    public SignInServer(Context context, SignInCallback processInterface) {

        this.context = context;

        executor = Executors.newSingleThreadExecutor();

        callbackRef = new WeakReference<SignInCallback>(processInterface);
        running = false;
    }


    public synchronized int getStatus() {
        return status;
    }

    public synchronized void setStatus(int status) {
        this.status = status;
    }


    /**
     * Returns false without queuing anything while an earlier request is pending. running is
     * cleared only after the posted callback finishes, so a new request is accepted once the
     * result has been delivered.
     */
    public boolean requestSignInInfo() {
        if (running) {
            return false;
        }
        running = true;
        executor.execute(new Runnable() {

            @Override
            public void run() {
                // fetchSignInInfo stores this fetch's status in its finally block before
                // returning, so the getStatus read that follows sees it.
                final SignInInfo info = fetchSignInInfo();

                // 如果有错误，这里应该是非0
                final int currentStatus = getStatus();

                handler.post(new Runnable() {

                    @Override
                    public void run() {

                        try {
                            // Example: an HTTP 500 reply leaves status at -1, so
                            // onSignInStatus(-1) runs; a 200 reply with errcode 0 calls
                            // onSignInInfo with the parsed data.
                            if (null != callbackRef) {

                                if (currentStatus == 0) {
                                    callbackRef.get().onSignInInfo(info);
                                } else {
                                    callbackRef.get().onSignInStatus(currentStatus);
                                }
                            }
                        } catch (Exception e) {
                            // Exceptions thrown by the callback are logged here, and the finally
                            // block still resets running so later requests are accepted.
                            AppLog.warnWithTrace("SiginInServerImpl", "getSignInInfoAsync", e);
                        } finally {
                            running = false;
                        }

                    }
                });

            }
        });


        return true;
    }


    /**
     * Returns the response data, or null on a non-200 reply or any exception; in every case the
     * finally block shuts the client down and stores the status.
     */
    private SignInInfo fetchSignInInfo() {

        HttpClient client = createHttpClient();
        int retStatus = -1;
        try {
            String userAgent = " cars-android-" + UserAgentUtils.buildUserAgent(context);
            client.getParams().setParameter("http.useragent", userAgent);
            HttpGet httpGet;
            String urlStr = CommonUtils.getHttpsUrl(Constants2.serverUrl, "/sign/check");
            // A TreeMap keeps the query parameters sorted by key, so the query string lists them
            // in key order.
            Map<String, String> params = new TreeMap<String, String>();
            // Timestamp in whole seconds: 12345 ms since the epoch gives ts=12, with the remainder
            // dropped by integer division.
            params.put("ts", String.valueOf(new Date().getTime() / 1000));
            CommonUtils.addDefaultParams(context, params);
            urlStr += "?";
            urlStr += HttpUtil.buildQueryString(params);
            httpGet = new HttpGet(urlStr);
            httpGet.addHeader("APPUSERAGENT", getUserAgent());
            httpGet.addHeader("APPDEVICEID", Md5Utils.stringMd5(DeviceUtils2.getDeviceId(context)));
            String cookie = AccountManager.getInstance().getCookie();
            httpGet.setHeader("Cookie", cookie);

            if (TextUtils.isEmpty(cookie)) {
                AppLog.info("SiginInServerImpl", "getSignInInfo Cookie length=0");
            } else {
                AppLog.info("SiginInServerImpl", "getSignInInfo Cookie length=" + String.valueOf(cookie.length()));
            }
            HttpResponse response = client.execute(httpGet);
            if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                String requestResult = EntityUtils.toString(response.getEntity());
                AppLog.info("SiginInServerImpl", "getSignInInfo http_result" + requestResult);

                SignInInfoResponse res = new Gson().fromJson(requestResult, SignInInfoResponse.class);
                retStatus = res.errcode;
                AppLog.warn("SiginInServerImpl", "getSignInInfo ret=" + res.errcode);
                return res.data;
            }
        } catch (Exception e) {
            AppLog.error("SiginInServerImpl", "getSignInInfo() Exception:" + e);
        } finally {
            client.getConnectionManager().shutdown();
            setStatus(retStatus);
        }
        return null;
    }


    /**
     * Each call makes a new client with a single-connection manager, 5000 ms connect and read
     * timeouts, and the scheme registry from HttpsClientUtils; fetchSignInInfo shuts each one down
     * after use.
     */
    @SuppressWarnings("deprecation")
    public HttpClient createHttpClient() {
        BasicHttpParams httpParams = new BasicHttpParams();

        int connectionTimeout = 5000;
        int socketTimeout = 5000;
        HttpConnectionParams.setConnectionTimeout(httpParams, connectionTimeout);// 连接超时
        HttpConnectionParams.setSoTimeout(httpParams, socketTimeout);// 请求超时
        SingleClientConnManager manager = new SingleClientConnManager(httpParams, HttpsClientUtils.createDefaultSchemeRegistry());
        HttpClient client = new DefaultHttpClient(manager, httpParams);
        return client;
    }


    private String getUserAgent() {
        return HttpUtil.buildUserAgent(context);
    }

    /**
     * 签到异步接口
     */
    public interface SignInCallback {

        /**
         * 签到信息
         */
        void onSignInInfo(SignInInfo signInInfo);

        /**
         * 签到失败时接口返回的状态码
         */
        void onSignInStatus(int status);
    }

}
