/*
 * Holds one protocol version number, 1, as an interface constant.
 */
package com.qihoo.seat.childseatlib.utils;

public interface KidSeatVersionConfig {

    final static int version = 1;
}
