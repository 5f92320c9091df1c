/*
 * Gift result that extends ServerResult with a data entry holding an HTML-formatted short message.
 */
package com.qihoo.dr.community.pojo.JavaBean;

public class GiveGiftResult extends ServerResult {

    private DataEntity data;

    public void setData(DataEntity data) {
        this.data = data;
    }

    public DataEntity getData() {
        return data;
    }

    public static class DataEntity {

        private String html_message;//html格式的短信息

        public void setHtml_message(String html_message) {
            this.html_message = html_message;
        }

        public String getHtml_message() {
            return html_message;
        }
    }

    /**
     * Returns null when no data entry was set; otherwise it returns the entry's html_message,
     * which may itself be null.
     */
    public String getHtmlMessage() {
        if (data != null) {
            return data.getHtml_message();
        } else {
            return null;
        }
    }

}
