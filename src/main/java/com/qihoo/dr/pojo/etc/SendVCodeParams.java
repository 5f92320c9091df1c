/*
 * Carries the order ID for which a verification code is sent.
 */
package com.qihoo.dr.pojo.etc;

import com.qihoo.dr.pojo.RequestParam;

public class SendVCodeParams {
    @RequestParam
    public String orderId;

}
