/*
 * Keeps a per-instance map from integer keys to strings, starting empty, alongside the inherited
 * music constants.
 */
package com.qihoo.seat.childseatlib.utils;

import java.util.HashMap;

public class KidSeatMusicUtil implements KidSeatMusicConst{
    private HashMap<Integer, String> music = new HashMap<>();
}
