/*
 * Status reply that adds a battery level and a GPS positioning flag to the common fields, both
 * stored as strings.
 */
package com.qihoo.dr.connector.j511.pojo;

/**
 *CurStatus
 * 不带参数的常用对象，继承commonInfo
 */
public class CurStatus extends CommonInfo {
    public String battery;//[0~3]
    public String gps_positioning;//[true|false]
}
