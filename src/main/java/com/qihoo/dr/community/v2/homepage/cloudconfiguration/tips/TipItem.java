package com.qihoo.dr.community.v2.homepage.cloudconfiguration.tips;

import com.qihoo.dr.appmodel.webconfiguration.WebConfigH5Entry;

/**
 * One line of the home page's scrolling tips. Type 1 opens its page when tapped; type 2 is the
 * weather tip, whose link is the weather service to ask.
 */
public class TipItem extends WebConfigH5Entry {

    public TipItem() {
        super(null, null, null);
    }
}
