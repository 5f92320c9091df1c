/*
 * Maps the add-car response: the base web fields plus an optional result whose achieveAmount
 * drives the reward toast.
 */
package com.qihoo.dr.community.v2.service.caredit.add;

import com.google.gson.annotations.SerializedName;
import com.qihoo.dr.appmodel.WebModel;

public class CarAddResult extends WebModel{
  @SerializedName("result") public AddResultDetail result;

  public class AddResultDetail{
    @SerializedName("achieveAmount") public int achieveAmount;
  }
}
