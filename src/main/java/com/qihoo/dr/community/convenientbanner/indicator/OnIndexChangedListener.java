package com.qihoo.dr.community.convenientbanner.indicator;

/**
 * Told the index of the banner item that was tapped.
 */
public interface OnIndexChangedListener {
    void onIndexChanged(int index);
}
