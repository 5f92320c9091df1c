/*
 * Checks whether a seat serial number is one of five fixed test serials. The list is rebuilt on
 * every call and matched by exact string equality, so a null or unlisted serial returns false.
 */
package com.qihoo.seat.childseatlib.utils;

import java.util.ArrayList;

public class KidSeatTestUserUtil {

    public static boolean isSnInTestUserList(String sn) {
        ArrayList<String> snList = new ArrayList<>();
        snList.add("360705000183300006");
        snList.add("360705000183300025");
        snList.add("360705000183300023");
        snList.add("360705000183300008");
        snList.add("360705000183300017");

        if (snList.contains(sn)) {
            return true;
        }
        return false;
    }
}
