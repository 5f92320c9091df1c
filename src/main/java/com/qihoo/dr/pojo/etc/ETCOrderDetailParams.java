/*
 * Carries the order ID for an ETC order detail request.
 */
package com.qihoo.dr.pojo.etc;

import com.qihoo.dr.pojo.RequestParam;

public class ETCOrderDetailParams {
    @RequestParam
    public String orderId;//订单ID
}
