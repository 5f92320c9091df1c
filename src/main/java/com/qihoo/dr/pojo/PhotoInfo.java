package com.qihoo.dr.pojo;

import java.util.ArrayList;
import java.util.List;

/**
 * A page of the camera's photo list and the camera's total.
 */
public class PhotoInfo extends ErrorResponse {
    private int totalCount;
    private List<Photo> photoList = new ArrayList<>();

    public int getTotalCount() {
        return totalCount;
    }

    public void setTotalCount(int totalCount) {
        this.totalCount = totalCount;
    }

    public List<Photo> getPhotoList() {
        return photoList;
    }
}
