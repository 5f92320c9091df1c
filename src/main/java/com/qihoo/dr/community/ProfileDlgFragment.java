/*
 * Shows one user's profile in a dialog-style channel fragment: that user's shared photos under a
 * header with avatar, nickname, share count and follow button. The header is inflated in
 * addHeaderIfNeeded and stays hidden until the ProfilePhotoAdapter reports a profile. That
 * callback fills the header, replaces the qid used as the adapter's query key and updates the
 * follow button. The qid, avatar and nickname setters may be called before the views or adapter
 * exist; they store the value, and initHeader or createAdapter applies it later. Receivers for
 * share and profile broadcasts each reload the list.
 */
package com.qihoo.dr.community;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.qihoo.dr.community.comment.ProfilePhotoAdapter;
import com.qihoo.dr.community.comment.SharePhotoAdapter2;
import com.qihoo.dr.community.share.FeedSource;
import com.qihoo.dr.community.item.ItemSharePhotoView;
import com.qihoo.dr.community.pojo.JavaBean.ProfileList;
import com.qihoo.dr.community.pojo.ShareItem;
import com.qihoo.dr.utils.AppLog;
import com.qihoo.dr.utils.BroadcastUtils;
import com.qihoo.dr.utils.CommonUtils;
import com.qihoo.dr.utils.DensityUtils;

/**
 * 用户主体页.
 */
public class ProfileDlgFragment extends ChannelDlgFragment {

    private static final String LOG_TAG = "FragmentProfileDlg";

    private View headerView;
    private BtnFollow followButton;
    /**
     * Ensures showHeader adds the header to the list only once, though it may be shown again after
     * being hidden.
     */
    private boolean headerAdded;

    /**
     * Query key for the adapter; set by setQid and overwritten by the qid of each loaded profile.
     */
    private String qid;
    /**
     * Last profile the adapter reported; when null, follow status and share-count updates are
     * skipped.
     */
    private ProfileList.Profile profile;
    private TextView shareTotalView;
    private SimpleDraweeView avatarView;
    private TextView nicknameView;
    /**
     * Avatar and nickname are kept so initHeader can apply values set before the header views
     * existed.
     */
    private String avatarUrl;
    private String nickName;

    private ProfilePhotoAdapter photoAdapter;

