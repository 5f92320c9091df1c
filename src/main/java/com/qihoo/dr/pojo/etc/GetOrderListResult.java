/*
 * Parses an order list response with Gson and turns each order's type and status codes into string
 * resource IDs for display. Status and type codes are compared as strings against the constants
 * below. Item carries one order and is extended by ETCOrderDetailResult and
 * GetRechargeListResult.Item, so its helpers serve those types too. Both parse methods log any
 * failure and return null instead of throwing.
 */
package com.qihoo.dr.pojo.etc;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.qihoo.dr.utils.AppLog;
import com.qihoo.dr.utils.AppResources;

import java.io.Serializable;
import java.util.List;

public class GetOrderListResult {

    private static final String TAG = "GetOrderListResult";

    /**
     * Stays null when the JSON has no result object.
     */
    public Result result;
    /**
     * Order status codes as found in Item.status; getStatusTextResid maps codes 1 to 5, and any
     * other value yields 0.
     */
    public static final String ORDER_STATUS_CHECKING = "1";
    public static final String ORDER_STATUS_CHECK_SUCESS = "2";
    public static final String ORDER_STATUS_CHECK_FAILED = "3";
    public static final String ORDER_STATUS_TO_BE_ISSUED = "4";
    public static final String ORDER_STATUS_ISSUE_SUCESS = "5";

    /**
     * Order type codes as found in Item.type; types 2 to 5 share one status wording, 6 has its
     * own, and 1 or any unknown type falls to the default branch.
     */
    public static final String ORDER_TYPE_NEW = "1";
    public static final String ORDER_TYPE_TAG_ACTIVATEION = "2";
    public static final String ORDER_TYPE_CHAGNE_DEVICE = "3";
    public static final String ORDER_TYPE_CHANGE_CARD = "4";
    public static final String ORDER_TYPE_CHANGE_CAR_INFO = "5";
    public static final String ORDER_TYPE_UNREG = "6";


    /**
     * Serializable, and so are its subclasses by inheritance.
     */
    public static class Item implements Serializable {

        public String cardNumber;
        public String createTime;
        public String gid;
        public String obuNumber;
        public String orderId;
        public String ownerName;
        public String plateColor;
        public String plateNumber;
        public String status;
        public String type;

        /**
         * Exact, case-sensitive match. It is false when either this item's status or the argument
         * is null or empty, so checkStatus(null) never matches an order that has no status.
         */
        public boolean checkStatus(String status) {
            return !TextUtils.isEmpty(this.status) && !TextUtils.isEmpty(status) && this.status.equals(status);
        }

        /**
         * Same rules as checkStatus, applied to type.
         */
        public boolean checkType(String type) {
            return !TextUtils.isEmpty(this.type) && !TextUtils.isEmpty(type) && this.type.equals(type);
        }

