/*
 * Contract for a home page view that can refresh and expose its header view.
 */
package com.qihoo.dr.community.v2.homepage;

import android.view.View;

public interface HomePageView {
    void refresh();

    View getHeaderView();
}
