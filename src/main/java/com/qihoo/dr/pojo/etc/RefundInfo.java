/*
 * Holds the bank card number and the bank used for a refund.
 */
package com.qihoo.dr.pojo.etc;

public class RefundInfo {
    public String bankCardNo;
    public String bank;
}
