/*
 * Web share page for comments. Once its views exist it hides the account web view's top title bar.
 * After each page load it shows the share button, unless the loaded URL ends with the comment-page
 * fragment.
 */
package com.qihoo.drive;

import android.view.View;

import com.qihoo.dr.appcommon.log.Logger2;
import com.qihoo.dr.community.WebShareFragment;

public class CommentWebFragment extends WebShareFragment {
    @Override
    protected void initViews() {
        super.initViews();
        View topTitleView = rootView.findViewById(R.id.qihoo_accounts_webview_top_title);
        if (topTitleView != null) {
            topTitleView.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onPageLoaded(String url) {
        super.onPageLoaded(url);
        Logger2.logError2("onPageLoaded url:" + url);
        // A URL ending in "#comment-page" hides the button, and every other loaded URL shows it
        // again.
        if (url.endsWith("#comment-page")) {
            if (shareButton != null) {
                shareButton.setVisibility(View.GONE);
            }
        } else {
            if (shareButton != null) {
                shareButton.setVisibility(View.VISIBLE);
            }
        }
    }
}
