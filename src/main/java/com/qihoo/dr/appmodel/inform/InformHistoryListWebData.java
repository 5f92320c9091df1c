/*
 * Holds a report-history response: result carries a total and a list of items, and the helpers
 * test whether items are present and give the last item's id.
 */
package com.qihoo.dr.appmodel.inform;

import com.qihoo.dr.appmodel.IProguardKeepModel;
import com.qihoo.dr.appmodel.WebModel;

import java.util.List;

/**
 * 举报历史web model
 */
public class InformHistoryListWebData extends WebModel implements IProguardKeepModel {

    public InformHistoryListWebDataResult result;

    public boolean notEmpty() {
        return result != null && result.data != null && result.data.size() > 0;
    }

    /**
     * Gives the final list item's id, or 0 when result, its list or the list contents are missing.
     */
    public int getLastId() {
        if (notEmpty()) {
            return result.data.get(result.data.size() - 1).id;
        }
        return 0;
    }

    public static class InformHistoryListWebDataResult implements IProguardKeepModel {

        public int total;

        public List<InformHistoryListItemWebData> data;


        public static class InformHistoryListItemWebData implements IProguardKeepModel {

            public int id;

            public String video;

            public String pic;

            public String address;

            public String qid;

            public int status;

            public String createTime;

        }

    }

}
