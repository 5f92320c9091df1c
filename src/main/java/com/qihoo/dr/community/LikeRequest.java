package com.qihoo.dr.community;

import android.content.Context;

import com.qihoo.dr.utils.CommonUtils;
import com.qihoo.dr.utils.StatReporter;

import java.util.TreeMap;

public class LikeRequest extends StatReporter {
    public String id;
    private String likeTargetId;

    public LikeRequest(Context context, String id) {
        super(context);
        likeTargetId = id;
    }


    @Override
    protected String getUrl() {
        // The URL is built from the id given to the constructor plus "/public/like".
        return CommonUtils.getHttpsUrl(likeTargetId, "/public/like");
    }

    @Override
    protected TreeMap<String, String> buildParams(String... params) {
        TreeMap<String, String> treeMap = new TreeMap<>();
        // params[0] is required, and it is also kept in the public id field.
        id = params[0];
        treeMap.put("id", id);
        return treeMap;
    }

}
