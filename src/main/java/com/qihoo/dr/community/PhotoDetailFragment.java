/*
 * Shows one shared photo or video post with its comment list, and lets the viewer like, comment,
 * reply, delete, report, give gifts and share. onCreateView inflates the layout, builds
 * PhotoDetailPage2 as the list header and calls loadComments, whose results come back through
 * onPhotoDetail or onErrorCode; lastCommentId and pageNumber carry the paging state, and an empty
 * lastCommentId means the first page. The reply target (replyCommentId, replyQid, replyNickname,
 * isReplying) and the overlay flag are shared by touch handlers, popups and server callbacks, and
 * both setCommentEditing(false) and resetReplyState clear that target. Actions that need a login
 * store a PendingAction, which onResume replays once loginReceiver has seen the login.
 * onDestroyView tears the page down, and resetFields clears every field so a recreated view starts
 * from scratch.
 */
package com.qihoo.dr.community;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.OrientationEventListener;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.gson.Gson;
import com.qihoo.drive.DrAccount.AccountManager;
import com.qihoo.dr.community.api.RsaUtils;
import com.qihoo.dr.community.comment.CommentListAdapter;
import com.qihoo.dr.community.pojo.DeleteCommentResult;
import com.qihoo.dr.community.pojo.JavaBean.Comment;
import com.qihoo.dr.community.pojo.JavaBean.GiveGiftParam;
import com.qihoo.dr.community.pojo.JavaBean.GiveGiftResult;
import com.qihoo.dr.community.pojo.JavaBean.PhotoDetail;
import com.qihoo.dr.community.pojo.SendCommentResult;
import com.qihoo.dr.community.pojo.ShareItem;
import com.qihoo.dr.community.pojo.ShareVideoItem;
import com.qihoo.dr.community.share.CommentConverter;
import com.qihoo.dr.community.share.CommentListener;
import com.qihoo.dr.community.share.FeedSourceImpl;
import com.qihoo.dr.community.share.FeedSource;
import com.qihoo.dr.community.share.ShareServerImpl;
import com.qihoo.dr.community.share.UserAgentUtils;
import com.qihoo.dr.community.share2.QQSharer;
import com.qihoo.dr.plugin.PluginSwitch;
import com.qihoo.dr.push.PushIntentHelper;
import com.qihoo.dr.utils.AppLog;
import com.qihoo.dr.utils.BroadcastUtils;
import com.qihoo.dr.utils.CommonUtils;
import com.qihoo.dr.utils.DirectoryConfig;
import com.qihoo.dr.utils.NetworkUtils;
import com.qihoo.dr.utils.SettingCommon;
import com.qihoo.dr.utils.SoftKeyboardUtils;
import com.qihoo.dr.utils.ToastUtil;
import com.qihoo.dr.utils.analytics.StatAgentHelper;
import com.qihoo.dr.utils.fresco.FrescoUtils;
import com.qihoo.dr.utils.ui.CustomViewPager;
import com.qihoo.dr.utils.ui.LazyFragment;
import com.qihoo.dr.utils.ui.TextLoadingDialog;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.IOException;
import java.util.List;

/**
 * The fragment is itself the callback for click events, gift selection, the page's detail events,
 * comment-row actions, server results and share-option status, so each of those flows ends in one
 * of its override methods.
 */