    /**
     * The two receivers act the same and both reload the list; the share receiver is registered
     * globally, the profile receiver locally.
     */
    private BroadcastReceiver shareReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            onRefresh();
        }
    };

    private BroadcastReceiver profileReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            onRefresh();
        }
    };

    @Override
    public void onShareSelected(ShareItem item, String type, String position, String pageType) {
        // do nothing
    }

    public void registerShareReceiver() {
        BroadcastUtils.registerGlobalReceiver(getContext(), shareReceiver);
    }

    public void unregisterShareReceiver() {
        BroadcastUtils.unregisterLocalReceiver(getContext(), shareReceiver);
    }

    public void registerProfileReceiver() {
        BroadcastUtils.registerLocalReceiver(getContext(), profileReceiver);
    }

    /**
     * Adds the profile and share receivers after the base class's own; unregisterReceivers removes
     * them in the same order.
     */
    @Override
    protected void registerReceivers() {
        super.registerReceivers();
        registerProfileReceiver();
        registerShareReceiver();
    }

    @Override
    protected void unregisterReceivers() {
        super.unregisterReceivers();
        unregisterProfileReceiver();
        unregisterShareReceiver();
    }

    public void unregisterProfileReceiver() {
        BroadcastUtils.unregisterLocalReceiver(getContext(), profileReceiver);
    }

    @Override
    protected void initViews(View rootView) {
        super.initViews(rootView);
        setTitle(AppResources.CommunityStringRes.activity_title_profile);
    }

    @Override
    public void onResume() {
        AppLog.warn(LOG_TAG, "onResume");
        super.onResume();

        // followButton is null until initHeader runs, so it is checked before its receiver is
        // released.
        if (followButton != null) {
            followButton.unregisterReceiverDelayed();
        }
    }

    @Override
    public void onLoadFinished(boolean isEmpty, int retcode) {
        super.onLoadFinished(isEmpty, retcode);
    }

    @Override
    public void onLoadError(int status) {
        super.onLoadError(status);
        // Status 15 is turned into the no-share message, which showNoNetworkState handles as a
        // special case below.
        if (status == 15) {
            showNoNetworkState(true, getString(AppResources.CommunityStringRes.share_photo_message_no_share));
        }
    }

    @Override
    protected void showNoNetworkState(boolean show, String message) {
        super.showNoNetworkState(show, message);

        // Defaults for every call: content clickable and empty view shown; the no-share branch
        // below reverses both.
        contentView.setClickable(true);
        emptyView.setVisibility(View.VISIBLE);

        if (show) {
            // The no-share message keeps the list and its header in view, pushes the content down
            // 92 dp and hides the empty view. Any other message drops the top margin and hides the
            // header.
            if (!TextUtils.isEmpty(message) && message.equals(getString(AppResources.CommunityStringRes.share_photo_message_no_share))) {
                if (listView != null) {
                    listView.setVisibility(View.VISIBLE);
                }
                setContentTopMargin(92);
                contentView.setClickable(false);
                emptyView.setVisibility(View.GONE);
            } else {
                setContentTopMargin(0);
                headerView.setVisibility(View.INVISIBLE);
            }
        }
    }

    @Override
    public void onItemRemoved(String pid) {
        super.onItemRemoved(pid);
        decrementShareCount();
    }

    private void decrementShareCount() {
        // The count never goes below zero: with share_num at 0, or no profile or count view,
        // nothing changes. Example: 5 shares, one removed, the header shows 4.
        if (profile != null && shareTotalView != null && profile.share_num > 0) {
            --profile.share_num;
            shareTotalView.setText(getString(AppResources.CommunityStringRes.profile_share_total, profile.share_num));
        }
    }

    @Override
    public SharePhotoAdapter2 createAdapter(FeedSource feedSource, Activity activity, SharePhotoAdapter2.OnSharePhotoListener listener, String feedTagId, ItemSharePhotoView.GiftClickListener giftClickListener, View doubleTapIcon) {
        photoAdapter = new ProfilePhotoAdapter(feedSource, activity, listener, this, giftClickListener, doubleTapIcon);
        photoAdapter.setProfileListener(new ProfilePhotoAdapter.ProfileListener() {
            @Override
            public void onProfileLoaded(int shareCount, ProfileList.Profile profile) {
                AppLog.warn(LOG_TAG, "onGetProfileFinish shareCount = " + shareCount);

                // A negative count returns early, leaving the header, stored profile, qid and
                // follow button as they were.
                if (shareCount < 0) {
                    return;
                }

                // The first valid result shows the header and adds it to the list.
                if (headerView.getVisibility() != View.VISIBLE) {
                    showHeader();
                }

                if (shareCount >= 0) {
                    shareTotalView.setText(getString(AppResources.CommunityStringRes.profile_share_total, shareCount));
                }

                // Stored even when null. updateFollowStatus and decrementShareCount then do nothing.
                ProfileDlgFragment.this.profile = profile;

                if (profile != null) {
                    setAvatar(profile.icon);
                    // The profile's qid replaces the current one and becomes the adapter's query
                    // key.
                    setQid(profile.qid);
                    // Falls back to user_name when nick_name is empty.
                    if (TextUtils.isEmpty(profile.nick_name)) {
                        setNickName(profile.user_name);
                    } else {
                        setNickName(profile.nick_name);
                    }
                    if (followButton != null) {
                        followButton.setQid(profile.qid);
                    }
                    updateFollowStatus();
                }
            }
        });
        photoAdapter.setQueryKey(this.qid);
        return photoAdapter;
    }

    private void updateFollowStatus() {
        if (profile == null) {
            return;
        }

        followButton.updateStatus(profile.r_status);
    }

    private void showHeader() {
        headerView.setVisibility(View.VISIBLE);
        if (!headerAdded) {
            // Added as not selectable (null data, false), so the list does not treat the header as
            // a clickable item.
            listView.addHeaderView(headerView, null, false);
            headerAdded = true;
        }
    }

    private void initHeader() {
        // Inflated with no parent and hidden; showHeader attaches it once a profile arrives.
        headerView = LayoutInflater.from(getContext()).inflate(AppResources.CommunityLayoutRes.profile_header, null);
        avatarView = (SimpleDraweeView) headerView.findViewById(AppResources.ViewIds.image_user_avatar);
        nicknameView = (TextView) headerView.findViewById(AppResources.ViewIds.nickname);
        shareTotalView = (TextView) headerView.findViewById(AppResources.ViewIds.share_total);
        followButton = (BtnFollow) headerView.findViewById(AppResources.ViewIds.btn_follow);
        followButton.setActivity(getActivity());
        headerView.setVisibility(View.INVISIBLE);

        // Applies any avatar or nickname stored by the setters before these views existed.
        if (avatarUrl != null) {
            avatarView.setImageURI(Uri.parse(avatarUrl));
        }
        if (nickName != null) {
            nicknameView.setText(CommonUtils.keepNickname(nickName));
        }
    }

    @Override
    protected void addHeaderIfNeeded() {
        super.addHeaderIfNeeded();
        initHeader();
    }

    /**
     * This may run before the adapter exists. The qid is kept, and createAdapter applies it when
     * it builds the adapter.
     */
    public void setQid(String qid) {
        this.qid = qid;
        if (photoAdapter != null) {
            photoAdapter.setQueryKey(this.qid);
        }
    }

    public void setAvatar(String avatar) {
        this.avatarUrl = avatar;
        // Empty values are stored but not pushed to the view.
        if (avatarView != null && !TextUtils.isEmpty(avatar)) {
            avatarView.setImageURI(Uri.parse(avatar));
        }
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
        if (nicknameView != null && !TextUtils.isEmpty(nickName)) {
            nicknameView.setText(CommonUtils.keepNickname(nickName));
        }
    }

    private void setContentTopMargin(int topMarginDp) {
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) contentView.getLayoutParams();
        // The margin is given in dp and converted to pixels through DensityUtils before it is set.
        layoutParams.topMargin = (int) DensityUtils.dp2px(getContext(), topMarginDp);
        contentView.setLayoutParams(layoutParams);
    }


    ///////////////////////////////////////// Life Cycle

    @Override
    public void onVisible() {
        // Only logs; unlike the newest feed, no analytics page events are sent here.
        AppLog.warn(LOG_TAG, "onPageStart");
    }

    @Override
    public void onInvisible() {
        AppLog.warn(LOG_TAG, "onPageEnd");
    }

}
