/*
 * Backs a ListView of shared photo posts. loadData asks a ShareServerImpl for one page, and the
 * loader reports back to this adapter, which wraps each post with the shared FeedSource, appends
 * it and records the last id for the next request. firstPage and lastId hold the paging state: the
 * first page clears old rows, later pages append, and reset or clearAndReload rewind to the start.
 * Row views send their clicks to onClick and the comment callbacks, which forward them to
 * OnSharePhotoListener. Likes, rewards, comments and deletions made elsewhere find a post by id
 * and trigger a redraw.
 */
package com.qihoo.dr.community.comment;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.qihoo.drive.DrAccount.AccountManager;
import com.qihoo.dr.community.AppResources;
import com.qihoo.dr.community.CommentsView;
import com.qihoo.dr.community.Constants2;
import com.qihoo.dr.community.SharePopup;
import com.qihoo.dr.community.ShareOptionPopup;
import com.qihoo.dr.community.item.ItemSharePhotoView;
import com.qihoo.dr.community.pojo.JavaBean.Comment;
import com.qihoo.dr.community.pojo.JavaBean.Comments;
import com.qihoo.dr.community.pojo.JavaBean.Tags;
import com.qihoo.dr.community.pojo.ShareItem;
import com.qihoo.dr.community.pojo.ShareVideoItem;
import com.qihoo.dr.community.share.FeedSource;
import com.qihoo.dr.community.share.ShareServerImpl;
import com.qihoo.dr.community.helper.QuickVideoQidHelper;
import com.qihoo.dr.utils.AppLog;
import com.qihoo.dr.utils.CommonUtils;
import com.qihoo.dr.utils.DirectoryConfig;
import com.qihoo.dr.utils.NetworkUtils;
import com.qihoo.dr.utils.ToastUtil;
import com.qihoo.dr.utils.ui.CustomViewPager;
import com.qihoo.dr.utils.ui.TextLoadingDialog;

import java.util.ArrayList;
import java.util.List;

public class SharePhotoAdapter2 extends BaseAdapter implements View.OnClickListener, CommentListAdapter.OnCommentActionListener, ShareServerImpl.ShareCallback {
	/**
	 * Rows in display order. Every entry added by onPhotosResult or appendItems is a
	 * ShareVideoItem built around the shared dataSource.
	 */
	protected ArrayList<ShareItem> items = new ArrayList<ShareItem>();
	/**
	 * lastid最后一个id 结果id
	 */
	protected String lastId = "";
	/**
	 * Shared by all wrapped items, and released by clearItems and removeItem.
	 */
	protected FeedSource dataSource;
	/**
	 * 是否第一页
	 */
	private boolean firstPage = true;
	public boolean autoLoad = true;
	public Tags.SubItem subItem;
	private String tagName;
	private OnSharePhotoListener listener;
	public ListMode mode = ListMode.NORMAL_MODE;

	public enum ListMode {
		NORMAL_MODE, /*分享列表模式*/
		FOLLOW_MODE, /*关注列表模式*/
	}
	/**标签详情页中标签ID**/
	private String tagId;
	/**
	 * Bound to the thread that builds the adapter. loadData posts its offline results here, so
	 * onPhotosResult runs later on that thread rather than inside loadData.
	 */
	protected Handler handler = new Handler();
	protected Context context;
	protected Activity activity;
	protected ShareServerImpl loader;
	private CustomViewPager viewPager;
	private TextLoadingDialog loadingDialog;
	/**
	 * Kept so that a newer quick-video qid request can clear the listener of the older one.
	 */
	private QuickVideoQidHelper qidFetcher;

	public SharePhotoAdapter2(FeedSource dataSource, Activity activity, OnSharePhotoListener listener,
			ItemSharePhotoView.TagClickListener tagClickListener, ItemSharePhotoView.GiftClickListener giftClickListener, View doubleTapIcon) {
		this.dataSource = dataSource;
		this.context = activity;
		this.activity = activity;
		this.listener = listener;
		// The loader gets this adapter as its callback, so results come back through the callback
		// methods it implements.
		this.loader = new ShareServerImpl(activity, DirectoryConfig.getInstance().getShareDir(), this);
        this.tagClickListener = tagClickListener;
		this.giftClickListener = giftClickListener;
		this.doubleTapIcon = doubleTapIcon;
	}


