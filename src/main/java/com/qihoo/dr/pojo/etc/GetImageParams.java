/*
 * Request fields that select one image by numeric type for a given order.
 */
package com.qihoo.dr.pojo.etc;

import com.qihoo.dr.pojo.RequestParam;

public class GetImageParams {

    /**
     * 图片类型
     */
    @RequestParam
    public int type;

    /**
     * 订单编号
     */
    @RequestParam
    public String orderId;

    @Override
    public String toString() {
        // The order ID is printed under the label orderNo.
        return "GetImageParams{" +
                "type=" + type +
                ", orderNo='" + orderId + '\'' +
                '}';
    }
}
