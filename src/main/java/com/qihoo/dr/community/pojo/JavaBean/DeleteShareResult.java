/*
 * Delete result that adds jifen_sub_amount, which getCherryChanged returns unchanged.
 */
package com.qihoo.dr.community.pojo.JavaBean;

public class DeleteShareResult extends BaseResponseNew {
    public int jifen_sub_amount;

    public int getCherryChanged() {
        return jifen_sub_amount;
    }
}