	public void setViewPager(CustomViewPager viewPager) {
		this.viewPager = viewPager;
	}

	public void setTagName(String tagName) {
		this.tagName = tagName;
	}

	public void setSubItem(Tags.SubItem subItem) {
		this.subItem = subItem;
	}

	/**
	 * 设置为关注模式还是普通模式
	 */
	public void setMode(ListMode mode) {
		this.mode = mode;
	}

	public void setAutoLoad(boolean autoLoad) {
		this.autoLoad = autoLoad;
	}

	public List<ShareItem> getItems() {
		return items;
	}

	public void onNetworkReady() {
		AppLog.warn("SharePhotoAdapter", "7755 onNetworkOK");
		// Reloads when the list is empty, or when rows exist while firstPage is still set. Once a
		// non-empty page has cleared firstPage, a returning network loads nothing.
		if (this.items.size() == 0 || hasItems()) {
			loadData();
		}
	}

	public void reset() {
		// Rewinds paging only. The rows stay until the next first-page result clears them in
		// onPhotosResult.
		this.lastId = "";
		this.firstPage = true;
	}

	public void loadMore() {
		AppLog.warn("SharePhotoAdapter", "7755 readMore");
		loadData();
	}

	public void loadData() {
		if (!NetworkUtils.isNetworkAvailable(context, Constants2.hostList)) {
			// The stored code is the one onPhotosResult passes to onLoadError when rows are
			// already shown.
			loader.setRetcode(110);
			// The cache is read only when nothing is shown yet. With rows present the posted
			// result carries null and retcode -1, so the existing rows stay.
			boolean showCache = items == null || items.size() == 0;
			handler.post(new Runnable() {
				@Override
				public void run() {
					List<ShareItem> cachedList = showCache ? loader.getCachedSharePhotos() : null;
					// Example: with an empty list and three cached posts, the retcode is 0 and
					// they load as a normal first page. A null cache gives -1, and because the
					// cache is still null on the second read, the result ends in onLoadError(-1).
					onPhotosResult("", cachedList, cachedList != null && cachedList.size() > 0 ? 0 : -1);
				}
			});
			return;
		}
		String category_url = null;
		if (subItem != null) {
			category_url = subItem.url;
		}
		// lastId is "" after a reset; otherwise it is the id of the last item of the previous
		// page. Coordinates are sent as 0.00.
		loader.loadSharePhotosAsync(category_url, lastId, 0.00, 0.00);
	}

	public boolean isFirstPage() {
		return firstPage;
	}

	@Override
	public void onPhotosResult(String tag, List<ShareItem> photoList, int retcode) {
		// On failure with rows shown, the loader's stored code is reported and the list is kept.
		// With an empty list, cached posts take the place of the failed page, and only a null
		// cache ends in onLoadError with the given code.
		if (retcode != 0) {
			if (items == null) return;
			if (items != null && items.size() > 0) {
				if (listener != null) listener.onLoadError(loader.getRetcode());
				return;
			}
			photoList = loader.getCachedSharePhotos();
			if (photoList == null) {
				if (listener != null) listener.onLoadError(retcode);
				return;
			}
		}

		// 第一页时先清空旧数据
		if (isFirstPage()) {
			AppLog.warn("SharePhotoAdapter", "onGetSharePhotosFinish clearShareItems photoList = " + photoList);
			// Clearing comes after the error checks, so a failure never empties a shown list,
			// while an empty successful first page does empty it.
			clearItems();
		}

		boolean bEmpty = (photoList == null || photoList.size() == 0);

		if (!bEmpty) {
			for (int i = 0; i < photoList.size(); ++i) {
				items.add(toVideoItem(photoList.get(i)));
			}
			AppLog.warn("SharePhotoAdapter", "onGetSharePhotosFinish ID=" + tag + " count=" + photoList.size());
			// firstPage turns false only on a non-empty page, so after an empty reply the next
			// result is still treated as a first page.
			updateLastId(photoList);
			firstPage = false;
			notifyDataSetChanged();
			listener.onLoadFinished(false, retcode);
		} else {
			// true tells the listener that this page added no rows.
			listener.onLoadFinished(true, retcode);
		}
	}

