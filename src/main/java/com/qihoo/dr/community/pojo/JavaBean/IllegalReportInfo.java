package com.qihoo.dr.community.pojo.JavaBean;

/**
 * 车友圈-电子眼数据提交
 */
public class IllegalReportInfo {
    //车牌号
    public String car_no;
    //车辆违章城市
    public String city;
    //违章行为
    public String crime1;
    //违章事件发生时间
    public String crime_time;
    //违章地点
    public String place;
    //上报状态
    public int upload_status;
}
