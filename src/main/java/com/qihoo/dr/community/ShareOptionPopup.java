/*
 * Shows a popup of share targets and post actions for a community item, a bare photo URL or plain
 * text, and carries out the option the user picks. Callers configure it through chained setters
 * and then call show(), which runs initSharers to build per-platform content and tag the five
 * platform option views with their sharers. show() then either opens the popup or, when a
 * ShareType is preset, starts that share directly. A platform share goes through selectSharer and
 * performShare, which gather title, message, bitmap, local image path, thumbnail URL and share
 * URL, then register a one-shot receiver that hands the result to currentSharer. Actions that need
 * an account park a Runnable in pendingAction until the login broadcast arrives.
 */
package com.qihoo.dr.community;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.facebook.common.references.CloseableReference;
import com.facebook.datasource.DataSource;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.core.ImagePipeline;
import com.facebook.imagepipeline.image.CloseableBitmap;
import com.facebook.imagepipeline.image.CloseableImage;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.qihoo.drive.DrAccount.AccountManager;
import com.qihoo.drive.PhotoDownloadWrapper;
import com.qihoo.drive.VideoDownloadWrapper;
import com.qihoo.dr.appcommon.log.Logger2;
import com.qihoo.dr.community.pojo.JavaBean.PhotoTag;
import com.qihoo.dr.community.pojo.ShareItem;
import com.qihoo.dr.community.share.UserAgentUtils;
import com.qihoo.dr.community.share2.BaseSharer;
import com.qihoo.dr.community.share2.DefaultShareContent;
import com.qihoo.dr.community.share2.DescriptionOnlyShareContent;
import com.qihoo.dr.community.share2.PassThroughSharer;
import com.qihoo.dr.community.share2.QQSharer;
import com.qihoo.dr.community.share2.QZoneSharer;
import com.qihoo.dr.community.share2.ShareContent;
import com.qihoo.dr.community.share2.WeiXinSessionShareContent;
import com.qihoo.dr.community.share2.WeiXinSessionSharer;
import com.qihoo.dr.community.share2.WeiXinSharer;
import com.qihoo.dr.community.share2.WeiXinTimelineShareContent;
import com.qihoo.dr.community.share2.WeiXinTimelineSharer;
import com.qihoo.dr.community.share2.WeiboShareContent;
import com.qihoo.dr.community.task.ReqCherryAfterShareTask;
import com.qihoo.dr.community.v2.util.CommunityPaths;
import com.qihoo.dr.utils.AppLog;
import com.qihoo.dr.utils.BroadcastUtils;
import com.qihoo.dr.utils.CommonUtils;
import com.qihoo.dr.utils.DialogUtils;
import com.qihoo.dr.utils.ImageUtil;
import com.qihoo.dr.utils.ThumbnailUtil;
import com.qihoo.dr.utils.ToastUtil;
import com.qihoo.dr.utils.fresco.FrescoUtils;
import com.qihoo.dr.utils.http.task.AsyncCallback;
import com.qihoo.dr.utils.analytics.StatAgentHelper;
import com.qihoo.dr.utils.ui.TextLoadingDialog;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.concurrent.Callable;

import org.json.JSONObject;

