package com.qihoo.seat.kidnetlib.httputils.parser;

import com.qihoo.seat.kidnetlib.httputils.parser.base.KidSmartResBaseItem;

/**
 * A login reply with its content already decrypted into LoginData.
 */
public class KidSmartLoginItem extends KidSmartResBaseItem {
    private LoginData data;

    public LoginData getData() {
        return data;
    }

    public void setData(LoginData data) {
        this.data = data;
    }
}
