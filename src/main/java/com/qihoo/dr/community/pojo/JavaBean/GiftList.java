/*
 * Reply carrying the gifts a share can be given and an amount, read through getters; getDataCount
 * counts the gifts without the caller checking for missing data.
 */
package com.qihoo.dr.community.pojo.JavaBean;

import java.util.List;

/**
 * The gifts that can be given to a share, and the giver's balance.
 */
public class GiftList extends ServerResult {

    private DataEntity data;

    public DataEntity getData() {
        return data;
    }

    /** The number of gifts offered; 0 with no data. */
    public int getDataCount() {
        // Either the data object or its list may be absent from the reply, and both count as no
        // gifts.
        if (data == null || data.gift_list == null) {
            return 0;
        }
        return data.gift_list.size();
    }

    public static class DataEntity {
        private int amount;
        private List<GiftListEntity> gift_list;

        public int getAmount() {
            return amount;
        }

        public List<GiftListEntity> getGift_list() {
            return gift_list;
        }

        public static class GiftListEntity {
            private String id;
            private String name;
            private String icon;
            /**
             * The value is kept as the server's string, not parsed as a number.
             */
            private String value;

            public String getId() {
                return id;
            }

            public String getName() {
                return name;
            }

            public String getIcon() {
                return icon;
            }

            public String getValue() {
                return value;
            }
        }
    }
}
