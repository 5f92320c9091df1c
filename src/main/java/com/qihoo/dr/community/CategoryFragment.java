/*
 * Shows a tag's photo feed embedded in a parent page, leaving refreshes and the banner header to a
 * CategoryListener supplied from outside. Lifecycle and visibility callbacks start the header
 * banner's auto-turning when the page resumes while visible or first becomes visible, and stop it
 * on pause or when hidden. Broadcast receivers, registered through the base class hooks, refresh
 * the feed while the page is visible or pop the fragment off the back stack 500 ms after a finish
 * broadcast. When a refresh finishes for a category of type "2", the parent FragmentRecommend is
 * notified.
 */
package com.qihoo.dr.community;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.View;
import android.widget.ListView;

import com.qihoo.dr.community.comment.SharePhotoAdapter2;
import com.qihoo.dr.community.comment.TagSharePhotoAdapter;
import com.qihoo.dr.community.convenientbanner.ConvenientBanner;
import com.qihoo.dr.community.item.ItemSharePhotoView;
import com.qihoo.dr.community.pojo.JavaBean.Category;
import com.qihoo.dr.community.pojo.ShareItem;
import com.qihoo.dr.community.share.FeedSource;
import com.qihoo.dr.community.v2.homepage.HomePageView;
import com.qihoo.dr.utils.AppLog;
import com.qihoo.dr.utils.BroadcastUtils;
import com.qihoo.dr.utils.analytics.StatAgentHelper;

import java.util.ArrayList;
import java.util.List;

public class CategoryFragment extends CommunityFragment implements HomePageView {

	/**
	 * Provides the header view that holds the banner and carries out refresh requests; it must be
	 * set before initViews, or no banner is looked up.
	 */
	private CategoryListener listener;
	private ConvenientBanner banner;
	private View titleBar;
	private Category category;
	/**
	 * Page name sent to StatAgentHelper on visibility changes; null or empty turns that reporting
	 * off.
	 */
	public String pageName;


	private void registerVisibleReceiver() {
		BroadcastUtils.registerRefreshReceiver(getActivity(), visibleReceiver);
	}

	private void unregisterVisibleReceiver() {
		BroadcastUtils.unregisterReceiver(getActivity(), visibleReceiver);
	}

	@Override
	protected void registerReceivers() {
		registerVisibleReceiver();
		registerFinishReceiver();
		registerCommentReceiver();
		registerLikeStatusReceiver();
	}

	@Override
	protected void unregisterReceivers() {
		unregisterVisibleReceiver();
		unregisterFinishReceiver();
		unregisterCommentReceiver();
		unregisterLikeStatusReceiver();
	}

	private void registerFinishReceiver() {
		BroadcastUtils.registerFinishReceiver(getActivity(), finishReceiver);
	}

	private void unregisterFinishReceiver() {
		BroadcastUtils.unregisterReceiver(getActivity(), finishReceiver);
	}

	@Override
	public void onResume() {
		AppLog.warn("FragmentCategory", "onResume isVisible = " + userVisible);
		super.onResume();
		// A fragment that is resumed but not shown to the user keeps the banner still; onLazyLoad
		// starts it later.
		if (userVisible) {
			if (banner != null) {
				banner.startTurning();
			}
		}
	}

	@Override
	public void onPause() {
		AppLog.warn("FragmentCategory", "onPause");
		super.onPause();
		if (banner != null) {
			banner.stopTurning();
		}
	}

	@Override
	public void onDestroyView() {
		AppLog.warn("FragmentCategory", "onDestroyView");
		super.onDestroyView();
		if (banner != null) {
			// Null when no listener header was available in initViews, so each banner call is
			// guarded.
			banner.release();
		}
	}

	@Override
	public void onLazyLoad() {
		AppLog.warn("FragmentCategory", "onRealVisible");

		// Runs when the page really becomes visible, which is the other point where the banner
		// starts turning.
		super.onLazyLoad();
		if (banner != null) {
			banner.startTurning();
		}
	}

	@Override
	public void onUserInvisible() {
		AppLog.warn("FragmentCategory", "onInvisible");
		super.onUserInvisible();
		if (banner != null) {
			banner.stopTurning();
		}
	}

	@Override
	protected int getLayoutId() {
		return AppResources.CommunityLayoutRes.fragment_channel_dlg;
	}

	@Override
	protected void initViews(View rootView) {
		super.initViews(rootView);
		titleBar = this.rootView.findViewById(AppResources.ViewIds.titlebar);
		// The title bar is hidden by default because the parent page shows its own header.
		setTitleBarVisible(false);
		adapter.setAutoLoad(true);
		ListView listView = getListView();
		// The banner and six blank ShareItem rows are only set up when a listener returns a header
		// view and the list exists; getHeaderView is called twice and must return the same view
		// both times.
		if (listener != null && listener.getHeaderView(refreshLayout) != null &&  listView != null) {
			banner = (ConvenientBanner) listener.getHeaderView(refreshLayout).findViewById(AppResources.ViewIds.convenientBanner);
			adapter.appendItems(createPlaceholderItems(6));
		}
	}

