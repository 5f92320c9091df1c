/*
 * WebConfigH5Entry subtype whose protected constructor passes null for all three superclass
 * arguments.
 */
package com.qihoo.dr.community.v2.service.webconfigpanels.toolsentrypanel;

import com.qihoo.dr.appmodel.webconfiguration.WebConfigH5Entry;

public class ToolsEntryInfo extends WebConfigH5Entry {

    protected ToolsEntryInfo() {
        super(null, null, null);
    }
}
