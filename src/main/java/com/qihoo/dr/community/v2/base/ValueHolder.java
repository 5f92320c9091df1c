/*
 * Model wrapping one value in a BaseModel; value is a public field, so getValue returns whatever
 * was last assigned, including null.
 */
package com.qihoo.dr.community.v2.base;

import com.qihoo.dr.appcommon.presenter.BaseModel;

/**
 * Model holding a single value.
 */

public class ValueHolder<T> extends BaseModel {

    public ValueHolder(T value) {
        this.value = value;
    }

    public T getValue() {
        return value;
    }

    public T value;

}
