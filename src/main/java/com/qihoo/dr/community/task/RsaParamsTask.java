/*
 * Base task that turns a subclass-supplied object into the single bizparams request parameter: the
 * object is serialized to JSON with Gson, RSA-encrypted by RsaUtils, then URL-encoded as UTF-8.
 */
package com.qihoo.dr.community.task;

import android.content.Context;

import com.google.gson.Gson;
import com.qihoo.dr.community.api.RsaUtils;
import com.qihoo.dr.utils.AppLog;
import com.qihoo.dr.utils.http.task.JsonAsyncTask;

import java.net.URLEncoder;
import java.util.TreeMap;

public abstract class RsaParamsTask extends JsonAsyncTask {

    public RsaParamsTask(Context context) {
        super(context);
        mode = 1;
    }

    @Override
    protected TreeMap<String, String> buildParams(String... paramsArray) {
        TreeMap<String, String> params = new TreeMap<>();

        try {
            Object bizparams = buildBizparams(paramsArray);
            // A null result leaves the map empty, so no bizparams is sent.
            if (bizparams != null) {
                Gson gson = new Gson();
                String bizparamsStr = gson.toJson(bizparams);
                AppLog.warn("AbsRsaParamsAsyncTask", "http bizparamsStr = " + bizparamsStr);
                params.put("bizparams", URLEncoder.encode(RsaUtils.encrypt(bizparamsStr), "UTF-8"));
            }

        } catch (Exception e) {
            // Any failure in serializing, encrypting or encoding is logged and swallowed, and the
            // empty map is returned.
            AppLog.warnWithTrace("AbsRsaParamsAsyncTask", "bizparams", e);
        }

        return params;
    }

    /**
     * Receives the same args passed to buildParams; return null to send no bizparams.
     */
    public abstract Object buildBizparams(String... paramsArray);

}
