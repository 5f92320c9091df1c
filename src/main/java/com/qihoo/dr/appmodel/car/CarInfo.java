package com.qihoo.dr.appmodel.car;

/**
 * 车辆信息
 */
public class CarInfo {

    /**
     * 车辆信息唯一标识
     */
    public int id;
    /**
     * 车辆信息车牌号
     */
    public String plateNumber;
    /**
     * 车辆信息省
     */
    public String province;
    /**
     * 车辆信息城市
     */
    public String city;
    /**
     * 车辆信息车品牌
     */
    public String brand;
    /**
     * 车辆信息车型
     */
    public String brandModel;
    /**
     * 车辆信息车款
     */
    public String style;
    /**
     * 车辆信息累计里程
     */
    public int mileage;
    /**
     * 车辆信息首次上牌时间
     */
    public String firstTime;
    /**
     * 车辆信息车辆年检时间
     */
    public String inspectionTime;
    /**
     * 车辆信息保险到期时间
     */
    public String insuranceTime;

    /**
     * 车辆信息引擎号
     */
    public String engineNum;


    /**
     * 车辆信息车辆识别码
     */
    public String vin;

    /**
     * 车辆信息车品牌id
     */
    public String brandId;
    /**
     * 车辆信息车型id
     */
    public String brandModelId;
    /**
     * 车辆信息车款id
     */
    public String styleId;
    /**
     * 车辆信息省份id
     */
    public String provinceId;
    /**
     * 车辆信息城市id
     */
    public String cityId;
    /**
     * 车辆信息首次上牌时间(long)
     */
    public long firstTimeL;
    /**
     * 车辆信息车辆年检时间(long)
     */
    public long inspectionTimeL;
    /**
     * 车辆信息保险到期时间(long)
     */
    public long insuranceTimeL;

    /**
     * 车辆信息 品牌图片
     */
    public String brandPic;

}
