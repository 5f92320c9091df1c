/*
 * Gson model of one car record from the web, which toCarInfo turns into the app's CarInfo.
 * Identity, location, style, engine and mileage fields are copied as they are. The three date
 * strings are also parsed as yyyy-MM-dd into epoch milliseconds, with empty dates mapped to 0. The
 * nested valuation price is not carried into CarInfo.
 */
package com.qihoo.dr.community.v2.service.carlist;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;
import com.qihoo.dr.appmodel.car.CarInfo;

import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;

public class WebCarInfo {

    @SerializedName("id") public int carId;

    @SerializedName("brand")
    public String brand;
    @SerializedName("brandId")
    public String brandId;
    @SerializedName("brandPic")
    public String brandPic;
    @SerializedName("carModel")
    public String carModel;
    @SerializedName("modelId")
    public String modelId;
    @SerializedName("plateNumber")
    public String plateNumber;

    @SerializedName("inspectionTime")
    public String inspectionTime;
    @SerializedName("insuranceTime")
    public String insuranceTime;

    @SerializedName("firstTime")
    public String firstTime;

    @SerializedName("mileage")
    public int mileage;

    @SerializedName("province")
    public String province;
    @SerializedName("provinceId")
    public String provinceId;
    @SerializedName("city")
    public String city;
    @SerializedName("cityId")
    public String cityId;

    @SerializedName("style")
    public String style;
    @SerializedName("styleId")
    public String styleId;

    @SerializedName("engineNum")
    public String engineNum;
    @SerializedName("vin")
    public String vin;

    @SerializedName("valuation") public WebCarValuation valuation;

    public static class WebCarValuation {
        @SerializedName("price")
        public String price;
    }

    /**
     * True for null, for an empty string, or for the literal 0000-00-00, all of which count as no
     * date.
     */
    public static boolean isEmptyDate(String dateStr) {
        return TextUtils.equals("0000-00-00", dateStr)
                || TextUtils.isEmpty(dateStr);
    }

    /**
     * Builds a fresh CarInfo on each call. Note the renames: carId becomes id, and modelId and
     * carModel become brandModelId and brandModel.
     */
    public CarInfo toCarInfo() {
        CarInfo carInfo = new CarInfo();

        carInfo.id = carId;
        carInfo.brandId = brandId;
        carInfo.brand = brand;
        carInfo.brandPic = brandPic;
        carInfo.brandModelId = modelId;
        carInfo.brandModel = carModel;

        carInfo.plateNumber = plateNumber;
        carInfo.inspectionTime = inspectionTime;
        try {
            // An empty date gives 0; otherwise the day is parsed at midnight in the default time
            // zone. A malformed string throws, and the catch leaves inspectionTimeL at its CarInfo
            // default while the raw string above is still kept.
            carInfo.inspectionTimeL = isEmptyDate(inspectionTime)?0L:DateTime.parse(inspectionTime, DateTimeFormat.forPattern("yyyy-MM-dd")).getMillis();
        } catch (Throwable ignore) {

        }

        carInfo.insuranceTime = insuranceTime;
        try {
            // Same rule as the inspection date: an empty value gives 0, and a bad string leaves
            // insuranceTimeL unset.
            carInfo.insuranceTimeL = isEmptyDate(insuranceTime)?0L:DateTime.parse(insuranceTime, DateTimeFormat.forPattern("yyyy-MM-dd")).getMillis();
        } catch (Throwable ignore) {

        }

        carInfo.firstTime = firstTime;
        try {
            // Same rule again for firstTimeL.
            carInfo.firstTimeL = isEmptyDate(firstTime)?0L:DateTime.parse(firstTime, DateTimeFormat.forPattern("yyyy-MM-dd")).getMillis();
        } catch (Throwable ignore) {

        }

        carInfo.mileage = mileage;

        carInfo.provinceId = provinceId;
        carInfo.province = province;
        carInfo.cityId = cityId;
        carInfo.city = city;

        carInfo.style = style;
        carInfo.styleId = styleId;

        carInfo.engineNum = engineNum;
        carInfo.vin = vin;

        return carInfo;
    }
}
