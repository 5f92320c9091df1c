/*
 * Packet header holding the content length and a key, both as strings.
 */
package com.qihoo.dr.connector.j511.pojo;

/**
 * 数据包包头
 */
public class PackageHeader {
    public String len;     //数据内容长度
    public String key;
}
