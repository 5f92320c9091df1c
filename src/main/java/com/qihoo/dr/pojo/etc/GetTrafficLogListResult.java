/*
 * Parses a list of ETC traffic records with Gson and lets each record split its transactionDesc
 * into start and end places on demand. The split runs once per Item, on the first call to
 * getStartPlace or getEndPlace. Its result is cached in private fields that both getters share.
 */
package com.qihoo.dr.pojo.etc;

import com.google.gson.Gson;
import com.qihoo.dr.utils.AppLog;

import java.util.List;

public class GetTrafficLogListResult {

    private static final String TAG = "GetTrafficLogListResult";

    public GetTrafficLogListResult.Result result;


    public class Item {
        public String cardNumber;
        public String plateNumber;
        public String transactionTitle;

        // 以 | 分隔，第一段为起点，第二段为终点
        public String transactionDesc;
        /**
         * These capitalized names must match the JSON keys exactly for Gson to fill them.
         */
        public String TransAmount;
        public String TransTime;
        public String ChargeTime;
        public String DiscountAmount;

        /**
         * Cache for the parsed places; each stays null until analysisPlace succeeds for that part.
         */
        private String starPlaceCustom;
        private String endPlaceCustom;
        /**
         * Set before parsing, so a failed split is never retried and later calls return whatever
         * was cached.
         */
        private boolean hasAnalysisPlace = false;

        /**
         * For example, a transactionDesc of "A|B" gives "A", and a null transactionDesc gives
         * null.
         */
        public String getStartPlace() {
            analysisPlace();
            return starPlaceCustom;
        }

        public String getEndPlace() {
            analysisPlace();
            return endPlaceCustom;
        }

        /**
         * Splits on a literal '|', which is escaped because split takes a regex. "A|B" sets start
         * "A" and end "B". With "A", or "A|" whose trailing empty part split drops, start is "A"
         * but reading index 1 throws, so end stays null. With null, the split throws before either
         * place is set. Segments after the second are ignored.
         */
        private void analysisPlace() {
            if (hasAnalysisPlace) {
                return;
            }
            hasAnalysisPlace = true;
            try {
                String[] placeInfo = transactionDesc.split("\\|");
                starPlaceCustom = placeInfo[0];
                endPlaceCustom = placeInfo[1];
            } catch (Throwable e) {
                AppLog.warnWithTrace(TAG, "analysisPlace", e);
            }
        }


        @Override
        public String toString() {
            return "Item{" +
                    "cardNumber='" + cardNumber + '\'' +
                    ", plateNumber='" + plateNumber + '\'' +
                    ", transactionTitle='" + transactionTitle + '\'' +
                    ", transactionDesc='" + transactionDesc + '\'' +
                    ", TransAmount='" + TransAmount + '\'' +
                    ", TransTime='" + TransTime + '\'' +
                    ", ChargeTime='" + ChargeTime + '\'' +
                    ", DiscountAmount='" + DiscountAmount + '\'' +
                    ", starPlaceCustom='" + starPlaceCustom + '\'' +
                    ", endPlaceCustom='" + endPlaceCustom + '\'' +
                    ", hasAnalysisPlace=" + hasAnalysisPlace +
                    '}';
        }
    }

    /**
     * data stays null when the response has no list.
     */
    public static class Result {
        public List<Item> data;
    }

    /**
     * Null input returns null; errors are logged under the label GetTrafficLogListResult and also
     * return null.
     */
    public static GetTrafficLogListResult covertOrderListResult(String data) {
        try {
            if (data != null) {
                return new Gson().fromJson(data, GetTrafficLogListResult.class);
            }
            return null;
        } catch (Throwable e) {
            AppLog.warnWithTrace(TAG, "GetTrafficLogListResult", e);
            return null;
        }
    }
}