        /**
         * Returns a string resource ID chosen first by type group and then by status code. It
         * returns 0 when status or type is empty or the pair is unmapped, so callers must treat 0
         * as having no text.
         */
        public int getStatusTextResid() {
            if (TextUtils.isEmpty(status)) {
                return 0;
            }
            if (TextUtils.isEmpty(type)) {
                return 0;
            }
            // Types 2, 3, 4 and 5 use the activation wordings for statuses 4 and 5; for example,
            // type "3" with status "4" gives etc_order_status_tobe_active.
            if (type.equals(GetOrderListResult.ORDER_TYPE_TAG_ACTIVATEION)
                    || type.equals(GetOrderListResult.ORDER_TYPE_CHAGNE_DEVICE) || type.equals(GetOrderListResult.ORDER_TYPE_CHANGE_CARD)
                    || type.equals(GetOrderListResult.ORDER_TYPE_CHANGE_CAR_INFO)) {
                if (status.equals(GetOrderListResult.ORDER_STATUS_CHECKING)) {
                    return AppResources.StringRes.etc_order_status_checking;
                } else if (status.equals(GetOrderListResult.ORDER_STATUS_CHECK_SUCESS)) {
                    return AppResources.StringRes.etc_order_status_check_success;
                } else if (status.equals(GetOrderListResult.ORDER_STATUS_CHECK_FAILED)) {
                    return AppResources.StringRes.etc_order_status_check_failed;
                } else if (status.equals(GetOrderListResult.ORDER_STATUS_TO_BE_ISSUED)) {
                    return AppResources.StringRes.etc_order_status_tobe_active;
                } else if (status.equals(GetOrderListResult.ORDER_STATUS_ISSUE_SUCESS)) {
                    return AppResources.StringRes.etc_order_status_active_success;
                }
            } else if (type.equals(GetOrderListResult.ORDER_TYPE_UNREG)) {
                if (status.equals(GetOrderListResult.ORDER_STATUS_CHECKING)) {
                    return AppResources.StringRes.etc_order_status_checking;
                } else if (status.equals(GetOrderListResult.ORDER_STATUS_CHECK_SUCESS)) {
                    return AppResources.StringRes.etc_order_status_unreg_success;
                } else if (status.equals(GetOrderListResult.ORDER_STATUS_CHECK_FAILED)) {
                    return AppResources.StringRes.etc_order_status_check_failed;
                } else if (status.equals(GetOrderListResult.ORDER_STATUS_TO_BE_ISSUED)) {
                    return AppResources.StringRes.etc_order_status_unreg_success;
                } else if (status.equals(GetOrderListResult.ORDER_STATUS_ISSUE_SUCESS)) {
                    return AppResources.StringRes.etc_order_status_unreg_success;
                }
            } else {
                // 新办及其他类型
                if (status.equals(GetOrderListResult.ORDER_STATUS_CHECKING)) {
                    return AppResources.StringRes.etc_order_status_checking;
                } else if (status.equals(GetOrderListResult.ORDER_STATUS_CHECK_SUCESS)) {
                    return AppResources.StringRes.etc_order_status_check_success;
                } else if (status.equals(GetOrderListResult.ORDER_STATUS_CHECK_FAILED)) {
                    return AppResources.StringRes.etc_order_status_check_failed;
                } else if (status.equals(GetOrderListResult.ORDER_STATUS_TO_BE_ISSUED)) {
                    // Only this branch uses the issued wordings for 4 and 5; for example, type "1"
                    // with status "5" gives etc_order_status_issued_success.
                    return AppResources.StringRes.etc_order_status_tobe_issued;
                } else if (status.equals(GetOrderListResult.ORDER_STATUS_ISSUE_SUCESS)) {
                    return AppResources.StringRes.etc_order_status_issued_success;
                }
            }
            // Reached for a status outside 1 to 5 in any branch, for example status "9".
            return 0;
        }

        @Override
        public String toString() {
            return "Item{" +
                    "orderId='" + orderId + '\'' +
                    ", plateNumber='" + plateNumber + '\'' +
                    ", status='" + status + '\'' +
                    ", createTime='" + createTime + '\'' +
                    ", gid='" + gid + '\'' +
                    ", plateColor='" + plateColor + '\'' +
                    ", type='" + type + '\'' +
                    ", obuNumber='" + obuNumber + '\'' +
                    ", cardNumber='" + cardNumber + '\'' +
                    ", ownerName='" + ownerName + '\'' +
                    '}';
        }
    }

    /**
     * data stays null when the response lacks it; total is read as a long.
     */
    public static class Result {
        public List<Item> data;
        public long total;
    }

    /**
     * Takes the first vararg when it is a String and delegates to the String overload. A null
     * array or a null or non-String first element gives null. An empty array throws inside the
     * try, is logged, and also gives null.
     */
    public static GetOrderListResult covertOrderListResult(Object... objects) {
        try {
            String result = (objects != null && objects[0] != null && objects[0] instanceof String) ? (String) objects[0] : null;
            return covertOrderListResult(result);
        } catch (Throwable e) {
            AppLog.warnWithTrace(TAG, "covertOrderListResult", e);
            return null;
        }
    }

    /**
     * Null input returns null without parsing. Malformed JSON is caught, logged with its trace and
     * also returns null, so a null result cannot tell the two cases apart.
     */
    public static GetOrderListResult covertOrderListResult(String data) {
        try {
            if (data != null) {
                // A new Gson instance is created per call, and JSON keys are matched to the public
                // field names, for example result.data[].orderId.
                return new Gson().fromJson(data, GetOrderListResult.class);
            }
            return null;
        } catch (Throwable e) {
            AppLog.warnWithTrace(TAG, "covertOrderListResult", e);
            return null;
        }
    }
}
