/*
 * Supplies ActivityChannel with a NewestFragment whose loading dialog is dismissed and which is
 * flagged as visible to the user.
 */
package com.qihoo.dr.community;

public class ActivityNewest extends ActivityChannel {

    protected NewestFragment channelFragment;

    @Override
    protected ChannelDlgFragment createFragment(String[] args) {
    	channelFragment = new NewestFragment();
    	channelFragment.dismissLoadingDialog();
        channelFragment.setUserVisibleFlag(true);
        return channelFragment;
    }
}
