/*
 * Carries the single order ID, marked @RequestParam, for an order deletion request.
 */
package com.qihoo.dr.pojo.etc;

import com.qihoo.dr.pojo.RequestParam;

public class DelOrderParams {
    @RequestParam
    public String orderId;
}
