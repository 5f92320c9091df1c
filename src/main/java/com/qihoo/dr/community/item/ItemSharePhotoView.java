/*
 * Binds one ShareItem to a feed card: avatar, nickname, time, message, comment preview, like
 * count, play count, and either a still image or a ShareVideoPlayerView. onFinishInflate computes
 * the button width and looks up every child view, so the layout must be inflated before setData or
 * setOnBtnClickListener is called. setData fills the views, picks the photo or the video path, and
 * wires double-tap liking. Likes go through the static likeItem, which checks hasLiked and
 * LikedIdCache, sends a LikeRequest, and on success lets applyLike raise the count, cache it and
 * broadcast it. Two receivers, registered only while the card is attached to a window, update the
 * bound item's comment likes and play count.
 */
package com.qihoo.dr.community.item;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.net.Uri;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.RotateAnimation;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qihoo.dr.community.AppResources;
import com.qihoo.dr.community.BtnFollow;
import com.qihoo.dr.community.CommentsView;
import com.qihoo.dr.community.Constants2;
import com.qihoo.dr.community.IntValueCache;
import com.qihoo.dr.community.LikeRequest;
import com.qihoo.dr.community.LikedIdCache;
import com.qihoo.dr.community.ShareVideoPlayerView;
import com.qihoo.dr.community.comment.SharePhotoAdapter2;
import com.qihoo.dr.community.pojo.JavaBean.Comment;
import com.qihoo.dr.community.pojo.ShareItem;
import com.qihoo.dr.community.pojo.ShareVideoItem;
import com.qihoo.dr.community.share.UserAgentUtils;
import com.qihoo.dr.utils.AppLog;
import com.qihoo.dr.utils.BroadcastUtils;
import com.qihoo.dr.utils.CommonUtils;
import com.qihoo.dr.utils.DensityUtils;
import com.qihoo.dr.utils.ToastUtil;
import com.qihoo.dr.utils.analytics.StatAgentHelper;
import com.qihoo.dr.utils.http.task.AsyncCallback;
import com.qihoo.dr.utils.fresco.ThumbDraweeView;
import com.qihoo.dr.utils.ui.CustomViewPager;
import com.qihoo.dr.utils.view.RichText;

import org.json.JSONObject;

/**
 * 特动图片显示视图
 */
public class ItemSharePhotoView extends LinearLayout {

    private static final String TAG = "ItemSharePhotoView";

    /**
     * Declares no methods; an instance is only stored by setGiftClickListener.
     */
    public interface GiftClickListener {
    }

    /**
     * Called after a like request succeeds, with the item whose like_count and hasLiked applyLike
     * has already updated; it is used by both the like button path and the double-tap path.
     */
    public interface LikeSuccessListener {
        void onLiked(ShareItem shareItem);
    }

    /**
     * Declares no methods; an instance is only stored by setTagClickListener.
     */
    public interface TagClickListener {
    }

    /**
     * View-tag key under which attachDoubleTapLike stores the bound ShareItem on the photo view.
     * startDoubleLikeAnimation reads it back to check that the view still shows the item that was
     * liked.
     */
    private static final int doubleTapLikeIconId = AppResources.ViewIds.double_tap_like_icon;

    /**
     * Shown only in NORMAL_MODE for items with video. The cover callbacks also toggle it, hiding
     * it while the cover is hidden.
     */
    protected View playCountLayout;

    private LayoutInflater layoutInflater;
    private View photoLayout;
    private View descLayout;
    private View topLayout;
    private ImageView imageUserAvatar;
    private ThumbDraweeView thumbImageView;
    private TextView textNickName;
    private BtnFollow btnFollow;
    private TextView textTime;
    private RichText msgText;
    private TextView textCommentCount;
    private CommentsView commentsView;
    private View btnShare;
    private View btnOption;
    private View btnComment;

    private ShareVideoPlayerView videoPlayerView;

    private TextView likeCountView;
    private View vipIcon;
    private ImageView icLike;

    /**
     * May be set before or after initViews runs. setViewPager and initViews both hand it to the
     * player, so either order reaches videoPlayerView.
     */
    private CustomViewPager viewPager;

    /**
     * When the player has not been looked up yet, only the field is stored, and initViews passes
     * it on later.
     */
    public void setViewPager(CustomViewPager pager) {
        viewPager = pager;
        if (videoPlayerView != null) {
            videoPlayerView.setViewPager(viewPager);
        }
    }

    /**
     * One third of the screen width after subtracting 2dp. It is applied to the option, comment
     * and like buttons. For example, a 1080 px screen at density 3 gives padding 6, so the width
     * is (1080 - 6) / 3 = 358.
     */
    private int likeLayoutWidth;

    /**
     * Stays null until setData. hasVideo, refreshFollowState and increaseHotCount check for null;
     * getItemPhotoID, updateLikeCount and refreshLikeState assume it is set.
     */
    private ShareItem shareItem;

