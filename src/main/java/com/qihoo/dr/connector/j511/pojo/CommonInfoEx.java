/*
 * Adds integer fields named for video and photo categories, plus a free-form string param, to the
 * common reply fields.
 */
package com.qihoo.dr.connector.j511.pojo;

public class CommonInfoEx extends CommonInfo {
    public int bt_video;
    public int bt_photo;
    public int nor_video;
    public int urg_video;
    public int photo_total;
    public int video_total;
    public int lock_video;
    public String param;
}
