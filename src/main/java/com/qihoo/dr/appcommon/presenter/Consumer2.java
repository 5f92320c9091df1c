/*
 * Single-method callback that receives one value of type T.
 */
package com.qihoo.dr.appcommon.presenter;

public interface Consumer2<T> {

    void accept(T value);
}
