/*
 * Loads the nearby channel, which needs the device position first. The steps run as a chain:
 * loadLocationIfNeeded asks for fine-location permission with request code 3; on grant, runWithGps
 * either proceeds or opens a dialog that sends the user to location settings, resuming in onResume
 * if GPS was turned on. startGettingLocation then shows a locating dialog and requests a fix, and
 * the fix is stored and passed to the adapter before the feed refreshes. Once a fix is held,
 * retries skip straight to loading. A cancelled dialog, a failed fix or an empty result shows a
 * no-GPS layout, and tapping it restarts the chain.
 */
package com.qihoo.dr.community;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import com.qihoo.dr.community.comment.NearbySharePhotoAdapter;
import com.qihoo.dr.community.comment.SharePhotoAdapter2;
import com.qihoo.dr.community.item.ItemSharePhotoView;
import com.qihoo.dr.community.share.FeedSource;
import com.qihoo.dr.pojo.GPSInfo;
import com.qihoo.dr.utils.AppLog;
import com.qihoo.dr.utils.DeviceUtils2;
import com.qihoo.dr.utils.DialogUtils;
import com.qihoo.dr.utils.LocationHelper;
import com.qihoo.dr.utils.PermissionHelper;
import com.qihoo.dr.utils.ToastUtil;
import com.qihoo.dr.utils.Analytics;
import com.qihoo.dr.utils.ui.TextLoadingDialog;
import com.norbelix.mobile.lbs.location.QHLocationClientOption;

public class NearbyFragment extends ChannelDlgFragment {

    private View noGpsLayout;

    private PermissionHelper permissionHelper;
    private LocationHelper locationHelper;
    /**
     * Null until the first fix arrives and never reset here, so after that loadLocationIfNeeded
     * does nothing and retryLoad goes straight to the feed.
     */
    private GPSInfo gpsInfo;
    private Dialog gpsDialog;
    /**
     * Set when the user agrees to open location settings, and run at most once in onResume.
     */
    private Runnable pendingAction;
    private TextLoadingDialog locatingDialog;
    /**
     * Typed reference to the adapter so updateLocation can call setLocation without a cast.
     */
    private NearbySharePhotoAdapter nearbyAdapter;

    @Override
    public SharePhotoAdapter2 createAdapter(FeedSource feedSource, Activity activity, SharePhotoAdapter2.OnSharePhotoListener listener, String feedTagId, ItemSharePhotoView.GiftClickListener giftClickListener, View doubleTapIcon) {
        nearbyAdapter = new NearbySharePhotoAdapter(feedSource, activity, listener, this, giftClickListener, doubleTapIcon);
        nearbyAdapter.setTagId("10002");
        nearbyAdapter.setTagName(getString(R.string.fragment_find_btn_nearby));
        return nearbyAdapter;
    }

