/*
 * Paging and filter fields for an order list request.
 */
package com.qihoo.dr.pojo.etc;

import com.qihoo.dr.pojo.RequestParam;

public class GetOrderListParams {
    /**
     * Candidate values for the complete field.
     */
    public static final int COMPLETE_ALL = 0;
    public static final int COMPLETE_FINISH = 1;
    public static final int COMPLETE_NOT_FINISH = 2;

    /**
     * 订单类型
     */
    @RequestParam
    public int type;

    @RequestParam
    public int page;

    @RequestParam
    public int count;

    @RequestParam
    public int complete;

}
