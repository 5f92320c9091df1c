/*
 * Gson-mapped row for a model or style: groupName drives section headers, text is displayed, and a
 * model's value requests its styles.
 */
package com.qihoo.dr.community.v2.service.carbrandchoose;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class CarModelItem implements Serializable
{

    @SerializedName("groupName")
    public String groupName;

    @SerializedName("text")
    public String displayText;

    @SerializedName("value")
    public String value;

    public CarModelItem()
    {
    }


}
