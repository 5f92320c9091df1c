/*
 * Binds a PagingListAdapter to the list widget found in the root view and runs its paging UI. That
 * widget may be a pull-to-refresh list or grid, or a plain ListView. The UI covers a delayed first
 * load, pull-down refresh, load-more when scrolling stops, loading and complete footers, and a
 * retry panel for empty or offline states. The adapter reports back through the PagingListener
 * methods; each one updates that UI and then forwards to an optional outer listener. onCreate must
 * run first because it builds the views that most other methods touch. When an action is set, a
 * refresh broadcast makes every list sharing that action refresh together.
 */
package com.qihoo.drive;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.bulletnoid.android.widget.StaggeredGridView.StaggeredGridView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.handmark.pulltorefresh.library.PullToRefreshAdapterViewBase;
import com.qihoo.dr.adapter.PagingListAdapter;
import com.qihoo.dr.adapter.PagingListAdapter.PagingListener;
import com.qihoo.dr.community.AppResources;
import com.qihoo.dr.community.Constants2;
import com.qihoo.dr.utils.AppLog;
import com.qihoo.dr.utils.BroadcastUtils;
import com.qihoo.dr.utils.NetworkReconnector;
import com.qihoo.dr.utils.NetworkUtils;
import com.qihoo.dr.utils.ToastUtil;
import com.tonicartos.widget.stickygridheaders.StickyGridHeadersGridView;

public class PagingList implements PagingListener {

	private static final String TAG = "PagingList";

	public View emptyView;
	/**
	 * When true, showStatus hides the list and swipe layout behind the status panel; when false
	 * the list stays visible with pull-to-refresh turned off. Nothing in this class sets it to
	 * false.
	 */
	private boolean hideListOnEmpty = true;

	/**
	 * Retry panel shown for errors and empty results; clicking it resets the adapter page and
	 * calls loadData.
	 */
	private View noNetworkView;
	protected TextView noNetworkText;
	protected TextView refreshText;

	private NetworkReconnector networkChecker;
	
	/**
	 * After initViews these two hold the inner loading_more child of each inflated footer, not the
	 * footer root, so visibility changes only affect that child.
	 */
	private View loadingFooter;
	private View completeFooter;
	
	private int emptyMessageId;
	private int completeMessageId;
	
	private Context context;
	protected PagingListAdapter adapter;

	/**
	 * Set by onEmptyChanged(true) when the adapter already holds items, meaning no further page
	 * came back; while set, loadMore shows the complete footer instead of fetching. refresh clears
	 * it.
	 */
	private boolean loadCompleted;
	
	/**
	 * Outer widget found in initViews; it may be a PullToRefreshBase wrapper, so code unwraps it
	 * with getRefreshableView before using the inner list.
	 */
	private ViewGroup listView;
	protected SwipeRefreshLayout refreshLayout;
	
	/**
	 * Receives the scroll events forwarded by the listener installed in initViews, when non-null.
	 */
	private AbsListView.OnScrollListener scrollListener;

	/**
	 * A null action disables both the refresh receiver and outgoing refresh broadcasts; a
	 * refreshId below 0 also stops pullToRefresh from broadcasting.
	 */
	private String broadcastAction = null;
	private int refreshId = -1;

	/**
	 * Takes effect for registration only if called before onCreate, the one place the receiver is
	 * registered.
	 */
	public void setBroadcastAction(String action) {
		broadcastAction = action;
	}

	public void setRefreshId(int id) {
		refreshId = id;
	}

	private View rootView;
	private ReloadCallback reloadCallback;

	public void setReloadCallback(ReloadCallback reloadCallback) {
		this.reloadCallback = reloadCallback;
	}

	/**
	 * Invoked right after each adapter.refresh made through reloadAdapter.
	 */
	interface ReloadCallback {
		void onReload();
	}

	private MessageProvider messageProvider;

	/**
	 * getMessage maps an error code to display text, and a null result falls back to the default
	 * no-network string; onLayoutReady is called from initViews after footers are attached and
	 * before the adapter is set.
	 */
	interface MessageProvider {
		String getMessage(int errorCode);

		void onLayoutReady();
	}

	/**
	 * Only stores state and registers this object as the adapter's listener; views are looked up
	 * later in onCreate.
	 */
	public PagingList(View rootView, PagingListAdapter adapter, int emptyMessageId,
                      int completeMessageId) {

		this.rootView = rootView;
		
		this.context = rootView.getContext();
		
		this.adapter = adapter;
		
		adapter.setListener(this);
		
		this.emptyMessageId = emptyMessageId;
		this.completeMessageId = completeMessageId;

	}

