package com.qihoo.seat.kidnetlib.httputils.parser.login;

import com.qihoo.seat.kidnetlib.httputils.parser.base.KidSmartResBaseItem;

/**
 * The raw login reply: content is encrypted LoginData.
 */
public class KidSmartLoginItems extends KidSmartResBaseItem {
    private String content;

    public String getContent() {
        return content;
    }
}
