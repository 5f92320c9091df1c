/*
 * Parses a recharge order list with Gson. Each Item reuses the order fields of
 * GetOrderListResult.Item and adds a fee, a status description and a finished or unfinished
 * category. Status checks compare orderTypeDesc against the Chinese status strings below, and
 * finishOrder rewrites an item locally into the finished state.
 */
package com.qihoo.dr.pojo.etc;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.qihoo.dr.utils.AppLog;

import java.util.List;

public class GetRechargeListResult {

    private static final String TAG = "GetRechargeListResult";

    public Result result;

    /**
     * Values of Item.orderCategory; finishOrder sets the first one.
     */
    public static final String RECHARGE_ORDER_CATEGORY_FINISH = "1";
    public static final String RECHARGE_ORDER_CATEGORY_NOTFINISH = "2";

    // 待付款
    public static final String STATUS_PENDING_PAYMENT = "待付款";
    // 处理中
    public static final String STATUS_PROCESSING = "处理中";
    // 已关闭
    public static final String STATUS_CLOSE = "已关闭";
    // 已完成
    public static final String STATUS_FINISH = "已完成";
    // 退款中
    public static final String STATUS_REFUNDING = "退款中";
    // 退款失败
    public static final String STATUS_REFUND_FAID = "退款失败";
    // 已退款
    public static final String STATUS_REFUNDED = "已退款";
    // 已删除
    public static final String STATUS_DELETED = "已删除";
    // 退款申请成功
    public static final String STATUS_APPLY_REFUND_SUCCESS = "退款申请成功";

    /**
     * Non-static inner class extending the static GetOrderListResult.Item, so the inherited
     * checkStatus and getStatusTextResid are also available on it.
     */
    public class Item extends GetOrderListResult.Item {

        public int rechargeFee;
        public String orderTypeDesc;

        public String orderCategory;

        /**
         * Returns orderTypeDesc, or an empty string when it is null or empty, so the result is
         * never null.
         */
        public String getStatusText() {
            if (!TextUtils.isEmpty(orderTypeDesc)) {
                return orderTypeDesc;
            }
            return "";
        }

        /**
         * True only for an exact match with a non-empty argument; for example,
         * checkOrderTypeDesc(STATUS_FINISH) is true after finishOrder.
         */
        public boolean checkOrderTypeDesc(String orderTypeDesc) {
            return !TextUtils.isEmpty(this.orderTypeDesc) && !TextUtils.isEmpty(orderTypeDesc) && this.orderTypeDesc.equals(orderTypeDesc);
        }

        /**
         * Changes only this object: orderTypeDesc becomes STATUS_FINISH and orderCategory becomes
         * RECHARGE_ORDER_CATEGORY_FINISH, while the inherited status field is left as it was.
         */
        public void finishOrder() {
            this.orderTypeDesc = STATUS_FINISH;
            this.orderCategory = RECHARGE_ORDER_CATEGORY_FINISH;
        }

        @Override
        public String toString() {
            return "Item{" +
                    "rechargeFee=" + rechargeFee +
                    ", orderTypeDesc='" + orderTypeDesc + '\'' +
                    ", orderCategory='" + orderCategory + '\'' +
                    "} " + super.toString();
        }
    }


    public static class Result {
        public List<Item> data;
    }


    /**
     * Null input returns null; parse errors are logged and also return null.
     */
    public static GetRechargeListResult covertOrderListResult(String data) {
        try {
            if (data != null) {
                return new Gson().fromJson(data, GetRechargeListResult.class);
            }
            return null;
        } catch (Throwable e) {
            AppLog.warnWithTrace(TAG, "covertOrderListResult", e);
            return null;
        }
    }
}
