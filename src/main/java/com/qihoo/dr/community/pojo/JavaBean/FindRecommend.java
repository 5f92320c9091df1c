/*
 * Recommendation response with an error code, a message and a Data page of ShareItem entries,
 * where Data.getMaxID parses the max_id string to an int.
 */
package com.qihoo.dr.community.pojo.JavaBean;

import com.qihoo.dr.community.pojo.ShareItem;
import com.qihoo.dr.utils.AppLog;

import java.util.List;

public class FindRecommend {

    public int errcode;
    public String message;
    public Data data;

    public static class Data {
        public String max_id;
        public List<ShareItem> lists;

        /**
         * Returns 0 when max_id is null or not a valid int, for example "abc" or "99999999999",
         * and logs a warning with the trace instead of throwing.
         */
        public int getMaxID() {
            try {
                return Integer.parseInt(max_id);
            } catch (Exception e) {
                AppLog.warnWithTrace(TAG, "getMaxID ", e);
                return 0;
            }
        }
    }

    private static final String TAG = "FindRecommend";
}
