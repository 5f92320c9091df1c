/*
 * Profile screen built on ActivityChannel with a ProfileDlgFragment that, when the user is logged
 * in, receives the account's qid, avatar and nickname.
 */
package com.qihoo.dr.community;

import android.os.Bundle;

import com.qihoo.drive.DrAccount.AccountManager;

public class ActivityProfile extends ActivityChannel {

    protected ProfileDlgFragment profileFragment;

    @Override
    protected ChannelDlgFragment createFragment(String[] args) {
    	profileFragment = new ProfileDlgFragment();
    	profileFragment.dismissLoadingDialog();
        return profileFragment;
    }

    @Override
    protected void onDestroy() {
        // Pairs with the onVisible call in onCreate.
        if (profileFragment != null) {
            profileFragment.onInvisible();
        }

        super.onDestroy();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (profileFragment != null) {
            profileFragment.onVisible();
        }

        // A logged-out user leaves the fragment without a qid; ActivityOtherProfile overwrites
        // these values after this method returns.
        AccountManager c = AccountManager.getInstance();
        if (c.isLogin()) {
            profileFragment.setQid(c.getQid());
            profileFragment.setAvatar(c.getAvatarUrl());
            profileFragment.setNickName(c.getNickname());
        }
    }
}
