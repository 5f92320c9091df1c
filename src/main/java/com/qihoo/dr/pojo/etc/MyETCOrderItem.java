/*
 * Declares an empty class with no fields or methods.
 */
package com.qihoo.dr.pojo.etc;

public class MyETCOrderItem {
}