	protected void updateLastId(List<ShareItem> photoList) {
		// Only called with a non-empty list, so the last index is valid. UserSharePhotoAdapter
		// replaces this value afterwards with relate_id.
		lastId = photoList.get(photoList.size() - 1).id;
	}

	public ShareVideoItem toVideoItem(ShareItem shareItem) {
		return new ShareVideoItem(shareItem, dataSource);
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
		// The position serves as the id, so ids move when rows are inserted or removed.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ItemSharePhotoView itemView = null;
		ShareItem item = items.get(position);
		// Positions are written into the item and its comments on every bind, so that click
		// handlers can map a view back to its row in items.
		item.positionListView = position;

		if (null != item.comments) {
			item.comments.positionListView = position;
			item.comments.shareItem = item;
		}
		// On a tag detail page, every bound item is stamped with that tag's id and the name from
		// setTagName.
		if (!TextUtils.isEmpty(tagId)) {
			item.tag_id = tagId;
			item.tag_name = tagName;
		}
		// Listeners and helpers are wired only when a new row view is inflated. Recycled views
		// keep them, and only setData and the paths change per bind.
		if (convertView == null) {
			itemView = (ItemSharePhotoView) LayoutInflater.from(context).inflate(AppResources.layout.item_share_photo, parent, false);
			itemView.setActivity(activity);
			itemView.setDoubleTapLikeAnimationIcon(doubleTapIcon);
			itemView.setOnBtnClickListener(this);
			itemView.setTagClickListener(tagClickListener);
			itemView.setGiftClickListener(giftClickListener);
			itemView.getCommentView().setCallback(this);
			itemView.setSharePhotoAdapter(this);
			itemView.getCommentView().setOnItemClickListener(new CommentsView.OnItemClickListener() {
				@Override
				public void onItemClick(ShareItem shareItem, View view, int position) {
					if (null != shareItem && null != shareItem.getComments() && null != shareItem.getComments().getLists()) {
						List<Comment> commentsList = shareItem.getComments().getLists();
						// Taps on positions outside the comment list are ignored.
						if (position < 0 || position >= commentsList.size()) {
							return;
						}
						Comment comment = commentsList.get(position);
						replyToComment(comment);
					}
				}
			});
			itemView.setViewPager(viewPager);
		} else {
			itemView = (ItemSharePhotoView) convertView;
		}
		itemView.setData(item);
		// Paths are built from item.photo inside the share directory: photo "abc" gives
		// shareDir/abc.jpg and shareDir/abc.thum.jpg.
		item.photoPath = buildPhotoPath(item.photo);
		item.photoThumbPath = buildThumbPath(item.photo);
		return itemView;
	}

	private String buildPhotoPath(String photo) {
		return DirectoryConfig.getInstance().getShareDir() + "/" + photo + ".jpg";
	}

	private String buildThumbPath(String photo) {
		return DirectoryConfig.getInstance().getShareDir() + "/" + photo + ".thum.jpg";
	}

	@Override
	public void onClick(View v) {
		// Dispatches by view id. The share, comment and option buttons carry their
		// ItemSharePhotoView as tag, while avatar, nickname and header carry the ShareItem.
		// Content areas carry the row view, whose positionListView selects the item. The comment
		// button sends action 1 and content taps send action 0.
		int vid = v.getId();
		if (vid == AppResources.id.btnShare) {
			onShareClicked(v);
		} else if (vid == AppResources.id.btn_comment) {
			notifyCommentAction((ItemSharePhotoView) v.getTag(), 1);
		} else if (vid == AppResources.id.btn_option) {
			showOptionMenu(v, (ItemSharePhotoView) v.getTag());
		} else if (vid == AppResources.id.image_user_avatar || vid == AppResources.id.nickname
				|| vid == AppResources.id.item_top) {
			onAvatarClicked(v, (ShareItem) v.getTag());
		} else if (vid == AppResources.id.layout_desc || vid == AppResources.id.tag_list
				|| vid == AppResources.id.img_share || vid == AppResources.id.traffic_location
				|| vid == AppResources.id.tv_message || vid == AppResources.id.photo_layout) {
			int position = ((ItemSharePhotoView) v.getTag()).getData().positionListView;
			notifyItemAction(position, 0);
		}
	}

