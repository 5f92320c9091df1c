/*
 * Shows a one-page list of recommended content to follow in a dialog-style channel fragment,
 * backed by a FollowShareController. Swipe-to-refresh is turned off; the only way to reload is a
 * button that spins until the load finishes or fails. Paging is off as well: loadMore does nothing
 * and the footer is hidden after each load. The empty or error panel is drawn entirely here rather
 * than by the base class.
 */
package com.qihoo.dr.community;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.qihoo.dr.community.comment.SharePhotoAdapter2;
import com.qihoo.dr.community.comment.FollowShareController;
import com.qihoo.dr.community.item.ItemSharePhotoView;
import com.qihoo.dr.community.share.FeedSource;
import com.qihoo.dr.utils.AppLog;
import com.qihoo.dr.utils.Analytics;

public class FollowRecommendFragment extends ChannelDlgFragment {
    @Override
    protected void showNoNetworkState(boolean show, String errMsg) {
        noNetworkView.setClickable(true);
        refreshText.setVisibility(View.VISIBLE);
        if (show) {
            if (errMsg != null && noNetworkView != null) {
                noNetworkText.setText(errMsg);
            }

            if (listView != null) {
                listView.setVisibility(View.GONE);
            }

            if (noNetworkView != null) {
                noNetworkView.setVisibility(View.VISIBLE);
            }

            if (noNetworkIcon != null) {
                if (!TextUtils.isEmpty(errMsg) && errMsg.equals(getString(R.string.share_photo_message_no_network))) {
                    noNetworkIcon.setImageResource(R.drawable.no_network);
                } else {
                    noNetworkIcon.setImageResource(R.drawable.icon_need_follow);
                    noNetworkText.setText(R.string.follow_recommend_no_data_tips);
                    noNetworkView.setClickable(false);
                    refreshText.setVisibility(View.GONE);
                }
            }
        } else {
            if (noNetworkView != null) {
                noNetworkView.setVisibility(View.GONE);
            }

            if (listView != null) {
                listView.setVisibility(View.VISIBLE);
            }
        }
    }

    private View refreshButton;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = super.onCreateView(inflater, container, savedInstanceState);
        // Swipe-to-refresh is disabled so that every reload goes through the button, which keeps
        // the spin animation in step with loading.
        refreshLayout.setEnabled(false);
        refreshButton = root.findViewById(R.id.btn_refresh);
        refreshButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onRefresh();
                // The rotation runs until onLoadFinished or onLoadError stops it.
                startRefreshAnim();
            }
        });
        return root;
    }

    private void startRefreshAnim() {
        Animation rotation = AnimationUtils.loadAnimation(getContext(), R.anim.anim_rotate_community);
        refreshButton.startAnimation(rotation);
    }

    private void stopRefreshAnim() {
        refreshButton.clearAnimation();
    }

    @Override
    protected int getLayoutId() { return R.layout.fragment_follow_recommend; }

    /**
     * The list is a single page, so nothing more is requested when the end is reached.
     */
    @Override
    public void loadMore() {/*do nothing*/}

    @Override
    public void onLoadFinished(boolean isEmpty, int retcode) {
        super.onLoadFinished(isEmpty, retcode);
        // The footer is hidden after every finish, because loadMore never fetches another page.
        setFooterVisible(false);
        stopRefreshAnim();
    }

    @Override
    public void onLoadError(int errorCode) {
        super.onLoadError(errorCode);
        stopRefreshAnim();
    }

    @Override
    public SharePhotoAdapter2 createAdapter(FeedSource feedSource, Activity activity, SharePhotoAdapter2.OnSharePhotoListener listener, String feedTagId, ItemSharePhotoView.GiftClickListener giftClickListener, View doubleTapIcon) {
        return new FollowShareController(feedSource, activity, listener, this, giftClickListener, doubleTapIcon);
    }

    @Override
    protected void initViews(View root) {
        super.initViews(root);
        setTitle(R.string.activity_follow_recommend_title);
    }

    @Override
    public void onVisible() {
        AppLog.warn("FragmentFollowRecommend", "onPageStart");
        Analytics.StatAgentHelper.onPageStart(getActivity(), "page_follow_recommend");
    }

    @Override
    public void onInvisible() {
        AppLog.warn("FragmentFollowRecommend", "onPageEnd");
        Analytics.StatAgentHelper.onPageEnd(getActivity(), "page_follow_recommend");
    }
}
