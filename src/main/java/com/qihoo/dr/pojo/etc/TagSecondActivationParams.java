/*
 * Request fields for a second tag activation, identifying the device by OBU number, card number
 * and plate number; toString prints all three.
 */
package com.qihoo.dr.pojo.etc;

import com.qihoo.dr.pojo.RequestParam;

public class TagSecondActivationParams {
    @RequestParam
    public String obuNumber;
    @RequestParam
    public String cardNumber;
    @RequestParam
    public String plateNumber;

    @Override
    public String toString() {
        return "TagSecondActivationParams{" +
                "obuNumber='" + obuNumber + '\'' +
                ", cardNumber='" + cardNumber + '\'' +
                ", plateNumber='" + plateNumber + '\'' +
                '}';
    }
}
