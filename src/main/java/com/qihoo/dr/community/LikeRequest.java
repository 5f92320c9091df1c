/*
 * Sends a like for a single id to the "/public/like" path on the host given to the constructor,
 * using the parent reporter's request flow.
 */
package com.qihoo.dr.community;

import android.content.Context;

import com.qihoo.dr.utils.CommonUtils;
import com.qihoo.dr.utils.StatReporter;

import java.util.TreeMap;

public class LikeRequest extends StatReporter {
    public String id;
    private String host;

    public LikeRequest(Context context, String host) {
        super(context);
        this.host = host;
    }


    @Override
    protected String getUrl() {
        // The URL is built from the host given to the constructor plus "/public/like".
        return CommonUtils.getHttpsUrl(host, "/public/like");
    }

    @Override
    protected TreeMap<String, String> buildParams(String... params) {
        TreeMap<String, String> treeMap = new TreeMap<>();
        // The first argument is required, because an empty params array throws here. It is kept in
        // the public id field and sent as the only parameter.
        id = params[0];
        treeMap.put("id", id);
        return treeMap;
    }

}
