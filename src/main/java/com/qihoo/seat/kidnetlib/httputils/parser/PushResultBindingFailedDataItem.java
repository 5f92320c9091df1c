/*
 * Response model adding a single BindDataItem payload to the fields of PushResultBaseDataItem.
 */
package com.qihoo.seat.kidnetlib.httputils.parser;

public class PushResultBindingFailedDataItem extends PushResultBaseDataItem{
        private BindDataItem data;

        public BindDataItem getData() {
                return data;
        }
        public void setData(BindDataItem data) {
                this.data = data;
        }
}
