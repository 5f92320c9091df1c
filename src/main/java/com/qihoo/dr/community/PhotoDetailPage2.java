/*
 * Drives the detail view of one shared photo or video inside a given root view. setLikeButton and
 * setLikeImage must be called first, then initViews, which finds the child views, attaches
 * listeners, builds the comment adapter, reads the saved comment sort order and sets up the map.
 * bind then fills the views from a ShareItem, choosing between the floating video player and the
 * still image. Later calls such as addComment, removeComment, setComments, addGift and refreshLike
 * change that same item and redraw only the parts they affect. Likes go through LikeRequest and
 * LikedIdCache, and a new sort order is saved to settings before asking the callback to reload.
 */
package com.qihoo.dr.community;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.qihoo.dr.community.CommunityRes.CommunityIdRes;
import com.qihoo.dr.community.CommunityRes.CommunityLayoutRes;
import com.qihoo.dr.community.CommunityRes.CommunityStringRes;
import com.qihoo.dr.community.CommunityRes.Drawable2;
import com.qihoo.dr.community.comment.CommentListAdapter;
import com.qihoo.dr.community.item.IllegalReportInfoView;
import com.qihoo.dr.community.item.ItemSharePhotoView;
import com.qihoo.dr.community.pojo.JavaBean.Comment;
import com.qihoo.dr.community.pojo.JavaBean.Comments;
import com.qihoo.dr.community.pojo.ShareItem;
import com.qihoo.dr.community.pojo.ShareVideoItem;
import com.qihoo.dr.community.share.UserAgentUtils;
import com.qihoo.dr.utils.AppLog;
import com.qihoo.dr.utils.BroadcastUtils;
import com.qihoo.dr.utils.CommonUtils;
import com.qihoo.dr.utils.NetworkUtils;
import com.qihoo.dr.utils.SettingCommon;
import com.qihoo.dr.utils.ToastUtil;
import com.qihoo.dr.utils.http.task.AsyncCallback;
import com.qihoo.dr.utils.fresco.ThumbDraweeView;
import com.qihoo.dr.utils.ui.LocationMapWrapper;
import com.qihoo.dr.utils.view.CommentSortPopup;
import com.qihoo.dr.utils.view.RichText;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class PhotoDetailPage2 {

    public interface PhotoDetailListener {

    }

    /**
     * Host fragment; this class uses it only to ask for a reload after the user picks a new
     * comment sort order.
     */
    private PhotoDetailFragment callback;

    private Context context;
    private View rootView;

    private ShareItem shareItem;
    private ImageView avatarImage;
    private ThumbDraweeView shareImage;
    private TextView nicknameText;

    private View locationLayout;
    private TextView locationText;

    private TextView timeText;
    private TextView likeCountText;
    private RichText messageText;
    private TextView messageOpText;

    private View likeButton;
    private ImageView likeImage;

    private View giftMedalView;
    private TextView giftCountText;
    private View bottomLayout;

    private TextView commentCountText;
    private TextView commentSortText;
    private ListView commentList;
    private CommentListAdapter commentAdapter;
    private LayoutInflater inflater;

    private IllegalReportInfoView illegalReportView;

    private LocationMapWrapper mapWrapper;
    private View trafficLocationLayout;
    private TextView trafficLocationText;
    private View trafficLocationLine;
    private ImageView trafficArrowImage;

    private PhotoDetailListener listener;

    /**
     * Both cover events hide the gift medal, so the medal stays hidden whether or not the video
     * cover is showing.
     */
    ShareVideoPlayerView.CoverListener videoListener = new ShareVideoPlayerView.CoverListener() {

        @Override
        public void onCoverShown() {
            if (giftMedalView != null && shareItem != null) {
                giftMedalView.setVisibility(View.GONE);
            }
        }

        @Override
        public void onCoverHidden() {
            if (giftMedalView != null) {
                giftMedalView.setVisibility(View.GONE);
            }
        }
    };

    /**
     * Registered by setNoCommentVisible when the root had no height yet; on each later layout it
     * sets the comment list to the root's current height.
     */
    View.OnLayoutChangeListener layoutChangeListener = new View.OnLayoutChangeListener() {

        @Override
        public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
            ViewGroup.LayoutParams params = commentList.getLayoutParams();
            params.height = rootView.getHeight();
            commentList.setLayoutParams(params);
        }

    };

    private View.OnTouchListener touchListener = new View.OnTouchListener() {

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // evaluated for its side effect of caching the liked state
            if (isLiked()) {}
            // Returning false leaves the touch unconsumed, so the view's own click handling still
            // runs.
            return false;
        }
    };

    private View.OnClickListener likeClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Ignores a second tap that comes too quickly, so one gesture sends at most one like
            // request.
            if (CommonUtils.isDoubleClick()) {
                return;
            }
            // An item already liked, either locally or according to LikedIdCache, only shows a
            // toast and sends no request.
            if (isLiked()) {
                ToastUtil.showToast(v.getContext(), v.getContext().getString(CommunityStringRes.have_liked));
                return;
            }
            final LikeRequest request = new LikeRequest(v.getContext(), Constants2.serverUrl);
            // Captures the item now, so the response updates the item that was tapped even if bind
            // switches to another item before it arrives.
            final ShareItem item = shareItem;
            request.run(new AsyncCallback<JSONObject>() {

                @Override
                public void onResult(int errCode, String msg, JSONObject result) {
                    // Success needs errCode 0, a non-null body and retcode 0 in it; optInt yields
                    // 0 when retcode is absent, so a body without that field also counts as
                    // success. Any other outcome only shows the error toast and leaves the counts
                    // unchanged.
                    if (errCode == 0 && result != null && result.optInt("retcode") == 0) {
                        onLike(item);
                    } else {
                        ToastUtil.showToast(request.context, request.context.getString(CommunityStringRes.like_error_tips));
                    }
                }
            }, item.id);
        }
    };

    /**
     * Only stores references; no views are looked up until initViews runs.
     */
    public PhotoDetailPage2(Context context, View rootView, PhotoDetailFragment callback) {
        this.context = context;
        this.rootView = rootView;
        this.callback = callback;
    }

    /**
     * Handed to the double-tap and video like bindings in bind, so it has to be set before bind
     * for them to receive it.
     */
    private View anchorView;

    public void setAnchorView(View anchorView) {
        this.anchorView = anchorView;
    }

    public boolean shouldShowTitle() {
        return false;
    }

    public View getRootView() {
        return rootView;
    }

    public void setListener(PhotoDetailListener listener) {
        this.listener = listener;
    }

    /**
     * A non-empty video_url is what sends bind down the video-player path instead of the
     * still-image path.
     */
    public boolean hasVideo() {
        if (shareItem == null) {
            return false;
        }
        return !TextUtils.isEmpty(shareItem.video_url);
    }

    /**
     * Requires initViews to have run, because it dereferences the views found there. data must be
     * non-null and, when it has a video_url, it must be a ShareVideoItem because of the cast
     * below.
     */
    public void bind(ShareItem data, FloatingVideoWrapper floatingWrapper, boolean refresh) {
        shareItem = data;

        Uri uri = Uri.parse(data.getImageUrl());
        avatarImage.setImageURI(uri);
        if (rootView != null) {
            View vipIcon = findView(CommunityIdRes.vip_icon);
            // Only vip == 1 shows the badge; any other value hides it.
            vipIcon.setVisibility(data.vip == 1 ? View.VISIBLE : View.GONE);
        }

        if (hasVideo()) {
            // INVISIBLE rather than GONE keeps the image's slot in the layout while the video
            // player is shown.
            shareImage.setVisibility(View.INVISIBLE);
            ShareVideoPlayerView videoWrapper = floatingWrapper.getVideoPlayerView();
            if (videoWrapper != null) {
                videoWrapper.setTag(data);
                videoWrapper.bindData((ShareVideoItem) data, videoListener);
                floatingWrapper.show();
                // A rebind triggered by a sort-order change sets refreshPending in showSortPopup.
                // The flag is consumed here, which suppresses auto-play once, so re-sorting
                // comments does not restart the video.
                if (refreshPending) {
                    refreshPending = false;
                    refresh = false;
                }
                // Auto-play happens only when the caller asked for a refresh and the network check
                // reports Wi-Fi.
                if (refresh && NetworkUtils.isWifi(getContext(), Constants2.hostList)) {
                    videoWrapper.playVideo();
                }
                videoWrapper.bindPhotoViews(anchorView, data, new ItemSharePhotoView.LikeSuccessListener() {

                    @Override
                    public void onLiked(ShareItem shareItem) {
                        refreshLike(shareItem);
                    }
                });
            }
        } else {
            shareImage.setVisibility(View.VISIBLE);
            // A non-empty thumb URL is preferred; otherwise the URL is built from the photo field.
            // The image view's current width is passed with a height of 0.
            if (data.thumb != null && !data.thumb.isEmpty()) {
                shareImage.setImageURIWithSize(Uri.parse(data.thumb), shareImage.getWidth(), 0);
            } else {
                uri = Uri.parse(UserAgentUtils.getPhotoUrl(data.photo, true));
                shareImage.setImageURIWithSize(uri, shareImage.getWidth(), 0);
            }
            // A still image needs no floating player, so the wrapper is hidden.
            floatingWrapper.hide();
        }

        nicknameText.setText(CommonUtils.adjustNickname(data.getNickName()));

        String addr;
        // A custom address wins over the one formatted from city and addr. The chosen string is
        // also used later as the traffic location text in initMapIfNeed.
        if (!TextUtils.isEmpty(data.addr_custom)) {
            addr = data.addr_custom;
        } else {
            addr = UserAgentUtils.formatAddress(data.city, data.addr);
        }
        if (TextUtils.isEmpty(addr)) {
            locationLayout.setVisibility(View.GONE);
            locationText.setText("");
        } else {
            locationLayout.setVisibility(View.VISIBLE);
            locationText.setText(addr);
        }

        // Quick videos show no timestamp at all.
        if (data.isQuickVideo()) {
            timeText.setVisibility(View.GONE);
        } else {
            Context context = timeText.getContext();
            timeText.setText(UserAgentUtils.formatTime(context, data.create_time, getSystemTime(data)));
            timeText.setVisibility(View.VISIBLE);
        }

        // The cache may hold a higher count from a like made elsewhere, and the larger value wins.
        // For example, with an item count of 5, a cached 6 gives 6, while a cached 4 keeps 5.
        int count = LikedIdCache.getInstance().getLikeCount(data.id);
        if (count > data.like_count) {
            data.like_count = count;
        }
        updateLikeCount();

        // setLikeState's parameter means "not liked": false shows the liked icon, so a liked item
        // passes false.
        if (isLiked()) {
            setLikeState(false);
        } else {
            setLikeState(true);
        }

        if (TextUtils.isEmpty(data.message_op)) {
            messageOpText.setVisibility(View.GONE);
        } else {
            messageOpText.setText(data.message_op);
            messageOpText.setVisibility(View.VISIBLE);
        }

        if (TextUtils.isEmpty(data.message)) {
            messageText.setVisibility(View.GONE);
        } else {
            messageText.setRichText(CommonUtils.genRichShareText(data.getMessage(), data.at_friends_info, data.at_topics_info, true));
            messageText.setVisibility(View.VISIBLE);
        }

        commentAdapter.setComments(shareItem.getComments());

        updateCommentCount(shareItem.getCommentsTotalCount());

        if (bottomLayout != null) {
            // The bottom area is shown only when hasExtraInfo finds an address, message, tag,
            // like, reward or comment to show.
            bottomLayout.setVisibility(hasExtraInfo() ? View.VISIBLE : View.GONE);
        }

        if (giftMedalView != null && shareItem != null) {
            giftMedalView.setVisibility(View.GONE);
        }

        updateGiftCount();

        // Double-tap likes on the image report back through refreshLike, just like likes from the
        // video player view above.
        ItemSharePhotoView.bindDoubleTapLike(shareImage, anchorView, data, new ItemSharePhotoView.LikeSuccessListener() {

            @Override
            public void onLiked(ShareItem shareItem) {
                refreshLike(shareItem);
            }
        });
        if (illegalReportView != null) {
            illegalReportView.setData(data.illegal_report);
        }

        // Runs last, so the traffic branch can hide the plain location row that was made visible
        // earlier in this method.
        initMapIfNeed(addr);
    }

    private void initMap() {
        mapWrapper.initMap();
    }

    private void initMapIfNeed(String addr) {
        if (shareItem == null) {
            return;
        }
        AppLog.warn("PhotoDetailPage", "initMapIfNeed mData.is_traffic = " + shareItem.isTrafficVideo());
        // Traffic videos show lat and lng on the map. Any failure, such as a null or non-numeric
        // coordinate, is logged, and the traffic row and location row are then left as they were
        // before this step.
        if (shareItem.isTrafficVideo()) {
            try {
                mapWrapper.showLocation(Double.parseDouble(shareItem.lat), Double.parseDouble(shareItem.lng));
                trafficLocationLayout.setVisibility(View.VISIBLE);
                trafficLocationLine.setVisibility(View.VISIBLE);
                locationLayout.setVisibility(View.GONE);
                trafficLocationText.setText(addr);
            } catch (Throwable throwable) {
                AppLog.warnWithTrace("PhotoDetailPage", "initMapIfNeed", throwable);
            }
        } else {
            // For other items only the traffic row and its divider are hidden; the map's own
            // visibility is not touched.
            trafficLocationLayout.setVisibility(View.GONE);
            trafficLocationLine.setVisibility(View.GONE);
        }
    }

    /**
     * Each lifecycle method forwards to the map only when mapWrapper reports a map. All of them
     * dereference mapWrapper, which initViews assigns, so they must not run before initViews.
     */
    public void onResume() {
        AppLog.warn("PhotoDetailPage", "onResume");
        if (mapWrapper.hasMap()) {
            mapWrapper.mapResume();
        }
    }

    public void onPause() {
        AppLog.warn("PhotoDetailPage", "onPause");
        if (mapWrapper.hasMap()) {
            mapWrapper.mapPause();
        }
    }

    public void onCreate(Bundle savedInstanceState) {
        AppLog.warn("PhotoDetailPage", "onCreate");
        if (mapWrapper.hasMap()) {
            mapWrapper.mapCreate(savedInstanceState);
        }
    }

    /**
     * Also unregisters the comment adapter's like receiver, if an adapter was created.
     */
    public void onDestroy() {
        AppLog.warn("PhotoDetailPage", "onDestroy");
        if (mapWrapper.hasMap()) {
            mapWrapper.mapDestroy();
        }
        if (commentAdapter != null) {
            commentAdapter.unregisterLikeReceiver();
        }
    }

    public void onSaveInstanceState(Bundle outState) {
        AppLog.warn("PhotoDetailPage", "onSaveInstanceState");
        if (mapWrapper.hasMap()) {
            mapWrapper.mapSaveState(outState);
        }
    }

    public CommentListAdapter getCommentAdapter() {
        return commentAdapter;
    }

    /**
     * Supplies the item's system_time as the reference time passed to formatTime in bind.
     */
    private String getSystemTime(ShareItem data) {

        return data.system_time;
    }

    public ShareItem getShareItem() {
        return shareItem;

    }

    public Comments getComments() {
        if (shareItem == null)
            return null;

        return shareItem.getComments();
    }

    /**
     * Returns null when no item or comment list exists, or when the position is outside 0..size-1.
     */
    public Comment getComment(int position) {

        if (getComments() != null && getComments().getLists() != null) {
            if (position >= 0 && position < getComments().getLists().size()) {
                return getComments().getLists().get(position);
            }
        }
        return null;
    }

    /**
     * Does nothing when no item is bound. Missing Comments or list containers are created first,
     * so the insert below always has a list to use.
     */
    public void addComment(Comment comment, boolean updateCommentCount) {

        if (shareItem == null)
            return;

        List<Comment> lists = null;
        if (getComments() == null) {
            Comments comments = new Comments();
            lists = new ArrayList<Comment>();
            comments.setLists(lists);
            shareItem.setComments(comments);
        } else {
            lists = getComments().getLists();
            if (lists == null) {
                lists = new ArrayList<Comment>();
                getComments().setLists(lists);
            }
        }
        // Index 0 puts the newest comment first; on an empty list, add(0, x) and add(x) end up in
        // the same place.
        if (lists.size() > 0) {
            lists.add(0, comment);
        } else {
            lists.add(comment);
        }
        // When false, the list grows but the stored total is left unchanged. updateCommentCount
        // still hides the placeholder because the list is no longer empty.
        if (updateCommentCount) {
            shareItem.addCommentsCount(1);
        }
        if (commentAdapter != null) {
            commentAdapter.setComments(shareItem.getComments());
        }
        updateCommentCount(shareItem.getCommentsTotalCount());
    }

    /**
     * Matches ids without regard to case and removes only the first match. Nothing happens when no
     * comment list or adapter exists.
     */
    public void removeComment(String commentId) {
        if (commentId == null) {
            return;
        }
        if (getComments() != null && getComments().getLists() != null && commentAdapter != null) {
            List<Comment> comments = getComments().getLists();
            Comment comment;
            int i;
            boolean isDeleted = false;
            for (i = 0; i < comments.size(); i++) {
                comment = comments.get(i);
                if (comment != null && !TextUtils.isEmpty(comment.getId()) && comment.getId().compareToIgnoreCase(commentId) == 0) {
                    comments.remove(i);
                    isDeleted = true;
                    break;
                }
            }
            // The total is decremented and the adapter refreshed only when a comment was actually
            // removed.
            if (isDeleted) {
                shareItem.subCommentsCount(1);
                updateCommentCount(shareItem.getCommentsTotalCount());
                commentAdapter.setComments(getComments());
            }
        }
    }

    /**
     * setLikeButton and setLikeImage must be called before initViews, which attaches listeners to
     * both. setLikeState also draws into likeImage.
     */
    public void setLikeButton(View likeButton) {
        this.likeButton = likeButton;
    }

    public void setLikeImage(ImageView likeImage) {
        this.likeImage = likeImage;
    }

    public View getShareImageView() {
        return shareImage;
    }

    public View getAvatarView() {
        return avatarImage;
    }

    public View getNicknameView() {
        return nicknameText;
    }

    public void initViews(ListView commentList) {
        inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        avatarImage = (ImageView) findView(CommunityIdRes.image_user_avatar);
        avatarImage.setTag(this);
        shareImage = (ThumbDraweeView) findView(CommunityIdRes.img_share);
        shareImage.setTag(this);
        nicknameText = (TextView) findView(CommunityIdRes.nickname);
        nicknameText.setTag(this);

        locationText = (TextView) findView(CommunityIdRes.location);
        locationLayout = findView(CommunityIdRes.layout_location);

        timeText = (TextView) findView(CommunityIdRes.texttime);

        likeButton.setOnClickListener(likeClickListener);
        likeButton.setTag(this);
        likeCountText = (TextView) findView(CommunityIdRes.tv_like_count);

        // The same touch listener on all three like views means any touch on them resolves and
        // caches the liked state before a click is handled.
        likeImage.setOnTouchListener(touchListener);
        likeButton.setOnTouchListener(touchListener);
        likeCountText.setOnTouchListener(touchListener);

        messageText = (RichText) findView(CommunityIdRes.tv_message);
        messageText.setOnURLClickListener(UserAgentUtils.getUrlClickListener(messageText.getContext()));

        messageOpText = (TextView) findView(CommunityIdRes.tv_message_op);

        commentCountText = (TextView) findView(CommunityIdRes.textview_comment_count);
        this.commentList = commentList;
        commentAdapter = new CommentListAdapter(getContext(), CommunityLayoutRes.photo_item_comment);
        this.commentList.setAdapter(commentAdapter);
        // Must come after commentList is assigned, since setNoCommentVisible resizes the list.
        // Passing false sets the list to MATCH_PARENT and hides the placeholder at the start.
        setNoCommentVisible(false);
        giftMedalView = findView(CommunityIdRes.img_gift_medal);
        giftCountText = (TextView) findView(CommunityIdRes.textview_gift_count);
        bottomLayout = findView(CommunityIdRes.layout_item_bottom);
        giftCountText.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Ignored until bind has supplied an item; otherwise opens the reward record list
                // for this share id.
                if (shareItem == null) {
                    return;
                }
                Intent intent = new Intent(getContext(), ActivityRewardRecordList.class);
                intent.putExtra("ARG_SHARE_ID", shareItem.id);
                v.getContext().startActivity(intent);
            }
        });

        illegalReportView = (IllegalReportInfoView) findView(CommunityIdRes.ir_info_layout);

        trafficLocationLayout = findView(CommunityIdRes.traffic_location_layout);
        trafficLocationText = (TextView) findView(CommunityIdRes.traffic_location);
        trafficLocationLine = findView(CommunityIdRes.traffic_location_line);
        trafficArrowImage = (ImageView) findView(CommunityIdRes.traffic_location_arrow);
        trafficLocationLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Toggles the map. The divider line is shown only while the map is hidden, and the
                // arrow points down when collapsed and up when expanded.
                if (mapWrapper.getVisibility() == View.VISIBLE) {
                    mapWrapper.setVisibility(View.GONE);
                    trafficLocationLine.setVisibility(View.VISIBLE);
                    trafficArrowImage.setImageResource(Drawable2.traffic_arrow_down);
                } else {
                    mapWrapper.setVisibility(View.VISIBLE);
                    trafficLocationLine.setVisibility(View.GONE);
                    trafficArrowImage.setImageResource(Drawable2.traffic_arrow_up);
                }
            }
        });

        commentSortText = (TextView) findView(CommunityIdRes.comment_sort_textview);
        // Restores the saved sort type, defaulting to 0 (hot) when nothing is stored.
        setSortType((int) SettingCommon.getConfigLong(commentSortText.getContext(), "COMMENT_LIST_SORT_TYPE", 0L));
        // The arrow points down at rest. It turns up when the sort text is tapped and back down
        // when the popup is dismissed.
        setSortArrow(false);
        commentSortText.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                setSortArrow(true);
                showSortPopup();
            }
        });

        // Assigned last. The lifecycle methods and initMapIfNeed dereference it, so they depend on
        // initViews having completed.
        mapWrapper = (LocationMapWrapper) findView(CommunityIdRes.map);
        initMap();
    }

    /**
     * Created on first use and reused after that, so its listeners are attached only once.
     */
    private CommentSortPopup sortPopup;

    /**
     * Set when a new sort is chosen and cleared by the next bind, which then skips auto-play.
     */
    private boolean refreshPending;

    private void showSortPopup() {
        if (sortPopup == null) {
            sortPopup = new CommentSortPopup(getContext());
            sortPopup.setAnchorView(commentSortText);
            sortPopup.setOnSortSelectedListener(new CommentSortPopup.OnSortSelectedListener() {

                @Override
                public void onSortSelected(int sortType) {
                    // Persists the choice and updates the label before asking the host to reload,
                    // so the reload sees the new sort type.
                    saveSortType(sortType);
                    if (callback != null) {
                        refreshPending = true;
                        callback.refreshPhotoDetail();
                    }
                }
            });
            sortPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {

                @Override
                public void onDismiss() {
                    setSortArrow(false);
                }
            });
        }
        // setSortType stores the current index as the tag. If the tag is missing or not an
        // Integer, the cast or unboxing throws, the error is logged, and index 0 is used.
        int index = 0;
        try {
            index = (Integer) commentSortText.getTag();
        } catch (Throwable throwable) {
            AppLog.warnWithTrace("PhotoDetailPage", "showCommentSortPop", throwable);
        }
        sortPopup.setSelectedIndex(index);
    }

    private void setSortArrow(boolean isUp) {
        if (isUp) {
            commentSortText.setCompoundDrawablesWithIntrinsicBounds(0, 0, Drawable2.comment_sort_arrow_up, 0);
        } else {
            commentSortText.setCompoundDrawablesWithIntrinsicBounds(0, 0, Drawable2.comment_sort_arrow_down, 0);
        }
    }

    /**
     * 0 shows the hot label and 1 the time label. Any other value leaves the text unchanged but is
     * still stored in the tag.
     */
    private void setSortType(int sortType) {
        switch (sortType) {
            case 0:
                commentSortText.setText(CommunityStringRes.photo_detail_comment_sort_hot);
                break;
            case 1:
                commentSortText.setText(CommunityStringRes.photo_detail_comment_sort_time);
                break;
        }
        commentSortText.setTag(Integer.valueOf(sortType));
    }

    public void saveSortType(int sortType) {
        SettingCommon.setConfigLong(commentSortText.getContext(), "COMMENT_LIST_SORT_TYPE", sortType);
        setSortType(sortType);
    }

    public void hideGiftMedal(boolean animate) {
        if (giftMedalView != null) {
            giftMedalView.setVisibility(View.GONE);
        }
    }

    /**
     * Appends a loaded page of comments to the bound item. It does nothing when no item is bound
     * or data is null.
     */
    public void setComments(Comments data) {
        if (shareItem == null)
            return;

        if (data == null) {
            return;
        }
        Comments comments = shareItem.getComments();
        // The first page is adopted as it is and handed straight to the adapter.
        if (comments == null) {
            shareItem.setComments(data);
            if (commentAdapter != null) {
                commentAdapter.setComments(data);
            }
            return;
        }
        // The total is replaced by the new page's total while the entries are appended. For
        // example, 10 loaded plus a page of 10 gives 20 entries, with the total taken from the
        // page.
        comments.setTotal(data.getTotal());
        List<Comment> lists = shareItem.getComments().getLists();
        if (lists == null) {
            // With no existing list, the page's list is used directly, and it may itself be null.
            comments.setLists(data.getLists());
        } else {
            if (data.getLists() != null) {
                lists.addAll(data.getLists());
            }
            comments.setLists(lists);
        }
        shareItem.setComments(comments);
        commentAdapter.setComments(comments);
    }

    /**
     * Shows either the "no comments" placeholder or the formatted total, and sets the bottom area
     * from hasExtraInfo in both cases.
     */
    private void updateCommentCount(long count) {
        boolean noComment = count <= 0L;
        // A total of 0 or less still counts as having comments when the loaded list is non-empty,
        // for example after addComment without a count update.
        if (noComment && shareItem != null && shareItem.getComments() != null && shareItem.getComments().getLists() != null
                && !shareItem.getComments().getLists().isEmpty()) {
            noComment = false;
        }
        if (noComment) {
            setNoCommentVisible(true);
            if (bottomLayout != null) {
                bottomLayout.setVisibility(hasExtraInfo() ? View.VISIBLE : View.GONE);
            }
            return;
        }
        setNoCommentVisible(false);
        if (bottomLayout != null) {
            bottomLayout.setVisibility(hasExtraInfo() ? View.VISIBLE : View.GONE);
        }
        String text = String.format(getContext().getString(CommunityStringRes.photo_detail_all_comment_count), count);
        if (commentCountText != null) {
            commentCountText.setText(text);
            // Also hides the count text when count is 0 or less but the list is non-empty, since
            // nothing sensible can be shown then.
            commentCountText.setVisibility(count > 0 ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * When visible, the comment list is pinned to the root's height; when hidden, the list goes
     * back to MATCH_PARENT and the layout listener is dropped.
     */
    public void setNoCommentVisible(boolean visible) {
        View noCommentView = findView(CommunityIdRes.layout_no_comment);
        if (noCommentView != null) {
            noCommentView.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
        if (commentCountText != null) {
            commentCountText.setVisibility(visible ? View.GONE : View.VISIBLE);
        }
        if (visible) {
            ViewGroup.LayoutParams params = commentList.getLayoutParams();
            params.height = rootView.getHeight();
            if (params.height == 0) {
                // not laid out yet: measure against a very large bound to get the natural height
                int heightSpec = View.MeasureSpec.makeMeasureSpec(536870911, View.MeasureSpec.AT_MOST);
                // A width spec of 0 is UNSPECIFIED with size 0, so only the height bound limits
                // the measurement.
                rootView.measure(0, heightSpec);
                params.height = rootView.getMeasuredHeight();
                // The listener replaces this estimate with the real height once the root is laid
                // out.
                rootView.addOnLayoutChangeListener(layoutChangeListener);
            } else {
                // The root already has a real height, so the listener is no longer needed.
                rootView.removeOnLayoutChangeListener(layoutChangeListener);
            }
            commentList.setLayoutParams(params);
        } else {
            ViewGroup.LayoutParams params = commentList.getLayoutParams();
            params.height = ViewGroup.LayoutParams.MATCH_PARENT;
            commentList.setLayoutParams(params);
            rootView.removeOnLayoutChangeListener(layoutChangeListener);
        }
    }

    private Context getContext() {
        return context;
    }

    public View findView(int resId) {
        return rootView.findViewById(resId);
    }

    /**
     * true shows the unliked icon and false shows the liked icon.
     */
    public void setLikeState(boolean disable) {
        if (disable) {
            likeImage.setImageResource(Drawable2.btn_like_unlike);
        } else {
            likeImage.setImageResource(Drawable2.btn_like_liked);
        }
    }

    /**
     * Acts only when the reported item has the same id as the bound item; updates from other items
     * are ignored. Requires an item to be bound.
     */
    public void refreshLike(ShareItem data) {
        ShareItem item = data;
        if (item.id.equals(shareItem.id)) {
            updateLikeCount();
            setLikeState(false);
            if (getRootView() != null) {
                // The extra layout request runs 200 ms after the like state and count have been
                // updated.
                getRootView().postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        getRootView().requestLayout();
                    }
                }, 200);
            }
        }
    }

    /**
     * Updates the item locally, for example from 7 to 8 likes with hasLiked set to 1. It records
     * the id and the new count in LikedIdCache, so later binds and isLiked calls see the like,
     * then redraws and broadcasts.
     */
    private void onLike(ShareItem data) {
        data.like_count++;
        data.hasLiked = 1;
        LikedIdCache.getInstance().markLiked(data.id, data.like_count);
        refreshLike(data);
        trackLike(data);
    }

    /**
     * Sends the new count for this share id, and a user broadcast keyed by the item's qid.
     */
    private void trackLike(ShareItem item) {
        Context context = likeCountText.getContext();
        BroadcastUtils.sendLikeBroadcast(context, item.id, item.like_count);
        BroadcastUtils.sendUserBroadcast(context, item.qid);
    }

    private void updateLikeCount() {
        if (shareItem == null) {
            return;
        }
        // A count of zero or below hides the count text; otherwise it is shown in short format.
        if (shareItem.like_count <= 0) {
            likeCountText.setVisibility(View.GONE);
        } else {
            likeCountText.setText(likeCountText.getContext().getString(CommunityStringRes.like_count,
                    CommonUtils.formatCountShort(likeCountText.getContext(), shareItem.like_count)));
            likeCountText.setVisibility(View.VISIBLE);
            // Any visible like count forces the bottom area on. If the placeholder is showing, it
            // is applied again so the list height is recomputed from the root.
            if (bottomLayout != null) {
                bottomLayout.setVisibility(View.VISIBLE);
                View noCommentView = findView(CommunityIdRes.layout_no_comment);
                if (noCommentView != null && noCommentView.getVisibility() == View.VISIBLE) {
                    setNoCommentVisible(true);
                }
            }
        }
    }

    /**
     * hasLiked == -1 means unknown. It is resolved once from LikedIdCache and stored on the item
     * as 1 for liked or 0 for not liked, and the stored value is returned after that.
     */
    private boolean isLiked() {
        if (shareItem == null) {
            return false;
        }
        if (shareItem.hasLiked == -1) {
            if (LikedIdCache.getInstance().isLiked(shareItem.id)) {
                shareItem.hasLiked = 1;
            } else {
                shareItem.hasLiked = 0;
            }
        }
        return shareItem.hasLiked == 1;
    }

    /**
     * A positive reward shows the count and forces the bottom area on. A zero or negative reward
     * hides the count but leaves the bottom area as bind set it.
     */
    private void updateGiftCount() {
        if (shareItem.getReward_value() > 0) {
            giftCountText.setText(giftCountText.getResources().getString(CommunityStringRes.gift_count, shareItem.getReward_value()));
            giftCountText.setVisibility(View.VISIBLE);
            if (bottomLayout != null) {
                bottomLayout.setVisibility(View.VISIBLE);
            }
        } else {
            giftCountText.setText("");
            giftCountText.setVisibility(View.GONE);
        }
    }

    /**
     * Adds value to the item's reward total and shows the result. For example, 3 plus 2 shows 5,
     * and a total at or below zero hides the count.
     */
    public void addGift(int value) {
        shareItem.addReward_value(value);
        int value2 = shareItem.getReward_value();
        if (value2 > 0) {
            giftCountText.setText(giftCountText.getResources().getString(CommunityStringRes.gift_count, value2));
            giftCountText.setVisibility(View.VISIBLE);
            bottomLayout.setVisibility(View.VISIBLE);
        } else {
            giftCountText.setText("");
            giftCountText.setVisibility(View.GONE);
        }
    }

    /**
     * Only the address formatted from city and addr is checked here, not addr_custom. Any one
     * non-empty field or positive count is enough to return true.
     */
    public boolean hasExtraInfo() {
        if (shareItem == null) {
            return false;
        }
        boolean hasExtra = !TextUtils.isEmpty(UserAgentUtils.formatAddress(shareItem.city, shareItem.addr)) || !TextUtils.isEmpty(shareItem.message)
                || !TextUtils.isEmpty(shareItem.message_op) || (shareItem.tags != null && !shareItem.tags.isEmpty())
                || (shareItem.like_count > 0) || (shareItem.getReward_value() > 0) || (shareItem.getCommentsCount() > 0);
        return hasExtra;
    }
}
