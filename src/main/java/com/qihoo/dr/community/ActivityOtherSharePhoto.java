/*
 * Hosts an OtherSharePhotoFragment dialog for the user named by ARG_QID and passes it the avatar
 * URL and nickname from the intent. The dialog's dismiss listener clears the shareDialog field,
 * and onDestroy dismisses the dialog only while that field is still set, so a dialog the user
 * already closed is not dismissed a second time.
 */
package com.qihoo.dr.community;

import android.os.Bundle;
import android.text.TextUtils;

import com.qihoo.drive.FinishOnBroadcastActivity;
import com.qihoo.dr.utils.AppLog;
import com.qihoo.dr.utils.StatusBarCompat;
import com.qihoo.dr.utils.analytics.StatAgentHelper;
import com.qihoo.dr.utils.ui.FullScreenDialogFragment;

public class ActivityOtherSharePhoto extends FinishOnBroadcastActivity{

    private OtherSharePhotoFragment shareDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(AppResources.CommunityLayoutRes.activity_fragment);
        StatusBarCompat.setStatusBarColor2(this, getResources().getColor(AppResources.ColorRes.status_bar_color));

        try {
            String qid = getIntent().getStringExtra("ARG_QID");
            // An empty qid closes the activity before any dialog is built.
            if (TextUtils.isEmpty(qid)) {
                finish();
                return;
            }

            String nickname = getIntent().getStringExtra("ARG_NICKNAME");

            if (TextUtils.isEmpty(nickname)) {
                nickname = "";
            }

            String avatarUrl = getIntent().getStringExtra("ARG_AVATAR_URL");

            shareDialog = new OtherSharePhotoFragment();

            shareDialog.setDismissListener(new FullScreenDialogFragment.OnDismissListener() {
                @Override
                public void onDialogDismissed(FullScreenDialogFragment dlg) {
                    // Clearing the field here tells onDestroy that the dialog is already gone.
                    shareDialog = null;
                }
            });

            shareDialog.setUserId(qid);
            shareDialog.setAvatarUrl(avatarUrl);
            shareDialog.setNickname(nickname);

            shareDialog.show(getSupportFragmentManager(),"othershare");

        } catch (Throwable e) {
            AppLog.warnWithTrace("ActivityOtherSharePhoto", "onCreate", e);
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

    @Override
    protected void onDestroy() {
        if (shareDialog != null) {
            // dismissAllowingStateLoss avoids the exception a plain dismiss throws once the
            // activity's state has been saved, which can already be the case by onDestroy.
            shareDialog.dismissAllowingStateLoss();
            shareDialog = null;
        }

        super.onDestroy();
    }
}