	/**
	 * 评论点击
	 */
	private void replyToComment(Comment comment) {
		if (comment == null) return;
		// Opens the post the comment belongs to with the same action 0 as a content tap.
		int position = comment.positionListView;
		notifyItemAction(position, 0);
	}

	private void onShareClicked(View v) {
		// A tap that CommonUtils reports as a double click is dropped. The option, comment and
		// avatar handlers use the same check.
		if (CommonUtils.isDoubleClick()) {
			return;
		}
		openPhotoDetail(v);
	}

	protected void notifyItemAction(int position, int action) {
		if (listener != null) {
			// The listener gets the live items list itself, together with the row position.
			listener.onItemAction(items, position, action);
		}
	}

	private void showOptionMenu(View v, ItemSharePhotoView photoView) {
		if (CommonUtils.isDoubleClick()) {
			return;
		}
		AppLog.warn("SharePhotoAdapter", "onClickOption v = " + v);
		ShareOptionPopup.create((Activity) context, "TRANSACTION_COMMUNITY")//
				.setShareItem(((ItemSharePhotoView) v.getTag()).getData())//
		.setCaptureView(photoView.getThumImageViewCompatVide())
		.setCurrentUserId(AccountManager.getInstance().getUserId())//
		.setShareCallback(this)//
		.setShowDownload(true)
		.setShowReport(true)//
		.show(v);
	}

	private void notifyCommentAction(ItemSharePhotoView photoView, int action) {
		if (CommonUtils.isDoubleClick()) {
			return;
		}
		ShareItem item = photoView.getData();
		if (listener != null) {
			listener.onItemAction(items, item.positionListView, action);
		}
	}

	public interface OnSharePhotoListener {
		void onShareSelected(ShareItem item, String qid, String nickName,String avatar);

		void onItemRemoved(String id);

		void onDeleteFailed(String shareId, int status);

		void onItemAction(ArrayList<ShareItem> items, int position, int action);

		void onLoadFinished(boolean isEmpty, int retcode);

		void onLoadError(int errorCode);
	}

	private void onAvatarClicked(View v, ShareItem item) {
		if (CommonUtils.isDoubleClick()) {
			return;
		}
		// A post without a qid fetches one first only when it is a quick video. Any other post
		// without a qid does nothing.
		if (item == null) return;
		if (TextUtils.isEmpty(item.qid)) {
			if (item.isQuickVideo()) {
				requestQid(v, item, new QuickVideoQidHelper.Listener() {
					@Override
					public void onQidReady(String qid) {
						// The fetched qid is stored on the item, so later taps on it skip the
						// request.
						item.qid = qid;
						if (listener != null) {
							listener.onShareSelected(item, item.qid,item.nickName,item.getImageUrl());
						}
					}

					// requestQid has already dismissed the dialog and shown a toast, so nothing
					// more is done here.
					@Override
					public void onError() {
					}
				});
			}
		} else {
			if (listener != null) {
				listener.onShareSelected(item, item.qid,item.nickName,item.getImageUrl());
			}
		}
	}

