/*
 * Works like ActivityChannel but hosts a LikeHotFragment flagged user-visible, and needs no
 * channel id in the intent.
 */
package com.qihoo.dr.community;

public class ActivityLikeHot extends ActivityChannel {


    private LikeHotFragment likeHotFragment;

    @Override
    protected ChannelDlgFragment createFragment(String[] args) {
        likeHotFragment = new LikeHotFragment();
        likeHotFragment.dismissLoadingDialog();
        likeHotFragment.setUserVisibleFlag(true);
        return likeHotFragment;
    }
}
