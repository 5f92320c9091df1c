/*
 * Small advertisement entry with title, picture, link and status. Its begin and end times are held
 * twice, once as strings and once as longs.
 */
package com.qihoo.dr.pojo.JavaBean;

public class SmallAd {
    public String title;
    public String pic;
    public String url;
    public String beginTime;
    public String endTime;
    public String status;
    public long beginTimeLong;
    public long endTimeLong;

    /**
     * Prints every field for logging, with string values in single quotes. A null field prints as
     * 'null'.
     */
    @Override
    public String toString() {
        return "SmallAd{" +
                "title='" + title + '\'' +
                ", pic='" + pic + '\'' +
                ", url='" + url + '\'' +
                ", beginTime='" + beginTime + '\'' +
                ", endTime='" + endTime + '\'' +
                ", status='" + status + '\'' +
                ", beginTimeLong=" + beginTimeLong +
                ", endTimeLong=" + endTimeLong +
                '}';
    }
}
