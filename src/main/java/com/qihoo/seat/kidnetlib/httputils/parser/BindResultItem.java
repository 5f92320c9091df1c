/*
 * Gson response model that adds a BindResultData payload to the fields inherited from
 * KidSmartBasePushResultItem.
 */
package com.qihoo.seat.kidnetlib.httputils.parser;

public class BindResultItem extends KidSmartBasePushResultItem {

       private BindResultData data;

       public void setData(BindResultData data) {
               this.data = data;
       }

       public BindResultData getData() {
               return data;
       }

}
