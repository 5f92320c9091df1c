/*
 * Models a file-list reply: result code, message id and index, list type, total size, prefix, an
 * integer param, a timestamp string and the list of FileInfo entries. Unlike the other reply
 * classes, it does not extend CommonInfo, so isSuccess and the error-code mapping are not
 * available here, and success must be judged from getRval. The list field is public with no
 * accessor and stays null until assigned.
 */
package com.qihoo.dr.connector.j511.pojo;

import java.util.ArrayList;

/**
 * 文件列表对象
 */
public class FileList {
    private int rval;
    private int msg_id;
    private int msg_index;
    private String type;
    private int total_size;
    private String prefix;
    private int param;
    private String time_stamp;
    public ArrayList<FileInfo> list;

    public void setRval(int rval) {
        this.rval = rval;
    }

    public void setMsg_id(int msg_id) {
        this.msg_id = msg_id;
    }

    public void setMsg_index(int msg_index) {
        this.msg_index = msg_index;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setTotal_size(int total_size) {
        this.total_size = total_size;
    }

    public void setPrefix(String prefix) {
        this.prefix = prefix;
    }

    public void setParam(int param) {
        this.param = param;
    }

    public void setTime_stamp(String time_stamp) {
        this.time_stamp = time_stamp;
    }

    public int getRval() {
        return rval;
    }

    public int getMsg_id() {
        return msg_id;
    }

    public int getMsg_index() {
        return msg_index;
    }

    public String getType() {
        return type;
    }

    public int getTotal_size() {
        return total_size;
    }

    public String getPrefix() {
        return prefix;
    }

    public int getParam() {
        return param;
    }

    public String getTime_stamp() {
        return time_stamp;
    }

}
