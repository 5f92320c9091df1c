/*
 * Shows a user's shared photos in a list and pages them from ShareServerImpl, using the id of the
 * last loaded item as the cursor. fetchItems sends lastId and userId; the reply comes back through
 * onProfileListResult, which wraps each item in a ShareVideoItem, appends it, moves lastId forward
 * and reports to ShareAdapterListener. getView wires each recycled row's click targets once to
 * this adapter, and onClick routes them by view id to share, option and comment actions. onStatus
 * drops a deleted item and refetches when the list empties, and the comment, reward and like
 * methods edit items in place and redraw.
 */
package com.qihoo.dr.community.comment;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.qihoo.dr.community.AppResources;
import com.qihoo.dr.community.CommentsView;
import com.qihoo.dr.community.ShareOptionPopup;
import com.qihoo.dr.community.SharePopup;
import com.qihoo.dr.community.item.ItemSharePhotoView;
import com.qihoo.dr.community.pojo.JavaBean.Comment;
import com.qihoo.dr.community.pojo.JavaBean.Comments;
import com.qihoo.dr.community.pojo.JavaBean.ShareUserInfo;
import com.qihoo.dr.community.pojo.ShareItem;
import com.qihoo.dr.community.pojo.ShareVideoItem;
import com.qihoo.dr.community.share.FeedSource;
import com.qihoo.dr.community.share.ShareServerImpl;
import com.qihoo.dr.utils.AppLog;
import com.qihoo.dr.utils.CommonUtils;
import com.qihoo.dr.utils.fresco.ThumbDraweeView;

import java.util.ArrayList;
import java.util.List;

public class SharePhotoAdapter extends BaseAdapter implements View.OnClickListener, CommentListAdapter.OnCommentActionListener, ShareServerImpl.ShareCallback {

    private Context context;

    private Activity activity;

    /**
     * Base directory for the per-item image paths built in getView; requestSharePhotos replaces it
     * and hands it to the fetcher too.
     */
    private String photoDir;

    private String userId;

    private ShareServerImpl fetcher;

    private ShareAdapterListener listener;

    /**
     * Backing list for the adapter; callers get it from getItems without a copy, so changes they
     * make show up in the list.
     */
    private List<ShareItem> items = new ArrayList<>();

    /**
     * Paging cursor: the id of the last item loaded. While it is null or empty, the next non-empty
     * result replaces the list instead of being appended.
     */
    private String lastId = "";

    private ItemSharePhotoView.TagClickListener tagClickListener;

    private ItemSharePhotoView.GiftClickListener giftClickListener;

    private View doubleTapIcon;

    private FeedSource dataManager;

    public SharePhotoAdapter(FeedSource dataManager, Activity context, ShareAdapterListener listener, String cacheRoot,
            ItemSharePhotoView.TagClickListener tagClickListener, ItemSharePhotoView.GiftClickListener giftClickListener,
            View doubleTapIcon) {
        this.dataManager = dataManager;
        this.context = context;
        this.activity = context;
        this.listener = listener;
        this.photoDir = cacheRoot;
        // The fetcher reports back to this adapter, so results arrive in onProfileListResult
        // and onStatus.
        this.fetcher = new ShareServerImpl(context, cacheRoot, this);
        this.tagClickListener = tagClickListener;
        this.giftClickListener = giftClickListener;
        this.doubleTapIcon = doubleTapIcon;
    }

    /**
     * Only changes where images are cached; it does not start a fetch.
     */
    public void requestSharePhotos(String cacheRoot) {
        this.photoDir = cacheRoot;
        if (fetcher != null)
            fetcher.setCacheRoot(cacheRoot);
    }

    public void setUserId(String uid) {
        userId = uid;
    }

    public List<ShareItem> getItems() {
        return items;
    }

    /**
     * Fetches only when nothing is loaded yet, so calling it again after a page has arrived does
     * nothing.
     */
    public void refreshIfEmpty() {
        if (items.size() == 0) {
            fetchItems();
        }
    }

    /**
     * Makes the next fetch ask for the first page, and its result will clear the current items.
     */
    public void resetLastId() {
        lastId = "";
    }

