/*
 * One page of comment summaries, with a total count and a return code.
 */
package com.qihoo.dr.pojo.JavaBean;

import java.util.List;

public class CommentSummaryList {
    /**
     * Stays -1 when no count is set.
     */
    public int total = -1;
    public List<CommentSummary> data;
    public int retcode;
}
