/*
 * Carries the ETC card number for a card balance query.
 */
package com.qihoo.dr.pojo.etc;

import com.qihoo.dr.pojo.RequestParam;

public class QueryETCCardBalancesParams {
    @RequestParam
    public String cardNumber;
}