    @Override
    protected void initViews(View root) {
        super.initViews(root);
        setTitle(R.string.fragment_find_btn_nearby);
        dismissLoadingDialog();
        noGpsLayout = root.findViewById(R.id.no_gps_layout);
        noGpsLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                hideNoGpsLayout();
                loadLocationIfNeeded();
            }
        });
        // The footer stays hidden until loadNearbyFeed has a position to load with.
        setFooterVisible(false);
    }

    @Override
    protected int getLayoutId() {return R.layout.fragment_nearby_dlg;}

    /**
     * With no fix yet, it restarts the permission and location chain instead of loading.
     */
    @Override
    protected void retryLoad() {
        if (gpsInfo == null) {
            loadLocationIfNeeded();
        } else {
            loadNearbyFeed();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        AppLog.warn("FragmentNearbyDlg", "112233 onPause");
    }

    /**
     * Nulling locationHelper makes requestLocation build a fresh helper if the view is created
     * again.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (locationHelper != null) {
            locationHelper.destroy();
            locationHelper = null;
        }

        if (this.locatingDialog != null) {
            locatingDialog.dismiss();
        }

        if (gpsDialog != null) {
            gpsDialog.dismiss();
            gpsDialog = null;
        }
    }

    /**
     * Creates the helper on first use in battery-saving mode. The result is handled through
     * runOnUiThread, so gpsInfo and the feed load are touched on the main thread whatever thread
     * delivers the callback.
     */
    private void requestLocation() {
        if (locationHelper == null) {
            locationHelper = new LocationHelper(getActivity(), QHLocationClientOption.LocationMode.Battery_Saving);
        }
        locationHelper.requestLocation(new LocationHelper.LocationCallback() {
            @Override
            public void onLocated(final GPSInfo gpsInfo) {
                if (locatingDialog != null) locatingDialog.dismiss();
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // A null fix calls onLoadError with 3, which showErrorMessage turns into
                        // the no-GPS layout.
                        if (gpsInfo != null) {
                            NearbyFragment.this.gpsInfo = gpsInfo;
                            loadNearbyFeed();
                        } else {
                            //获取不到位置
                            onLoadError(3);
                        }
                    }
                });
            }
        });
    }

    /**
     * Requires gpsInfo to be set. The coordinates are given to the adapter before onRefresh so the
     * request uses the new position.
     */
    private void loadNearbyFeed() {
        double lat = gpsInfo.geoLat;
        double lng = gpsInfo.geoLng;
        AppLog.info("onLocationChanged", "lat=" + lat + "  lng=" + lng);
        hideNoGpsLayout();
        updateLocation(lat, lng);
        setFooterVisible(true);
        onRefresh();
    }

    /**
     * Other request codes are ignored, and nothing happens if permissionHelper was never created.
     * On grant it continues to the GPS check; on denial it only shows a toast.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        AppLog.warn("FragmentNearbyDlg", "onRequestPermissionsResult requestCode = " + requestCode);
        // 3 is the request code requestPermission passes to requestFineLocation.
        if (requestCode == 3) {
            if (permissionHelper != null) {
                permissionHelper.onPermissionResult(requestCode, permissions, grantResults,
                        new Runnable() {
                            @Override
                            public void run() {
                                locateWhenGpsReady();
                            }
                        },
                        new Runnable() {
                            @Override
                            public void run() {
                                ToastUtil.showToastById(getContext(), R.string.fragment_nearby_location_failed_gps_permission);
                            }
                        }
                );
            }
        }
    }

    /**
     * The pending action is cleared whether or not it ran. If the user comes back from settings
     * with GPS still off, the action is dropped rather than retried.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (pendingAction != null) {
            if (isGpsEnabled()) {
                pendingAction.run();
            }
            pendingAction = null;
        }
    }

    private void openLocationSettings() {
        Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        getActivity().startActivity(intent);
    }

    /**
     * The dialog cannot be cancelled and has no second-button listener. The agree button saves
     * onAgree as pendingAction before leaving for settings, so onResume can continue the chain.
     */
    private void showGpsDialog(final Runnable onAgree) {
        gpsDialog = DialogUtils.buttonTextDialog(getActivity(),
                R.layout.dialog_local_video_media_error_confirm,
                R.string.find_need_gps_on_dlg_content,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        gpsDialog.dismiss();
                        gpsDialog = null;
                        pendingAction = onAgree;
                        openLocationSettings();
                    }
                }, null, R.string.find_open);
        TextView textTitle = (TextView) gpsDialog.findViewById(R.id.textTitle);
        textTitle.setText(R.string.find_need_gps_on_dlg_title);
        gpsDialog.setCancelable(false);
        gpsDialog.show();
    }

    private boolean isGpsEnabled() {
        Activity activity = getActivity();
        return DeviceUtils2.isGpsOpen(activity);
    }

    /**
     * Runs the action now if GPS is on; otherwise it is deferred through the settings dialog and
     * onResume.
     */
    private void runWithGps(Runnable runnable) {
        if (isGpsEnabled()) {
            runnable.run();
        } else {
            showGpsDialog(runnable);
        }
    }

    private void locateWhenGpsReady() {
        runWithGps(new Runnable() {
            @Override
            public void run() {
                startGettingLocation();
            }
        });
    }

    private void requestPermission() {
        if (permissionHelper == null) {
            permissionHelper = new PermissionHelper(this);
        }
        permissionHelper.requestFineLocation(new Runnable() {
            @Override
            public void run() {
                locateWhenGpsReady();
            }
        }, 3);
    }

    private void loadLocationIfNeeded() {
        if (gpsInfo != null) {
            return;
        }
        requestPermission();
    }

    /**
     * If the locating dialog is cancelled before any fix arrives, the no-GPS layout is shown so
     * the user can tap to try again.
     */
    private void startGettingLocation() {
        locatingDialog = TextLoadingDialog.createWithResId(getContext(), R.string.fragment_nearby_locating);
        locatingDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                AppLog.warn("FragmentNearbyDlg", "doStartGetLocation mGPSLoading onCancel");
                if (gpsInfo == null) {
                    showNoGpsLayout();
                }
            }
        });
        locatingDialog.show();
        requestLocation();
    }

    private void showNoGpsLayout() {noGpsLayout.setVisibility(View.VISIBLE);}

    private void hideNoGpsLayout() {noGpsLayout.setVisibility(View.GONE);}


    @Override
    public void onVisible() {
        Analytics.StatAgentHelper.onPageStart(getActivity(), "page_nearby");
    }

    @Override
    public void onInvisible() {
        Analytics.StatAgentHelper.onPageEnd(getActivity(), "page_nearby");
    }

    /**
     * Does nothing until createAdapter has built the nearby adapter.
     */
    public void updateLocation(double lat, double lng) {
        if (nearbyAdapter != null) {
            nearbyAdapter.setLocation(lat, lng);
        }
    }

    @Override
    public void onLoadFinished(boolean isEmpty, int retcode) {
        super.onLoadFinished(isEmpty, retcode);
        // The retcode is passed as the code, so 0 with an empty list shows the no-data message.
        showErrorMessage(retcode);
    }

    @Override
    public void onLoadError(int errorCode) {
        super.onLoadError(errorCode);
        showErrorMessage(errorCode);
    }

    /**
     * Resets the retry text and the clickable state first. Code 0 with no items shows the no-data
     * message without retry, and code 3 shows the no-GPS layout. For example, retcode 0 with 5
     * items already listed changes nothing further.
     */
    private void showErrorMessage(int errorCode) {
        refreshText.setVisibility(View.VISIBLE);
        noNetworkView.setClickable(true);
        if (errorCode == 0 && (adapter == null || adapter.getItems().size() == 0)) {
            showNoNetworkState(true, getString(R.string.fragment_nearby_failed_not_data));
            refreshText.setVisibility(View.GONE);
            noNetworkView.setClickable(false);
        } else if (errorCode == 3) {
            showNoGpsLayout();
        }
    }
}
