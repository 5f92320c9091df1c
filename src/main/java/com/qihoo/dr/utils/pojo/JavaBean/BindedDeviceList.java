/*
 * Response whose result carries two lists: seat entries and entries already in BindedRecord form.
 * Result and Seat are package-private inner classes, so only code in this package, such as
 * BindedRecordList's converter, reads their fields.
 */
package com.qihoo.dr.utils.pojo.JavaBean;

import java.util.List;

public class BindedDeviceList extends BaseResponseIot {

    private static final String TAG = "BindedDeviceList";

    class Result {
        public List<Seat> seat;
        public List<BindedRecordList.BindedRecord> record;
    }

    class Seat {
        public String sn;
        public String mac;
        public String hardware;
        public String configVersion;
        public String title;
        public String icon;
        public String thumbnail;
        public String extend;

        @Override
        public String toString() {
            return "Seat{" +
                    "sn='" + sn + '\'' +
                    ", mac='" + mac + '\'' +
                    ", hardware='" + hardware + '\'' +
                    ", configVersion='" + configVersion + '\'' +
                    ", title='" + title + '\'' +
                    ", icon='" + icon + '\'' +
                    ", thumbnail='" + thumbnail + '\'' +
                    ", extend='" + extend + '\'' +
                    '}';
        }
    }

    /**
     * Null when the response has no result; BindedRecordList's converter then produces an empty
     * list.
     */
    public Result result;

}
