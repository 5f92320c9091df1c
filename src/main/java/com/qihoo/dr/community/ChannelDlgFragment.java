/*
 * Shows a channel's feed in a page with its own title bar, back button and fast-share button. The
 * button either calls the ChannelDlgListener or opens a photo/video publish menu whose choice goes
 * to the listener or to the static Constants2.mainPageListener. Title-bar visibility and hiding
 * the fast-share button can be requested before the views exist; the requests are kept in fields
 * and applied in initViews. Refresh broadcasts reload the feed, and finish broadcasts pop the
 * fragment 500 ms later.
 */
package com.qihoo.dr.community;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.view.View;
import android.widget.TextView;

import com.qihoo.dr.utils.AppLog;
import com.qihoo.dr.utils.BroadcastUtils;
import com.qihoo.dr.utils.view.MainMenuPopup;

public class ChannelDlgFragment extends ChannelFragment {

	private ChannelDlgListener listener;
	private View titleBarView;
	/**
	 * Remembered across setTitleBarVisible calls made before initViews, then applied once the
	 * title bar is found.
	 */
	private boolean titleBarVisible = true;
	private TextView titleView;
	private TextView fastShareButton;
	private MainMenuPopup publishMenu;
	/**
	 * Set by hideFastShareButton when it is called before initViews; initViews reads it to hide
	 * the button.
	 */
	private boolean fastShareHidden;

	public void setChannelDlgListener(ChannelDlgListener listener) {
		this.listener = listener;
	}

	private void registerRefreshReceiver() {
		BroadcastUtils.registerRefreshReceiver(getActivity(), refreshReceiver);
	}

	private void unregisterRefreshReceiver() {
		BroadcastUtils.unregisterReceiver(getActivity(), refreshReceiver);
	}

	@Override
	protected void registerReceivers() {
		registerRefreshReceiver();
		registerFinishReceiver();
		registerCommentReceiver();
		registerLikeStatusReceiver();
		registerShareDeletedReceiver();
	}

	private void registerFinishReceiver() {
		BroadcastUtils.registerFinishReceiver(getActivity(), finishReceiver);
	}

	private void unregisterFinishReceiver() {
		BroadcastUtils.unregisterReceiver(getActivity(), finishReceiver);
	}

	@Override
	protected void unregisterReceivers() {
		unregisterRefreshReceiver();
		unregisterFinishReceiver();
		unregisterCommentReceiver();
		unregisterLikeStatusReceiver();
		unregisterShareDeletedReceiver();
		BroadcastUtils.unregisterReceiver(getContext(), loginReceiver);
	}

	@Override
	public void onResume() {
		super.onResume();
		AppLog.warn("FragmentChannelDlg", "onResume");
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		AppLog.warn("FragmentChannelDlg", "onDestroyView");
	}

	@Override
	protected int getLayoutId() {
		return AppResources.CommunityLayoutRes.fragment_channel_dlg;
	}

	// Hides the button now, or remembers to hide it once the views exist
	public void hideFastShareButton() {
		if (fastShareButton == null) {
			fastShareHidden = true;
			return;
		}
		fastShareButton.setVisibility(View.GONE);
	}

	@Override
	protected void initViews(View view) {
		super.initViews(view);

		titleBarView = rootView.findViewById(AppResources.ViewIds.titlebar);
		setTitleBarVisible(titleBarVisible);
		adapter.setAutoLoad(true);

		titleView = (TextView) rootView.findViewById(AppResources.ViewIds.textTitle);
		titleView.setText(tagName);

		fastShareButton = (TextView) rootView.findViewById(AppResources.ViewIds.btn_fast_share);
		// For tag id "22" the button gets a different label, and a click goes to
		// listener.onFastShareClick instead of opening the publish menu.
		if (tagId != null && tagId.compareTo("22") == 0) {
			fastShareButton.setText(AppResources.CommunityStringRes.channel_todo_ireport);
		}
		if (fastShareHidden && fastShareButton != null) {
			fastShareButton.setVisibility(View.GONE);
		}

		if (fastShareButton != null) {
			fastShareButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (tagId != null && tagId.compareTo("22") == 0) {
						if (listener != null) {
							listener.onFastShareClick();
						}
					} else {
						publishMenu.showAt(67.6f, 10);
					}

				}
			});
		}
		// The menu is created after the click handler is attached; clicks only reach the handler
		// after initViews returns, so publishMenu is set by then.
		publishMenu = new MainMenuPopup(getContext(),false);
		publishMenu.setAnchorView(fastShareButton);
		publishMenu.setOnMenuItemSelectedListener(new MainMenuPopup.OnMenuItemSelectedListener() {
			@Override
			public void onMenuItemSelected(int itemId) {

				// The listener takes precedence and the static mainPageListener is the fallback. With
				// neither set, the selection is ignored.
				if (itemId == AppResources.CommunityStringRes.main_menu_publish_photo) {
					if (listener != null) {
						listener.onPublishPhoto(tagId, tagName);
					} else if (Constants2.mainPageListener != null) {
						Constants2.mainPageListener.publishPhoto(tagId, tagName);
					}
				} else if (itemId == AppResources.CommunityStringRes.main_menu_publish_video) {
					if (listener != null) {
						listener.onPublishVideo(tagId, tagName);
					} else if (Constants2.mainPageListener != null) {
						Constants2.mainPageListener.publishVideo(tagId, tagName);
					}
				}
			}
		});
		rootView.findViewById(AppResources.ViewIds.btnBack).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Playback stops first; inside ActivityChannel the whole activity finishes,
				// anywhere else only this fragment is popped.
				stopVideoPlayback();
				Activity activity=getActivity();
				if(activity instanceof ActivityChannel){
					activity.finish();
				}else {
					popBack();
				}
			}
		});
	}

	/** The back key stops the playing video before the activity goes. */
	public void handleBackKey() {
		stopVideoPlayback();
	}

	public void setTitleBarVisible(boolean isVisible) {
		if (titleBarView != null) {
			titleBarView.setVisibility(isVisible ? View.VISIBLE : View.GONE);
		}
		// Stored even when the view is missing, so initViews can apply the latest value.
		titleBarVisible = isVisible;
	}

	private BroadcastReceiver refreshReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			onRefresh();
		}
	};

	private void popBack() {
		try {
			getActivity().getSupportFragmentManager().popBackStackImmediate();
		} catch (Exception e) {
			AppLog.warnWithTrace("FragmentChannelDlg", "finish", e);
		}
	}

	public void setTitle(int resid) {
		// Unlike the title-bar visibility, a title set before initViews is not remembered.
		if (titleView == null) {
			return;
		}
		titleView.setText(resid);
	}

	@Override
	protected void retryLoad() {
		// A retry checks the network and loads 200 ms later rather than reloading directly.
		rootView.postDelayed(new Runnable() {

			@Override
			public void run() {
				checkNetworkAndLoad();

			}
		}, 200);

	}

	/**
	 * Same delayed pop as CategoryFragment: a 500 ms post on the delivering thread's looper.
	 */
	private BroadcastReceiver finishReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			Handler handler = new Handler();
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					popBack();
				}
			}, 500);
		}
	};

	/**
	 * Receives the fast-share click for tag "22" and the publish menu choices, along with the tag
	 * id and name.
	 */
	public interface ChannelDlgListener {
		void onFastShareClick();

		void onPublishVideo(String tagId, String tagName);

		void onPublishPhoto(String tagId, String tagName);
	}

}
