/*
 * Adds nothing to KidSmartResBaseItem, so it holds only errcode and message.
 */
package com.qihoo.seat.kidnetlib.httputils.parser;

import com.qihoo.seat.kidnetlib.httputils.parser.base.KidSmartResBaseItem;

public class KidSmartBasePushResultItem extends KidSmartResBaseItem {
}