	private void requestQid(View v, ShareItem item, QuickVideoQidHelper.Listener qidListener) {
		// Before the new helper replaces the old one, any open dialog is closed and the previous
		// helper's listener is cleared.
		if (loadingDialog != null) {
			loadingDialog.dismiss();
		}
		if (qidFetcher != null) {
			qidFetcher.clearListener();
		}
		qidFetcher = new QuickVideoQidHelper(item.id, new QuickVideoQidHelper.Listener() {
			@Override
			public void onQidReady(String qid) {
				if (loadingDialog != null) {
					loadingDialog.dismiss();
				}
				if (qidListener != null) {
					qidListener.onQidReady(qid);
				}
			}

			@Override
			public void onError() {
				if (loadingDialog != null) {
					loadingDialog.dismiss();
				}
				ToastUtil.showToast(context, context.getString(AppResources.string.media_player_network_error));
			}
		});
		// The dialog is created and shown before the request starts, so either callback has a
		// dialog to dismiss.
		loadingDialog = TextLoadingDialog.createWithResId(context, AppResources.string.ID_Loading);
		loadingDialog.show();
		qidFetcher.requestQid(context);
	}

	@Override
	public void onAvatarClick(Comment comment) {
		if (listener != null) {
			listener.onShareSelected(comment.shareItem, comment.getQid(), comment.getNickname(),comment.getAvatar_url());
		}
	}

	@Override
	public void onNicknameClick(Comment comment) {
		if (listener != null) {
			listener.onShareSelected(comment.shareItem, comment.getQid(), comment.getNickname(),comment.getAvatar_url());
		}
	}

	@Override
	public void onReplyClick(Comment comment) {
		if (listener != null) {
			// Opens the profile of the user being replied to, not the comment's author.
			listener.onShareSelected(comment.shareItem, comment.getReply_qid(),comment.getReply_nickname(),comment.getReply_avatar_url());
		}
	}

	@Override
	public void onMessageClick(Comment comment) {
		replyToComment(comment);
	}

	private void openPhotoDetail(View v) {
		SharePopup.create((Activity) context)//
				.setShareItem(((ItemSharePhotoView) v.getTag()).getData())//
				.setResultListener(this)//
				.show(v);
	}

	public boolean hasItems() {
		// True only when rows exist and firstPage is still set, as after reset without a reload or
		// after appendItems on a fresh adapter.
		return items != null && items.size() > 0 && firstPage;
	}

	public void appendItems(List<ShareItem> newItems) {
		// Adds rows without touching lastId or firstPage, so the next loadData continues from the
		// last loaded page.
		if (newItems == null) return;
		for (int i = 0; i < newItems.size(); i++) {
			ShareItem item = newItems.get(i);
			items.add(new ShareVideoItem(item, dataSource));
		}
		notifyDataSetChanged();
	}

	public void removeItem(ShareItem item) {
		if (item == null) return;
		// The shared dataSource is released before the list changes.
		releaseDataSource();
		for (ShareItem item2 : items) {
			// Only the first match by id is removed. Breaking right after remove keeps the
			// for-each iterator from advancing over the changed list.
			if (item2.id.compareTo(item.id) == 0) {
				items.remove(item2);
				notifyDataSetChanged();
				break;
			}
		}
		// The listener is told even when no row had that id.
		if (listener != null) {
			listener.onItemRemoved(item.id);
		}
		// Removing the last row rewinds paging and requests a fresh first page.
		if (items.size() == 0) {
			reset();
			loadMore();
		}
	}

	@Override
	public void onPhotoShareResult(String filePath, String message, String resultId, String photoId, int code, int achieveAmount) {
		// ignored
	}

	@Override
	public void onStatus(String id, int status) {
		// Status 0 is ignored; any other status is passed on to onDeleteFailed.
		if (status != 0) {
			if (listener != null) {
				listener.onDeleteFailed(id, status);
			}
		}
	}

	@Override
	public void onProfileListResult(String tag, List<ShareItem> photoList,
			int retcode, Object param) {
		// ignored
	}

	public void onListAttached(ListView listview) {
	}

	public void clearAndReload() {
		// Resets paging and clears the rows, but sends no request; loadData has to be called to
		// fetch again.
		lastId = "";
		firstPage = true;
		clearItems();
		notifyDataSetChanged();
	}

	public void clearItems() {
		// An already empty list returns early, so dataSource is not released in that case.
		if (items == null || items.isEmpty()) return;
		items.clear();
		releaseDataSource();
		notifyDataSetChanged();
	}

