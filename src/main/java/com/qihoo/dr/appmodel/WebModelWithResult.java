/*
 * Adds a generic result field, read from the JSON key result, to WebModel.
 */
package com.qihoo.dr.appmodel;

import com.google.gson.annotations.SerializedName;

public class WebModelWithResult<T> extends WebModel {
    @SerializedName("result")
    public T result;

    public T getResult() {
        return result;
    }
}
