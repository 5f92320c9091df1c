/*
 * Holds a return code and an error message, with no other data.
 */
package com.qihoo.dr.community.pojo;

public class DeleteCommentResult {
    public int retcode;
    public String errmsg;
}
