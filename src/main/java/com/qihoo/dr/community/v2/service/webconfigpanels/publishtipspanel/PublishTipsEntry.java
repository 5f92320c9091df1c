/*
 * Tip entry type that adds nothing to its web configuration parent; its protected constructor
 * passes null for all three parent arguments.
 */
package com.qihoo.dr.community.v2.service.webconfigpanels.publishtipspanel;

import com.qihoo.dr.appmodel.webconfiguration.WebConfigH5Entry;

public class PublishTipsEntry extends WebConfigH5Entry {
    protected PublishTipsEntry() {
        super(null, null, null);
    }
}
