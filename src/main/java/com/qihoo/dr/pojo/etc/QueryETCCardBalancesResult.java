/*
 * Holds an ETC card balance query result, with every field kept as a string, and parses it from
 * JSON with Gson.
 */
package com.qihoo.dr.pojo.etc;

import com.google.gson.Gson;
import com.qihoo.dr.utils.AppLog;

public class QueryETCCardBalancesResult {
    private static final String TAG = "QueryETCCardBalancesResult";
    public String plateNumber;
    public String ownerName;
    public String cardNumber;
    /**
     * A string, so callers must parse it before doing any arithmetic.
     */
    public String cardBalance;
    public String queryTime;

    /**
     * Unlike the list parsers, this does not check for null first; Gson returns null for null
     * input, so the result is null either way. Malformed JSON is logged and also gives null.
     */
    public static QueryETCCardBalancesResult covertResult(String data) {
        try {
            return new Gson().fromJson(data, QueryETCCardBalancesResult.class);
        } catch (Throwable e) {
            AppLog.warnWithTrace(TAG, "covertResult", e);
            return null;
        }
    }

    @Override
    public String toString() {
        return "QueryETCCardBalancesResult{" +
                "plateNumber='" + plateNumber + '\'' +
                ", ownerName='" + ownerName + '\'' +
                ", cardNumber='" + cardNumber + '\'' +
                ", cardBalance='" + cardBalance + '\'' +
                ", queryTime='" + queryTime + '\'' +
                '}';
    }
}