    private GiftClickListener giftClickListener;

    private TagClickListener tagClickListener;

    private View giftMedal;
    private View doubleTapLikeView;
    private TextView playCountView;
    private TextView trafficLocationView;
    // 举报信息展示
    private IllegalReportInfoView illegalReportInfoView;

    public ItemSharePhotoView(Context context) {
        super(context);
    }

    public ItemSharePhotoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ItemSharePhotoView(Context context, AttributeSet attrs,
                              int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * The constructors only call super, so all child lookup happens here, after the XML children
     * exist.
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        initLikeWidth();
    }

    /**
     * The width must be computed before initViews, because setViewWidth reads likeLayoutWidth
     * there. If the computation throws, the field keeps 0 and the three buttons are given width 0.
     */
    private void initLikeWidth() {
        try {
            int padding = (int) DensityUtils.dp2px(getContext(), 2.0f);
            int w = getResources().getDisplayMetrics().widthPixels;
            likeLayoutWidth = (int) ((w - padding) / 3.0f);
        } catch (Throwable e) {
            AppLog.warnWithTrace(TAG, "init", e);
        }

        AppLog.warn(TAG, "init mLikeLayoutWidth = " + likeLayoutWidth);
        initViews();
    }

    private SharePhotoAdapter2 sharePhotoAdapter;

    /**
     * Must be called before setData, which passes this icon into bindDoubleTapLike and the player.
     * attachDoubleTapLike does nothing while the icon is null.
     */
    public void setDoubleTapLikeAnimationIcon(View iconView) {
        doubleTapLikeView = iconView;
    }

    /**
     * The adapter's mode decides between showing the follow button and the share button in
     * setData. Its autoLoad flag decides whether a button like also broadcasts the count change.
     */
    public void setSharePhotoAdapter(SharePhotoAdapter2 adapter) {
        sharePhotoAdapter = adapter;
    }

    public void setTagClickListener(TagClickListener tagClickListener) {
        this.tagClickListener = tagClickListener;
    }

    public void setGiftClickListener(GiftClickListener giftClickListener) {
        this.giftClickListener = giftClickListener;
    }

    /**
     * True when the item has a non-empty video_url or is a quick video; false when nothing is
     * bound.
     */
    public boolean hasVideo() {
        if (shareItem == null) {
            return false;
        }
        return !TextUtils.isEmpty(shareItem.video_url) || shareItem.isQuickVideo();
    }

