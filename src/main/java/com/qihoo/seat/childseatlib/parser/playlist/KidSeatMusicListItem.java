/*
 * Wraps a parsed playlist response, adding one KidSeatMusicListData payload to the inherited base
 * response fields; data stays null until set.
 */
package com.qihoo.seat.childseatlib.parser.playlist;

import com.qihoo.seat.kidnetlib.httputils.parser.base.KidSmartResBaseItem;

/**
 * 通过http 请求从云端获取，解析了原始的response
 */
public class KidSeatMusicListItem  extends KidSmartResBaseItem {

    private KidSeatMusicListData data;

    public KidSeatMusicListData getData() {
        return data;
    }

    public void setData(KidSeatMusicListData data) {
        this.data = data;
    }
}
