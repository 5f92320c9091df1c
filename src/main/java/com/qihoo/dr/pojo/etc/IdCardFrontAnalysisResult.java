/*
 * Parses the front-side ID card analysis response with Gson and checks that it holds both a name
 * and an ID number.
 */
package com.qihoo.dr.pojo.etc;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.qihoo.dr.utils.AppLog;
import com.qihoo.dr.utils.CommonUtils;

public class IdCardFrontAnalysisResult {

    private static final String TAG = "IdCardFrontAnalysisResult";
    public String real_name; // 姓名
    public String id_code; // 证件号码
    public String gender; // 性别
    public String ethnic; // 民族
    public String addr; // 住址
    public String analyse_img_type;
    public String photo; // 证件上的头像
    public String photo_verify_rtn;






    /**
     * Null or empty data makes Gson yield null, so reading real_name throws inside the try and the
     * method returns null; any other parse error is also logged and gives null. Only real_name is
     * passed through CommonUtils.decodeUtf8.
     */
    public static IdCardFrontAnalysisResult parse(String data) {
        try {
            IdCardFrontAnalysisResult result = new Gson().fromJson(data, IdCardFrontAnalysisResult.class);
            result.real_name = CommonUtils.decodeUtf8(result.real_name);
            return result;
        } catch (Throwable e) {
            AppLog.warnWithTrace(TAG, "IdCardFrontAnalysisResult", e);
            return null;
        }
    }

    /**
     * Requires both id_code and real_name to be non-empty; no other field is checked.
     */
    public boolean isValid(){
        return !TextUtils.isEmpty(id_code) && !TextUtils.isEmpty(real_name) ;
    }

}