	/**
	 * Uses the same condition as the registration in onCreate, so a list without an action never
	 * unregisters.
	 */
	public void unregisterRefreshReceiver() {
		if (broadcastAction != null) {
			BroadcastUtils.unregisterReceiver(context, refreshReceiver);
		}
	}
	
	public void setMessageProvider(MessageProvider provider) {
		this.messageProvider = provider;
	}

	public void setBackgroundColor(int colorId) {
		if (rootView != null) {
			rootView.setBackgroundColor(rootView.getResources().getColor(colorId));
		}
	}
	
	public void setListener(PagingListener listener) {
		this.listener = listener;
	}

	/**
	 * Builds the views synchronously, then posts the first loadData 200 ms later on the list
	 * view's queue, so the footers and adapter are already attached when loading starts.
	 */
	public void onCreate(Bundle savedState) {

		initViews();

		listView.postDelayed(new Runnable() {

			@Override
			public void run() {
				loadData();

			}
		}, 200);

		if (broadcastAction != null) {
			BroadcastUtils.registerReceiver(context, broadcastAction, refreshReceiver);
		}
	}
	
	public View findViewById(int id) {
		return rootView.findViewById(id);
	}
	
	private void hideListViews() {
		listView.setVisibility(View.GONE);
		if (refreshLayout != null) {
			refreshLayout.setVisibility(View.GONE);			
		}
	}
	
