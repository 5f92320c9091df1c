/*
 * Opens another user's profile by reusing ActivityProfile, then overwriting its fragment's qid,
 * avatar and nickname with the intent's ARG_QID, ARG_AVATAR_URL and ARG_NICKNAME.
 */
package com.qihoo.dr.community;

import android.os.Bundle;
import android.text.TextUtils;

import com.qihoo.dr.utils.AppLog;
import com.qihoo.dr.utils.analytics.StatAgentHelper;

public class ActivityOtherProfile extends ActivityProfile {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // super.onCreate fills the fragment with the logged-in account's data first, so the values
        // set below must come after it to win.
        super.onCreate(savedInstanceState);
        try {
            String qid = getIntent().getStringExtra("ARG_QID");
            // No target qid leaves nothing to show, so the screen closes.
            if (TextUtils.isEmpty(qid)) {
                finish();
                return;
            }

            String nickname = getIntent().getStringExtra("ARG_NICKNAME");

            if (TextUtils.isEmpty(nickname)) {
                nickname = "";
            }

            String avatarUrl = getIntent().getStringExtra("ARG_AVATAR_URL");

            profileFragment.setQid(qid);
            profileFragment.setAvatar(avatarUrl);
            profileFragment.setNickName(nickname);
        } catch (Throwable e) {
            AppLog.warnWithTrace("ActivityOtherProfile", "onCreate", e);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
		StatAgentHelper.onResume(this);
        StatAgentHelper.onPageStart(this, "page_my_comment_photo_view");

    }

    @Override
    protected void onPause() {
        StatAgentHelper.onPageEnd(this, "page_my_comment_photo_view");
        StatAgentHelper.onPause(this);
        super.onPause();
    }
}
