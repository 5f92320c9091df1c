/*
 * Holds one broadcast action name that receivers can filter on to react to a rejected bind
 * signature.
 */
package com.qihoo.seat.kidnetlib.httputils;

public class BroadcastConst {

    /*
     * 儿童座椅绑定后提交接口服务器错误后返回时，根据签名验证错误目前无法绑定提示
     */
    public static final String SIGNATURE_VERIFICATION_FAILED_ACTION ="com.qihoo.kidsmart.kidnet.SIGNATURE_VERIFICATION_FAILED";

}
