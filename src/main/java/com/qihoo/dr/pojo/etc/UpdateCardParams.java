/*
 * Holds a card's plate, card and OBU numbers as public string fields marked @RequestParam, and
 * toString prints all three.
 */
package com.qihoo.dr.pojo.etc;

import com.qihoo.dr.pojo.RequestParam;

public class UpdateCardParams {

    @RequestParam
    public String plateNumber;

    @RequestParam
    public String cardNumber;

    @RequestParam
    public String obuNumber;


    @Override
    public String toString() {
        return "UpdateCardParams{" +
                "plateNumber='" + plateNumber + '\'' +
                ", cardNumber='" + cardNumber + '\'' +
                ", obuNumber='" + obuNumber + '\'' +
                '}';
    }
}
