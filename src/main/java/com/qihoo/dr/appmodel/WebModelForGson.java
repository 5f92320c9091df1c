/*
 * Declares an empty class with no fields or methods.
 */
package com.qihoo.dr.appmodel;

public class WebModelForGson {
}
