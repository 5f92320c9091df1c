/*
 * Declares no fields or methods, so an instance carries no data.
 */
package com.qihoo.seat.kidnetlib.httputils.parser;

public class BindDataItem {
}