    /**
     * shareItem must not be null, because its fields are read at once. An item for which hasVideo
     * is true is cast to ShareVideoItem when a player exists, so it must be of that type.
     */
    public void setData(ShareItem shareItem) {
        this.shareItem = shareItem;
        imageUserAvatar.setImageURI(Uri.parse(shareItem.getImageUrl()));
        vipIcon.setVisibility(shareItem.vip == 1 ? VISIBLE : INVISIBLE);
        imageUserAvatar.setTag(shareItem);

        // The thumb is tagged with the card itself, separately from the double-tap key, so click
        // handlers can reach the card.
        thumbImageView.setTag(this);
        if (hasVideo()) {
            thumbImageView.setVisibility(View.INVISIBLE);
            if (videoPlayerView != null) {
                videoPlayerView.setTag(shareItem);
                videoPlayerView.bindData((ShareVideoItem) shareItem, videoPlayerCallback);
                videoPlayerView.setVisibility(VISIBLE);
            }
        } else {
            thumbImageView.setVisibility(View.VISIBLE);
            if (shareItem.isQuickVideo()) {
                thumbImageView.setImageURIWithSize(Uri.parse(shareItem.photo),
                        thumbImageView.getWidth(), 0);
            } else {
                // A non-empty thumb URL is preferred; otherwise a URL is built from the full photo
                // through UserAgentUtils.getPhotoUrl.
                if (shareItem.thumb != null && !shareItem.thumb.isEmpty()) {
                    thumbImageView.setImageURIWithSize(Uri.parse(shareItem.thumb),
                            thumbImageView.getWidth(), 0);
                } else {
                    String url = UserAgentUtils.getPhotoUrl(shareItem.photo, true);
                    thumbImageView.setImageURIWithSize(Uri.parse(url),
                            thumbImageView.getWidth(), 0);
                }
            }
            if (videoPlayerView != null) {
                videoPlayerView.setVisibility(View.INVISIBLE);
            }
        }
        giftMedal.setVisibility(View.GONE);

        textNickName.setText(CommonUtils.adjustNickname(shareItem.getNickName()));
        textNickName.setTag(shareItem);

        if (shareItem.isQuickVideo()) {
            textTime.setVisibility(GONE);
        } else {
            textTime.setText(UserAgentUtils
                    .formatTime(textTime.getContext(), shareItem.create_time,
                            getSystemTime(shareItem)));
            textTime.setVisibility(View.VISIBLE);
        }

        // A local like can leave LikedIdCache ahead of a stale item, so the larger value wins. For
        // example, an item carrying 5 with a cached 6 is shown as 6.
        int likeCount = LikedIdCache.getInstance().getLikeCount(shareItem.id);
        if (likeCount > shareItem.like_count) {
            shareItem.like_count = likeCount;
        }

        updateLikeCount();

        // isLiked may resolve an unknown hasLiked (-1) from the cache here and write the result
        // back into the item.
        if (isLiked(shareItem)) {
            setBtnLikeEnabled(false);
        } else {
            setBtnLikeEnabled(true);
        }

        // A non-empty message_op replaces the normal message, and the card hides the text view
        // when the chosen message is empty.
        String message = shareItem.getMessage();
        if (!TextUtils.isEmpty(shareItem.message_op)) {
            message = shareItem.message_op;
        }
        if (TextUtils.isEmpty(message)) {
            msgText.setVisibility(View.GONE);
        } else {
            msgText.setRichText(CommonUtils.genRichShareText(message,
                    shareItem.at_friends_info, shareItem.at_topics_info, true));
            msgText.setVisibility(View.VISIBLE);
        }

        long commentCount = shareItem.getCommentsTotalCount();
        // Zero or a negative total shows the fixed zero-comment string; otherwise the count is
        // formatted into the comment_count template.
        if (commentCount <= 0) {
            textCommentCount
                    .setText(AppResources.CommunityStringRes.item_share_comment_count_0);
            textCommentCount.setVisibility(View.VISIBLE);
        } else {
            String str = String.format(getContext()
                    .getString(AppResources.CommunityStringRes.comment_count), commentCount);
            textCommentCount.setText(str);
            textCommentCount.setVisibility(View.VISIBLE);
        }

        // 展示赞的评论
        commentsView.setData(shareItem.getComments(), shareItem);

        // The desc layout is tagged with the card and the top layout with the item, so a shared
        // click listener can tell them apart.
        if (descLayout != null)
            descLayout.setTag(ItemSharePhotoView.this);
        if (topLayout != null)
            topLayout.setTag(shareItem);


        // The thumb and the player's own views get the same icon and listener, so a double-tap on
        // either one ends in refreshLikeState for this card.
        bindDoubleTapLike(thumbImageView, doubleTapLikeView, shareItem, likeSuccessListener);
        videoPlayerView.bindPhotoViews(doubleTapLikeView, shareItem, likeSuccessListener);

        // 展示举报信息
        if (illegalReportInfoView != null) {
            illegalReportInfoView.setData(shareItem.illegal_report);
        }

        // 设置qid，展示点亮
        btnFollow.setQid(shareItem.qid);
        btnFollow.setTag(shareItem);
        // Without an adapter, neither branch runs, and the follow button, share button and play
        // count keep their inflated visibility.
        if (sharePhotoAdapter != null) {
            switch (sharePhotoAdapter.mode) {
                case NORMAL_MODE: {
                    btnFollow.setVisibility(View.GONE);
                    btnShare.setVisibility(View.VISIBLE);
                    if (hasVideo()) {
                        // IntValueCache keeps the highest play count seen per id, and the larger
                        // value is written back to whichever side was lower. For example, hot 120
                        // with a cached 130 sets hot to 130 and shows 130.
                        int cache = IntValueCache.getInstance().get(shareItem.id);
                        if (shareItem.hot > cache) {
                            IntValueCache.getInstance().put(shareItem.id, shareItem.hot);
                            showPlayCount(shareItem.hot);
                        } else {
                            shareItem.hot = cache;
                            showPlayCount(cache);
                        }
                        playCountLayout.setVisibility(VISIBLE);
                    } else {
                        playCountLayout.setVisibility(GONE);
                    }
                    break;
                }
                case FOLLOW_MODE: {
                    btnFollow.setVisibility(View.VISIBLE);
                    btnShare.setVisibility(View.GONE);
                    refreshFollowState();
                    playCountLayout.setVisibility(GONE);
                    break;
                }
            }
        }
        // 交通视频展示地点信息
        if (shareItem.isTrafficVideo()) {
            trafficLocationView.setVisibility(View.VISIBLE);
            String locationInfo = UserAgentUtils.formatAddress(shareItem.city, shareItem.addr);
            trafficLocationView.setText(locationInfo);
        } else {
            trafficLocationView.setVisibility(View.GONE);
        }

        trafficLocationView.setTag(this);
    }

