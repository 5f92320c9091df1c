/*
 * Banner entry type adding nothing to its web configuration parent; its protected constructor
 * passes null for all three parent arguments.
 */
package com.qihoo.dr.community.v2.service.webconfigpanels.shoppanel;

import com.qihoo.dr.appmodel.webconfiguration.WebConfigH5Entry;

public class ShopBannerEntry extends WebConfigH5Entry {
    protected ShopBannerEntry() {
        super(null, null, null);
    }
}