	private void showListViews() {
		listView.setVisibility(View.VISIBLE);
		if (refreshLayout != null) {
			refreshLayout.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Same as setErrorState except that it honours hideListOnEmpty; loadMore and onEmptyChanged
	 * use it for the empty-result message.
	 */
	private void showStatus(boolean visible, String text) {

		if (visible) {
			enableRetry();

			if (text != null) {
				noNetworkText.setText(text);
			}

			if (hideListOnEmpty) {

				hideListViews();

				if (emptyView != null) {
					emptyView.setVisibility(View.GONE);
				}

			} else {
				showListViews();

				if (listView instanceof PullToRefreshBase) {
					((PullToRefreshBase) listView)
							.setPullToRefreshEnabled(false);
				}
			}

			noNetworkView.setVisibility(View.VISIBLE);

		} else {
			noNetworkView.setVisibility(View.GONE);

			showListViews();

			if (listView instanceof PullToRefreshBase) {
				((PullToRefreshBase) listView).setPullToRefreshEnabled(true);
			}
		}
	}

	/**
	 * Makes the panel unclickable and hides the refresh hint while leaving the message text
	 * visible; enableRetry restores all three.
	 */
	public void disableRetry() {
		noNetworkView.setEnabled(false);
		refreshText.setVisibility(View.INVISIBLE);
	}

	public void enableRetry() {
		noNetworkView.setEnabled(true);
		noNetworkText.setVisibility(View.VISIBLE);
		refreshText.setVisibility(View.VISIBLE);
	}

	protected void setErrorState(boolean visible, String text) {

		if (visible) {
			enableRetry();

			if (text != null) {
				noNetworkText.setText(text);
			}
			
			hideListViews();

			if (emptyView != null) {
				emptyView.setVisibility(View.GONE);
			}
			
			noNetworkView.setVisibility(View.VISIBLE);

		} else {
			noNetworkView.setVisibility(View.GONE);

			showListViews();
			
			if (listView instanceof PullToRefreshBase) {
				((PullToRefreshBase) listView).setPullToRefreshEnabled(true);
			}
		}

	}

	/**
	 * Showing the loading footer always hides the complete footer; hiding it leaves the complete
	 * footer as it was.
	 */
	private void setLoadingVisible(boolean loadingVisible) {
		if (loadingFooter != null) {
			loadingFooter.setVisibility(loadingVisible ? View.VISIBLE
					: View.GONE);
		}
		
		if (loadingVisible) {
			setLoadMoreVisible(false);
		}
	}

	/**
	 * A request to show the complete footer is overridden when all content fits on screen; for
	 * example, 5 items all visible from position 0 keep it hidden.
	 */
	private void setLoadMoreVisible(boolean visible) {
		
		boolean contentFullyVisible = isContentFullyVisible();
		if (contentFullyVisible) {
			visible = false;
		}
		
		if (completeFooter != null) {
			completeFooter.setVisibility(visible ? View.VISIBLE : View.GONE);
		}
	}

	/**
	 * Removing the view first means a repeated call with the same header does not add it twice;
	 * headers are added as non-selectable.
	 */
	public void addListHeader(View header) {
		if (listView != null) {
			View list = listView;
			if (list instanceof PullToRefreshBase) {
				list = ((PullToRefreshBase) list).getRefreshableView();
			}
			if (list instanceof ListView) {
				((ListView) list).removeHeaderView(header);
				((ListView) list).addHeaderView(header, null, false);
			} else if (list instanceof
                    StickyGridHeadersGridView) {
				((StickyGridHeadersGridView) list).removeHeaderView(header);
				((StickyGridHeadersGridView) list).addHeaderView(header, null, false);
			} else if (list instanceof StaggeredGridView) {
				((StaggeredGridView) list).removeHeaderView(header);
				((StaggeredGridView) list).addHeaderView(header, null, false);
			}
		}
	}

	public View getListView() {
		if (listView != null) {
			View list = listView;
			if (list instanceof PullToRefreshBase) {
				list = ((PullToRefreshBase) list).getRefreshableView();
			}
			
			return list;
		}
		
		return null;
	}
	
	private void addListFooter(View footer) {
		if (listView != null) {
			View list = listView;
			if (list instanceof PullToRefreshBase) {
				list = ((PullToRefreshBase) list).getRefreshableView();
			}
			if (list instanceof ListView) {
				((ListView) list).removeFooterView(footer);
				((ListView) list).addFooterView(footer, null, false);
			} else if (list instanceof
                    StickyGridHeadersGridView) {
				((StickyGridHeadersGridView) list).removeFooterView(footer);
				((StickyGridHeadersGridView) list).addFooterView(footer, null, false);
			} else if (list instanceof StaggeredGridView) {
				((StaggeredGridView) list).removeFooterView(footer);
				((StaggeredGridView) list).addFooterView(footer, null, false);
			}
		}
	}

	/**
	 * A pull-to-refresh widget shows its own header spinner, so the footer spinner is hidden; for
	 * any other list, or none, the loading footer is shown instead.
	 */
	private void startPullRefresh() {
		if (listView != null) {
			if (listView instanceof PullToRefreshBase) {
				((PullToRefreshBase) listView).setRefreshing();
				setLoadingVisible(false);
				return;
			} else {
				AppLog.warn(TAG, "setRefreshing");
			}
		}

		setLoadingVisible(true);
	}

	private void reloadAdapter() {
		adapter.refresh();

		if (reloadCallback != null) {
			reloadCallback.onReload();
		}
	}

	/**
	 * On success the adapter reloads and the refresh spinner starts. On timeout the error panel
	 * shows code 110's text, but only when there are no items. A camera disconnect is passed to
	 * the global main-page listener if one is set.
	 */
	private NetworkReconnector.ReconnectCallback checkNetworkCallback = new NetworkReconnector.ReconnectCallback() {

		@Override
		public void onReconnectNetworkSuccess() {
			reloadAdapter();
			startPullRefresh();
		}

		@Override
		public void onReconnectNetworkTimeout() {
			if (adapter == null || adapter.getItems().size() == 0) {
				setErrorState(true, getErrorMessage(110));
			}
		}

		@Override
		public void doDisconnectCamera() {
			if (Constants2.mainPageListener != null) {
				Constants2.mainPageListener.notifyDisconnected();
			}
		}
	};

	/**
	 * Asks the provider first and falls back to the default no-network string; for example, code
	 * -1 with no provider yields that default text.
	 */
	private String getErrorMessage(int errorCode) {
		
		String errorMessage = null;
		if (messageProvider != null) {
			errorMessage = messageProvider.getMessage(errorCode);
		}
		
		if (errorMessage == null) {
			errorMessage = context.getString(AppResources.CommunityStringRes.share_photo_message_no_network);
		}
		
		return errorMessage;
	}

	/**
	 * Clears the error panel first. If the hosts are reachable, it reloads the adapter and shows
	 * the spinner only when the list is empty. Otherwise it asks the reconnector to try; when that
	 * check is not started, it loads the same way. When the check is started, checkNetworkCallback
	 * continues the flow.
	 */
	public void loadData() {
		
		setErrorState(false, getErrorMessage(-1));

		if (NetworkUtils.isNetworkAvailable(context, Constants2.hostList)) {
			reloadAdapter();

			if (adapter.getCount() == 0) {
				startPullRefresh();
			}

			return;
		}

		// start to check network
		if (networkChecker == null) {
			// Created lazily and reused across calls until cancelNetworkCheck stops and drops it.
			networkChecker = new NetworkReconnector(
                    context, checkNetworkCallback);
		}

		boolean checking = networkChecker
				.reconnectIfCarWifi(Constants2.hostList);
		if (!checking) {
			reloadAdapter();

			if (adapter.getCount() == 0) {
				startPullRefresh();
			}
		}
	}

	public void cancelNetworkCheck() {
		if (networkChecker != null) {
			networkChecker.stop();

			networkChecker = null;
		}
	}

	/**
	 * Restarts from the first page and clears loadCompleted so later load-more requests fetch
	 * again.
	 */
	public void refresh() {
		AppLog.warn(TAG, "onRefresh mId = " + refreshId);
		loadCompleted = false;
		
		setLoadMoreVisible(false);
		if (adapter != null) {
			adapter.resetPage();
			adapter.loadData();
		}
	}

	/**
	 * When the last page is already in, this stops the swipe spinner and shows the complete
	 * footer. If there are still no items, it resets to the empty-status panel. Otherwise it shows
	 * the loading footer and asks the adapter for more.
	 */
	public void loadMore() {

		AppLog.warn(TAG, "readMore mLoadCompleted = " + loadCompleted);
		if (loadCompleted) {

			if (refreshLayout != null) {
				refreshLayout.setRefreshing(false);
			}
			
			setLoadMoreVisible(true);
			
			if (context != null) {
				if (adapter == null || adapter.getItems().size() == 0) {
					loadCompleted = false;
					adapter.resetPage();

					setLoadMoreVisible(false);
					showStatus(true, context.getString(emptyMessageId));
				}
			}

			return;
		}

		setLoadingVisible(true);
		
		// With fewer than 10 items and no reachable host, loadData runs first so a reconnect check
		// can start; that path may itself reload the adapter before the refresh below.
		if (adapter.getCount() < 10
				&& !NetworkUtils.isNetworkAvailable(
                context.getApplicationContext(),
                Constants2.hostList)) {
			// start to check network
			loadData();
		}

		if (adapter != null) {
			adapter.refresh();
		}
		
	}

	private PagingListener listener;

	/**
	 * Broadcasts this list's id so other lists registered for the same action refresh too, then
	 * refreshes itself.
	 */
	private void pullToRefresh() {
		if (broadcastAction != null && refreshId >= 0) {
			AppLog.warn(TAG, "pullDownToRefresh ON_REFRESH_BROADCAST = "
					+ broadcastAction + " mId = " + refreshId);
			BroadcastUtils.sendRefreshBroadcast(context, broadcastAction, refreshId);
		}

		refresh();
	}

	/**
	 * The list is looked up under three ids in turn, and the first one found wins. Footers are
	 * inflated and attached before setAdapter, which older ListView versions require for footers
	 * to show. Each footer field is then replaced by the footer's inner loading_more child.
	 */
	protected void initViews() {

		noNetworkText = (TextView) findViewById(AppResources.ViewIds.text_no_network);
		refreshText = (TextView) findViewById(AppResources.ViewIds.text_refresh);

		noNetworkView = findViewById(AppResources.ViewIds.no_network);
		noNetworkView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (adapter != null) {
					adapter.resetPage();
				}
				
				setLoadingVisible(true);
				
				loadData();
			}
		});

