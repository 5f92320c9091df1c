/*
 * Reply carrying a file size for download, with its result code held as a long.
 */
package com.qihoo.dr.connector.j511.pojo;

/**
 *
 * 下载文件时提供的文件大小信息
 */
public class DownloadFileInfo {

    public long rval;//0
    public long size;//文件大小
}
