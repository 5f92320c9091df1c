/*
 * Declares an empty class that holds no state and no behavior.
 */
package com.qihoo.dr.community.v2.service.carlist;

public class CarListStub {
}
