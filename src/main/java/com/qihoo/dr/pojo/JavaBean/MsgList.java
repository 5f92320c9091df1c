/*
 * One page of push messages, with a total count that defaults to -1 and a return code.
 */
package com.qihoo.dr.pojo.JavaBean;

import com.qihoo.dr.utils.pojo.JavaBean.PushMsg;

import java.util.List;

public class MsgList {
    public int total = -1;
    public List<PushMsg> data;
    public int retcode;
}
