package com.qihoo.dr.community.convenientbanner.holder;

/**
 * Makes a new {@link ViewHolder} for each banner page.
 */
public interface HolderCreator {
    Object createHolder();
}
