/*
 * Result of a multi-part upload request, with error fields, a commit URL, an upload key and the
 * list of BlockHead entries.
 */
package com.qihoo.dr.community.pojo.JavaBean;

import java.util.List;

public class MultiuploadRequestResult {
    public int errorCode;
    public String errorMessage;
    public String commit_url;
    public String upload_key;
    public List<BlockHead> block_heads;

    @Override
    public String toString() {
        // block_heads is printed through the list's own toString and wrapped in quotes, so a null
        // list shows as 'null'.
        return "MultiuploadRequestResult{" +
                "errorCode=" + errorCode +
                ", errorMessage='" + errorMessage + '\'' +
                ", commit_url='" + commit_url + '\'' +
                ", upload_key='" + upload_key + '\'' +
                ", block_heads='" + block_heads + '\'' +
                '}';
    }
}
