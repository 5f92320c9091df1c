/*
 * Tag group with a name, code, default code and a list of SubItem entries, plus int flags for
 * show, new and first. The is methods turn a flag into a boolean by comparing it to 1, so any
 * other value, such as 2 or -1, reads as false. setFirst writes back 1 or 0, and isFirst starts at
 * 1. Tags has no boolean method for its own isNew.
 */
package com.qihoo.dr.community.pojo.JavaBean;

import java.util.List;

public class Tags {
    public String name;
    public String code;
    public int show;
    public int isNew;
    public String defaultCode;
    public List<SubItem> subItems;
    public int isFirst = 1;//1 表示首次

    public static class SubItem {
        public String code;
        public String name;
        public String url;
        public int show;
        /**
         * isNew starts at 0, so a sub-item reads as not new unless it is set to 1.
         */
        public int isNew = 0;
        public String type;
        public String tagId;

        /**
         * The check is exactly show == 1, so show 0 or 2 both hide the sub-item.
         */
        public boolean isShow() {
            return show == 1;
        }

        public boolean isNew() {
            return isNew == 1;
        }

        @Override
        public String toString() {
            return "SubItem{" +
                    "code='" + code + '\'' +
                    ", name='" + name + '\'' +
                    ", url='" + url + '\'' +
                    ", show=" + show +
                    ", isNew=" + isNew +
                    ", type='" + type + '\'' +
                    ", tagId='" + tagId + '\'' +
                    '}';
        }
    }

    public boolean isShow() {
        return show == 1;
    }

    public boolean isFirst() {
        return isFirst == 1;
    }

    /**
     * Maps true to 1 and false to 0, which keeps isFirst within the two values that isFirst()
     * reads.
     */
    public void setFirst(boolean isFirst) {
        if (isFirst) {
            this.isFirst = 1;
        } else {
            this.isFirst = 0;
        }
    }

    /**
     * Includes subItems through each SubItem's own toString.
     */
    @Override
    public String toString() {
        return "Tags{" +
                "name='" + name + '\'' +
                ", code='" + code + '\'' +
                ", show=" + show +
                ", isNew=" + isNew +
                ", defaultCode='" + defaultCode + '\'' +
                ", subItems=" + subItems +
                ", isFirst=" + isFirst +
                '}';
    }
}