		listView = (PullToRefreshBase) findViewById(AppResources.ViewIds.paging_share_photo_list_view);
		if (listView == null) {
			listView = (PullToRefreshBase) findViewById(AppResources.ViewIds.paging_grid_share_photo_list_view);
		}
		if (listView == null) {
			listView = (ListView) findViewById(AppResources.ViewIds.list_view_common);
		}
		
		// This mode allows only pull-down; load-more for these widgets comes from the scroll
		// listener below.
		if (listView instanceof PullToRefreshBase) {
			((PullToRefreshBase) listView).setMode(PullToRefreshBase.Mode.PULL_FROM_START);
						((PullToRefreshBase) listView)
	                    .setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

							@Override
							public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
								pullToRefresh();
							}

							@Override
							public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
								loadMore();
							}
						});
		}
		
		refreshLayout = (SwipeRefreshLayout)findViewById(AppResources.ViewIds.refresh_layout);
		if (refreshLayout != null) {
			refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
				
				@Override
				public void onRefresh() {
					pullToRefresh();
				}
			});
		}

		View scrollList = listView;
		if (scrollList instanceof PullToRefreshBase) {
			scrollList = ((PullToRefreshBase) listView)
					.getRefreshableView();
		}
		// Wraps any outer scroll listener and checks for load-more only when scrolling comes to
		// rest; StaggeredGridView uses its own load-more callback instead.
		if (scrollList instanceof AbsListView) {
			((AbsListView) scrollList).setOnScrollListener(new AbsListView.OnScrollListener() {

				@Override
				public void onScrollStateChanged(AbsListView view, int scrollState) {
					AppLog.warn(TAG, "onScrollStateChanged scrollState = " + scrollState);
					
					if (scrollListener != null) {
						scrollListener.onScrollStateChanged(view, scrollState);
					}
					
					if (scrollState == SCROLL_STATE_IDLE) {
						checkLoadMoreOnScroll();
					}
				}

				@Override
				public void onScroll(AbsListView view, int firstVisibleItem,
                                     int visibleItemCount, int totalItemCount) {
					if (scrollListener != null) {
						scrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
					}
				}
			});
		} else if (scrollList instanceof StaggeredGridView) {
			((StaggeredGridView)scrollList).setOnLoadmoreListener(new StaggeredGridView.OnLoadmoreListener() {
				
				@Override
				public void onLoadmore() {
					loadMore();
				}
			});
		}

		loadingFooter = View.inflate(context,
				AppResources.CommunityLayoutRes.item_footer,
                null);
		addListFooter(loadingFooter);
		loadingFooter = loadingFooter.findViewById(AppResources.ViewIds.loading_more);

		completeFooter = View.inflate(context,
				AppResources.CommunityLayoutRes.item_complete_footer,
                null);
		TextView textView = (TextView) completeFooter.findViewById(AppResources.ViewIds.loading_msg);
		textView.setText(completeMessageId);
		addListFooter(completeFooter);
		completeFooter = completeFooter.findViewById(AppResources.ViewIds.loading_more);

		if (messageProvider != null) {
			messageProvider.onLayoutReady();
		}
		
		if (listView instanceof PullToRefreshListView) {
			((PullToRefreshListView) listView).setAdapter(adapter);
		} else if (listView instanceof PullToRefreshAdapterViewBase) {
			((PullToRefreshAdapterViewBase) listView).setAdapter(adapter);			
		} else if (listView instanceof AbsListView) {
			((AbsListView)listView).setAdapter(adapter);
		}
		
		// With a swipe layout the loading footer shows from the start; otherwise it stays hidden
		// until startPullRefresh or loadMore shows progress.
		setLoadMoreVisible(false);
		if (refreshLayout != null) {
			setLoadingVisible(true);
		} else {
			setLoadingVisible(false);
		}
	}
	
	/**
	 * Loads more once the last visible position reaches count minus 2; for example, a count of 20
	 * with last visible 18 triggers it, while 17 does not. The catch also covers a list that is
	 * null or not an AbsListView.
	 */
	protected void checkLoadMoreOnScroll() {
		try {
			View view = getListView();
			boolean loadMore = ((AbsListView)view).getLastVisiblePosition() >= ((AbsListView)view).getCount() - 2;
			if (loadMore) {
				loadMore();
			}
		} catch (Throwable e) {
			AppLog.warnWithTrace(TAG, "readMoreIfNeed", e);
		}
	}
	
	/**
	 * Applies to both pull mechanisms so selection mode can switch off refreshing gestures.
	 */
	public void setPullEnabled(boolean enabled) {
		if (listView instanceof PullToRefreshBase) {
			((PullToRefreshBase) listView).setPullToRefreshOverScrollEnabled(enabled);
		}
		
		if (refreshLayout != null) {
			refreshLayout.setEnabled(enabled);
		}
	}

	/**
	 * Returns true with no list. For ListView and StickyGridHeadersGridView it is true when
	 * position 0 is visible and the last visible position reaches adapter count minus 1; any other
	 * list type returns false.
	 */
	private boolean isContentFullyVisible() {
		if (listView == null) {
			return true;
		}
		
		View list = listView;
		if (list instanceof PullToRefreshBase) {
			list = ((PullToRefreshBase) listView)
					.getRefreshableView();
		}

		if (list instanceof ListView) {
			if (((ListView) list).getFirstVisiblePosition() == 0
                    && ((ListView) list).getLastVisiblePosition() >= adapter.getCount() - 1) {
				return true;
			}
		} else if (list instanceof
                StickyGridHeadersGridView) {
			if (((StickyGridHeadersGridView) list).getFirstVisiblePosition() == 0
                    && ((StickyGridHeadersGridView) list).getLastVisiblePosition() >= adapter.getCount() - 1) {
				return true;
			}
		}
		
		return false;
	}
	
	/**
	 * Only error code 1 produces a toast; every other code is silent here.
	 */
	private void showNetworkErrorToast(int errorCode) {
		if (errorCode == 1) {
			ToastUtil.showToastById(context, AppResources.CommunityStringRes.network_error_message_get_share_photos_invalid_time);
		}
	}
	
	@Override
	public void onLoadingStart() {
		if (listener != null) {
			listener.onLoadingStart();
		}
	}

	/**
	 * Stops both refresh indicators and the loading footer. An empty page with items already
	 * present marks the end of data. An empty page with no items at all shows the empty message. A
	 * non-empty page re-shows the loading footer, after the next layout pass, when content
	 * overflows the screen.
	 */
	@Override
	public void onEmptyChanged(boolean empty) {

		if (refreshLayout != null) {
			refreshLayout.setRefreshing(false);
		}
		
		if (listView instanceof PullToRefreshBase) {
			((PullToRefreshBase) listView).onRefreshComplete();
		}

		setLoadingVisible(false);
		
		if (empty) {
			if (adapter != null && adapter.getItems().size() > 0) {
				loadCompleted = true;
				
				setLoadMoreVisible(true);
			}
		} else {
			// Posted so the visible positions checked reflect the newly laid-out rows.
			listView.post(new Runnable() {

				@Override
				public void run() {
					boolean contentFullyVisible = isContentFullyVisible();
					if (!contentFullyVisible) {
						setLoadingVisible(true);
					}
				}
			});
		}
		
		if (empty && (adapter == null || adapter.getItems().size() == 0)) {
			showStatus(true, context.getString(emptyMessageId));
		}
		
		if (listener != null) {
			listener.onEmptyChanged(empty);
		}
	}

	/**
	 * The error panel replaces the list only when there are no items; with items present, the list
	 * stays and only the indicators stop.
	 */
	@Override
	public void onError(int errorCode) {
		if (refreshLayout != null) {
			refreshLayout.setRefreshing(false);
		}
		
		showNetworkErrorToast(errorCode);
		
		if (listView instanceof PullToRefreshBase) {
			((PullToRefreshBase) listView).onRefreshComplete();
		}
		
		if (adapter == null || adapter.getItems().size() == 0) {
			setErrorState(true, getErrorMessage(errorCode));
		}
		
		setLoadingVisible(false);
		
		if (listener != null) {
			listener.onError(errorCode);
		}
	}

	/**
	 * Stops the refresh and loading indicators when an error is handled elsewhere; the list and
	 * its error view stay as they are.
	 */
	public void stopLoading() {
		if (refreshLayout != null) {
			refreshLayout.setRefreshing(false);
		}
		if (listView instanceof PullToRefreshBase) {
			((PullToRefreshBase) listView).onRefreshComplete();
		}
		setLoadingVisible(false);
	}

	/**
	 * Zeroes only the inner list's top padding and keeps the other three sides.
	 */
	public void resetPadding() {
		View view = getListView();
		if (view != null) {
			view.setPadding(view.getPaddingLeft(), 0, view.getPaddingRight(), view.getPaddingBottom());
		}
	}
	
	private BroadcastReceiver refreshReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent == null) {
				return;
			}

			// Missing extras give -1, which never matches a non-negative refreshId and so triggers
			// a refresh.
			int id = intent.getIntExtra("ARG_DATA", -1);
			AppLog.warn(TAG, "onRefreshReceiver id = " + id + " mId = " + refreshId);

			// a broadcast carrying this list's own id was sent by this list
			if (id != refreshId) {
				refresh();
			}
		}
	};

	/**
	 * Pull gestures are turned off while selection mode is on and back on when it ends.
	 */
	public void setSelectionMode(boolean mode) {
		
		PagingListAdapter adapter = this.adapter;
		if (adapter != null) {
			adapter.setSelectionMode(mode);
		}
		
		if (mode) {
			setPullEnabled(false);
		} else {
			setPullEnabled(true);
		}
	}

}
