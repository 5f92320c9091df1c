/*
 * Describes a camera file to download: source URI, name, local full path, time and mosaic-data
 * URL.
 */
package com.qihoo.dr.pojo;

/**
 * <p>
 * interface 用于抽象文件下载的Item对象
 * </p>
 */

public interface ICameraFileDownloadItem {
    String getDownloadFileUri();

    String getDownloadFileName();

    String genFileFullPathFromName();

    long getDownloadFileTime();

    /**
     * 视频马赛克信息的下载地址
     */
    String getVideoMaskDataUrl();
}