import rx.Observable;
import rx.Observer;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class ShareOptionPopup extends OptionPopupWindow implements View.OnClickListener {
	private static final String tag = "ShareOptionPopup";
	private static final int layoutId = AppResources.CommunityLayoutRes.popup_share_option;
	/**
	 * Consulted only when no ShareItem is set; a non-empty value selects the photo-based share
	 * content in initSharers, treated as the user's own share.
	 */
	private String sharePhotoUrl;
	/**
	 * Thumbnail URL handed to sharers only when no ShareItem is set; otherwise getThumbUrl derives
	 * one from the item.
	 */
	private String shareImageUrl;
	/**
	 * When non-empty, getShareUrl returns this instead of the detail URL built from the item id.
	 */
	private String shareUrlOverride;
	/**
	 * Title and message below are used only when no ShareItem is set; with an item, the title is
	 * null and the item's own message is used.
	 */
	private String shareTitle;
	private String shareMessage;
	private View[] optionViews;
	private View moreOption;
	private View copyUrlView;
	private View deleteView;
	private View gotoView;
	private View reportView;
	private View downloadView;
	private View cancelView;
	private View captureView;
	// 不为 NONE 时，show() 不弹出窗口，而是直接执行对应的分享选项.
	private ShareType selectedShareType = ShareType.NONE;
	private TextView titleView;
	private com.qihoo.dr.community.share.ShareServerImpl.ShareCallback shareCallback;
	private ShareItem shareItem;
	/**
	 * Starts as the account qid read when the popup is constructed; isSelfShare compares it with
	 * the item's qid to decide report and delete visibility.
	 */
	private String currentUserId = AccountManager.getInstance().getQid();
	private boolean enabledFlag = true;
	private boolean showFriendShare;
	private boolean showDownload;
	private boolean showReport;
	private String sourceTag;
	/**
	 * Set by selectSharer before each share, so that a result broadcast arriving later reaches the
	 * sharer that started it.
	 */
	private BaseSharer currentSharer;
	/**
	 * Holds at most one action waiting for login. A new runAfterLogin call replaces it, and a
	 * login cancel or dismiss() drops it.
	 */
	private Runnable pendingAction;
	/**
	 * Rebuilt on every show(); copyShareUrl uses it to format the copied text.
	 */
	private DescriptionOnlyShareContent textSharer;
	private final BroadcastReceiver loginReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			AppLog.warn(tag, "1838  mLoginReceiver onReceive");
			// 注销，保证只监听一次。
			unregisterLoginReceivers();
			AccountManager mgr = AccountManager.getInstance();
			if (!mgr.isLoggedIn()) {
				// 登录失败
				return;
			}
			// Cleared after running so the same action never runs twice. reportShare re-enters
			// here and now finds the user logged in.
			if (pendingAction != null) {
				pendingAction.run();
				pendingAction = null;
			}
		}
	};
	private final BroadcastReceiver loginCancelReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			AppLog.warn(tag, "1838  mLoginCancelReceiver onReceive");
			// 注销，保证只监听一次。
			unregisterLoginReceivers();
			pendingAction = null;
		}
	};
	private BroadcastReceiver shareResultReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// The platform result travels wrapped under ARG_DATA. The receiver unregisters itself
			// even when that extra is absent, so each registration handles one broadcast.
			Intent data = (Intent) intent.getParcelableExtra("ARG_DATA");
			if (data != null) {
				dispatchResult(data);
			}
			// 取消注册
			BroadcastUtils.unregisterReceiver(activity, shareResultReceiver);
		}
	};

	/**
	 * Protected so that subclasses can supply a different layout; other callers go through
	 * create().
	 */
	protected ShareOptionPopup(final Activity activity, int layoutResID, String sourceTag) {
		super(activity, layoutResID);
		this.sourceTag = sourceTag;
	}

	/**
	 * The type's code indexes optionViews in show(), so only NONE or a type with code 0–4 is
	 * usable.
	 */
	public ShareOptionPopup setSelectedShareType(ShareType selectedShareType) {
		this.selectedShareType = selectedShareType;
		return this;
	}

	public ShareOptionPopup setCaptureView(View captureView) {
		this.captureView = captureView;
		return this;
	}

	/**
	 * Builds the popup with the standard share layout.
	 */
	public static ShareOptionPopup create(Activity act, String sourceTag) {
		return new ShareOptionPopup(act, layoutId, sourceTag);
	}

	public ShareOptionPopup setShareItem(ShareItem data) {
		this.shareItem = data;
		AppLog.warn(tag, "setSharePhotoItem mSharePhotoItem = " + this.shareItem + " shareId = " + (this.shareItem != null ? this.shareItem.id : "null"));
		return this;
	}

	public ShareOptionPopup setShareUrl(String url) {
		this.shareUrlOverride = url;
		return this;
	}

	public ShareOptionPopup setShareTitle(String title) {
		this.shareTitle = title;
		return this;
	}

	public ShareOptionPopup setShareMessage(String message) {
		this.shareMessage = message;
		return this;
	}

	public ShareOptionPopup setShareImageUrl(String shareImageUrl) {
		this.shareImageUrl = shareImageUrl;
		return this;
	}

	public ShareOptionPopup setSharePhotoUrl(String photoUrl) {
		this.sharePhotoUrl = photoUrl;
		return this;
	}

	/**
	 * This needs bindOptions() to have run, since deleteView must exist. initSharers() hides
	 * deleteView again on every show().
	 */
	public ShareOptionPopup setCurrentUserId(String userId) {
		this.currentUserId = userId;
		if (isSelfShare()) {
			deleteView.setVisibility(View.VISIBLE);
		} else {
			deleteView.setVisibility(View.GONE);
		}
		return this;
	}

	public ShareOptionPopup setShareCallback(com.qihoo.dr.community.share.ShareServerImpl.ShareCallback callback) {
		this.shareCallback = callback;
		return this;
	}

	public ShareOptionPopup setEnabledFlag(boolean enabled) {
		this.enabledFlag = enabled;
		return this;
	}

	public ShareOptionPopup setShowFriendShare(boolean show) {
		this.showFriendShare = show;
		return this;
	}

	public ShareOptionPopup setShowDownload(boolean show) {
		this.showDownload = show;
		return this;
	}

	public ShareOptionPopup setShowReport(boolean show) {
		this.showReport = show;
		return this;
	}

	/**
	 * Needs titleView, which bindOptions assigns.
	 */
	public ShareOptionPopup setTitle(int title) {
		titleView.setText(title);
		return this;
	}

	@Override
	public void bindOptions() {
		// Slots 0–4 are ordered so that ShareType codes select them directly. This popup is the
		// single click listener for every option and for cancel.
		optionViews = new View[5];
		optionViews[0] = findChildView(AppResources.ViewIds.tv_option0);
		optionViews[0].setOnClickListener(this);
		optionViews[1] = findChildView(AppResources.ViewIds.tv_option1);
		optionViews[1].setOnClickListener(this);
		optionViews[2] = findChildView(AppResources.ViewIds.tv_option2);
		optionViews[2].setOnClickListener(this);
		optionViews[3] = findChildView(AppResources.ViewIds.tv_option3);
		optionViews[3].setOnClickListener(this);
		optionViews[4] = findChildView(AppResources.ViewIds.tv_option4);
		optionViews[4].setOnClickListener(this);

		moreOption = findChildView(AppResources.ViewIds.tv_option5);
		moreOption.setOnClickListener(this);
		copyUrlView = findChildView(AppResources.ViewIds.tv_copyUrl);
		copyUrlView.setOnClickListener(this);
		deleteView = findChildView(AppResources.ViewIds.tv_delete);
		deleteView.setOnClickListener(this);
		gotoView = findChildView(AppResources.ViewIds.tv_goto);
		gotoView.setOnClickListener(this);
		downloadView = findChildView(AppResources.ViewIds.tv_download);
		downloadView.setOnClickListener(this);
		reportView = findChildView(AppResources.ViewIds.tv_report);
		reportView.setOnClickListener(this);
		cancelView = findChildView(AppResources.ViewIds.btn_cancel);
		cancelView.setOnClickListener(this);

		titleView = (TextView) findChildView(AppResources.ViewIds.tv_title);
	}

	private void initSharers() {
		AppLog.warn(tag, "initSharer mSharePhotoItem = " + shareItem);
		ShareContent sessionContent, timelineContent, weiboContent, qqContent, qZoneContent;
		String shareId = "";
		// Content comes from one of three sources in order: a ShareItem (its nickname as
		// introduction, plus the self-share flag), a bare photo URL (always treated as a self
		// share), or default content. shareId stays empty unless an item is set.
		if (shareItem != null) {
			String introduction = shareItem.getNickName();
			shareId = shareItem.id;
			AppLog.warn(tag, "initSharer shareId = " + shareId);
			sessionContent = new WeiXinSessionShareContent(activity, isSelfShare(), introduction);
			timelineContent = new WeiXinTimelineShareContent(activity, isSelfShare(), introduction);
			weiboContent = new WeiboShareContent(activity, isSelfShare(), introduction);
			qqContent = new WeiXinSessionShareContent(activity, isSelfShare(), introduction);
			qZoneContent = new WeiXinSessionShareContent(activity, isSelfShare(), introduction);
		} else if (!TextUtils.isEmpty(sharePhotoUrl)) {
			sessionContent = new WeiXinSessionShareContent(activity, true, sharePhotoUrl);
			timelineContent = new WeiXinTimelineShareContent(activity, true, sharePhotoUrl);
			weiboContent = new WeiboShareContent(activity, true, sharePhotoUrl);
			qqContent = new WeiXinSessionShareContent(activity, true, sharePhotoUrl);
			qZoneContent = new WeiXinSessionShareContent(activity, true, sharePhotoUrl);
		} else {
			sessionContent = new DefaultShareContent(activity);
			timelineContent = new DefaultShareContent(activity);
			weiboContent = new DefaultShareContent(activity);
			qqContent = new DefaultShareContent(activity);
			qZoneContent = new DefaultShareContent(activity);
		}
		// The session sharer is initialised first because its WeChat install check decides whether
		// both WeChat slots are shown and re-tagged. When they are hidden, their tags are left
		// unchanged.
		WeiXinSharer sessionSharer = new WeiXinSessionSharer(sessionContent, shareId, sourceTag, AppResources.Drawable2.share_app_icon);
		sessionSharer.initWithActivity(activity);
		if (sessionSharer.isWeiXinInstalled()) {
			optionViews[0].setTag(sessionSharer);
			optionViews[1].setTag(new WeiXinTimelineSharer(timelineContent, shareId, sourceTag, AppResources.Drawable2.share_weixin_timeline_app_icon));
			optionViews[0].setVisibility(View.VISIBLE);
			optionViews[1].setVisibility(View.VISIBLE);
		} else {
			optionViews[0].setVisibility(View.GONE);
			optionViews[1].setVisibility(View.GONE);
		}
		// Slots 2–4 are re-tagged on every show so they carry the current content and shareId.
		optionViews[2].setTag(new PassThroughSharer(weiboContent, shareId, sourceTag));
		optionViews[3].setTag(new QQSharer(qqContent, shareId, sourceTag));
		optionViews[4].setTag(new QZoneSharer(qZoneContent, shareId, sourceTag));
		textSharer = new DescriptionOnlyShareContent(activity, isSelfShare(), null);

		// Delete and go-home start hidden on every show; calling setCurrentUserId after show() is
		// what can make delete visible again.
		deleteView.setVisibility(View.GONE);
		gotoView.setVisibility(View.GONE);
		if (showReport) {
			if (isSelfShare()) {// 当是自己分享的时候不会进行自己举报.
				reportView.setVisibility(View.GONE);
			} else {
				reportView.setVisibility(View.VISIBLE);
			}
		} else {
			reportView.setVisibility(View.GONE);
		}
		// Download is offered only when enabled by the caller and VideoDownloadWrapper reports its
		// tail file present.
		if (showDownload) {
			if (!VideoDownloadWrapper.isTailFileExists(activity)) {
				downloadView.setVisibility(View.GONE);
			} else {
				downloadView.setVisibility(View.VISIBLE);
			}
		} else {
			downloadView.setVisibility(View.GONE);
		}
	}

	private static void showEmptyDialog(Context mActivity) {
		Dialog dialog = DialogUtils.layoutDialogWithButtonText(mActivity, AppResources.CommunityLayoutRes.dialog_notify, AppResources.CommunityStringRes.toast_tips_share_no_login_title, AppResources.CommunityStringRes.toast_tips_share_no_login, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		}, null, AppResources.CommunityStringRes.ID_I_Know);
		dialog.setCancelable(true);
		dialog.show();
	}

	public static void shareAndReward(final Context mActivity, String shareId, String shareType, String shareAppId) {
		// The pending release type is logged once and then cleared, so later shares do not count
		// as a release share again.
		if (Constants2.storage != null && !TextUtils.isEmpty(Constants2.storage.getReleaseType())) {
			StatAgentHelper.onEventWithParam(mActivity, "release_share_success", "release_share_success_type", Constants2.storage.getReleaseType());
			Constants2.storage.setReleaseType(null);
		}

		AppLog.warn(tag, "reqCherryAfterShare shareType = " + shareType);
		AccountManager mgr = AccountManager.getInstance();
		final Context context = mActivity;
		boolean logined = mgr.isLoggedIn();
		// Without login no reward is requested; the user only sees the notice dialog.
		if (!logined) {
			showEmptyDialog(context);
			return;
		}
		// 需要奖励.
		final TextLoadingDialog mReqCherryDialog = TextLoadingDialog.create(mActivity, mActivity.getString(AppResources.CommunityStringRes.text_loadint_text));
		mReqCherryDialog.show();
		ReqCherryAfterShareTask mReqCherryTask = new ReqCherryAfterShareTask(mActivity);
		// The loading dialog is hidden for every result. Only code 0 with errcode 0 shows the
		// reward toast and sends the cherry-changed broadcast; optInt yields 0 for an absent
		// errcode. A missing data object throws inside the try and is only logged.
		mReqCherryTask.run(new AsyncCallback<JSONObject>() {
			@Override
			public void onResult(int code, String message, JSONObject responseJson) {
				mReqCherryDialog.hide2();
				if (code == 0) {
					if (responseJson != null && responseJson.optInt("errcode") == 0) {
						try {
							int achieve_amount = responseJson.optJSONObject("data").optInt("achieve_amount");
							showCherryToast(mActivity, achieve_amount);
							BroadcastUtils.sendCherryChangedBroadcast(mActivity);
						} catch (Exception e) {
							AppLog.warnWithTrace(tag, "reqCherryAfterShare", e);
						}
					}
				}
			}
		}, shareId, shareType, shareAppId);
	}

	/**
	 * A non-zero amount adds a second line: for example 5 becomes "+5" formatted into
	 * toast_tips_cherry. For 0, msg stays null and only the share-ok toast text is passed.
	 */
	private static void showCherryToast(Context context, int achieve_amount) {
		AppLog.warn(tag, "showReqCherrySucessView achieve_amount = " + achieve_amount);
		String msg = null;
		if (achieve_amount != 0) {
			msg = context.getString(AppResources.CommunityStringRes.toast_tips_cherry, "+" + achieve_amount);
		}
		ToastUtil.showOkToast(context, AppResources.CommunityStringRes.toast_tips_share_ok, msg);
	}

	@Override
	public void dismiss() {
		// 取消注册
		BroadcastUtils.unregisterReceiver(activity, shareResultReceiver);
		unregisterLoginReceivers();
		pendingAction = null;
		super.dismiss();
	}

	@Override
	public void show(final View anchorView) {
		// Runs on every show so that tags, visibility and content reflect any setter called since
		// the previous show.
		initSharers();
		if (selectedShareType != ShareType.NONE) {
			// The share is posted to the anchor's queue rather than run inline, so it starts after
			// the current call returns. initSharers() has already tagged the option views by then.
			anchorView.post(new Runnable() {
				@Override
				public void run() {
					// For example, QQ has code 3, so optionViews[3] is used, which initSharers
					// tagged with the QQSharer.
					selectSharer(optionViews[selectedShareType.getCode()]);
				}
			});
		} else {
			super.show(anchorView);
		}
	}

	private boolean isSelfShare() {
		// False when either the user id or the item is missing, so anonymous viewers and item-less
		// shares never count as self shares.
		if (!TextUtils.isEmpty(currentUserId) && shareItem != null) {
			return currentUserId.equals(shareItem.qid);
		}
		return false;
	}

	public void dispatchResult(Object data) {
		// Results that arrive before any sharer has been chosen are dropped.
		if (currentSharer != null) {
			currentSharer.handleResult(data);
		}
	}

	@Override
	public void onClick(View v) {
		// Rapid repeat taps are ignored entirely, including the tracking and release-type clearing
		// below.
		if (CommonUtils.isDoubleClick()) {
			return;
		}
		int id = v.getId();
		if (id == AppResources.ViewIds.tv_option0 || id == AppResources.ViewIds.tv_option1 || id == AppResources.ViewIds.tv_option2 ||
				id == AppResources.ViewIds.tv_option3 || id == AppResources.ViewIds.tv_option4) {
			selectSharer(v);
		} else if (id == AppResources.ViewIds.tv_option5) {
			shareViaSystem();
		} else if (id == AppResources.ViewIds.tv_copyUrl) {
			copyShareUrl();
		} else if (id == AppResources.ViewIds.tv_delete) {
			shareAfterDelay(anchorView);
		} else if (id == AppResources.ViewIds.btn_cancel) {
			dismiss();
		} else if (id == AppResources.ViewIds.tv_goto) {
			goHome();
		} else if (id == AppResources.ViewIds.tv_report) {
			StatAgentHelper.onEvent(activity, "home_information_detail_report");
			reportShare();
		} else if (id == AppResources.ViewIds.tv_download) {
			StatAgentHelper.onEvent(activity, "home_information_detail_download");
			downloadPhotoOrVideo();
		}

		// Any handled click, even cancel, clears the stored release type, so a later
		// shareAndReward no longer logs the release event.
		if (Constants2.storage != null) {
			Constants2.storage.setReleaseType(null);
		}
		// Runs after the action; trackShareClick reports only the platform, more and copy-URL
		// options.
		trackShareClick(v);
	}

	private void downloadPhotoOrVideo() {
		if (shareItem == null) {
			AppLog.warn(tag, "startDownloadVideo mSharePhotoItem = " + shareItem);
			return;
		}
		// Videos download from video_url. Photos download from getPhotoUrlFinal. Either one being
		// empty only logs and returns.
		if (shareItem.isVideoItem()) {
			if (TextUtils.isEmpty(shareItem.video_url)) {
				AppLog.warn(tag, "startDownloadVideo TextUtils.isEmpty(mSharePhotoItem.video_url)");
				return;
			}
			new VideoDownloadWrapper(activity).download(shareItem.video_url);
		} else {
			String photoUrl = shareItem.getPhotoUrlFinal();
			if (TextUtils.isEmpty(photoUrl)) {
				AppLog.warn(tag, "startDownloadVideo TextUtils.isEmpty(photoUrl)");
				return;
			}
			new PhotoDownloadWrapper(activity).download(photoUrl);
		}
	}

	private void reportShare() {
		// Items without an id cannot be reported, so nothing happens for them.
		if (shareItem != null && !TextUtils.isEmpty(shareItem.id)) {
			if (!isLoggedIn()) {
				// The action retries reportShare itself after login; on that second call
				// isLoggedIn passes and the report screen opens.
				runAfterLogin(new Runnable() {
					@Override
					public void run() {
						reportShare();
					}
				});
				return;
			}
			Intent intent = new Intent(activity, ActivityCommentReport.class);
			intent.putExtra("ARG_ID", shareItem.id);
			intent.putExtra("ARG_TYPE", "1");
			activity.startActivity(intent);
		}
	}

	private boolean isLoggedIn() {
		AccountManager mgr = AccountManager.getInstance();
		if (mgr != null && mgr.isLoggedIn()) {
			return true;
		}
		return false;
	}

	private void registerLoginReceivers() {
		// Both receivers are registered together, so whichever fires first unregisters both and
		// the other outcome is never handled.
		if (activity != null) {
			BroadcastUtils.registerLoginReceiver(activity, loginReceiver);
			BroadcastUtils.registerLoginCancelReceiver(activity, loginCancelReceiver);
		}
	}

	private void unregisterLoginReceivers() {
		AppLog.warn(tag, "unregisterLoginBroadcast mActivity = " + activity);
		if (activity != null) {
			BroadcastUtils.unregisterReceiver(activity, loginReceiver);
			BroadcastUtils.unregisterReceiver(activity, loginCancelReceiver);
		}
	}

	private void runAfterLogin(Runnable task) {
		// The action is stored before the checks. If the account manager or activity is missing,
		// no receiver is registered, and the action waits until it is replaced or dismiss() clears
		// it.
		this.pendingAction = task;
		AccountManager mgr = AccountManager.getInstance();
		AppLog.warn(tag, "doLogin drAccountMgr = " + mgr + " mActivity = " + activity);
		if (mgr == null || activity == null) {
			return;
		}
		registerLoginReceivers();
		mgr.login(activity);
	}

	private void selectSharer(View option) {
		// The view tag set in initSharers is the sharer. An untagged slot gives null, and
		// performShare then returns without sharing.
		currentSharer = (BaseSharer) option.getTag();
		performShare(currentSharer);
	}

	/**
	 * Codes 0–4 equal the optionViews indexes. NONE (-1) means show() opens the popup instead of
	 * sharing directly.
	 */
	public static enum ShareType implements Serializable {
		NONE(-1),
		WEIXIN(0),
		WEIXIN_TIMELINE(1),
		WEIBO(2),
		QQ(3),
		QZone(4);
		private int code;

		ShareType(int code) {
			this.code = code;
		}

		public int getCode() {
			return this.code;
		}
	}

	private void trackShareClick(View v) {
		String event = null;
		int id = v.getId();
		// Maps each tracked option id to its event name; ids not listed leave event null, and
		// nothing is sent.
		if (id == AppResources.ViewIds.tv_option0) {
			event = "WeiXinSession";
		} else if (id == AppResources.ViewIds.tv_option1) {
			event = "WeiXinTimeLine";
		} else if (id == AppResources.ViewIds.tv_option2) {
			event = "WeiBo";
		} else if (id == AppResources.ViewIds.tv_option3) {
			event = "QQ";
		} else if (id == AppResources.ViewIds.tv_option4) {
			event = "QZone";
		} else if (id == AppResources.ViewIds.tv_option5) {
			event = "More";
		} else if (id == AppResources.ViewIds.tv_copyUrl) {
			event = "CopyURL";
		}
		if (!TextUtils.isEmpty(event)) {
			StatAgentHelper.onEventWithParam(v.getContext(), "click_share", "type", event);
		}
	}

	public static ShareItem buildShareItem(String photoPath, String message, String shareId, String photoUrl, String videoUrl, String topicId) {
		// Builds an item for the current user's own post. The qid comes from the logged-in
		// account, so isSelfShare is true when the popup's user id matches it. A tag list is
		// created only when topicId is non-empty.
		ShareItem item = new ShareItem();
		item.id = shareId;
		item.photo = photoUrl;
		AccountManager mgr = AccountManager.getInstance();
		if (mgr != null) {
			item.qid = mgr.getQid();
		}
		item.photoPath = photoPath;
		item.message = message;
		if (!TextUtils.isEmpty(topicId)) {
			item.tags = new ArrayList<PhotoTag>();
			PhotoTag photoTag = new PhotoTag();
			photoTag.tag_id = topicId;
			item.tags.add(photoTag);
		}
		item.video_url = videoUrl;
		return item;
	}

	private void goHome() {
		// Dismisses first, then sends the three navigation broadcasts in order: home, community,
		// tab.
		dismiss();
		BroadcastUtils.sendGotoHomeBroadcast(activity);
		BroadcastUtils.sendGotoCommunityBroadcast(activity);
		BroadcastUtils.sendGotoTabBroadcast(activity);
	}

	private void shareViaSystem() {
		// A null intent means the cached image file could not be found, and no chooser opens.
		Intent intent = buildSystemShareIntent();
		if (intent == null) {
			return;
		}
		// The chooser is started with FLAG_ACTIVITY_NEW_TASK set on the inner share intent.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		activity.startActivity(Intent.createChooser(intent, activity.getString(AppResources.CommunityStringRes.share_to_my_friend)));
	}

	private Intent buildSystemShareIntent() {
		Intent sharingIntent = new Intent(Intent.ACTION_SEND);
		String url = getShareUrl();
		// A share URL, when present, is sent as plain text. Otherwise the item's large photo is
		// looked up in the Fresco disk cache and sent as an image stream.
		if (!TextUtils.isEmpty(url)) {
			sharingIntent.setType("text/plain");
			sharingIntent.putExtra(Intent.EXTRA_TEXT, url);
		} else {
			String key = shareItem != null ? UserAgentUtils.getPhotoUrl(shareItem.photo, true) : null;
			String shareImagePath = null;
			if (shareItem != null) {// 尝试从fresco缓存中获取图片文件.
				shareImagePath = FrescoUtils.getCachePath(key);
			}
			if (shareImagePath != null) {
				sharingIntent.setType("image/*");
				Uri uri = null;
				File imageFile = new File(shareImagePath);
				if (imageFile.exists() && imageFile.isFile()) {
					uri = Uri.fromFile(imageFile);
				}
				// A cache path whose file is missing aborts with null rather than sending an image
				// intent without a stream.
				if (uri == null) {
					return null;
				} else {
					sharingIntent.putExtra(Intent.EXTRA_STREAM, uri);
				}
			} else {
				// With neither URL nor cached image, a text/plain intent with no text is returned.
				sharingIntent.setType("text/plain");
			}
		}
		return sharingIntent;
	}

	/**
	 * 获取分享内容.
	 */
	private String getShareMessage() {
		// An item's own message takes priority over shareMessage.
		if (shareItem != null) {
			return shareItem.getMessage();
		} else {
			return shareMessage;
		}
	}

	/**
	 * textSharer is created in initSharers(), so copying only works after show().
	 */
	private void copyShareUrl() {
		String url = getShareUrl();
		ClipboardManager cm = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
		// The clip holds the description built from the message and URL, not the bare URL.
		cm.setPrimaryClip(ClipData.newPlainText("ShareUrl", textSharer.buildDescription(getShareMessage(), url)));
		ToastUtil.showToast(activity, activity.getString(AppResources.CommunityStringRes.share_copy_url_tips));
	}

	/**
	 * @param anchorView 父布局( 不能为空）
	 */
	private void shareAfterDelay(View anchorView) {
		// The delete popup is posted 240 ms ahead on this popup's content view and this popup
		// dismisses right after, so the next popup appears once this one is gone. The item and
		// callback are read when the runnable executes.
		popupContentView.postDelayed(new Runnable() {
			@Override
			public void run() {
				ShareDeletePopup.create(activity).setShareItem(shareItem).setResultListener(shareCallback).show(anchorView);
			}
		}, 240);
		this.dismiss();
	}

	private String getShareTitle() {
		// Item shares pass a null title and leave the title to the sharer's content.
		if (shareItem != null) {
			return null;
		} else {
			return shareTitle;
		}
	}

	private void performShare(final BaseSharer sharer) {
		if (sharer == null) {
			return;
		}
		// Sharers are bound to the activity on every share, since initSharers creates the
		// non-WeChat sharers without an activity.
		sharer.initWithActivity(activity);
		final String title = getShareTitle();
		final String message = getShareMessage();
		// QZone needs an image. When neither a local path nor a thumbnail URL exists, the app icon
		// is written to a file on the io scheduler, and the share resumes on the main thread with
		// that path as both local path and thumbnail.
		if (sharer instanceof QZoneSharer && TextUtils.isEmpty(getPhotoLocalPath()) && TextUtils.isEmpty(getThumbUrl())) {
			// 没有图片时用应用图标代替.
			Observable.fromCallable(new Callable<String>() {
				@Override
				public String call() throws Exception {
					String thumbPath = null;
					try {
						Drawable sharePlaceHolder = getContentView().getContext().getResources().getDrawable(AppResources.Drawable2.share_app_icon);
						if (sharePlaceHolder instanceof BitmapDrawable) {
							String iconPath = CommunityPaths.getShareIconPath();
							File file = new File(iconPath);
							// An icon file already on disk is reused. The bitmap is saved as PNG
							// only when missing, and the path is kept only if saving succeeds. A
							// non-bitmap drawable or a failure leaves thumbPath null.
							if (file.exists()) {
								thumbPath = file.getAbsolutePath();
							} else if (ImageUtil.saveBitmapToFile(((BitmapDrawable) sharePlaceHolder).getBitmap(), Bitmap.CompressFormat.PNG, 100, iconPath)) {
								thumbPath = iconPath;
							}
						}
					} catch (Throwable t) {
						Logger2.logError("share qq zone fail.", t);
					}
					return thumbPath;
				}
			}).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer() {
				@Override
				public void onCompleted() {
				}

				@Override
				public void onError(Throwable e) {
					Logger2.logError("share qq zone fail.", e);
				}

				@Override
				public void onNext(Object o) {
					// Runs on the main thread, where loadShareBitmap and the sharer are then
					// called.
					shareWithImage((String) o);
				}

				private void shareWithImage(String path) {
					sharer.prepareAndShare(title, message, loadShareBitmap(sharer), path, path, getShareUrl());
					BroadcastUtils.registerShareResultReceiver(activity, shareResultReceiver);
				}
			});
		} else {
			sharer.prepareAndShare(title, message, loadShareBitmap(sharer), getPhotoLocalPath(), getThumbUrl(), getShareUrl());
			// The result receiver is registered after the share starts; it unregisters itself
			// after one broadcast.
			BroadcastUtils.registerShareResultReceiver(activity, shareResultReceiver);
		}
	}

	private Bitmap extractBitmap(CloseableReference<CloseableImage> reference) {
		// Returns a copy so the bitmap stays usable after the caller closes the Fresco reference.
		// A missing config falls back to ARGB_8888.
		if (reference != null) {
			CloseableImage image = reference.get();
			if (image != null && image instanceof CloseableBitmap) {
				Bitmap bitmap = ((CloseableBitmap) image).getUnderlyingBitmap();
				return bitmap != null ? bitmap.copy(bitmap.getConfig() != null ? bitmap.getConfig() : Bitmap.Config.ARGB_8888, false) : null;
			}
		}
		return null;
	}

	private Bitmap captureViewBitmap() {
		// The view must already be laid out with a nonzero size, because createBitmap rejects a
		// zero width or height. Hidden views are made visible only for the draw, then restored.
		if (captureView != null) {
			int originalVisibility = captureView.getVisibility();
			if (originalVisibility != View.VISIBLE) {
				captureView.setVisibility(View.VISIBLE);
			}
			Bitmap bitmap = Bitmap.createBitmap(captureView.getWidth(), captureView.getHeight(), Bitmap.Config.RGB_565);
			captureView.draw(new Canvas(bitmap));
			captureView.setVisibility(originalVisibility);
			return bitmap;
		}
		return null;
	}

	private Bitmap loadShareBitmap(BaseSharer sharer) {
		// Sources are tried in order: captured view, memory-cached thumbnail or large photo,
		// memory-cached large or small photo, local photoPath, then local photoThumbPath. The
		// first bitmap found wins.
		Bitmap startBmp = captureViewBitmap();
		ShareItem data = shareItem;
		if (data == null) {
			return startBmp;
		}
		// This branch requires a thumbnail, yet it checks the large photo URL first and falls back
		// to the thumbnail URL only on a cache miss.
		if (startBmp == null && !TextUtils.isEmpty(data.thumb)) {
			ImagePipeline imagePipeline = Fresco.getImagePipeline();
			Uri uri = Uri.parse(UserAgentUtils.getPhotoUrl(data.photo, true));
			boolean isInCache = imagePipeline.isInBitmapMemoryCache(uri);
			if (!isInCache) {
				uri = Uri.parse(data.thumb);
				isInCache = imagePipeline.isInBitmapMemoryCache(uri);
			}
			if (isInCache) {
				AppLog.warn(tag, "getBitmap isInCache uri = " + uri);
				ImageRequest imageRequest = ImageRequestBuilder.newBuilderWithSource(uri).build();
				CloseableReference<CloseableImage> reference = null;
				// The bitmap cache is asked first. If that yields nothing, a decoded fetch is
				// tried; its getResult does not wait, so an unfinished fetch gives null and the
				// next source is used.
				DataSource<CloseableReference<CloseableImage>> dataSource = imagePipeline.fetchImageFromBitmapCache(imageRequest, null);
				try {
					reference = dataSource.getResult();
					startBmp = extractBitmap(reference);
					dataSource.close();
					CloseableReference.closeSafely(reference);
					if (startBmp == null) {
						dataSource = imagePipeline.fetchDecodedImage(imageRequest, null);
						reference = dataSource.getResult();
						startBmp = extractBitmap(reference);
					}
				} finally {
					dataSource.close();
					CloseableReference.closeSafely(reference);
				}
			}
		}
		AppLog.warn(tag, "11getBitmap data.thumb = " + data.thumb + " bitmap = " + startBmp);
		// Same lookup for the photo, trying the large URL and then the small one.
		if (startBmp == null && !TextUtils.isEmpty(data.photo)) {
			ImagePipeline imagePipeline = Fresco.getImagePipeline();
			Uri uri = Uri.parse(UserAgentUtils.getPhotoUrl(data.photo, true));
			boolean isInCache = imagePipeline.isInBitmapMemoryCache(uri);
			if (!isInCache) {
				uri = Uri.parse(UserAgentUtils.getPhotoUrl(data.photo, false));
				isInCache = imagePipeline.isInBitmapMemoryCache(uri);
			}
			if (isInCache) {
				ImageRequest imageRequest = ImageRequestBuilder.newBuilderWithSource(uri).build();
				CloseableReference<CloseableImage> cr = null;
				DataSource<CloseableReference<CloseableImage>> dataSource = imagePipeline.fetchImageFromBitmapCache(imageRequest, null);
				try {
					cr = dataSource.getResult();
					startBmp = extractBitmap(cr);
					dataSource.close();
					CloseableReference.closeSafely(cr);
					if (startBmp == null) {
						dataSource = imagePipeline.fetchDecodedImage(imageRequest, null);
						cr = dataSource.getResult();
						startBmp = extractBitmap(cr);
					}
				} finally {
					dataSource.close();
					CloseableReference.closeSafely(cr);
				}
			}
		}
		AppLog.warn(tag, "22getBitmap data.photo = " + data.photo + " bitmap = " + startBmp);
		if (startBmp == null && !TextUtils.isEmpty(data.photoPath)) {
			try {
				// An out-of-memory decode retries as a thumbnail bounded by the screen width; for
				// example, 1080 px width gives at most 1080×1080.
				startBmp = BitmapFactory.decodeFile(data.photoPath);
			} catch (OutOfMemoryError oomError) {
				AppLog.warnWithTrace(tag, "getBitmap ", oomError);
				// 缩略图
				int size = activity.getResources().getDisplayMetrics().widthPixels;
				startBmp = ThumbnailUtil.decodeFileThumbnail(data.photoPath, size, size, false);
			}
		}
		if (startBmp == null && !TextUtils.isEmpty(data.photoThumbPath)) {
			try {
				startBmp = BitmapFactory.decodeFile(data.photoThumbPath);
			} catch (OutOfMemoryError oomError) {
				AppLog.warnWithTrace(tag, "getBitmap ", oomError);
				// 缩略图
				int size = activity.getResources().getDisplayMetrics().widthPixels;
				startBmp = ThumbnailUtil.decodeFileThumbnail(data.photoThumbPath, size, size, false);
			}
		}
		// Only after the item's sources are exhausted is the result adjusted for video.
		return chooseBitmap(activity, startBmp, data.isVideoItem(), sharer);
	}

	private Bitmap chooseBitmap(Context cx, Bitmap sourceBmp, boolean isVideo, BaseSharer sharer) {
		Bitmap bitmap;
		if (sourceBmp == null) {
			return null;
		}
		// Videos get the play overlay for every sharer except PassThroughSharer, which the Weibo
		// slot uses, so Weibo receives the plain image.
		if (isVideo && !(sharer instanceof PassThroughSharer)) {
			bitmap = drawPlayOverlay(cx, sourceBmp);
		} else {
			bitmap = sourceBmp;
		}
		return bitmap;
	}

	private Bitmap drawPlayOverlay(Context cx, final Bitmap sourceBmp) {
		try {
			// Draws on a mutable ARGB copy and leaves the source unchanged. The overlay is a
			// centred square one sixth of the width: a 600×400 image gives 100 px, left 250, top
			// 150, right 350, bottom 250. Any failure returns the source bitmap.
			Bitmap bitmap = sourceBmp.copy(Bitmap.Config.ARGB_8888, true);
			final float ratio = 0.16667f;
			final int playOverlayWidth = (int) (ratio * bitmap.getWidth());
			Canvas canvas = new Canvas(bitmap);
			Rect toRect = new Rect();
			toRect.left = (bitmap.getWidth() - playOverlayWidth) / 2;
			toRect.top = (bitmap.getHeight() - playOverlayWidth) / 2;
			toRect.right = toRect.left + playOverlayWidth;
			toRect.bottom = toRect.top + playOverlayWidth;
			Resources resources = cx.getResources();
			int resId = AppResources.Drawable2.btn_play_newest_page;
			Bitmap overlay = BitmapFactory.decodeResource(resources, resId).copy(Bitmap.Config.ARGB_8888, true);
			if (overlay == null) {
				return bitmap;
			}
			canvas.drawBitmap(overlay, new Rect(0, 0, overlay.getWidth(), overlay.getHeight()), toRect, null);
			return bitmap;
		} catch (Throwable t) {
			// 失败时返回原图
		}
		return sourceBmp;
	}

	private String getPhotoLocalPath() {
		if (shareItem != null) {
			// Tries the large photo's cached file first; if it is absent, the small photo's cache
			// path is returned without checking that its file exists. Items without a photo URL
			// use photoPath.
			if (!TextUtils.isEmpty(shareItem.photo)) {
				String key = UserAgentUtils.getPhotoUrl(shareItem.photo, true);
				String imagePath = FrescoUtils.getCachePath(key);
				if (TextUtils.isEmpty(imagePath) || !new File(imagePath).exists()) {
					key = UserAgentUtils.getPhotoUrl(shareItem.photo, false);
					imagePath = FrescoUtils.getCachePath(key);
				}
				return imagePath;
			} else {
				return shareItem.photoPath;
			}
		}
		return null;
	}

	private String getThumbUrl() {
		if (shareItem != null) {
			// Prefers the item's thumbnail URL and falls back to the large photo URL; without an
			// item, shareImageUrl is used.
			return !TextUtils.isEmpty(shareItem.thumb) ? shareItem.thumb : UserAgentUtils.getPhotoUrl(shareItem.photo, true);
		} else {
			return shareImageUrl;
		}
	}

	private String getShareUrl() {
		// An empty override falls through to the item. Id "abc" yields the path
		// "/share/h5/detail/abc" on wapHost through getHttpsUrl. With neither an override nor an
		// item, the result is null.
		if (TextUtils.isEmpty(shareUrlOverride)) {
			if (shareItem != null) {
				return CommonUtils.getHttpsUrl(Constants2.wapHost, "/share/h5/detail/" + shareItem.id);
			} else {
				return null;
			}
		}
		return shareUrlOverride;
	}
}
