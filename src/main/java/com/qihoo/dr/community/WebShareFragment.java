/*
 * Adds a share button to the base web view page. When the layout contains the button, it is shown,
 * and a tap opens the share popup for the loaded page's title and URL and logs a push_news_share
 * analytics event.
 */
package com.qihoo.dr.community;

import android.text.TextUtils;
import android.view.View;

import com.qihoo.drive.DrAccount.AccountManager;
import com.qihoo.dr.DrAccount.WebViewFragment;
import com.qihoo.dr.utils.analytics.StatAgentHelper;

public class WebShareFragment extends WebViewFragment {

    protected View shareButton;

    @Override
    protected void initViews() {
        super.initViews();
        shareButton = rootView.findViewById(CommunityRes.CommunityIdRes.btn_share);
        if (shareButton != null) {
            shareButton.setVisibility(View.VISIBLE);
            shareButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // The page title serves as both the share title and the message, and no
                    // thumbnail is passed.
                    shareContent(title, title, url, "");
                    StatAgentHelper.onEvent(v.getContext(), "push_news_share");
                }
            });
        }
    }

    private void shareContent(String shareTitle, String shareMessage, String shareUrl, String shareThumb) {
        // The popup is anchored on webView, so nothing is shown while the web view does not exist.
        if (webView == null) {
            return;
        }

        // An empty title falls back to the app name.
        String title = TextUtils.isEmpty(shareTitle) ? getString(CommunityRes.CommunityStringRes.app_name) : shareTitle;
        String message = shareMessage;
        String shareSource = getString(CommunityRes.CommunityStringRes.app_name);
        String imgUrl = shareThumb;

        AccountManager accountManager = AccountManager.getInstance();
        // When a user is logged in, the source label becomes the nickname supplied by Constants2;
        // otherwise it stays the app name. Either way it is passed to setSharePhotoUrl.
        if (accountManager != null && accountManager.isLoggedIn()) {
            shareSource = Constants2.getNickName(accountManager);
        }
        // No share item is attached, and both the download and report options are turned off for
        // web pages.
        ShareOptionPopup.create(getActivity(), "TRANSACTION_NONE")
                .setShareItem(null)
                .setShareTitle(title)
                .setShareMessage(message)
                .setShareUrl(shareUrl)
                .setShareImageUrl(imgUrl)
                .setSharePhotoUrl(shareSource)
                .setShowDownload(false)
                .setShowReport(false)
                .show(webView);
    }
}