public class PhotoDetailFragment extends LazyFragment
		implements View.OnClickListener, GiftPopupDlg.OnGiftSelectedListener,
		PhotoDetailPage2.PhotoDetailListener, CommentListAdapter.OnCommentActionListener,
        CommentListener, ShareServerImpl.ShareCallback {

    /**
     * Names the step to replay after a login screen returns. requestLoginWithResult or
     * requestLogin stores one, and onResume's switch runs it and then resets the field to doNone.
     */
    public enum PendingAction {
		doNone,
		doClickComment,
        doGiveGift,
        doClickSendComment,
        doClickReply,
        doClickEdittextComment,
        doClickReport
	}

	/**
	 * The pager is handed to FloatingVideoWrapper in initPhotoViews, so it must be set before
	 * onCreateView runs for the video wrapper to receive it.
	 */
	public void setViewPager(CustomViewPager pager){
		viewPager = pager;
	}
	

	private CustomViewPager viewPager;
    private PhotoDetailPage2 photoDetailView;
    private View titleBarOverlay;
    private View overlayView;
    private EditText commentEditText;
    private ListView commentList;
    private TextView commentCountView;
    private View loadingView;
    private TextLoadingDialog loadingDialog;
    private View noNetworkView;
    private View optionButton;
    private View likeButton;
    private View giftButton;
    private View sendButton;
    /**
     * Id of the shown post. It is set through setExtraData, sent with every detail load and
     * comment, and cleared by resetFields.
     */
    private String shareId;
    /**
     * Reply target chosen from a tapped comment. It is read when a comment is sent, deleted or
     * reported, and emptied by resetReplyState.
     */
    private String replyCommentId;
    private String replyNickname;
    private String replyQid;
    /**
     * Author qid taken from the first loaded detail. It is stamped onto each comment this screen
     * creates, so that comment carries the post owner's id.
     */
    private String ownerQid;
    private boolean isReplying = false;
    /**
     * Created lazily by loadComments, sendComment or deleteComment. Its isBusy flag stops
     * overlapping page loads.
     */
    private ShareServerImpl commentApi;
    /**
     * Mirrors whether the comment overlay is open. setCommentEditing returns early when asked for
     * the state it already has, so repeated keyboard layout events do not redo the toggle.
     */
    private boolean overlayShown = false;
    /**
     * Paging cursor. An empty string means the next response replaces the whole detail; otherwise
     * that response only appends comments.
     */
    private String lastCommentId = "";
    /**
     * Next page number for loadPhotoDetailAsync. It starts at 1 and grows by one for each page
     * that returns comments.
     */
    private int pageNumber = 1;
    // 1: open the comment editor after loading, 3: show the delete dialog after loading
    private int entryMode = 0;
    private View rootView;
    private View mainView;
    /**
     * Video source handed to ShareVideoItem in bindPhotoDetail. resetFields nulls it, and
     * ensureDetailDefaults recreates it.
     */
    private FeedSource videoSource = new FeedSourceImpl();
    /**
     * Set once, by the first successful detail load or by any error. After that applyEntryMode
     * returns at once.
     */
    private boolean detailLoaded;
    private View loadMoreFooter;
    /**
     * Tracks whether loadMoreFooter is attached, so setFooterVisible(true) does not add it twice.
     */
    private boolean footerShown;
    /**
     * Set when a page comes back empty. It stops loadMoreComments until refreshPhotoDetail clears
     * it.
     */
    private boolean noMoreComments;
    private View completeFooter;
    private PhotoDetail photoDetail;
    private GiftPopupDlg giftPopup;
    private OrientationEventListener orientationListener;
    protected SwipeRefreshLayout refreshLayout;
    private FloatingVideoWrapper floatingVideo;
    /**
     * Set by loginReceiver when a login broadcast arrives while logged in. onResume needs it, and
     * still-valid login, to replay pendingAction.
     */
    private boolean returnFromLogin = false;
    private PendingAction pendingAction;
    private ReplyCommentPopup replyPopup;
    private AccountManager accountManager;
    /**
     * True between onLazyLoad and onUserInvisible. bindPhotoDetail passes it to the page so
     * playback can depend on whether the page is really on screen.
     */
    private boolean isRealVisible;

    public PhotoDetailFragment() {
		AppLog.warn("PhotoDetailFragment", "1847 PhotoDetailFragment share_id = " + shareId + " this = " + this.hashCode());
    }

	protected void registerLikeReceiver(){
		BroadcastUtils.registerReceiver(getHostActivity(), likeRefreshReceiver);
	}

	protected void unregisterLikeReceiver(){
		BroadcastUtils.unregisterReceiver(getHostActivity(), likeRefreshReceiver);
	}

	/**
	 * Keeps the like count in step with likes made elsewhere. It only acts when the broadcast id
	 * equals the loaded post id, then marks the post as liked and redraws the like views. A
	 * missing count extra arrives as -1 and is written as-is.
	 */
	private BroadcastReceiver likeRefreshReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Before a detail is bound there is nothing to update, so the broadcast is dropped.
			if (photoDetailView == null || photoDetailView.getShareItem() == null || photoDetail == null || TextUtils.isEmpty(photoDetail.id)) {
				return;
			}
			String id = intent.getStringExtra("ARG_LIKE_STATUS_NEED_REFRESH_ID");
			int count = intent.getIntExtra("ARG_LIKE_COUNT_NEED_REFRESH", -1);
			if (photoDetail.id.equals(id)) {
				photoDetailView.getShareItem().like_count = count;
				photoDetailView.getShareItem().hasLiked = 1;
				photoDetailView.refreshLike(photoDetailView.getShareItem());
			}
		}
	};

    /**
     * Treats the soft keyboard's height as the signal that comment editing ended. diff is the part
     * of the window below the visible frame; for a 2000 px tall window, a keyboard covering 800 px
     * gives diff 800, which is above 2000/5 = 400, so editing stays open. When the keyboard
     * closes, diff falls to 0 or a small bar height and the overlay is closed.
     */
    private ViewTreeObserver.OnGlobalLayoutListener globalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
        // Last diff handled. Layout passes that repeat the same diff are skipped, so a steady
        // keyboard does not close the overlay again and again.
        int lastDiff = -1;

        @Override
        public void onGlobalLayout() {
            try {
                final Activity activity = getHostActivity();
                View decorView = null;
                try {
                    decorView = activity.getWindow().getDecorView();
                } catch (Throwable e) {
                    AppLog.warnWithTrace("PhotoDetailFragment", "onGlobalLayout", e);
                }
                // Without a window there is no way to measure the keyboard, so the title-bar
                // overlay is hidden rather than left catching taps.
                if (decorView == null) {
                    titleBarOverlay.setClickable(false);
                    titleBarOverlay.setVisibility(View.GONE);
                    return;
                }
                Rect rect = new Rect();
                decorView.getWindowVisibleDisplayFrame(rect);
                int activityHeight = decorView.getHeight();
                int diff = activityHeight - rect.bottom;
                if (diff == lastDiff) {
                    return;
                }
                lastDiff = diff;
                // the keyboard counts as shown while it covers more than a fifth of the window
                if (diff <= activityHeight / 5) {
                    // Closing the overlay also runs resetReplyState through setCommentEditing, so
                    // hiding the keyboard drops any reply target.
                    setCommentEditing(false);
                }
                boolean editup = diff > activityHeight / 5;
                AppLog.warn("PhotoDetailFragment", "onGlobalLayout" + rect + " diff=" + diff + " editup=" + editup);
            } catch (Throwable e) {
                AppLog.warnWithTrace("PhotoDetailFragment", "mOnGlobalLayoutListener onGlobalLayout", e);
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
		AppLog.warn("PhotoDetailFragment", "1847 onCreate share_id = " + shareId + " this = " + this.hashCode());
        super.onCreate(savedInstanceState);
        try {
            // The listener is attached to the host window's decor view, not to the fragment's
            // view, so it has to be removed in onDestroy.
            getHostActivity().getWindow().getDecorView().getViewTreeObserver().addOnGlobalLayoutListener(globalLayoutListener);
        } catch (Throwable e) {
            AppLog.warnWithTrace("PhotoDetailFragment", "onCreate addOnGlobalLayoutListener", e);
        }
    }

    @Override
    public void onDestroy() {
		AppLog.warn("PhotoDetailFragment", "1847 onDestroy share_id = " + shareId + " this = " + this.hashCode());
        super.onDestroy();
        try {
            // removeOnGlobalLayoutListener exists only from API 16. On older versions the listener
            // stays on the decor view.
            if (Build.VERSION.SDK_INT >= 16) {
                getHostActivity().getWindow().getDecorView().getViewTreeObserver().removeOnGlobalLayoutListener(globalLayoutListener);
            }
        } catch (Throwable e) {
            AppLog.warnWithTrace("PhotoDetailFragment", "onDestroy removeOnGlobalLayoutListener", e);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		AppLog.warn("PhotoDetailFragment", "1847 onCreateView share_id = " + shareId + " this = " + this.hashCode() + " mMainView = " + mainView);
        // resetFields() nulls videoSource in onDestroyView. A recreated view needs a fresh
        // one before the page is bound.
        ensureDetailDefaults();
        super.onCreateView(inflater, container, savedInstanceState);
        rootView = inflater.inflate(R.layout.activity_photo_detail, container, false);

        // Runs with the host activity's intent; handleIntent takes no action on it here.
        handleIntent(getHostActivity().getIntent());

		mainView = findViewById(R.id.layout_mian);
        // initCommentViews runs before initPhotoViews because the send button must already be
        // found before the photo views are wired. titleBarOverlay must be set through
        // setTitleBarOverlay before this call to get its click listener.
        initCommentViews();
        initPhotoViews();
		registerLikeReceiver();
        photoDetailView.onCreate(savedInstanceState);
        // The first load is always a full load (append false), so an offline start shows the
        // no-network view at once.
        loadComments(false);
		return rootView;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (photoDetailView != null) {
            // PhotoDetailPage2 saves its own state next to the fragment's.
            photoDetailView.onSaveInstanceState(outState);
        }
    }

    public void setTitleBarOverlay(View view) {
        titleBarOverlay = view;
    }

    private void initCommentViews() {
        commentCountView = (TextView) findViewById(R.id.textCount);
        optionButton = findViewById(R.id.btn_option);
        optionButton.setOnClickListener(this);
        likeButton = findViewById(R.id.btnLike);
        sendButton = findViewById(R.id.btnSend);
        commentEditText = (EditText) findViewById(R.id.edittext_comment);
        // The touch listener returns false so the EditText still handles the touch and places its
        // cursor. On finger-up it either starts a login that later reopens the editor or opens the
        // editor now.
        commentEditText.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    if (!isLoggedIn()) {
                        requestLoginWithResult(PendingAction.doClickEdittextComment, true);
                    } else {
                        setCommentEditing(true);
                    }
                }
                return false;
            }
        });
        // Any IME action, whatever its actionId, is treated as a send.
        commentEditText.setOnEditorActionListener(new EditText.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                onSendClicked();
                return true;
            }
        });
        if (titleBarOverlay != null) {
            titleBarOverlay.setOnClickListener(this);
        }
        overlayView = findViewById(R.id.layout_overlay);
        overlayView.setOnClickListener(this);
        findViewById(R.id.btnSend).setOnClickListener(this);

        // The send button starts enabled only if the field already holds text.
        boolean canSend = commentEditText != null && !TextUtils.isEmpty(commentEditText.getText().toString());
        setSendEnabled(canSend);
        if (commentEditText != null) {
            commentEditText.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                // Recomputes send state and the remaining-characters counter on each edit, using
                // the trimmed text. The limit is 100: below 90 the counter is hidden; at 95 it
                // shows 5 in the normal color; at 103 it shows -3 in the warning color and sending
                // is disabled.
                @Override
                public void afterTextChanged(Editable s) {
                    boolean canSubmit = false;
                    if (commentEditText != null) {
                        String text = commentEditText.getText().toString().trim();
                        int length = text.length();
                        if (length > 0) {
                            canSubmit = true;
                            // Text that is only newlines and blanks counts as length 0 and cannot
                            // be sent.
                            String withoutNewlines = text.replace("\n", "");
                            if (withoutNewlines.trim().length() == 0) {
                                length = 0;
                                canSubmit = false;
                            }
                        }

                        if (length < 90) {
                            commentCountView.setVisibility(View.GONE);
                        } else if (length >= 90 && length <= 100) {
                            if (commentCountView != null) {
                                commentCountView.setText(String.valueOf(100 - length));
                                commentCountView.setTextColor(ContextCompat.getColor(getHostActivity(), R.color.comment_edit_count_normal_color));
                                commentCountView.setVisibility(View.VISIBLE);
                            }
                        } else if (length > 100){
                            canSubmit = false;
                            commentCountView.setText(String.valueOf(100 - length));
                            commentCountView.setTextColor(ContextCompat.getColor(getHostActivity(), R.color.comment_edit_count_warning_color));
                            commentCountView.setVisibility(View.VISIBLE);
                        }
                    }
                    setSendEnabled(canSubmit);
                }
            });
        }
    }

    /**
     * Focus requires both focusable flags set again first. Clearing focus moves it to the comment
     * list, so the edit field does not simply take focus back.
     */
    private void setCommentFocus(boolean focus) {
        if (commentEditText == null) {
            return;
        }
        if (focus) {
            commentEditText.setFocusable(true);
            commentEditText.setFocusableInTouchMode(true);
            commentEditText.requestFocus();
        } else {
            commentEditText.clearFocus();
            if (commentList != null) {
                commentList.requestFocus();
            }
        }
    }

	/**
	 * Builds the page header, the list listeners, the footers and the floating video. The content,
	 * loading, empty and no-network views start hidden until the first response arrives.
	 */
	private void initPhotoViews() {
		View itemView = View.inflate(getHostActivity(), R.layout.photo_detail_page, null);
		photoDetailView = new PhotoDetailPage2(getHostActivity(), itemView, this);
		photoDetailView.setAnchorView(findViewById(R.id.double_tap_like_icon));
		photoDetailView.setLikeButton(findViewById(R.id.btnLike));
		photoDetailView.setLikeImage((ImageView) findViewById(R.id.ic_like));

        commentList = (ListView) findViewById(R.id.list_comments);
        // The post itself is the list's header view, so list positions are offset by one and the
        // page maps positions to comments through getComment.
        commentList.addHeaderView(itemView);
        photoDetailView.initViews(commentList);
        photoDetailView.getCommentAdapter().setCommentActionListener(this);
        loadingView = findViewById(R.id.layout_loading);

        giftButton = findViewById(R.id.button_gift);
        giftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Double-click guard, then a network check, then a login check. A logged-out tap
                // stores doGiveGift so onResume opens the gift popup after login.
                if (CommonUtils.isDoubleClick()) {
                    return;
                }
                if (!NetworkUtils.isNetworkAvailable(getHostActivity(), Constants2.hostList)) {
                    ToastUtil.showToast(getHostActivity(), getHostActivity().getResources().getString(R.string.network_error_message_no_network));
                    return;
                }
                if (!AccountManager.getInstance().isLoggedIn()) {
                    requestLoginWithResult(PendingAction.doGiveGift, false);
                    return;
                } else {
                    showShareDialogIfNeeded();
                }
            }
        });

        commentList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (photoDetailView == null) {
                    return;
                }
                // A tap on a comment row stores that comment as the reply target before
                // handleCommentTap decides between the reply/report popup and the delete dialog.
                // Rows without a comment (header, footers) return null and are ignored.
                Comment comment = photoDetailView.getComment(position);
                if (comment == null) {
                    return;
                }
                replyCommentId = comment.getId();
                replyQid = comment.getQid();
                replyNickname = comment.getNickname();
                isReplying = true;
                handleCommentTap(replyCommentId, replyQid, replyNickname);
            }
        });

        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.refresh_layout);
        if (refreshLayout != null) {
            refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    // Pull-to-refresh restarts paging from the first page.
                    refreshPhotoDetail();
                }
            });
        }

		floatingVideo = new FloatingVideoWrapper(findViewById(R.id.floating_video_view_layout));
		floatingVideo.setViewPager(viewPager);
		// Loads the next page when scrolling stops within two rows of the end. With a header, 20
		// comments and a footer (count 22), stopping with the last visible position at 20 or more
		// starts a load.
		commentList.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && commentList.getLastVisiblePosition() >= commentList.getCount() - 2) {
                    loadMoreComments();
                }
            }

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				AppLog.warn("PhotoDetailFragment", "onScroll firstVisibleItem = " + firstVisibleItem);
				if(commentList.getChildAt(0) != null && photoDetailView.hasVideo()){
					AppLog.warn("PhotoDetailFragment", "onScroll listView.getChildAt(0) " + commentList.getChildAt(0).getTop());
					if(firstVisibleItem < 0){
						floatingVideo.setMarginTop(0);
					}else if(firstVisibleItem == 0){
						floatingVideo.setMarginTop(commentList.getChildAt(0).getTop());
					}else{
						floatingVideo.setMarginTop(-99999);
					}
				}
			}
		});

        if (commentList != null) {
            // Both footers are inflated once and reused. The load-more footer is attached here and
            // then detached again at the end of this method, so it starts hidden with footerShown
            // false.
            loadMoreFooter = View.inflate(getHostActivity(), R.layout.item_footer, null);
            setFooterVisible(true);
            completeFooter = View.inflate(getHostActivity(), R.layout.item_complete_footer, null);
        }

        View noNetwork = findViewById(R.id.no_network);
        if (noNetwork != null) {
            noNetwork.setOnClickListener(this);
        }

        setContentVisible(false);
        setFooterVisible(false);
	}

    /**
     * Opens at most one gift popup. The dismiss listener clears the field so the next tap can open
     * a new one.
     */
    private void showShareDialogIfNeeded() {
        if (giftPopup != null) {
            return;
        }
        giftPopup = new GiftPopupDlg(findViewById(R.id.rootlayout), getHostActivity(), this);
        giftPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                giftPopup = null;
            }
        });
    }

    private boolean isLoadingComments() {
        if (commentApi == null) {
            return false;
        }
        return commentApi.isBusy();
    }

    /**
     * Waits 200 ms, so the list can first take the new comment added by the caller, then jumps to
     * the top and puts the floating video back in its first position.
     */
    private void scrollListToTop() {
        if (commentList != null) {
            commentList.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (commentList != null) {
                        commentList.setSelection(0);
                    }
                    if(hasVideo() && floatingVideo != null) {
						floatingVideo.resetMargin();
					}
                }
            }, 200L);
        }
    }

    /**
     * Skips when paging has ended or a load is already running. The footer is shown only for later
     * pages; the first page uses the full-screen loading view.
     */
    private void loadMoreComments() {
        if(hasNoMoreComments()) {
			return;
		}
        if(isLoadingComments()) {
			return;
		}
        if(!TextUtils.isEmpty(lastCommentId)) {
			setFooterVisible(true);
		}
        loadComments(true);
    }

    /**
     * A comment written by the current user (qids equal, ignoring case) opens the delete dialog.
     * Any other comment, or a missing qid on either side, opens the reply/report popup.
     */
    private void handleCommentTap(String commentId, String qid, String nickname) {
        String myQid = AccountManager.getInstance().getQid();
        if (qid == null || myQid == null || myQid.compareToIgnoreCase(qid) != 0) {
            showCommentPopup(commentId, qid, nickname);
        } else {
            showDeleteDialog();
        }
    }

    /**
     * A non-empty first argument selects the reply hint built from the second argument; an empty
     * one falls back to the plain comment hint. Both paths then open the editor and the keyboard.
     */
    private void setReplyHint(String nickname, String comment) {
        if (!TextUtils.isEmpty(nickname)) {
            setReplyHintText(comment);
        } else {
            setCommentHint(getResources().getString(R.string.comment_edit_comment_hint));
        }
        setCommentEditing(true);
        showKeyboard();
    }

    /**
     * Starts a page load for shareId at the current cursor; the result arrives at onPhotoDetail or
     * onErrorCode. Offline, a full load reports code 110 so the no-network view appears, while an
     * append load only stops the refresh spinner.
     */
    public void loadComments(boolean append) {
        if(commentApi == null){
			commentApi = new ShareServerImpl(getHostActivity(), DirectoryConfig.getInstance().getShareDir(), null);
		}
		if (!NetworkUtils.isNetworkAvailable(getHostActivity(), Constants2.hostList)) {
			if (!append) {
				onErrorCode(110);
			} else {
				if (refreshLayout != null) {
					refreshLayout.setRefreshing(false);
				}
			}
			return;
		}
		// Shows the loading view only when no content is on screen, and clears the empty and
		// no-network views.
		showLoading(true);
		commentApi.loadPhotoDetailAsync(shareId, lastCommentId, pageNumber, PhotoDetailFragment.this);
    }

    /**
     * Copies the loaded detail into a ShareItem, binds it to the page with the floating video, and
     * wires avatar, nickname, options and image clicks back to this fragment. A null detail leaves
     * the screen as it was.
     */
    private void bindPhotoDetail(PhotoDetail item) {
        if (item == null) {
            return;
        }
		photoDetail = item;
        final PhotoDetailPage2 p = photoDetailView;
        ShareItem shareItem = new ShareItem();
        shareItem.id = item.id;
        shareItem.message = item.message;
        shareItem.photo = item.photo_url;
        shareItem.thumb = item.thumb_url;
        shareItem.city = item.city;
        shareItem.addr = item.addr;
        shareItem.poi = item.poi;
        shareItem.like_count = item.like_count;
        shareItem.illegal_report = item.illegal_report;
        shareItem.setReward_count(String.valueOf(item.getReward_count()));
        shareItem.setReward_value(item.getReward_value());
        if (item.user_info != null) {
            shareItem.userName = item.user_info.userName;
            shareItem.nickName = item.user_info.nickName;
            shareItem.qid = item.user_info.qid;
            shareItem.imageUrl = item.user_info.imageUrl;

            // The gift button is hidden when the logged-in user is the author, since gifts go to
            // the post owner.
            if (AccountManager.getInstance().isLoggedIn() && shareItem.qid.equals(AccountManager.getInstance().getQid())) {
                giftButton.setVisibility(View.GONE);
            }
        } else {
            // Without user info the author fields become empty strings rather than null.
            shareItem.userName = "";
            shareItem.nickName = "";
            shareItem.qid = "";
            shareItem.imageUrl = "";
        }
        shareItem.tags = item.tags;
        shareItem.create_time = item.create_time;
        shareItem.system_time = item.system_time;
        shareItem.setComments(item.comments);
        p.setListener(this);
        optionButton.setOnClickListener(this);
        p.getAvatarView().setOnClickListener(this);
        p.getNicknameView().setOnClickListener(this);

        shareItem.video_url = item.video_url;
        shareItem.length = item.length;
        shareItem.type = item.type;
        shareItem.sub_type = item.sub_type;
        shareItem.lat = item.lat;
        shareItem.lng = item.lng;
        shareItem.message_op = item.message_op;
        shareItem.at_friends_info = item.at_friends_info;
        shareItem.at_topics_info = item.at_topics_info;
        shareItem.addr_custom = item.addr_custom;
        if (item.user_info != null) {
            shareItem.vip = item.user_info.vip;
        }
        shareItem.source = item.source;
		// The page's video is bound with the current real-visibility, so a page that is not yet on
		// screen can hold back playback.
		p.bind(new ShareVideoItem(shareItem, videoSource), floatingVideo, isRealVisible);

        // The no-comment view is only ever turned on here; onCommentDeleted turns it off and on
        // later.
        if (item.comments == null || item.comments.getTotal() == 0) {
            View view = findViewById(R.id.layout_no_comment);
            view.setVisibility(View.VISIBLE);
        }
        // The image view carries its page as its tag, and its click reaches onClick with the
        // img_share id.
        ImageView view = (ImageView) p.getShareImageView();
        view.setTag(p);
        view.setOnClickListener(this);

        enableOrientationListener();
    }

    /**
     * Only posts with video get an orientation listener. It is created once, and enabled here, in
     * onResume and disabled in onPause.
     */
    private void enableOrientationListener() {
        if (!photoDetailView.hasVideo()) {
            return;
        }
        if (orientationListener == null) {
            orientationListener = new OrientationEventListener(getHostActivity()) {
                @Override
                public void onOrientationChanged(int deg) {
                    try {
                        // Degrees 45–134 and 225–314 count as landscape; all other values, 0–44,
                        // 135–224 and 315–359, stay portrait. In landscape, while the page still
                        // shows its title, the listener switches itself off.
                        int orientation = Configuration.ORIENTATION_PORTRAIT;
                        if (deg >= 45 && deg < 135) {
                            orientation = Configuration.ORIENTATION_LANDSCAPE;
                        } else if (deg >= 135 && deg < 225) {
                            orientation = Configuration.ORIENTATION_PORTRAIT;
                        } else if (deg >= 225 && deg < 315) {
                            orientation = Configuration.ORIENTATION_LANDSCAPE;
                        }
                        if (orientation == Configuration.ORIENTATION_LANDSCAPE && photoDetailView.shouldShowTitle()) {
                            orientationListener.disable();
                        }
                    } catch (Throwable e) {
                        AppLog.warnWithTrace("PhotoDetailFragment", "onOrientationChanged", e);
                    }
                }
            };
        }
        orientationListener.enable();
    }

    /**
     * Opens the share popup for the bound post, with this fragment receiving the share results.
     * Nothing opens before a post is bound.
     */
    private void showShareDialog(View anchor) {
        if (photoDetailView == null) {
            return;
        }
        ShareItem shareItem = photoDetailView.getShareItem();
        if (shareItem == null) {
            return;
        }
        SharePopup.create(getHostActivity()).setShareItem(shareItem).setResultListener(this).show(anchor);
    }

    /**
     * Sets the post to load and an optional reply target. It must run before onCreateView, since
     * that method loads shareId at once.
     */
    public void setExtraData(String id, String commentId, String nickname) {
		AppLog.warn("PhotoDetailFragment", "1847 setExtraData shareId = " + id);
        shareId = id;
        replyCommentId = commentId;
        replyNickname = nickname;
    }

    /**
     * isReplying decides on the server call whether the comment is a reply to commentId. The
     * loading dialog stays up until onSendResult dismisses it.
     */
    public void sendComment(String shareId, String commentId, String comment) {
        if(commentApi == null){
			commentApi = new ShareServerImpl(getHostActivity(), DirectoryConfig.getInstance().getShareDir(), null);
		}
		commentApi.sendCommentAsync(shareId, commentId, comment, isReplying, this);
		showLoadingDialog(R.string.send_comment_loading);
    }

    /**
     * The result arrives at onDeleteResult with the same commentId.
     */
    public void deleteComment(String commentId) {
        if (commentApi == null) {
            commentApi = new ShareServerImpl(getHostActivity(), DirectoryConfig.getInstance().getShareDir(), null);
        }
        commentApi.deleteCommentAsync(commentId, this);
    }

    /**
     * Dispatches by view id for every view that registered this fragment as its click listener,
     * including the share image, avatar, nickname, options, overlays, send and no-network views.
     */
    @Override
    public void onClick(View view) {
        final int id = view.getId();

        if (id == R.id.button_back) {
			hideKeyboard();
            exitPage();
        } else if (id == R.id.btnShare) {
            onShareClicked(view);
        } else if (id == R.id.img_share) {
            onShareImageClicked();
        } else if (id == R.id.image_user_avatar || id == R.id.nickname) {
            onAvatarClicked(view);
        } else if (id == R.id.btn_option) {
            showOptionMenu(view);
        } else if (id == R.id.edittext_comment) {
            if (!isLoggedIn()) {
                requestLoginWithResult(PendingAction.doClickEdittextComment, true);
            } else {
                setCommentEditing(true);
            }
        } else if (id == R.id.layout_title_bar_overlay || id == R.id.layout_overlay) {
            // A tap on either overlay cancels editing: the reply target is dropped, the overlay
            // closes and the keyboard hides.
            resetReplyState();
            setCommentEditing(false);
			hideKeyboard();
        } else if (id == R.id.btnSend) {
            onSendClicked();
        } else if (id == R.id.no_network) {
            refreshPhotoDetail();
        }
    }

    /**
     * The video is released before the host activity finishes so playback stops with the page.
     */
    private void exitPage() {
        releaseVideo();
        getHostActivity().finish();
    }

    @Override
    public void onAvatarClick(Comment comment) {
        openProfile(comment.getQid(), comment.getNickname(), comment.getAvatar_url());
    }

    @Override
    public void onNicknameClick(Comment comment) {
        openProfile(comment.getQid(), comment.getNickname(), comment.getAvatar_url());
    }

    /**
     * Opens the profile of the user the comment replied to, not of its writer.
     */
    @Override
    public void onReplyClick(Comment comment) {
        openProfile(comment.getReply_qid(), comment.getReply_nickname(), comment.getReply_avatar_url());
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Share results go to the sharer first. A result of 2 from the account manager replays the
        // comment send.
        QQSharer.onActivityResult(getHostActivity(), requestCode, resultCode, intent);
        if (accountManager != null) {
            int result = accountManager.handleActivityResult(requestCode, resultCode, intent);
            if (result == 2) {
                onSendClicked();
            }
        }
    }

    @Override
    public void onMessageClick(Comment comment) {
        if (comment == null) {
            return;
        }
        // Gift entries in the list are not replyable, so taps on them are ignored.
        if (comment.isGiftType()) {
            return;
        }
        replyCommentId = comment.getId();
        replyQid = comment.getQid();
        replyNickname = comment.getNickname();
        isReplying = true;
        handleCommentTap(replyCommentId, replyQid, replyNickname);
    }

    /**
     * Resets the paging cursor, the page number and the end-of-list marker, so the next response
     * is treated as a fresh first page and rebinds the whole post.
     */
    public void refreshPhotoDetail() {
        noMoreComments = false;
        removeFooter(completeFooter);
        lastCommentId = "";
        pageNumber = 1;
        loadComments(false);
    }

    public void onShareClicked(View view) {
        if (CommonUtils.isDoubleClick()) {
            return;
        }
        showShareDialog(view);
    }

	private boolean hasVideo(){
		if(photoDetailView == null){
			return false;
		}
		return photoDetailView.hasVideo();
	}

    private void showOptionMenu(View anchor) {
        if (CommonUtils.isDoubleClick()) {
            return;
        }
        // The option menu reports status to onStatus through this fragment as its ShareCallback.
        ShareOptionPopup.create(getHostActivity(), "TRANSACTION_COMMUNITY")
                .setShareItem(photoDetailView.getShareItem())
                .setShareCallback(this)
                .setShowDownload(true).setShowReport(true).show(anchor);
    }

	private void onShareImageClicked() {
		openPhotoViewer(photoDetailView.getShareItem());
	}

    private void onAvatarClicked(View view) {
        if (CommonUtils.isDoubleClick()) {
            return;
        }
        ShareItem item = photoDetailView.getShareItem();
        if (item == null) {
            return;
        }
        openProfile(item.qid, item.getNickName(), item.getImageUrl());
    }

    /**
     * Handles each page load. An empty cursor binds the whole post and runs the one-time entry
     * actions; otherwise only the new comments are appended.
     */
    @Override
    public void onPhotoDetail(PhotoDetail item) {
        if (refreshLayout != null) {
            refreshLayout.setRefreshing(false);
        }
        showLoading(false);
        setContentVisible(true);
        setLoadingEnabled(true);
        AppLog.warn("PhotoDetailFragment", "---------onLoadPhotoDetailFinish");
        if (TextUtils.isEmpty(lastCommentId)) {
            AppLog.warn("PhotoDetailFragment", "---------TextUtils.isEmpty ");
            bindPhotoDetail(item);
            applyEntryMode();
        } else if (item != null) {
            AppLog.warn("PhotoDetailFragment", "---------TextUtils.isNotEmpty ");
            photoDetailView.setComments(item.comments);
        }

        // ownerQid is taken from the first response only, so later pages cannot change it.
        if (item != null) {
            if (ownerQid == null) {
                ownerQid = item.qid;
                AppLog.warn("PhotoDetailFragment", "-----------------detail.qid: " + ownerQid);
            }
            if (item.comments != null) {
                List<Comment> comments = item.comments.getLists();
                if (comments != null && comments.size() > 0) {
                    // A page with comments moves the cursor to the server's start id and bumps the
                    // page number. For example, after page 1 the cursor holds page 1's start id
                    // and pageNumber becomes 2.
                    lastCommentId = item.comments.getStartid();
                    pageNumber++;
					// Posted so it runs after the list has laid out the new rows. If the rows
					// still do not fill the screen past the last two, the next page loads without
					// a scroll.
					mainHandler.post(new Runnable() {
						@Override
						public void run() {
							if (commentList != null && commentList.getLastVisiblePosition() >= commentList.getCount() - 2) {
								loadMoreComments();
							}
						}
					});
                } else {
                    markNoMoreComments();
                }
            } else {
                // A response without a comments object hides the footer but leaves noMoreComments
                // unset, so a later scroll can still try.
                setFooterVisible(false);
            }
        } else {
            markNoMoreComments();
        }

        // Any push message in the host intent is consumed after each load.
        handleIntentPush();
    }

    private void handleIntentPush() {
        PushIntentHelper.consumePushMsg(getHostActivity(), getHostActivity().getIntent());
    }

    /**
     * Ends paging. The "complete" footer is added only when the list already holds comments, so an
     * empty post shows no end marker.
     */
    private void markNoMoreComments() {
        noMoreComments = true;
        setFooterVisible(false);
        if (!photoDetailView.getComments().getLists().isEmpty()) {
            addFooter(completeFooter);
        }
    }

    /**
     * Handles load errors by clearing the spinner, loading view and footer. Because detailLoaded
     * is set here, a later successful load skips applyEntryMode's one-time actions.
     */
    @Override
    public void onErrorCode(int errorCode) {
        if (refreshLayout != null) {
            refreshLayout.setRefreshing(false);
        }
        showLoading(false);
        setFooterVisible(false);
        if (!detailLoaded) {
            detailLoaded = true;
        }
        if (noNetworkView != null) {
            noNetworkView.setVisibility(View.GONE);
        }
        // Code 110, and any code without its own case, shows the no-network view. Code 6305 shows
        // the empty view instead and consumes the push message.
        switch (errorCode) {
            case 110:
                setEmptyViewVisible(false);
                setNoNetworkVisible(true);
                break;
            case 6305:
				setNoNetworkVisible(false);
                setEmptyViewVisible(true);
                PushIntentHelper.consumePushMsg(getHostActivity(), getHostActivity().getIntent());
                break;
            default:
                setEmptyViewVisible(false);
                setNoNetworkVisible(true);
                break;
        }
    }

    /**
     * Runs the entry action once per view. With entryMode 1 the editor opens with focus and
     * keyboard, but only when logged in; with 3 the delete dialog opens; any other value only sets
     * the plain hint. Every branch clears isReplying.
     */
    private void applyEntryMode() {
        if (detailLoaded) {
            return;
        }
        detailLoaded = true;
        if (1 == entryMode) {
            isReplying = false;
            setCommentHint(getResources().getString(R.string.comment_edit_comment_hint));
            if (isLoggedIn()) {
                setCommentEditing(true);
                setCommentFocus(true);
                showKeyboard();
            }
        } else if (3 == entryMode) {
            isReplying = false;
            showDeleteDialog();
        } else {
            setCommentHint(getResources().getString(R.string.comment_edit_comment_hint));
			isReplying = false;
        }
    }

    /**
     * Adding is guarded by footerShown so the footer is never attached twice. Hiding always tries
     * to remove it, even if it is not attached.
     */
    private void setFooterVisible(boolean visible) {
        if (!footerShown && visible) {
            addFooter(loadMoreFooter);
            footerShown = true;
        }
        if (!visible) {
            footerShown = false;
            removeFooter(loadMoreFooter);
        }
    }

    private void addFooter(View footer) {
        if (footer != null && commentList != null) {
            // Footers are added as not selectable, so taps on them do not reach the item click
            // listener.
            commentList.addFooterView(footer, null, false);
        }
    }

    private void removeFooter(View footer) {
        // Any error from removing a footer is logged and ignored.
        try {
            if (footer != null && commentList != null) {
                commentList.removeFooterView(footer);
            }
        } catch (Throwable e) {
            AppLog.warnWithTrace("PhotoDetailFragment", "removeFooterView", e);
        }
    }

    /**
     * Showing the empty view also hides the content; hiding it does not show the content again.
     */
    private void setEmptyViewVisible(boolean visible) {
        View emptyView = findViewById(R.id.empty_view);
        if (emptyView != null) {
            emptyView.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
        if (visible) {
            setContentVisible(false);
        }
    }

    private void setContentVisible(boolean visible) {
		if(mainView != null) {
			mainView.setVisibility(visible ? View.VISIBLE : View.GONE);
		}
    }

    private boolean isContentVisible() {
        if(mainView == null){
			return false;
		}else if(mainView.getVisibility() == View.VISIBLE){
			return true;
		}else{
			return false;
		}
    }

    /**
     * Showing the no-network view also hides the content; hiding it leaves the content as it was.
     */
    private void setNoNetworkVisible(boolean visible) {
        View noNetworkView = findViewById(R.id.no_network);
        if (noNetworkView != null) {
            noNetworkView.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
        if (visible) {
            setContentVisible(false);
        }
    }

    /**
     * This per-activity AccountManager is separate from AccountManager.getInstance(). It handles
     * phone binding and activity results.
     */
    private void ensureAccountHelper() {
        if (accountManager == null) {
            accountManager = AccountManager.create(getHostActivity());
        }
    }

    /**
     * A logged-in user without a bound phone is sent to phone binding and nothing is sent. A
     * logged-out user still reaches submitComment, and a server code 2 later asks for login.
     */
    private void onSendClicked() {
        ensureAccountHelper();
        if (accountManager != null && accountManager.isLoggedIn() && !accountManager.isPhoneBound()) {
            accountManager.requestBindMobile(getHostActivity(), R.string.bind_mobile_phone_comment_title, "");
            return;
        }
        submitComment();
    }

    private void submitComment() {
        if (commentEditText == null) {
            return;
        }
        // The untrimmed text is what gets sent; the trimmed copy is used only to check its length.
        final String text = commentEditText.getText().toString();
        String content = commentEditText.getText().toString().trim();
        int length = content.length();
        if (length > 0) {

			String withoutNewlines = content.replace("\n","");
			if(withoutNewlines.trim().length() == 0){
				length = 0;
			}
		}
        // Empty text or text over 100 characters after trimming is dropped without a message; the
        // send button is already disabled in these cases.
        if (length <= 0 || length > 100) {
            return;
        }
        // SettingCommon decides whether enough time has passed since the last comment;
        // onSendResult records that time after each successful send.
        if (!SettingCommon.canSendComment(getHostActivity())) {
            ToastUtil.showWarningToast(getHostActivity(), R.string.toast_error_tips_comment_frequently, "");
            return;
        }
        // The send reads replyCommentId and isReplying before setCommentEditing(false) runs
        // resetReplyState. Doing these steps the other way round would turn a reply into a plain
        // comment.
        commentEditText.post(new Runnable() {
            @Override
            public void run() {
                sendComment(shareId, replyCommentId, text);
                setCommentEditing(false);
				hideKeyboard();
            }
        });
    }

    private void confirmDeleteComment() {
        deleteComment(replyCommentId);
    }

    /**
     * A null result becomes code -1 and takes the default failure toast. The loading dialog is
     * dismissed before any branch runs.
     */
    @Override
    public void onSendResult(SendCommentResult result) {
        int code = -1;
        String message = "";
        if (result != null) {
            code = result.retcode;
            message = result.errmsg;
        }
        dismissLoading();
        if (code != 0) {
            switch (code) {
                case 6305:
                    ToastUtil.showToast(getHostActivity(), TextUtils.isEmpty(message) ? getString(R.string.share_not_exist) : message);
                    break;
                // Code 2 asks for login, unless the plugin switch is on, and returns before
                // resetReplyState, so the reply target is still there when onResume replays
                // doClickSendComment.
                case 2:
                	if(!PluginSwitch.isEnabled()){
						requestSendLogin();
					}
					return;
                case 7305:
                    ToastUtil.showToast(getHostActivity(), TextUtils.isEmpty(message) ? getString(R.string.comment_not_exist) : message);
                    break;
                default:
                    ToastUtil.showToast(getHostActivity(), TextUtils.isEmpty(message) ? getString(R.string.send_comment_fail) : message);
                    break;
            }
        } else {
            // On success the comment built from the result is added to the page, the editor is
            // cleared, the list scrolls to the top, and a COMMENT_CHANGE broadcast with the
            // action_add_comment action tells other screens about it.
            SettingCommon.setLastCommentTime(getHostActivity(), System.currentTimeMillis());
            Comment comment = CommentConverter.toComment(result, shareId, result.isReply);
            comment.setShare_qid(ownerQid);
            photoDetailView.addComment(comment, true);
            setCommentText("");
            setCommentHint(getResources().getString(R.string.comment_edit_comment_hint));
            scrollListToTop();
            ToastUtil.showToast(getHostActivity(), getString(R.string.send_comment_ok));
            Intent intent = new Intent();
            intent.setAction("COMMENT_CHANGE");
            intent.putExtra("action_comment", "action_add_comment");
            intent.putExtra("action_extra_comment", comment);
            BroadcastUtils.sendBroadcastIntent(getHostActivity(), intent);
        }
        resetReplyState();
    }

    /**
     * Same result-code handling as onSendResult, but with no login case and no dialog to dismiss.
     * On success the comment is removed and other screens are told.
     */
    @Override
    public void onDeleteResult(DeleteCommentResult result, String commentId) {
        int code = -1;
        String message = "";
        if (result != null) {
            code = result.retcode;
            message = result.errmsg;
        }
        if (code != 0) {
            switch (code) {
                case 6305:
                    ToastUtil.showToast(getHostActivity(), TextUtils.isEmpty(message) ? getString(R.string.share_not_exist) : message);
                    break;
                case 7305:
                    ToastUtil.showToast(getHostActivity(), TextUtils.isEmpty(message) ? getString(R.string.comment_not_exist) : message);
                    break;
                default:
                    ToastUtil.showToast(getHostActivity(), TextUtils.isEmpty(message) ? getString(R.string.delete_comment_fail) : message);
                    break;
            }
        } else {
            onCommentDeleted(shareId, commentId);
            ToastUtil.showToast(getHostActivity(), getString(R.string.delete_comment_ok));
        }
    }

    private void requestSendLogin() {
		requestLogin(PendingAction.doClickSendComment);
    }

    /**
     * Returns false until the page holds a comment list, so loads are allowed before the first
     * response; after that it follows noMoreComments.
     */
    private boolean hasNoMoreComments() {
        if (photoDetailView == null) {
            return false;
        }
        if (photoDetailView.getComments() == null) {
            return false;
        }
        if (photoDetailView.getComments().getLists() == null) {
            return false;
        }
        return noMoreComments;
    }

    /**
     * Clears the reply target to empty strings, not null, and restores the plain hint.
     */
    public void resetReplyState() {
        replyCommentId = "";
        replyQid = "";
        replyNickname = "";
        isReplying = false;
        setCommentHint(getResources().getString(R.string.comment_edit_comment_hint));
    }

    private void onCommentDeleted(String shareId, String commentId) {
        if (photoDetailView != null) {
            photoDetailView.removeComment(commentId);
            ShareItem sharePhoto = photoDetailView.getShareItem();
            // After removal, a post with no comments left (or with no share item) shows the
            // no-comment view in both places and drops the end-of-list footer.
            boolean noComment = sharePhoto == null || sharePhoto.getCommentsCount() <= 0;
            photoDetailView.setNoCommentVisible(noComment);
            View view = findViewById(R.id.layout_no_comment);
            if (view != null) {
                view.setVisibility(noComment ? View.VISIBLE : View.GONE);
            }
            if (noComment) {
                removeFooter(completeFooter);
            }
        }
        // Other screens get a comment carrying only its id and share id, with the
        // action_del_comment action.
        Comment comment = new Comment();
        comment.setId(commentId);
        comment.setShare_id(shareId);
        Intent intent = new Intent();
        intent.setAction("COMMENT_CHANGE");
        intent.putExtra("action_comment", "action_del_comment");
        intent.putExtra("action_extra_comment", comment);
        BroadcastUtils.sendBroadcastIntent(getHostActivity(), intent);
    }

    /**
     * Opening shows the dim overlay and the title-bar overlay, and swaps the like, gift and option
     * buttons for the send button. Closing reverses this, clears the reply target and hides the
     * counter. A call with the current state does nothing.
     */
    public void setCommentEditing(boolean visible) {
        if (overlayShown == visible) {
            return;
        }
        overlayShown = visible;
        if (overlayView != null) {
            setCommentFocus(visible);
            if (visible) {
                titleBarOverlay.setClickable(true);
                titleBarOverlay.setVisibility(View.VISIBLE);
                overlayView.setBackgroundColor(ContextCompat.getColor(getHostActivity(), R.color.dialog_bg_color));
                overlayView.setClickable(true);
                overlayView.setVisibility(View.VISIBLE);

				if (likeButton != null) {
					likeButton.setVisibility(View.GONE);
				}
				if (giftButton != null) {
					giftButton.setVisibility(View.GONE);
				}
				if (optionButton != null) {
					optionButton.setVisibility(View.GONE);
				}
                if (sendButton != null) {
                    sendButton.setVisibility(View.VISIBLE);
                }
            } else {
                resetReplyState();
                titleBarOverlay.setClickable(false);
                titleBarOverlay.setVisibility(View.GONE);
                overlayView.setBackgroundColor(ContextCompat.getColor(getHostActivity(), R.color.transparent));
                overlayView.setClickable(false);
                overlayView.setVisibility(View.GONE);
                setCommentFocus(false);

                if (likeButton != null) {
					likeButton.setVisibility(View.VISIBLE);
				}
                if (giftButton != null) {
                    giftButton.setVisibility(View.VISIBLE);
                    // On close the gift button comes back, then is hidden again when the logged-in
                    // user is the post's author, the same rule bindPhotoDetail applies.
                    if (photoDetail != null && photoDetail.user_info != null) {
                        if (!TextUtils.isEmpty(photoDetail.user_info.qid)) {
                            if (AccountManager.getInstance().isLoggedIn() && photoDetail.user_info.qid.equals(AccountManager.getInstance().getQid())) {
                                giftButton.setVisibility(View.GONE);
                            }
                        }
                    }
                }
				if (optionButton != null) {
					optionButton.setVisibility(View.VISIBLE);
				}
                if (sendButton != null) {
                    sendButton.setVisibility(View.GONE);
                }
                if (commentCountView != null) {
                    commentCountView.setVisibility(View.GONE);
                }
            }
        }
    }

    private void showKeyboard() {
        if (commentEditText == null) {
            return;
        }
        SoftKeyboardUtils.showSoftKeyboard(commentEditText, getHostActivity());

    }

    public void hideKeyboard() {
        if (commentEditText == null) {
            return;
        }
		SoftKeyboardUtils.hideSoftKeyboard(commentEditText, getHostActivity());
    }

    private void setCommentHint(String hint) {
        if (commentEditText != null) {
            commentEditText.setHint(TextUtils.isEmpty(hint) ? "" : hint);
        }
    }

    private void setReplyHintText(String comment) {
        if (commentEditText != null) {
            // An empty name yields an empty hint; otherwise the adjusted nickname is put into the
            // reply hint string.
            commentEditText.setHint(TextUtils.isEmpty(comment) ? "" : getString(R.string.comment_edit_hint_reply, CommonUtils.adjustNickname(comment)));
        }
    }

    private void setCommentText(String comment) {
        if (comment == null) {
            comment = "";
        }
        if (commentEditText != null) {
            commentEditText.setText(comment);
        }
    }

    /**
     * The full-screen loading view appears only while no content is shown, so refreshes and later
     * pages do not cover the post. Starting a load also clears the empty and no-network views.
     */
    private void showLoading(boolean visible) {
        if (loadingView != null) {
            if (visible && !isContentVisible()) {
                loadingView.setVisibility(View.VISIBLE);
            }
            if (!visible) {
                loadingView.setVisibility(View.GONE);
            }
        }
        setLoadingEnabled(!visible);
        if (visible) {
            setEmptyViewVisible(false);
            setNoNetworkVisible(false);
        }
    }

    /**
     * The dialog targets whatever replyCommentId holds when delete is pressed. Cancel and
     * dismissal both clear the reply target.
     */
    private void showDeleteDialog() {
        if (photoDetailView == null) {
            return;
        }
        final DeleteCommentPopup pw = DeleteCommentPopup.create(getHostActivity());
        pw.findChildView(R.id.btn_delete).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                pw.dismiss();
                confirmDeleteComment();
            }
        });
        pw.findChildView(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                pw.dismiss();
                resetReplyState();
            }
        });
        pw.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                resetReplyState();
            }
        });
        pw.show(getHostActivity().getWindow().getDecorView());
    }

    /**
     * The popup is flagged reply-only before it is dismissed. Its dismiss listener resets reply
     * state only when isReplyOnly() is false, so the reply target survives. The hint is set 500 ms
     * later. The first argument to setReplyHint only decides whether a reply hint is used; the
     * second is the name shown in it.
     */
    private void replyToComment() {
        if (replyPopup != null) {
            replyPopup.setReplyOnly(true);
            replyPopup.dismiss();
        }
        // setReplyHint is posted 500 ms later on the main thread.
        mainHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				setReplyHint(replyQid, replyNickname);
			}
		}, 500L);
    }

    /**
     * Shows reply and report actions for a comment written by someone else. Each action asks for
     * login first and stores doClickReply or doClickReport for onResume.
     */
    private void showCommentPopup(final String comment_id, final String qid, final String nickname) {
		AppLog.warn("PhotoDetailFragment", "1806201627 showCommentReplyPopup comment_id = " + comment_id);
        if (photoDetailView == null) {
            return;
        }

        if (replyPopup != null) {
            // Before an old popup is closed its dismiss listener is replaced with an empty one, so
            // closing it cannot clear the reply target the caller has just set.
            replyPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                }
            });
            replyPopup.dismiss();
        }

        replyPopup = ReplyCommentPopup.create(getHostActivity());
        replyPopup.findChildView(R.id.btn_reply).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!isLoggedIn()) {
                    requestLoginWithResult(PendingAction.doClickReply, true);
                } else {
                    replyToComment();
                }
            }
        });

        replyPopup.findChildView(R.id.btn_report).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!isLoggedIn()) {
                    requestLoginWithResult(PendingAction.doClickReport, true);
                } else {
                    reportComment(comment_id);
                }
            }
        });
        // Dismissing the popup any other way than through reply drops the reply target.
        replyPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                if (replyPopup != null && !replyPopup.isReplyOnly()) {
                    resetReplyState();
                }
            }
        });
        replyPopup.show(getHostActivity().getWindow().getDecorView());
    }

    /**
     * Like sending, reporting needs a bound phone for a logged-in user; otherwise phone binding
     * starts and no report is made.
     */
    private void reportComment(String comment_id) {
        ensureAccountHelper();
        if (accountManager != null && accountManager.isLoggedIn() && !accountManager.isPhoneBound()) {
            accountManager.requestBindMobile(getHostActivity(), R.string.bind_mobile_phone_comment_report_title, "");
            return;
        }
        startReport(comment_id);
    }

    /**
     * Opens the report screen for the comment, then closes the reply popup, which clears the reply
     * target through its dismiss listener.
     */
    private void startReport(String comment_id) {
		openReportPage(comment_id);
		replyPopup.dismiss();
    }

	private void openReportPage(String id) {
		Intent intent = new Intent(getHostActivity(), ActivityCommentReport.class);
		intent.putExtra("ARG_ID", String.valueOf(id));
		intent.putExtra("ARG_TYPE", "2");
		startActivity(intent);
	}

    /**
     * A null qid opens nothing; a null nickname or avatar is passed on as-is.
     */
    public void openProfile(String qid, String nickName, String avatar) {
        if (qid == null) {
            return;
        }
        Intent intent = new Intent(getHostActivity(), ActivityNewProfile.class);
        intent.putExtra("ARG_QID", qid);
        intent.putExtra("ARG_NICKNAME", nickName);
        intent.putExtra("ARG_AVATAR_URL", avatar);
        startActivity(intent);
    }

	private void openPhotoViewer(ShareItem photo) {
		if(CommonUtils.isDoubleClick()){
			return;
		}
		// Without a thumbnail, the viewer gets Fresco cache paths for the thumbnail and full photo
		// plus the photo id. With one, it gets the two URLs. The login cookie is passed and
		// downloads are disabled.
		if (photo != null) {
			Intent intent = new Intent();
			intent.setClass(getHostActivity(), SharePhotoViewActivity.class);
            if(photo.thumb == null) {
                intent.putExtra("ThumbPath", FrescoUtils.getCachePath(UserAgentUtils.getPhotoUrl(photo.photo, true)));
                intent.putExtra("Path", FrescoUtils.getCachePath(UserAgentUtils.getPhotoUrl(photo.photo, false)));
                intent.putExtra("PhotoID", photo.photo);
            }else{
                intent.putExtra("thumbUrl", photo.thumb);
                intent.putExtra("url", photo.photo);
            }
			intent.putExtra("Cookie", AccountManager.getInstance().getCookie());
			intent.putExtra("show_desc", false);
			intent.putExtra("ARG_PARAM_DISABLE_DOWNLOAD", true);
			startActivity(intent);
		}
	}

    /**
     * Returns null while the fragment is not attached, and many callers here use the result
     * without a check.
     */
    private Activity getHostActivity() {
        return getActivity();
    }

    private void dismissLoading() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
    }

    /**
     * Any open dialog is dismissed first, so only one loading dialog exists. Its dismiss listener
     * clears the field, which also covers dismissal by the user since it is cancelable.
     */
    private void showLoadingDialog(int message) {
        dismissLoading();
        if (loadingDialog == null) {
            loadingDialog = TextLoadingDialog.createWithResId(getHostActivity(), message);
            loadingDialog.setCancelable(true);
            loadingDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    loadingDialog = null;
                }
            });
        }
        loadingDialog.show();
    }

	@Override
	public boolean handleKeyEvent(int keyCode, KeyEvent event) {
		AppLog.warn("PhotoDetailFragment", "onKeyDown=" + keyCode + " event=" + event);
		// Back releases the video and finishes the host activity. The event is consumed so the
		// base class does not handle it again.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			exitPage();
			return true;
		}
		return super.handleKeyEvent(keyCode,event);
	}

	private boolean isLoggedIn() {
        AccountManager am = AccountManager.getInstance();
        if (am == null) {
            return false;
        }
        return am.isLoggedIn();
    }

    /**
     * Registers loginReceiver and stores the action before the login screen opens. isComment is
     * passed through to AccountManager.requestLogin.
     */
    private void requestLoginWithResult(PendingAction act, boolean isComment) {
        BroadcastUtils.registerLocalReceiver(getHostActivity(), loginReceiver);
        AccountManager am = AccountManager.getInstance();
        if (am == null) {
            return;
        }
        pendingAction = act;
        am.requestLogin(getHostActivity(), false, isComment);
    }

    /**
     * Like requestLoginWithResult, but it clears any pending login first and always passes true as
     * the last argument.
     */
    private void requestLogin(PendingAction act) {
        BroadcastUtils.registerLocalReceiver(getHostActivity(), loginReceiver);
        AccountManager am = AccountManager.getInstance();
        if (am == null) {
            return;
        }
        pendingAction = act;
        am.clearPendingLogin();
        am.requestLogin(getHostActivity(),false,true);
    }

	/**
	 * Bound to the main looper so OkHttp callbacks and delayed UI steps run on the UI thread.
	 */
	private Handler mainHandler = new Handler(Looper.getMainLooper()); 

    /**
     * Unregisters itself on the first broadcast and records a return from login only if a user is
     * logged in. onResume then does the replay.
     */
    private BroadcastReceiver loginReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            BroadcastUtils.unregisterReceiver(getHostActivity(), this);
            if (AccountManager.getInstance().isLoggedIn()) {
                returnFromLogin = true;
            }
        }
    };

	@Override
	public void onLazyLoad() {
		AppLog.warn("PhotoDetailFragment", "1847 onRealVisible share_id = " + shareId + " mPhotoDetail = " + photoDetail + " this = " + this.hashCode());
		super.onLazyLoad();
        // Marks the page as really visible and resumes video, which only happens on Wi-Fi.
        isRealVisible = true;
		resumeVideo();
	}

	@Override
	protected void dispatchUserVisible() {
		AppLog.warn("PhotoDetailFragment", "1847 onVisible share_id = " + shareId + " this = " + this.hashCode());
		super.dispatchUserVisible();
	}

	@Override
	public void onUserInvisible() {
		AppLog.warn("PhotoDetailFragment", "1847 onInvisible share_id = " + shareId + " this = " + this.hashCode());
		super.onUserInvisible();
		// Leaving the screen pauses video and clears real-visibility.
		pauseVideo();
        isRealVisible = false;
	}
   
    /**
     * First resumes a player that another screen left in FeedSourceImpl, then clears that
     * static slot so it is resumed only once. After a login started here, the stored pending
     * action is replayed. The receiver, the action and the flag are always cleared afterwards,
     * whether or not anything was replayed.
     */
    @Override
    public void onResume() {

		AppLog.warn("PhotoDetailFragment", "1847 onResume share_id = " + shareId + " this = " + this.hashCode());
        super.onResume();
		
        ShareVideoPlayerView player = FeedSourceImpl.getCurrentVideoView();
        if (player != null) {
            player.startPlayback(FeedSourceImpl.currentVideoSource);
        }
        FeedSourceImpl.setCurrentVideoView(null);
		
        if (returnFromLogin && AccountManager.getInstance().isLoggedIn()) {
            // Each case redoes the step that needed a login. For doClickReply and doClickComment
            // the reply target is cleared when either qid is empty or the user now logged in is
            // that comment's author.
            switch (pendingAction) {
                case doGiveGift:
                    showShareDialogIfNeeded();
                    break;
                case doClickEdittextComment:
                    setCommentEditing(true);
                    setCommentFocus(true);
                    showKeyboard();
                    break;
                case doClickSendComment:
                    onSendClicked();
                    break;
                case doClickReport:
                    reportComment(replyCommentId);
                    break;
                case doClickReply:
                    String qid = AccountManager.getInstance().getQid();
                    if (TextUtils.isEmpty(qid) || TextUtils.isEmpty(replyQid) || qid.equalsIgnoreCase(replyQid)) {
                        resetReplyState();
                    }
                    replyToComment();
                    break;
                case doClickComment:
                    String myQid = AccountManager.getInstance().getQid();
                    // The comment id is copied first because resetReplyState may empty
                    // replyCommentId before handleCommentTap runs.
                    String commendId = replyCommentId;
                    if (TextUtils.isEmpty(myQid) || TextUtils.isEmpty(replyQid) || myQid.equalsIgnoreCase(replyQid)) {
                        resetReplyState();
                    }
                    handleCommentTap(commendId, replyQid, replyNickname);
                    break;
                default:
                    break;
            }
        }

        // Cleanup runs on every resume, so a login that happens elsewhere cannot replay a stale
        // action later.
        BroadcastUtils.unregisterReceiver(getHostActivity(), loginReceiver);
        pendingAction = PendingAction.doNone;
        returnFromLogin = false;

        StatAgentHelper.onResume(getHostActivity());
        StatAgentHelper.onPageStart(getHostActivity(), "page_photo_detail_activity");

        // The orientation listener exists only for video posts, so this re-enables it just for
        // them.
        if (orientationListener != null) {
            orientationListener.enable();
        }

		photoDetailView.onResume();
    }

    @Override
    public void onPause() {
		AppLog.warn("PhotoDetailFragment", "1847 onPause share_id = " + shareId + " this = " + this.hashCode());
        // Teardown runs before super.onPause: stats end, orientation tracking stops, video pauses
        // and the page pauses.
        StatAgentHelper.onPageEnd(getHostActivity(), "page_photo_detail_activity");
        StatAgentHelper.onPause(getHostActivity());
        if (orientationListener != null) {
            orientationListener.disable();
        }
        pauseVideo();
		photoDetailView.onPause();
		super.onPause();
    }
	
	private void pauseVideo(){
		if (hasVideo() && floatingVideo != null) {
            floatingVideo.pauseVideo();
        }
    }
	
	/**
	 * Does nothing when the video is already playing; otherwise it resumes only on Wi-Fi, so
	 * mobile data never auto-starts playback.
	 */
	private void resumeVideo() {
		if (hasVideo() && floatingVideo != null) {
			if (floatingVideo.isVideoPlaying()) {
				return;
			}
			if (NetworkUtils.isWifi(getContext(), Constants2.hostList)) {
				floatingVideo.resumeVideo();
			}

		}
	}

    @Override
    public void onStop() {
		// The keyboard is hidden before the fragment stops so it does not stay over the next
		// screen.
		hideKeyboard();
		super.onStop();
    }

    public void releaseVideo() {
        if (hasVideo() && floatingVideo != null) {
            floatingVideo.releaseVideo();
        }
    }

    private void setLoadingEnabled(boolean enabled) {
        if (noNetworkView != null) {
            noNetworkView.setEnabled(enabled);
        }
    }

    private void setSendEnabled(boolean enabled) {
        if (sendButton != null) {
            sendButton.setEnabled(enabled);
        }
    }

	/**
	 * Status 0 from the option menu closes the host activity; any other code goes to
	 * handleDeleteError.
	 */
	@Override
	public void onStatus(String shareId, int code) {
		switch (code) {
			case 0:
				exitPage();
				break;
			default:
				handleDeleteError(code);
				break;
		}
	}

	/**
	 * Code 1 shows the time-related delete message; code 2 notifies Constants2.mainPageListener
	 * when the plugin switch is off; every other code shows the generic delete failure.
	 */
	public void handleDeleteError(int code) {
		switch (code) {
			case 1:
				ToastUtil.showToast(getHostActivity(), getString(R.string.network_error_message_delete_my_share_photo_invalid_time));
				break;
			case 2:
			if(!PluginSwitch.isEnabled() && Constants2.mainPageListener != null){
				Constants2.mainPageListener.markNoMoreComments();
			}
			break;
		default:
			ToastUtil.showToast(getHostActivity(), getString(R.string.network_error_message_delete_my_share_photo));
		}
	}

	/**
	 * The order matters: popup, keyboard, receiver, page and video are torn down while their
	 * fields are still set, and resetFields runs last because it nulls them all.
	 */
	@Override
	public void onDestroyView() {
		AppLog.warn("PhotoDetailFragment", "1847 onDestroyView share_id = " + shareId + " this = " + this.hashCode());
        if (giftPopup != null) {
            giftPopup.dismissAndCancel();
            giftPopup = null;
        }
		
        hideKeyboard();

		super.onDestroyView();
		unregisterLikeReceiver();
        photoDetailView.onDestroy();
		
        releaseVideo();

        resetFields();
	}

    /**
     * Sends one gift of the chosen id to the post's author. OkHttp calls back on a worker thread,
     * so both outcome paths post their UI work to mainHandler. A network failure, a parse error or
     * a rejected result all end in the failure toast.
     */
    @Override
    public void onGiftSelected(final String gift_id, final int gift_value) {
        showLoadingDialog(R.string.giving_gft);

        RsaUtils rsaUtils = new RsaUtils();
        GiveGiftParam param = new GiveGiftParam("1", photoDetail.id, photoDetail.qid, gift_id, 1);
        rsaUtils.sendGiveGift(getHostActivity(), param, AccountManager.getInstance().getCookie(), new Callback() {
            @Override
            public void onFailure(Request request, IOException e) {
                AppLog.warnWithTrace("PhotoDetailFragment", "onFailure", e);
                showGiftFailure(null);
            }

            @Override
            public void onResponse(Response response) throws IOException {
                try {
                    final String strValues = response.body().string();
                    AppLog.warn("PhotoDetailFragment", strValues);
                    Gson gson = new Gson();
                    GiveGiftResult result = gson.fromJson(strValues, GiveGiftResult.class);
                    // A failure carries the server message; parse errors and exceptions pass null,
                    // so only the generic text is shown.
                    if (result.isSuccess()) {
                        showGiftSuccess(result.getHtmlMessage());
                    } else {
                        showGiftFailure(result.getMessage());
                    }
                } catch (Exception ex) {
                    showGiftFailure(null);
                }
            }

            private void showGiftSuccess(String message) {
				mainHandler.post(new Runnable() {
					@Override
					public void run() {
						dismissLoading();
						// The view may have been destroyed while the request ran, so the UI update
						// stops if the page or detail is gone.
						if (photoDetailView == null || photoDetail == null) {
							return;
						}
						ToastUtil.showToast(getHostActivity(), getString(R.string.give_success));
						// On success the medal is hidden, other screens receive action_add_model
						// with the post id and gift value, the page adds the value, and a relayout
						// runs 200 ms later.
						photoDetailView.hideGiftMedal(true); 
						Intent intent = new Intent();
						intent.setAction("COMMENT_CHANGE");
						intent.putExtra("action_comment", "action_add_model");
						intent.putExtra("action_extra_id", photoDetail.id);
						intent.putExtra("action_extra_value", gift_value);
						BroadcastUtils.sendBroadcastIntent(getHostActivity(), intent);
						if (photoDetailView != null) {
							photoDetailView.addGift(gift_value);
							if (photoDetailView.getRootView() != null) {
								photoDetailView.getRootView().postDelayed(new Runnable() {
									@Override
									public void run() {
										if (photoDetailView != null && photoDetailView.getRootView() != null) {
											photoDetailView.getRootView().requestLayout();
										}
									}
								}, 200L);
							}
						}
					}
				});
                BroadcastUtils.notifyLoginChanged(getHostActivity());
            }

            private void showGiftFailure(final String mesage) {
				mainHandler.post(new Runnable() {
					@Override
					public void run() {
						dismissLoading();
						if (photoDetailView == null) {
							return;
						}
						// The server message, when present, goes on a second line under the
						// generic failure text.
						String errorMsg = getString(R.string.give_fail);
						if (!TextUtils.isEmpty(mesage)) {
							errorMsg += "\n";
							errorMsg += mesage;
						}
						ToastUtil.showToast(getHostActivity(), errorMsg);
					}
				});
            }
        });
    }

	/**
	 * The share callbacks for photo sharing, photo lists and profile lists take no action on this
	 * screen.
	 */
	@Override
	public void onPhotoShareResult(String filePath, String message, String resultId, String photoId, int code, int achieveAmount) {
	}

	@Override
	public void onPhotosResult(String listype, List<ShareItem> photos, int code) {
	}

	@Override
	public void onProfileListResult(String photoId, List<ShareItem> photos, int code, Object extra) {
	}

	/**
	 * Searches only the inflated root, so it returns null before onCreateView and after
	 * resetFields.
	 */
	private View findViewById(int id) {
		if (rootView != null) {
			return rootView.findViewById(id);
		}
		return null;
	}
	
	/**
	 * Recreates the video source that resetFields nulls, so a second onCreateView can bind a page.
	 */
	private void ensureDetailDefaults() {
		if (videoSource == null) {
			videoSource = new FeedSourceImpl();
		}
	}
	
	/**
	 * Puts every field back to its starting value so the fragment instance can be reused. This
	 * also clears shareId, the paging cursor, the reply target and pendingAction.
	 */
	private void resetFields() {
		
		entryMode = 0;
		photoDetailView = null;
		mainView = null;
		loadingView = null;
		titleBarOverlay = null;
		overlayView = null;
		commentEditText = null;
		commentList = null;
		commentCountView = null;
		loadingDialog = null;
		noNetworkView = null;
		optionButton = null;
		likeButton = null;
		sendButton = null;

		shareId = null;
		replyCommentId = null;
		replyNickname = null;
		replyQid = null;
		ownerQid = null;
		isReplying = false;
		commentApi = null;
		overlayShown = false;
		lastCommentId = "";
		pageNumber = 1;
		rootView = null;
		videoSource = null;
		detailLoaded = false;
		loadMoreFooter = null;
		footerShown = false;
		noMoreComments = false;
		completeFooter = null;
		photoDetail = null;
		giftButton = null;
		giftPopup = null;
		orientationListener = null;
		floatingVideo = null;
		refreshLayout = null;
		returnFromLogin = false;
		pendingAction = null;
		replyPopup = null;
		accountManager = null;
		isRealVisible = false;
	}

	private void handleIntent(Intent intent) {
	}
}
