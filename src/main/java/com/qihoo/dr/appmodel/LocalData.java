/*
 * Declares an empty interface with no members, usable only as a marker.
 */
package com.qihoo.dr.appmodel;

public interface LocalData {
}
