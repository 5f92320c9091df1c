/*
 * Plain bean for one banner entry, holding an image address, an open type and a target address as
 * Strings. No setter checks or defaults its value, so any field left unset stays null.
 */
package com.qihoo.seat.main.parser.banner;

public class KidSmartGetBannerListItem {
    private String image_url;
    private String open_type;
    private String target_url;

    public void setImage_url(String image_url) {
        this.image_url = image_url;
    }

    public String getImage_url() {
        return image_url;
    }

    public void setOpen_type(String open_type) {
        this.open_type = open_type;
    }

    public String getOpen_type() {
        return open_type;
    }

    public String getTarget_url() {
        return target_url;
    }

    public void setTarget_url(String target_url) {
        this.target_url = target_url;
    }
}