	private void releaseDataSource() {
		if (dataSource != null) {
			dataSource.release();
		}
	}

	public boolean isBusy() {
		if (loader != null) {
			return loader.isBusy();
		}
		return false;
	}

	public void updateLike(String shareId, int likeCount, boolean hasLiked) {
		ShareItem shareItem = findItem(shareId);
		if (shareItem == null) {
			return;
		}
		// A negative count keeps the stored count while the liked flag is still written; for
		// example, (-1, true) only sets hasLiked to 1.
		if (likeCount >= 0) {
			shareItem.like_count = likeCount;
		}
		shareItem.hasLiked = hasLiked ? 1 : 0;

		notifyDataSetChanged();
	}

	// 赠送礼物，更新界面
	public void addReward(String shareId, int value) {
		ShareItem shareItem = findItem(shareId);
		if (shareItem == null)
			return;
		shareItem.addReward_value(value);
		notifyDataSetChanged();
	}

	public void deleteItem(ShareItem shareItem) {
		removeItem(shareItem);
	}

	public void addComment(Comment comment) {
		// Does nothing when no loaded post has the comment's share id.
		ShareItem shareItem = findItem(comment.getShare_id());
		if (shareItem == null)
			return;
		insertComment(shareItem, comment);
	}

	public void removeComment(Comment comment) {
		if (comment == null)
			return;
		ShareItem shareItem = findItem(comment.getShare_id());
		if (shareItem == null)
			return;
		deleteComment(shareItem, comment);
	}

	public void insertComment(ShareItem shareItem, Comment comment) {
		Comments comments = shareItem.getComments();
		List<Comment> clist;
		// A post with no Comments object gets a new one with an empty list before the insert.
		if (comments == null) {
			comments = new Comments();
			clist = new ArrayList<Comment>();
			comments.setLists(clist);
			shareItem.setComments(comments);
		} else {
			clist = comments.getLists();
		}
		if (clist != null) {
			// New comments go to the front, so the newest is shown first.
			if (clist.size() > 0) {
				clist.add(0, comment);
			} else {
				clist.add(comment);
			}
		}
		shareItem.addCommentsCount(1);
		if (shareItem.getComments() != null) {
			notifyDataSetChanged();
		}
	}

	public void deleteComment(ShareItem shareItem, Comment comment) {
		if (shareItem == null || shareItem.getComments() == null
				|| shareItem.getComments().getLists() == null || comment == null || comment.getId() == null) {
			return;
		}
		// Removes only the first comment whose id matches, ignoring case.
		for (int i = 0; i < shareItem.getComments().getLists().size(); i++) {
			Comment shareItemComment = shareItem.getComments().getLists().get(i);
			if (shareItemComment != null && shareItemComment.getId() != null) {
				if (comment.getId()
						.compareToIgnoreCase(shareItemComment.getId()) == 0) {
					shareItem.getComments().getLists().remove(i);
					break;
				}
			}
		}
		shareItem.subCommentsCount(1);
		notifyDataSetChanged();
	}

	public ShareItem findItem(String shareId) {
		// Linear scan that returns the first item whose id equals shareId. An empty id, an empty
		// list or no match gives null.
		if (items != null && items.size() > 0) {
			if (!TextUtils.isEmpty(shareId)) {
				for (ShareItem shareItem : items) {
					if (shareItem != null) {
						if (shareItem.id != null) {
							if (shareItem.id.equals(shareId)) {
								return shareItem;
							}
						}
					}
				}
			}
		}
		return null;
	}

	private ItemSharePhotoView.TagClickListener tagClickListener;

	private ItemSharePhotoView.GiftClickListener giftClickListener;

	/**
	 * 双击喜欢动画图标
	 */

	protected View doubleTapIcon;

	/**
	 * A non-empty id makes getView stamp every bound item with this id and the name given to
	 * setTagName.
	 */
	public void setTagId(String tagId) {
		this.tagId = tagId;
	}
}
