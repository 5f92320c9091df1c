/*
 * Process-wide static slot for a current car, initially null.
 */
package com.qihoo.dr.community.v2.service;

import com.qihoo.dr.appmodel.car.CarInfo;

public class CarSelection {

    public static CarInfo currentCar = null;

}
