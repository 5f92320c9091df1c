/*
 * Gson-mapped brand passed in intent extras; makeId requests its models, makeName titles that
 * screen, and groupName sorts and sections the list.
 */
package com.qihoo.dr.community.v2.service.carbrandchoose;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class CarBrand implements Serializable{

    @SerializedName("makeId")
    public String makeId;

    @SerializedName("makeName")
    public String makeName;

    @SerializedName("groupName")
    public String groupName;

    @SerializedName("imgUrl")
    public String imageUrl;
}
