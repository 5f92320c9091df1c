/*
 * Command response model that inherits the base fields, such as errcode, from KidSmartResBaseItem
 * and adds one KidSmartCmdDataItem payload.
 */
package com.qihoo.seat.kidnetlib.httputils.parser.cmd;

import com.qihoo.seat.kidnetlib.httputils.parser.base.KidSmartResBaseItem;

public class KidSmartCmdItem extends KidSmartResBaseItem {

    private KidSmartCmdDataItem data;

    public KidSmartCmdDataItem getData() {
        return data;
    }

    public void setData(KidSmartCmdDataItem data) {
        this.data = data;
    }
}
