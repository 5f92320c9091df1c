/*
 * Page of newest ShareItem photos with a return code, a total and a ShareUserInfo profile. Getters
 * and setters cover retcode, total and photos, while profile is reached only through its public
 * field.
 */
package com.qihoo.dr.community.pojo.JavaBean;

import com.qihoo.dr.community.pojo.ShareItem;

import java.util.List;

public class NewestPage {
    public int retcode;
    public int total;
    public List<ShareItem> photos;
    public ShareUserInfo profile;

    public int getRetcode() {
        return retcode;
    }

    public void setRetcode(int retcode) {
        this.retcode = retcode;
    }

    public int getTotal() {
        return total;
    }

    public void setTotal(int total) {
        this.total = total;
    }

    public List<ShareItem> getPhotos() {
        return photos;
    }

    /**
     * Stores the given list reference as it is, so later changes to that list show through
     * getPhotos.
     */
    public void setPhotos(List<ShareItem> photos) {
        this.photos = photos;
    }
}