	@Override
	public void onLoadFinished(boolean isEmpty, int retcode) {
		super.onLoadFinished(isEmpty, retcode);
		// Only a load that ends while refreshing, for a category whose type is exactly "2",
		// notifies the parent, and only when the parent is a FragmentRecommend.
		if (category != null && !TextUtils.isEmpty(category.type) && category.type.equals("2") && refreshing) {
			Fragment parentFragment = getParentFragment();
			if (parentFragment != null && parentFragment instanceof FragmentRecommend) {
				((FragmentRecommend) parentFragment).onRefreshRequested();
			}
		}
	}

	@Override
	public SharePhotoAdapter2 createAdapter(FeedSource feedSource, Activity activity, SharePhotoAdapter2.OnSharePhotoListener listener, String feedTagId, ItemSharePhotoView.GiftClickListener giftClickListener, View doubleTapIcon) {
		// The tag id and name are copied from the fields as they are now; setTagInfo pushes them
		// again if they change after the adapter exists.
		SharePhotoAdapter2 adapter = new TagSharePhotoAdapter(feedSource, activity, listener, feedTagId, this, giftClickListener, doubleTapIcon);
		adapter.setTagId(tagId);
		adapter.setTagName(tagName);
		return adapter;
	}

	public void setTitleBarVisible(boolean isVisible) {
		if (titleBar != null) {
			titleBar.setVisibility(isVisible ? View.VISIBLE : View.GONE);
		}
	}

	@Override
	public void setTagInfo(String tagId, String tagName) {
		super.setTagInfo(tagId, tagName);
		// Before createAdapter runs, adapter is null and nothing is pushed here; createAdapter
		// reads the same fields later.
		if (adapter != null && adapter instanceof TagSharePhotoAdapter) {
			((TagSharePhotoAdapter) adapter).updateTagId(this.tagId);
			adapter.setTagId(this.tagId);
			adapter.setTagName(this.tagName);
		}
	}

	@Override
	protected void onNetworkReady() {
		// Without a tag id the network callback does nothing; otherwise the listener is asked to
		// refresh when the adapter is empty or hasItems() reports true.
		if (!TextUtils.isEmpty(tagId)) {
			adapter.onNetworkReady();

			if ((adapter.getCount() == 0 || adapter.hasItems()) && listener != null) {
				listener.onRequestRefresh();
			}
		}
	}

	@Override
	public void onRefresh() {
		super.onRefresh();
		if (listener != null) {
			listener.onRequestRefresh();
		}
	}

	private List<ShareItem> createPlaceholderItems(int size) {
		List<ShareItem> mList = new ArrayList<>();
		for (int i = 0; i < size; i++) {
			mList.add(new ShareItem());
		}
		return mList;
	}

	@Override
	protected void showNoNetworkState(boolean visible, String text) {
		// Hiding always goes through; showing only happens when no listener is set, so a page with
		// a listener never shows the no-network state.
		if (!visible || listener == null) {
			super.showNoNetworkState(visible, text);
		}
	}

	public void setCategoryListener(CategoryListener categoryListenter) {
		AppLog.warn("FragmentCategory", "setCategoryListenter categoryListenter = " + categoryListenter);
		this.listener = categoryListenter;
	}

	private BroadcastReceiver visibleReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			try {
				// Refreshes only while the page is shown to the user, and any exception from the
				// refresh is dropped.
				if (getUserVisibleHint()) {
					onRefresh();
				}
			} catch (Exception e) {
			}
		}
	};

	private BroadcastReceiver finishReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// The Handler uses the looper of the thread delivering the broadcast, and the pop runs
			// 500 ms later.
			Handler handler = new Handler();
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					popBack();
				}
			}, 500);
		}
	};

	private void popBack() {
		try {
			// After the fragment is detached getActivity() returns null; the resulting exception
			// is caught and logged instead of crashing.
			getActivity().getSupportFragmentManager().popBackStackImmediate();
		} catch (Exception e) {
			AppLog.warnWithTrace("FragmentCategory", "finish", e);
		}
	}

	/**
	 * Set through setCategoryListener: getHeaderView gets refreshLayout as its argument, and
	 * onRequestRefresh is called for pull-to-refresh and network recovery.
	 */
	public interface CategoryListener {
		void onRequestRefresh();

		View getHeaderView(View viewToDisable);
	}

	@Override
	public void onVisible() {
		if (!TextUtils.isEmpty(pageName)) {
			StatAgentHelper.onPageStart(getActivity(), pageName);
		}

	}

	@Override
	public void onInvisible() {
		if (!TextUtils.isEmpty(pageName)) {
			StatAgentHelper.onPageEnd(getActivity(), pageName);

		}
	}

	public void setCategory(Category category) {
		this.category = category;
	}

	@Override
	public void refresh() {
		AppLog.error("v2_home_page", "FragmentCategory scrollTopAndRefresh");
		// Scrolls to the top and shows the spinner, then reloads through onRefresh, which asks the
		// listener to refresh.
		if (listView != null) {
			listView.setSelection(0);
		}
		if (refreshLayout != null) {
			refreshLayout.setRefreshing(true);
		}
		onRefresh();
	}

	@Override
	public View getHeaderView() {
		// The list view itself serves as the header view for HomePageView.
		return listView;
	}
}