    public void refresh() {
        fetchItems();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ShareItem item = items.get(position);
        ItemSharePhotoView itemView = null;
        // Listeners and the comment callback are attached only when a row is first inflated; a
        // recycled convertView keeps the ones it already has.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(
                    AppResources.CommunityLayoutRes.item_share_photo, parent,
                    false);

            itemView = (ItemSharePhotoView) convertView;

            itemView.setActivity(activity);
            itemView.setDoubleTapLikeAnimationIcon(doubleTapIcon);
            itemView.setTagClickListener(tagClickListener);
            itemView.setGiftClickListener(giftClickListener);

            itemView.getPhotoLayout().setOnClickListener(this);
            itemView.getMsgTextView().setOnClickListener(this);

            itemView.getButtonShare().setOnClickListener(this);
            itemView.getButtonOption().setOnClickListener(this);
            itemView.getButtonComment().setOnClickListener(this);
            itemView.getDescLayout().setOnClickListener(this);
            itemView.getTopLayout().setOnClickListener(this);
            itemView.getCommentView().setCallback(this);

            itemView.getCommentView().setOnItemClickListener(
                    new CommentsView.OnItemClickListener() {
                        // Opens the share of the tapped preview comment; a position outside the
                        // preview list, or missing comments, is ignored.
                        @Override
                        public void onItemClick(ShareItem item, View view,
                                int position) {
                            if (item != null && item.getComments() != null
                                    && item.getComments().getLists() != null) {
                                List<Comment> lists = item.getComments()
                                        .getLists();
                                if (position >= 0 && position < lists.size()) {
                                    Comment comment = lists.get(position);
                                    openComment(comment);
                                }
                            }
                        }
                    });
        } else {
            itemView = (ItemSharePhotoView) convertView;
        }

        // Rebinding happens on every call, including the thumbnail's tag, which onClick reads back
        // as the row view.
        itemView.setData(item);
        ThumbDraweeView imageView = itemView.getThumbImageView();
        imageView.setTag(itemView);
        imageView.setOnClickListener(this);
        // Paths are rebuilt from photoDir each time, so a changed cache root applies the next time
        // a row is drawn.
        item.photoPath = buildPhotoPath(item.photo);
        item.photoThumbPath = buildThumbPath(item.photo);

        AppLog.info("MySharePhotoAdapter", "getView imageView with="
                + imageView.getWidth() + " height=" + imageView.getHeight()
                + " photoID=" + item.photo);
        return itemView;
    }

    private void openComment(Comment comment) {
        if (comment == null)
            return;
        // A comment tap opens its share with no user details and type 0, unlike the comment
        // button, which sends type 1.
        dispatchComment(comment.getShare_id(), "", "", 0);
    }

    private void dispatchComment(String shareId, String nickname, String avatarUrl, int pos) {
        if (listener != null) {
            listener.onCommentClicked(shareId, nickname, avatarUrl, pos);
        }
    }

    @Override
    public void onNicknameClick(Comment comment) {
        if (listener != null) {
            listener.onUserClicked(comment.getQid(), comment.getNickname(), comment.getAvatar_url());
        }
    }

    @Override
    public void onAvatarClick(Comment comment) {

    }

    /**
     * Opens the user being replied to, whereas onNicknameClick opens the comment's own author.
     */
    @Override
    public void onReplyClick(Comment comment) {
        if (listener != null) {
            listener.onUserClicked(comment.getReply_qid(), comment.getReply_nickname(), comment.getReply_avatar_url());
        }
    }

    @Override
    public void onMessageClick(Comment comment) {
        openComment(comment);
    }

    /**
     * With photoDir "/cache" and photo "abc" this gives "/cache/abc.jpg"; buildThumbPath gives
     * "/cache/abc.thum.jpg".
     */
    private String buildPhotoPath(String photoId) {
        return photoDir + "/" + photoId + ".jpg";
    }

    private String buildThumbPath(String photoId) {
        return photoDir + "/" + photoId + ".thum.jpg";
    }

    @Override
    public void onClick(View v) {
        // Every branch casts the clicked view's tag to ItemSharePhotoView, so each of these views
        // must carry its row as its tag.
        int viewId = v.getId();
        if (viewId == AppResources.ViewIds.btnShare) {
            onShareClick(v);
        } else if (viewId == AppResources.ViewIds.btn_comment) {
            dispatchCommentClick((ItemSharePhotoView) v.getTag(), 1);
        } else if (viewId == AppResources.ViewIds.btn_option) {
            showOptionMenu(v, (ItemSharePhotoView) v.getTag());
        } else if (viewId == AppResources.ViewIds.layout_desc
                || viewId == AppResources.ViewIds.img_share
                || viewId == AppResources.ViewIds.tv_message
                || viewId == AppResources.ViewIds.photo_layout) {
            // Description, image, message and photo-area taps all open the share's comments with
            // type 0.
            dispatchComment(((ItemSharePhotoView) v.getTag()).getData().id, "", "", 0);
        }
    }

    private void onShareClick(View v) {
        // A second tap inside the double-click window is dropped so that only one popup or
        // callback fires; the option and comment handlers use the same check.
        if (CommonUtils.isDoubleClick()) {
            return;
        }
        showShareDialog(v);
    }

    private void showShareDialog(View v) {
        SharePopup.create((Activity) context)
                .setShareItem(((ItemSharePhotoView) v.getTag()).getData())
                .setResultListener(this)
                .show(v);
    }

    private void dispatchCommentClick(ItemSharePhotoView v, int type) {
        if (CommonUtils.isDoubleClick()) {
            return;
        }
        ShareItem item = v.getData();
        if (listener != null) {
            listener.onCommentClicked(item.id, "", "", type);
        }
    }

    private void showOptionMenu(View v, ItemSharePhotoView itemSharePhotoView) {
        if (CommonUtils.isDoubleClick()) {
            return;
        }
        // The option popup gets this adapter as its share callback, so delete results come back
        // through onStatus.
        ShareOptionPopup.create((Activity) context, "TRANSACTION_COMMUNITY")
                .setShareItem(((ItemSharePhotoView) v.getTag()).getData())
                .setCaptureView(itemSharePhotoView.getThumImageViewCompatVide())
                .setShareCallback(this)
                .setShowDownload(true)
                .setShowReport(true)
                .show(v);
    }

    /**
     * Asynchronous: nothing changes here, and the page arrives later in onProfileListResult.
     */
    public void fetchItems() {
        fetcher.loadMyShareAsync(lastId, 0, 0, userId);
    }

    @Override
    public void onProfileListResult(String origin, List<ShareItem> items, int total, Object obj) {
        // A null list means the request failed and only its return code is passed on; an empty
        // list means there are no more items, and lastId stays unchanged.
        if (items == null) {
            listener.onStatusChanged(fetcher.getRetcode());
        } else {
            if (items.size() == 0) {
                listener.onListLoaded(true, total, (ShareUserInfo) obj);
            } else {
                // An empty cursor marks a first-page load, so the old items are cleared before the
                // new ones are added.
                if (lastId == null || lastId.isEmpty()) {
                    this.items.clear();
                }

                for (ShareItem item : items) {
                    this.items.add(new ShareVideoItem(item, dataManager));
                }

                AppLog.warn("MySharePhotoAdapter",
                        "onGetMySharePhotosFinish ID=" + origin + " count="
                                + items.size());

                // The last item of this page becomes the cursor for the next fetchItems call.
                lastId = items.get(items.size() - 1).id;
                notifyDataSetChanged();

                listener.onListLoaded(false, total, (ShareUserInfo) obj);
            }
        }
    }

    @Override
    public void onPhotosResult(String origin, List<ShareItem> items, int total) {

    }

    @Override
    public void onStatus(String origin, int status) {
        // Status 0 is the only case that changes the list; the listener hears about every status
        // further down.
        if (status == 0) {
            cancelLoad();

            // Removes the first item whose id matches origin, then stops at once, because
            // continuing the for-each after remove would throw ConcurrentModificationException.
            for (ShareItem item : items) {
                if (0 == item.id.compareTo(origin)) {
                    items.remove(item);
                    notifyDataSetChanged();
                    break;
                }
            }
            // With nothing left to show, the cursor is cleared and the first page is requested
            // again.
            if (items.size() == 0) {
                resetLastId();
                refresh();
            }
        }
        if (listener != null)
            listener.onShareDeleted(origin, status);

    }

    private void cancelLoad() {
        if (dataManager != null) {
            dataManager.cancelLoad();
        }
    }

    public void onCommentAdded(Comment newCommentInfo) {
        ShareItem item = findItemById(newCommentInfo.getShare_id());
        if (item == null)
            return;
        addCommentToItem(item, newCommentInfo);
    }

    public ShareItem findItemById(String id) {
        if (items != null && items.size() > 0) {
            for (ShareItem item : items) {
                if (item.id.equals(id))
                    return item;
            }
        }
        return null;
    }

    public void addCommentToItem(ShareItem item, Comment newCommentInfo) {
        List<Comment> arrayList;
        // A share without comments gets a new empty container, so the first added comment has a
        // list to join.
        if (item.getComments() == null) {
            Comments comments = new Comments();
            arrayList = new ArrayList<Comment>();
            comments.setLists(arrayList);
            item.setComments(comments);
        } else {
            arrayList = item.getComments().getLists();
        }

        if (arrayList != null) {
            // Both branches put the new comment first in the list, newest on top.
            if (arrayList.size() > 0)
                arrayList.add(0, newCommentInfo);
            else
                arrayList.add(newCommentInfo);
        }
        // The count grows even when the comment list is null and nothing was inserted.
        item.addCommentsCount(1);

        if (item.getComments() != null)
            notifyDataSetChanged();
    }

    public void removeComment(Comment commentInfo) {
        if (commentInfo == null)
            return;
        ShareItem item = findItemById(commentInfo.getShare_id());
        if (item == null)
            return;
        removeCommentFromItem(item, commentInfo);
    }

    public void removeCommentFromItem(ShareItem item, Comment commentInfo) {
        if (item == null)
            return;
        if (item.getComments() == null)
            return;
        if (item.getComments().getLists() == null)
            return;

        if (commentInfo == null)
            return;
        String id = commentInfo.getId();
        if (id == null)
            return;

        // Ids are compared ignoring case, and only the first match is removed.
        for (int i = 0; i < item.getComments().getLists().size(); i++) {
            Comment info = item.getComments().getLists().get(i);
            if (info == null)
                continue;
            id = info.getId();
            if (id == null)
                continue;
            if (commentInfo.getId().compareToIgnoreCase(info.getId()) == 0) {
                item.getComments().getLists().remove(i);
                break;
            }
        }

        item.subCommentsCount(1);
        notifyDataSetChanged();
    }

    public void addReward(String shareId, int value) {
        ShareItem item = findItemById(shareId);
        if (item == null) {
            return;
        }
        item.addReward_value(value);
        notifyDataSetChanged();
    }

    public void updateLike(String shareId, int like_count, boolean isHasLiked) {

        ShareItem item = findItemById(shareId);
        if (item == null) {
            return;
        }
        // A negative like_count leaves the stored count as it was, so callers can update only the
        // liked flag.
        if (like_count >= 0) {
            item.like_count = like_count;
        }
        // The liked state is stored as 1 or 0.
        item.hasLiked = isHasLiked ? 1 : 0;
        notifyDataSetChanged();
    }

    /**
     * Callbacks from this adapter to its host: load results, deletions and taps on users or
     * comments.
     */
    public interface ShareAdapterListener {

        void onStatusChanged(int result);

        void onShareDeleted(String shareId, int total);

        void onUserClicked(String qid, String nickname, String avatarUrl);

        void onCommentClicked(String shareId, String nickname, String avatarUrl, int type);

        void onListLoaded(boolean isEmpty, int totalCount, ShareUserInfo userInfo);

    }
    @Override
    public void onPhotoShareResult(String filePath, String message, String resultId, String photoId, int code, int achieveAmount) {

    }
}