    /**
     * The play count is visible only while the video cover shows and is hidden while playback
     * covers it. Both callbacks keep giftMedal at GONE.
     */
    protected ShareVideoPlayerView.CoverListener videoPlayerCallback = new ShareVideoPlayerView.CoverListener() {
        @Override
        public void onCoverShown() {
            if (giftMedal != null && shareItem != null) {
                giftMedal.setVisibility(View.GONE);
            }
            if (hasVideo()) {
                playCountLayout.setVisibility(VISIBLE);
            }
        }

        @Override
        public void onCoverHidden() {
            if (giftMedal != null) {
                giftMedal.setVisibility(View.GONE);
            }
            if (hasVideo()) {
                playCountLayout.setVisibility(GONE);
            }
        }
    };

    /**
     * The scan runs on a new thread, and the view update is posted back to commentsView because
     * views may only be touched on the main thread. Any exception during the scan is logged and
     * not thrown.
     */
    private BroadcastReceiver commentLikeSuccessReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, final Intent data) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    if (data == null) {
                        return;
                    }
                    final Comment comment = (Comment) data.getSerializableExtra("ARG_DATA");
                    AppLog.warn(TAG, "mCommentLikeSuccessReceiver comment = " + comment);
                    if (comment != null) {
                        if (shareItem != null && shareItem.getComments() != null
                                && shareItem.getComments().getLists() != null
                                && commentsView != null) {
                            try {
                                int size = shareItem.getComments().getLists().size();
                                int i = 0;
                                Comment match = null;
                                // Null entries are skipped, and the loop stops at the first
                                // comment that isSame reports as equal to the broadcast one.
                                while (i < size) {
                                    Comment c = shareItem.getComments().getLists().get(i);
                                    if (c == null) {
                                        i++;
                                    } else {
                                        if (comment.isSame(c)) {
                                            match = c;
                                            break;
                                        } else {
                                            i++;
                                        }
                                    }
                                }
                                // onLikeSuccess changes the matched Comment in place, so rebinding
                                // the same comment list shows the new state.
                                if (match != null) {
                                    match.onLikeSuccess();
                                    commentsView.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            commentsView.setData(shareItem.getComments(), shareItem);
                                        }
                                    });
                                }
                            } catch (Throwable e) {
                                AppLog.warnWithTrace(TAG, "mCommentLikeSuccessReceiver", e);
                            }
                        }
                    }
                }
            }).start();
        }
    };

    /**
     * Counts a play only when the broadcast item has the same non-empty id as the bound item. A
     * failed cast or a missing extra is logged, not thrown.
     */
    private BroadcastReceiver addPlayCountReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                ShareItem data = (ShareItem) intent.getParcelableExtra("ARG_DATA");
                if (data != null && !TextUtils.isEmpty(data.id) &&
                        shareItem != null && !TextUtils.isEmpty(shareItem.id) && shareItem.id.equals(data.id)) {
                    increaseHotCount();
                }
            } catch (Throwable e) {
                AppLog.error(TAG, "mAddPlayCountRecevier onReceive");
            }
        }
    };

    /**
     * Only logs; nothing is resumed here.
     */
    public void onResume() {
        AppLog.warn(TAG, "onResume");
    }

    public void onPause() {
        AppLog.warn(TAG, "onPause");
        // The player is paused only when the bound item has video.
        if (hasVideo() && videoPlayerView != null) {
            videoPlayerView.onPause();
        }
    }

    /**
     * Raises the item's play count by one, and the display never drops below the cached maximum.
     * For example, hot 99 with cache 95 becomes 100, is cached and shown. With cache 150, the view
     * shows 150 while the item's hot stays 100.
     */
    public void increaseHotCount() {
        if (shareItem == null) {
            return;
        }
        shareItem.hot++;
        int cache = IntValueCache.getInstance().get(shareItem.id);
        if (shareItem.hot > cache) {
            IntValueCache.getInstance().put(shareItem.id, shareItem.hot);
            showPlayCount(shareItem.hot);
        } else {
            showPlayCount(cache);
        }
    }

    private void showPlayCount(int count) {
        playCountView.setText(String.valueOf(CommonUtils.formatThousands(count)));
    }

    /**
     * Passes the item's r_status to the follow button; does nothing before setData.
     */
    public void refreshFollowState() {
        if (shareItem == null) return;
        btnFollow.updateStatus(shareItem.r_status);
    }

    /**
     * A count of zero or less shows the fixed zero string. A positive count is formatted by
     * formatLikeCount and placed into the like_count template.
     */
    private void setLikeCount(int count) {
        boolean hasLiked = count > 0;

        TextView textView = likeCountView;
        if (textView != null) {
            if (hasLiked) {
                String str = textView.getContext().getString(AppResources.CommunityStringRes.like_count, CommonUtils.formatLikeCount(likeCountView.getContext(), count));
                textView.setText(str);
            } else {
                textView.setText(AppResources.CommunityStringRes.item_share_like_count_0);
            }
        }
    }

    /**
     * Returns the item's system_time, which setData passes to formatTime as the reference time.
     */
    private String getSystemTime(ShareItem data) {
        return data.system_time;
    }

    public ShareItem getData() {
        return shareItem;
    }

    /**
     * Assumes setData has run; with no item bound, reading id fails.
     */
    public String getItemPhotoID() {
        return shareItem.id;
    }

    public View getPhotoLayout() {
        return photoLayout;
    }

    public View getMsgTextView() {
        return msgText;
    }

    public View getButtonShare() {
        return btnShare;
    }

    public View getButtonOption() {
        return btnOption;
    }

    public View getButtonComment() {
        return btnComment;
    }

    public ThumbDraweeView getThumbImageView() {
        return thumbImageView;
    }

    /**
     * Returns the view that currently shows the picture: the player's thumbView for video items,
     * or the still thumb otherwise. It returns null for a video item when no player view exists.
     */
    public View getThumImageViewCompatVide() {
        if (hasVideo()) {
            if (videoPlayerView != null) {
                return videoPlayerView.thumbView;
            }
            return null;
        } else {
            return getThumbImageView();
        }
    }

    public View getImageUserAvatar() {
        return imageUserAvatar;
    }

    public View getTextNickName() {
        return textNickName;
    }

    public View getDescLayout() {
        return descLayout;
    }

    public View getTopLayout() {
        return topLayout;
    }

    public CommentsView getCommentView() {
        return commentsView;
    }

    /**
     * Uses withTitleBar true, so the animation subtracts the title bar height from the view's
     * window position.
     */
    public static void bindDoubleTapLike(View photoView, View clickView, ShareItem data, LikeSuccessListener listener) {
        attachDoubleTapLike(true, photoView, clickView, data, listener);
    }

    /**
     * Does nothing when either view is null. It replaces v's touch listener, so every touch goes
     * through the GestureDetector. onDown returns true, so the detector receives the whole
     * gesture, and an ordinary click reaches v only through performClick in onSingleTapConfirmed,
     * after the double-tap timeout.
     */
    public static void attachDoubleTapLike(final boolean withTitleBar, final View v, final View dataView, final ShareItem data, final LikeSuccessListener listener) {
        if (dataView != null && v != null) {
            final GestureDetector gd;
            // Rewritten on every bind, so a recycled view tracks its current item and a late
            // success callback for an old item draws no animation.
            v.setTag(doubleTapLikeIconId, data);

            gd = new GestureDetector(v.getContext(), new GestureDetector.OnGestureListener() {
                        @Override
                        public boolean onSingleTapUp(MotionEvent e) {
                            return false;
                        }

                        @Override
                        public boolean onDown(MotionEvent e) {
                            return true;
                        }

                        @Override
                        public void onShowPress(MotionEvent e) {

                        }

                        @Override
                        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                            return false;
                        }

                        @Override
                        public void onLongPress(MotionEvent e) {

                        }

                        @Override
                        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                            return false;
                        }
                    }
            );

            v.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {
                    return gd.onTouchEvent(motionEvent);
                }
            });
            gd.setOnDoubleTapListener(new GestureDetector.OnDoubleTapListener() {
                @Override
                public boolean onSingleTapConfirmed(MotionEvent e) {
                    if (v.isClickable()) {
                        v.performClick();
                    }
                    return false;
                }

                @Override
                public boolean onDoubleTap(final MotionEvent event) {
                    AppLog.warn(TAG, "onDoubleTap ");
                    StatAgentHelper.onEvent(v.getContext(), "doubleclick_like");
                    // The framework recycles the original event after dispatch, but the like
                    // callback arrives later, so a copy is kept for the animation.
                    final MotionEvent downEvent = MotionEvent.obtain(event);
                    // broadcast is true and showAlreadyLiked is false, so a double-tap never shows
                    // the already-liked toast.
                    int likeRes = likeItem(v.getContext(), true, data, new LikeSuccessListener() {
                        @Override
                        public void onLiked(ShareItem dataLiked) {
                            startDoubleLikeAnimation(withTitleBar, downEvent, v, dataView, dataLiked);
                            if (listener != null) {
                                listener.onLiked(dataLiked);
                            }
                        }
                    }, false);
                    // A result of 1 means the item was already liked and no request was sent, so
                    // the animation plays at once with the live event.
                    if (likeRes == 1) {
                        // 已经赞过
                        startDoubleLikeAnimation(withTitleBar, event, v, dataView, data);
                    }
                    return false;
                }

                @Override
                public boolean onDoubleTapEvent(MotionEvent e) {
                    return false;
                }
            });
        }
    }

    /**
     * Draws nothing unless three checks pass: v is still tagged with an item of the same id, the
     * tap lies inside v's visible part, and the icon's parent has been laid out. It then moves the
     * icon above the tap point with margins and plays an 800 ms decelerating set that scales,
     * moves up, fades and rotates the icon.
     */
    private static void startDoubleLikeAnimation(boolean withTitleBar, MotionEvent event, View v, final View doubleTapLikeView, ShareItem data) {
        AppLog.warn(TAG, "startDoubleLikeSuccessAnimation v = " + v.getClass().getName());
        Object tag = v.getTag(doubleTapLikeIconId);
        if (tag == null || !(tag instanceof ShareItem)) {
            AppLog.warn(TAG, "startDoubleLikeSuccessAnimation  tag == null || !(tag instanceof ShareItem)");
            return;
        }
        ShareItem dataCurrent = (ShareItem) tag;
        if (TextUtils.isEmpty(dataCurrent.id) || !dataCurrent.id.equals(data.id)) {
            AppLog.warn(TAG, "startDoubleLikeSuccessAnimation  TextUtils.isEmpty(dataCurrent.id) || !dataCurrent.id.equals(data.id)");
            return;
        }
        final Rect r = new Rect();
        v.getLocalVisibleRect(r);
        AppLog.warn(TAG, "startDoubleLikeSuccessAnimation getLocalVisibleRect = " + r);

        // Tap coordinates relative to v.
        final float ex = event.getX();
        final float ey = event.getY();
        int[] topLocation = new int[2];
        // ey + top gives the tap's y in window coordinates, reduced by the title bar height when
        // withTitleBar is set.
        v.getLocationInWindow(topLocation);
        int top = topLocation[1];
        if (withTitleBar) {
            top -= v.getResources().getDimensionPixelSize(AppResources.Dimen.titlebar_height);
        }
        AppLog.warn(TAG, "startDoubleLikeSuccessAnimation top = " + top + " ex = " + ex + " ey = " + ey);

        // A tap outside the visible slice of v is ignored. For example, with a visible rect from 0
        // to 600, a tap at ey 700 returns here.
        if (r.top >= ey || r.bottom <= ey) {   // 点击位置不是当前图片，返回。
            AppLog.warn(TAG, "startDoubleLikeSuccessAnimation  r.top >= ey || r.bottom <= ey");
            return;
        }

        DensityUtils.dp2px(v.getContext(), 100.0f);
        ViewGroup parent = (ViewGroup) doubleTapLikeView.getParent();
        AppLog.warn(TAG, "startDoubleLikeSuccessAnimation parent " + parent.getWidth() + " " + parent.getHeight());
        if (parent.getWidth() <= 0 || parent.getHeight() <= 0) {
            AppLog.warn(TAG, "startDoubleLikeSuccessAnimation  parent.getWidth() <=0 || parent.getHeight() <= 0)");
            return;
        }

        final AnimationSet animationSet = new AnimationSet(true);
        animationSet.setDuration(800);
        animationSet.setInterpolator(new DecelerateInterpolator(0.5f));
        animationSet.addAnimation(new ScaleAnimation(2, 3, 2, 3));


        int width = doubleTapLikeView.getWidth();
        int height = doubleTapLikeView.getHeight();
        // 图标放在点击位置的上方
        float fromX = ex - width / 2;
        float fromY = ey + top - height - DensityUtils.dp2px(v.getContext(), 30.0f);
        // A RELATIVE_TO_SELF Y of -5 moves the icon upward by five of its own heights over the
        // animation.
        animationSet.addAnimation(new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, -5));
        animationSet.addAnimation(new AlphaAnimation(1, 0));

        ViewGroup.LayoutParams lp = doubleTapLikeView.getLayoutParams();
        // Margins are applied only for MarginLayoutParams; otherwise the icon stays where layout
        // placed it.
        if (lp instanceof ViewGroup.MarginLayoutParams) {
            ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) lp;
            mlp.leftMargin = (int) fromX;
            mlp.topMargin = (int) fromY;
            doubleTapLikeView.setLayoutParams(lp);
        }

        animationSet.addAnimation(new RotateAnimation(0, 60, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f));

        // fillAfter holds the last frame until onAnimationEnd clears the animation and hides the
        // icon.
        animationSet.setFillAfter(true);
        animationSet.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                doubleTapLikeView.clearAnimation();
                doubleTapLikeView.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        // Posting lets the new margins take effect in a layout pass before the animation starts.
        doubleTapLikeView.post(new Runnable() {
            @Override
            public void run() {
                doubleTapLikeView.setVisibility(View.VISIBLE);
                doubleTapLikeView.startAnimation(animationSet);
            }
        });
    }

    private void registerCommentLikeReceiver() {
        BroadcastUtils.registerCommentLikeReceiver(getContext(), commentLikeSuccessReceiver);
    }

    private void unregisterCommentLikeReceiver() {
        BroadcastUtils.unregisterReceiver(getContext(), commentLikeSuccessReceiver);
    }

    private void registerAddPlayCountReceiver() {
        BroadcastUtils.registerAddPlayCountReceiver(getContext(), addPlayCountReceiver);
    }

    private void unregisterAddPlayCountReceiver() {
        BroadcastUtils.unregisterReceiver(getContext(), addPlayCountReceiver);
    }

    /**
     * Receivers are registered on each attach and removed on each detach, so a card only reacts to
     * broadcasts while it is in a window.
     */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        registerAddPlayCountReceiver();
        registerCommentLikeReceiver();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        AppLog.warn(TAG, "1212onDetachedFromWindow");
        unregisterAddPlayCountReceiver();
        unregisterCommentLikeReceiver();
    }

    /**
     * Stored so initViews can hand the activity to the follow button; after inflation, it is
     * forwarded directly.
     */
    public void setActivity(Activity activity) {
        this.activity = activity;
        if (btnFollow != null) {
            btnFollow.setActivity(activity);
        }
    }

    private Activity activity;

    /**
     * Does nothing when the view has no layout params yet.
     */
    private void setViewWidth(View view, int w) {
        ViewGroup.LayoutParams lp = view.getLayoutParams();
        if (lp != null) {
            lp.width = w;
            view.setLayoutParams(lp);
        }
    }

    /**
     * Each id must exist in the inflated layout. The views used here without null checks would
     * fail on a missing id; descLayout, topLayout and illegalReportInfoView are null-checked later
     * in setData.
     */
    private void initViews() {
        layoutInflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        imageUserAvatar = (ImageView) findViewById(AppResources.ViewIds.image_user_avatar);
        vipIcon = findViewById(AppResources.ViewIds.vip_icon);
        thumbImageView = (ThumbDraweeView) findViewById(AppResources.ViewIds.img_share);

        giftMedal = findViewById(AppResources.ViewIds.img_gift_medal);

        textNickName = (TextView) findViewById(AppResources.ViewIds.nickname);
        textTime = (TextView) findViewById(AppResources.ViewIds.texttime);

        /**
         * 按钮
         */
        btnShare = findViewById(AppResources.ViewIds.btnShare);
        btnShare.setTag(this);

        btnOption = findViewById(AppResources.ViewIds.btn_option);
        setViewWidth(btnOption, likeLayoutWidth);
        btnOption.setTag(this);

        btnComment = findViewById(AppResources.ViewIds.btn_comment);
        setViewWidth(btnComment, likeLayoutWidth);
        btnComment.setTag(this);

        View likeLayout = findViewById(AppResources.ViewIds.btnLike);
        setViewWidth(likeLayout, likeLayoutWidth);
        likeLayout.setOnClickListener(likeClickListener);
        likeLayout.setTag(this);

        likeCountView = (TextView) findViewById(AppResources.ViewIds.tv_like_count);
        icLike = (ImageView) findViewById(AppResources.ViewIds.ic_like);
        // The same listener sits on the icon, the layout and the count. It returns false, so
        // touches fall through to likeClickListener.
        icLike.setOnTouchListener(likeTouchListener);
        likeLayout.setOnTouchListener(likeTouchListener);
        likeCountView.setOnTouchListener(likeTouchListener);

        msgText = (RichText) findViewById(AppResources.ViewIds.tv_message);
        msgText.setTag(this);

        msgText.setOnURLClickListener(UserAgentUtils.getUrlClickListener(msgText.getContext()));

        findViewById(AppResources.ViewIds.divider);
        textCommentCount = (TextView) findViewById(AppResources.ViewIds.textview_comment_count);
        commentsView = (CommentsView) findViewById(AppResources.ViewIds.list_comments);
        commentsView.setShowLike(true);

        descLayout = findViewById(AppResources.ViewIds.layout_desc);
        topLayout = findViewById(AppResources.ViewIds.item_top);
        videoPlayerView = (ShareVideoPlayerView) findViewById(AppResources.ViewIds.share_video_player_view);
        videoPlayerView.setViewPager(viewPager);
        btnFollow = (BtnFollow) findViewById(AppResources.ViewIds.btn_follow);
        btnFollow.setActivity(activity);
        illegalReportInfoView = (IllegalReportInfoView) findViewById(AppResources.ViewIds.ir_info_layout);

        playCountLayout      = findViewById(AppResources.ViewIds.play_count_layout);
        playCountView        = (TextView) findViewById(AppResources.ViewIds.play_count);
        trafficLocationView = (TextView) findViewById(AppResources.ViewIds.traffic_location);

        photoLayout = findViewById(AppResources.ViewIds.photo_layout);
        photoLayout.setTag(this);
    }

    /**
     * One listener serves all these views. Views tagged with the card (photo, message, share,
     * option, comment, desc, thumb, location) can be told apart from those tagged with the item
     * (avatar, nickname, top). Requires inflation and non-null desc and top layouts.
     */
    public void setOnBtnClickListener(OnClickListener listener) {
        getPhotoLayout().setOnClickListener(listener);
        getMsgTextView().setOnClickListener(listener);
        getButtonShare().setOnClickListener(listener);
        getButtonOption().setOnClickListener(listener);
        getDescLayout().setOnClickListener(listener);
        getButtonComment().setOnClickListener(listener);
        getImageUserAvatar().setOnClickListener(listener);
        getTextNickName().setOnClickListener(listener);
        getTopLayout().setOnClickListener(listener);
        getThumbImageView().setOnClickListener(listener);
        trafficLocationView.setOnClickListener(listener);
    }

    /**
     * Only swaps the heart drawable: true shows the unliked image and false the liked one. The
     * click still reaches likeItem, which answers an already-liked item with a toast.
     */
    public void setBtnLikeEnabled(boolean enabled) {
        if (enabled) {
            icLike.setImageResource(AppResources.Drawable2.btn_like_unlike_item);
        } else {
            icLike.setImageResource(AppResources.Drawable2.btn_like_liked_item);
        }
    }

    private OnTouchListener likeTouchListener = new OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            boolean res = false;
            if (isLiked(shareItem)) {
            }
            return res;
        }
    };

    /**
     * isDoubleClick drops rapid repeats. The like broadcasts the count change only when an adapter
     * exists with autoLoad set, and it shows the already-liked toast.
     */
    private OnClickListener likeClickListener = new OnClickListener() {

        @Override
        public void onClick(View v) {
            if (CommonUtils.isDoubleClick()) {
                return;
            }
            likeItem(v.getContext(), sharePhotoAdapter == null ? false : sharePhotoAdapter.autoLoad, shareItem, likeSuccessListener, true);
        }
    };

    private LikeSuccessListener likeSuccessListener = new LikeSuccessListener() {
        @Override
        public void onLiked(ShareItem data) {
            refreshLikeState(data);
        }
    };

    /**
     * The id check skips cards rebound to another item while the request was in flight.
     * updateLikeCount reads the bound shareItem, so the new count appears when data is that same
     * object.
     */
    private void refreshLikeState(ShareItem data) {
        if (data.id.equals(shareItem.id)) {
            updateLikeCount();
            setBtnLikeEnabled(false);
        }
    }

    /**
     * Returns 1 without a request when the item is already liked, and 0 once a request has
     * started, so 0 does not mean success. The callback treats code 0 with retcode 0 as success,
     * and anything else shows the like error toast.
     */
    private static int likeItem(final Context context, final boolean broadcast, final ShareItem data, final LikeSuccessListener listener, boolean showAlreadyLiked) {
        if (isLiked(data)) {
            if (showAlreadyLiked) {
                ToastUtil.showToast(context, context.getString(AppResources.CommunityStringRes.have_liked));
            }
            return 1;
        }

        final LikeRequest request = new LikeRequest(context, Constants2.serverUrl);
        request.run(new AsyncCallback<JSONObject>() {
            @Override
            public void onResult(int code, String message, JSONObject result) {
                if (code == 0 && result != null && result.optInt("retcode") == 0) {
                    applyLike(context, broadcast, data);
                    if (listener != null) {
                        listener.onLiked(data);
                    }
                } else {
                    ToastUtil.showToast(request.context, request.context.getString(AppResources.CommunityStringRes.like_error_tips));
                }
            }
        }, data.id);
        return 0;
    }

    /**
     * Raises the count by one, marks the item liked, and caches the new count so a later setData
     * on a stale copy shows the higher value. For example, 5 becomes 6 and 6 is cached for that
     * id.
     */
    private static void applyLike(Context context, boolean broadcast, ShareItem data) {
        data.like_count++;
        data.hasLiked = 1;

        LikedIdCache.getInstance().markLiked(data.id, data.like_count);
        sendLikeBroadcast(context, broadcast, data);
    }

    /**
     * The count-changed broadcast is sent only when broadcast is true; the user-liked broadcast
     * with the item's qid is sent on every successful like.
     */
    private static void sendLikeBroadcast(Context context, boolean broadcast, ShareItem data) {
        if (broadcast) {
            BroadcastUtils.sendLikeCountChanged(context, data.id, data.like_count);
        }
        BroadcastUtils.sendUserLiked(context, data.qid);
    }

    private void updateLikeCount() {
        setLikeCount(shareItem.like_count);
    }

    /**
     * The resolved value is written into the item, so the cache is consulted only once per item;
     * any value other than 1 counts as not liked.
     */
    private static boolean isLiked(ShareItem data) {
        // -1 means unknown: resolve it from the local cache
        if (data.hasLiked == -1) {
            if (LikedIdCache.getInstance().isLiked(data.id)) {
                data.hasLiked = 1;
            } else {
                data.hasLiked = 0;
            }
        }
        return data.hasLiked == 1;
    }

    /**
     * Hides the gift medal view.
     */
    public void hideGiftMedal() {
        giftMedal.setVisibility(View.GONE);
    }
}
