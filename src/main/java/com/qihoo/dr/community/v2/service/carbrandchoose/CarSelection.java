/*
 * Groups a brand with a model and a style item.
 */
package com.qihoo.dr.community.v2.service.carbrandchoose;

public class CarSelection {
    public CarBrand brand;
    public CarModelItem model;
    public CarModelItem style;
}
