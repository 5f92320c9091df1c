/*
 * Shows one recorded driving trip on a map, together with its time range, addresses, duration,
 * distance, average speed and emergency-video markers. The steps run in order: once the map is
 * ready and the views are laid out, the raw path is loaded on a worker thread and handed to the
 * snap-to-roads factory. Its results become the rectified path, which is drawn, measured for
 * distance and speed, and used to place the video thumbnails. Videos that arrive before the
 * rectified path exists wait in a locked queue. Broadcasts update addresses, remove deleted
 * videos, retry rectification when cellular networking comes up, or close the screen.
 */
package com.qihoo.dr.LocalDrvingTrack;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.JointType;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.android.gms.maps.model.RoundCap;
import com.qihoo.drive.ActivityOnlineVideoPlayer;
import com.qihoo.dr.DualNetwork.BaseNeedCellularTransportNetFragmentActivity;
import com.qihoo.dr.LocalDrvingTrack.SnapToRoadsTaskFactory.SnapToRoadsTaskResult;
import com.qihoo.drive.R;
import com.qihoo.dr.pipeline.PipelineCallback;
import com.qihoo.dr.pojo.LDTDLine;
import com.qihoo.dr.pojo.LDTEmergencyVideoInfo;
import com.qihoo.dr.pojo.LDTItem;
import com.qihoo.dr.pojo.VideoDataTypeListItem;
import com.qihoo.dr.utils.AppLog;
import com.qihoo.dr.utils.BroadcastUtils2;
import com.qihoo.dr.utils.CommonUtils;
import com.qihoo.dr.utils.DensityUtils;
import com.qihoo.dr.utils.DeviceUtils2;
import com.qihoo.dr.utils.MapUtils;
import com.qihoo.dr.utils.ToastUtil;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

public class ActivityLocalDrvingTrackDetail extends BaseNeedCellularTransportNetFragmentActivity {

	private static final String TAG = "ActivityLocalDrvingTrackDetail";

	private View startPointMarkView;
	private View endPointMarkView;
	private View hideVideoThumbLayout;
	private ImageView videoThumbView;
	private TextView timeText;
	private TextView startAddrText;
	private TextView endAddrText;
	private TextView distanceText;
	private TextView speedText;
	private TextView durationText;

	private GoogleMap googleMap;
	/**
	 * Videos that arrived while item.pathRectify was still null. They are held here until
	 * drainPendingVideos places them. The list also serves as the lock for that hand-off.
	 */
	private List<LDTEmergencyVideoInfo> toSetMarkerEmergencyVideoList = new ArrayList<>();
	/**
	 * Maps a video's lat/lng key to every video at that spot, with the most recently added first.
	 * Marker clicks and video deletion look up the group here by the marker's tag.
	 */
	private Map<String, ArrayList<LDTEmergencyVideoInfo>> emergencyVideoListMap = new HashMap<>();
	/**
	 * Maps each video URI to its marker. Videos at the same spot share one marker, so several keys
	 * can point to the same value.
	 */
	private Map<String, Marker> videoMarkerMaps = new HashMap<>();
	private EmergencyVideoPipeline emergencyVideoPipeline;
	private LDTItem item;
	/**
	 * Bound to the main looper, so results from the worker threads are posted back here before
	 * they touch views or the map.
	 */
	private Handler handler = new Handler(Looper.getMainLooper());
	private SnapToRoadsTaskFactory snapToRoadsFactory;
	/**
	 * Set after the first successful polyline draw, so a later rectification run (for example, the
	 * cellular retry) does not add a second path or second start and end markers.
	 */
	private boolean hasDrawnRectifiedPath;

	private void registerGeocodingReceiver() {
		BroadcastUtils2.registerBroadcast(this,
				"com.qihoo.dr.BROADCAST_LDT_GEO_CODING_RESULT", mGeocodingReceiver);
	}

	private void unregisterGeocodingReceiver() {
		BroadcastUtils2.unregisterBroadcast(this, mGeocodingReceiver);
	}

	private void registerVideoDeletedReceiver() {
		BroadcastUtils2.registerBroadcast(this,
				"com.qihoo.dr.BROADCAST_VIDEO_DELETED", mVideoDeletedReceiver);
	}

	private void unregisterVideoDeletedReceiver() {
		BroadcastUtils2.unregisterBroadcast(this, mVideoDeletedReceiver);
	}

	private void registerCellularReceiver() {
		BroadcastUtils2.registerBroadcast(this, "com.qihoo.dr.BROADCAST_CELLULAR_TRANSPORT_NET_SERVICE_SUCCESS", mCellularTransportNetSuccessReceiver);
	}

	private void unregisterCellularReceiver() {
		BroadcastUtils2.unregisterBroadcast(this, mCellularTransportNetSuccessReceiver);
	}

	private void prepareAppEnv() {
		MapUtils.init();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Runs before super.onCreate.
		prepareAppEnv();
		super.onCreate(savedInstanceState);
		// Any failure during setup, including the map fragment lookup in initMap, is reported as a
		// map load failure and closes the screen.
		try {
			setContentView(R.layout.activity_local_drving_track_detail);
			CommonUtils.setStatusBarBgTransparent(getWindow(), this, true);
			initTitleBar();
			initViews();
			initIntentData();
			// Without a trip passed in the intent there is nothing to show, so the screen closes
			// before any receiver is registered.
			if (item == null) {
				finish();
			} else {
				initMap();
				showBasicInfo();
				registerVideoDeletedReceiver();
				registerGeocodingReceiver();
				registerCellularReceiver();
				// Losing the recorder's Wi-Fi closes this screen (see mCarDvrWifiLoastReceiver).
				BroadcastUtils2.registerBroadcast(this, "com.qihoo.dr.BROADCAST_CAR_DVR_WIFI_LOST", mCarDvrWifiLoastReceiver);
				checkNetworkAndTip();
			}
		} catch (Throwable e) {
			AppLog.warnWithTrace(TAG, "onCreate", e);
			ToastUtil.showToastById(this, R.string.google_map_load_fail);
			finish();
		}
	}

	private void checkNetworkAndTip() {
		if (!DeviceUtils2.isMobileDataEnabled(this)) {
			ToastUtil.showToastById(this, R.string.tips_please_open_mobile_data_network);
		}
	}

	/**
	 * Releases the background pipelines as soon as the screen starts closing, not only on destroy.
	 * The worker callbacks check isFinishing() for the same reason. Each field is nulled after
	 * release, so the same checks in onDestroy skip a second release.
	 */
	@Override
	public void finish() {
		super.finish();
		if (emergencyVideoPipeline != null) {
			emergencyVideoPipeline.release();
			emergencyVideoPipeline = null;
		}
		if (snapToRoadsFactory != null) {
			snapToRoadsFactory.release();
			snapToRoadsFactory = null;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (emergencyVideoPipeline != null) {
			emergencyVideoPipeline.release();
			emergencyVideoPipeline = null;
		}
		unregisterVideoDeletedReceiver();
		unregisterGeocodingReceiver();
		unregisterCellularReceiver();

		if (videoMarkerMaps != null) {
			videoMarkerMaps.clear();
		}
		if (emergencyVideoListMap != null) {
			emergencyVideoListMap.clear();
		}
		if (snapToRoadsFactory != null) {
			snapToRoadsFactory.release();
			snapToRoadsFactory = null;
		}
		BroadcastUtils2.unregisterBroadcast(this, mCarDvrWifiLoastReceiver);
	}

	private void initViews() {
		timeText = (TextView) findViewById(R.id.time);
		startAddrText = (TextView) findViewById(R.id.start_addr);
		endAddrText = (TextView) findViewById(R.id.end_addr);
		distanceText = (TextView) findViewById(R.id.distance);
		speedText = (TextView) findViewById(R.id.speed);
		durationText = (TextView) findViewById(R.id.duration);
		hideVideoThumbLayout = findViewById(R.id.hide_video_thumb_layout);
		videoThumbView = (ImageView) findViewById(R.id.video_thumb);
		startPointMarkView = findViewById(R.id.start_point_mark);
		endPointMarkView = findViewById(R.id.end_point_mark);

		setDistanceText("--");
		setSpeedText("--");
	}

	private String formatTimeRange() {
		// Trip times are stored in seconds and converted to milliseconds for the date helpers.
		long startTime = item.startTime * 1000L;
		long endTime = item.endTime * 1000L;
		// A trip that crosses midnight shows the full date on both ends. Otherwise the end shows
		// only hour and minute, after the start's full date and time.
		if (!CommonUtils.isSameDay(startTime, endTime)) {
			return CommonUtils.formatDate(new Date(startTime), "yyyy-MM-dd HH:mm")
					+ " - "
					+ CommonUtils.formatDate(new Date(endTime), "yyyy-MM-dd HH:mm");
		}
		return CommonUtils.formatDate(new Date(startTime), "yyyy-MM-dd HH:mm")
				+ " - "
				+ CommonUtils.formatDate(new Date(endTime), "HH:mm");
	}

	private void showBasicInfo() {
		timeText.setText(formatTimeRange());
		showAddresses();
		// The duration is derived from item and does not need the path, so it can be shown at
		// once. Distance and speed wait for rectification.
		String duration = item.getDuration(true);
		setDurationText(duration);
	}

	private void showAddresses() {
		// Empty addresses leave the current text in place, so a geocoding result that lacks one
		// side does not blank it.
		if (!TextUtils.isEmpty(item.startAddr)) {
			startAddrText.setText(item.startAddr);
		}
		if (!TextUtils.isEmpty(item.endAddr)) {
			endAddrText.setText(item.endAddr);
		}
	}

	/**
	 * Called only after the map is ready and the mark views are laid out (see initMap), because
	 * drawing needs googleMap and view sizes.
	 */
	private void loadTrackAndVideos() {
		loadPathInBackground();
		loadEmergencyVideos();
	}

	private void showVideoPlayer(ArrayList<VideoDataTypeListItem> videoList) {
		try {
			// Starts playback at the first entry. That entry is the most recently added video at
			// the marker's spot. An empty list throws here, and the error is only logged.
			String playUri = videoList.get(0).getUri();
			Intent intent = new Intent();
			intent.setClass(this, ActivityOnlineVideoPlayer.class);
			intent.putExtra("has_thumbnail", true);
			intent.putExtra("is_online_video", true);
			intent.putExtra("Url", playUri);
			intent.putExtra("ART_VIDEO_LIST", videoList);
			startActivity(intent);
		} catch (Throwable e) {
			AppLog.warnWithTrace(TAG, "showVideoPlayer", e);
		}
	}

	/**
	 * Handles a deleted video by removing its marker and then redrawing a marker for any videos
	 * that remain at the same spot. Example: u1 and u3 both map to marker M and u3 is deleted. M
	 * is removed, every URI entry pointing at M is dropped, u3 leaves the group, and a fresh
	 * marker is drawn for u1, with the remaining URIs mapped to it.
	 */
	private void onVideoDeleted(String videoUri) {
		AppLog.warn(TAG, "onVideoDeleted url = " + videoUri);
		if (TextUtils.isEmpty(videoUri)) {
			return;
		}
		try {
			Marker marker = videoMarkerMaps.remove(videoUri);
			AppLog.warn(TAG, "onVideoDeleted marker = " + marker);
			if (marker != null) {
				String latLngKey = null;
				// The marker's tag is the lat/lng key set in drawEmergencyVideo. It links the
				// marker back to its group in emergencyVideoListMap.
				if (marker.getTag() != null && (marker.getTag() instanceof String)) {
					latLngKey = (String) marker.getTag();
				}
				marker.remove();
				// Drops the other URIs that shared the removed marker, so they do not keep
				// pointing at a marker that is no longer on the map.
				videoMarkerMaps.values().removeAll(Collections.singleton(marker));
				AppLog.warn(TAG, "onVideoDeleted marker latLngKey = " + latLngKey);
				if (!TextUtils.isEmpty(latLngKey)) {
					ArrayList<LDTEmergencyVideoInfo> eVideoList = getVideosByKey(latLngKey);
					AppLog.warn(TAG, "onVideoDeleted eVideoList = " + eVideoList);
					if (eVideoList != null && eVideoList.size() > 0) {
						removeDeletedVideo(videoUri, eVideoList);
						AppLog.warn(TAG, "onVideoDeleted after deleteEVideoFromSet eVideoList = " + eVideoList);
						if (eVideoList.size() > 0) {
							// drawEmergencyVideo finds no marker for this key, because all entries
							// for it were just removed. It therefore creates a new marker and maps
							// the first video's URI to it.
							Marker newMarker = drawEmergencyVideo(eVideoList.get(0));
							if (eVideoList.size() > 1) {
								for (int i = 1; i < eVideoList.size(); i++) {
									LDTEmergencyVideoInfo ldtEmergencyVideoInfo = eVideoList.get(i);
									if (ldtEmergencyVideoInfo != null && ldtEmergencyVideoInfo.video != null) {
										videoMarkerMaps.put(ldtEmergencyVideoInfo.video.getUri(), newMarker);
									}
								}
							}
						} else {
							// The last video at this spot is gone, so the empty group is
							// discarded.
							removeVideoList(latLngKey);
						}
					}
				}
			}
		} catch (Throwable e) {
			AppLog.warnWithTrace(TAG, "onVideoDeleted", e);
		}
	}

	/**
	 * Removes every entry in the list whose URI equals videoUri. Entries with a null video or an
	 * empty URI are left untouched.
	 */
	private void removeDeletedVideo(String videoUri, ArrayList<LDTEmergencyVideoInfo> eVideoList) {
		Iterator<LDTEmergencyVideoInfo> iterator = eVideoList.iterator();
		while (iterator.hasNext()) {
			LDTEmergencyVideoInfo ldtEmergencyVideoInfo = iterator.next();
			if (ldtEmergencyVideoInfo != null && ldtEmergencyVideoInfo.video != null) {
				if (!TextUtils.isEmpty(ldtEmergencyVideoInfo.video.getUri())) {
					if (ldtEmergencyVideoInfo.video.getUri().equals(videoUri)) {
						AppLog.warn(TAG, "deleteEVideoFromSet remove videoDataTypeListItem = " + ldtEmergencyVideoInfo);
						iterator.remove();
					}
				}
			}
		}
	}

	/**
	 * Opens the player with every video grouped under the clicked marker's lat/lng key. Returns
	 * false for markers without a string tag, such as the start and end marks.
	 */
	private boolean onMarkerClicked(Marker marker) {
		if (marker != null && marker.getTag() != null && (marker.getTag() instanceof String)) {
			String key = (String) marker.getTag();
			ArrayList<LDTEmergencyVideoInfo> videoList = getVideosByKey(key);
			if (videoList != null && videoList.size() >= 0) {
				ArrayList<VideoDataTypeListItem> videoDataTypeListItems = new ArrayList<>();
				for (LDTEmergencyVideoInfo info : videoList) {
					if (info != null && info.video != null) {
						videoDataTypeListItems.add(new VideoDataTypeListItem(info.video));
					}
				}
				showVideoPlayer(videoDataTypeListItems);
				return true;
			}
		}
		return false;
	}

	private void loadEmergencyVideos() {
		AppLog.warn(TAG, "loadEmergencyVideoData");
		emergencyVideoPipeline = new EmergencyVideoPipeline(this, item);
		emergencyVideoPipeline.setListener(new EmergencyVideoPipeline.VideoInfoListener() {
			@Override
			public void onVideoInfo(LDTEmergencyVideoInfo info) {
				addEmergencyVideo(info);
			}
		});
		// Queues a single task with a null argument and starts it. Each video it produces comes
		// back through the listener into addEmergencyVideo.
		emergencyVideoPipeline.addTask(null);
		emergencyVideoPipeline.submitPendingTasks();
	}

	/**
	 * Decides under the queue's lock whether a video can be placed now. drainPendingVideos takes
	 * the same lock after item.pathRectify has been set, so a video either lands in the queue
	 * before the drain or sees the rectified path and is placed directly.
	 */
	private void addEmergencyVideo(final LDTEmergencyVideoInfo info) {
		synchronized (toSetMarkerEmergencyVideoList) {
			if (info == null) {
				return;
			}
			// Queue the video until the rectified path is available
			if (item.pathRectify == null) {
				toSetMarkerEmergencyVideoList.add(info);
			} else {
				// Placement waits until the video's coordinates have been moved onto the rectified
				// path, and then runs on the main thread. It is skipped if the screen is closing.
				rectifyVideoIndex(info, new Runnable() {
					@Override
					public void run() {
						if (isFinishing()) {
							return;
						}
						addVideoToMap(info);
					}
				});
			}
		}
	}

	/**
	 * On a worker thread, finds the rectified point whose originalIndex equals the video's index
	 * and copies that point's coordinates into the video. If no point matches or the index is
	 * negative, the video keeps its own coordinates. The callback is posted to the main thread in
	 * every case.
	 */
	private void rectifyVideoIndex(final LDTEmergencyVideoInfo videoInfo, final Runnable callback) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				AppLog.warn(TAG, "findOriginalIndexOnRectify start ldtEmergencyVideoInfo = " + videoInfo);
				if (videoInfo == null || videoInfo.index < 0) {
					postToMainHandler(callback);
					return;
				}
				for (LDTDLine ldtdLine : item.pathRectify) {
					if (ldtdLine != null && videoInfo.index == ldtdLine.originalIndex) {
						videoInfo.lat = ldtdLine.a;
						videoInfo.lng = ldtdLine.o;
						AppLog.warn(TAG, "findOriginalIndexOnRectify has find ldtEmergencyVideoInfo = " + videoInfo);
						break;
					}
				}
				postToMainHandler(callback);
			}
		}).start();
	}

	private void postToMainHandler(Runnable runnable) {
		handler.post(runnable);
	}

	private void addVideoToMap(LDTEmergencyVideoInfo info) {
		addVideoToList(info);
		drawEmergencyVideo(info);
	}

	/**
	 * Inserts at position 0, so the newest video heads its group. The head of the group is what
	 * showVideoPlayer starts with and what onVideoDeleted redraws first.
	 */
	private void addVideoToList(LDTEmergencyVideoInfo ldtEmergencyVideoInfo) {
		ArrayList<LDTEmergencyVideoInfo> ldtEmergencyVideoInfos;
		if (emergencyVideoListMap.containsKey(ldtEmergencyVideoInfo.getLatLngKey())) {
			ldtEmergencyVideoInfos = emergencyVideoListMap.get(ldtEmergencyVideoInfo.getLatLngKey());
		} else {
			ldtEmergencyVideoInfos = new ArrayList<>();
			emergencyVideoListMap.put(ldtEmergencyVideoInfo.getLatLngKey(), ldtEmergencyVideoInfos);
		}
		ldtEmergencyVideoInfos.add(0, ldtEmergencyVideoInfo);
	}

	private ArrayList<LDTEmergencyVideoInfo> getVideosByKey(String key) {
		if (TextUtils.isEmpty(key)) {
			return null;
		}
		return emergencyVideoListMap.get(key);
	}

	private void removeVideoList(String key) {
		if (TextUtils.isEmpty(key)) {
			return;
		}
		emergencyVideoListMap.remove(key);
	}

	/**
	 * Scans every marker for one tagged with this lat/lng key. This lets a second video at an
	 * existing spot reuse the marker already on the map.
	 */
	private Marker findMarkerByKey(String key) {
		if (TextUtils.isEmpty(key)) {
			return null;
		}
		Marker retMarker = null;
		for (Map.Entry<String, Marker> entry : videoMarkerMaps.entrySet()) {
			if (entry == null || entry.getValue() == null) {
				continue;
			}
			Marker marker = entry.getValue();
			if (marker.getTag() != null && (marker.getTag() instanceof String)) {
				String latLng = (String) marker.getTag();
				if (latLng.equals(key)) {
					retMarker = marker;
					break;
				}
			}
		}
		return retMarker;
	}

	/**
	 * Returns the marker that represents this video. The marker is either an existing one at the
	 * same lat/lng key, now also mapped to this video's URI, or a new one built from the
	 * thumbnail. Returns null if the map is not ready, the bitmap is missing or recycled, or
	 * rendering fails.
	 */
	private Marker drawEmergencyVideo(LDTEmergencyVideoInfo info) {
		if (info == null || info.bitmap == null || info.bitmap.isRecycled() || googleMap == null) {
			return null;
		}
		Marker retMarker = findMarkerByKey(info.getLatLngKey());
		if (retMarker != null) {
			AppLog.warn(TAG, "hasEmergencyLatLngDrawn ldtEmergencyVideoInfo.video.getUri() = " + info.video.getUri());
			videoMarkerMaps.put(info.video.getUri(), retMarker);
			return retMarker;
		}
		try {
			Bitmap thumbBm = renderThumbnail(info.bitmap);
			LatLng latLng = new LatLng(info.lat, info.lng);
			MarkerOptions markerOptions = new MarkerOptions().position(latLng)
					.icon(BitmapDescriptorFactory.fromBitmap(thumbBm));
			if (thumbBm.getHeight() > 0) {
				// The vertical anchor puts the map point 10 dp above the icon's bottom edge.
				// Example: a 100 px tall icon at 3 px per dp gives (100 - 30) / 100 = 0.7.
				markerOptions.anchor(0.5f, (thumbBm.getHeight() - DensityUtils.dp2px(this, 10f)) / thumbBm.getHeight());
			}
			retMarker = googleMap.addMarker(markerOptions);
			retMarker.setTag(info.getLatLngKey());
			videoMarkerMaps.put(info.video.getUri(), retMarker);
			AppLog.warn(TAG, "drawEmergencyVideoOnMap marker ldtEmergencyVideoInfo.video.getUri() = " + info.video.getUri());
		} catch (Throwable e) {
			AppLog.warnWithTrace(TAG, "drawEmergencyVideoOnMap", e);
		}
		return retMarker;
	}

	/**
	 * Renders the thumbnail layout at its laid-out size. A layout that has not been
	 * measured yet has zero size, and createBitmap then throws, which is caught in
	 * drawEmergencyVideo.
	 */
	private Bitmap renderThumbnail(Bitmap thumbBm) {
		// The thumbnail is first placed into the hidden layout, so the bitmap captures the
		// layout's frame around the image and not just the raw picture.
		videoThumbView.setImageBitmap(thumbBm);
		Bitmap cutBm = Bitmap.createBitmap(hideVideoThumbLayout.getWidth(), hideVideoThumbLayout.getHeight(), Bitmap.Config.ARGB_8888);//根据layout的大小创建一个Bitmap对象
		Canvas canvas = new Canvas(cutBm);//建立一个Canvas对象，用于在Bitmap上绘制
		hideVideoThumbLayout.draw(canvas);//调用layout的draw方法，把layout内的东西画到bitmap里
		return cutBm;
	}

	private void drawStartMark(double lat, double lng) {
		try {
			Bitmap startMarkBm = getStartMarkBitmap();
			addMarkerWithIcon(lat, lng, startMarkBm);
		} catch (Throwable e) {
			AppLog.warnWithTrace(TAG, "drawStartMarkOnMap", e);
		}
	}

	private void drawEndMark(double lat, double lng) {
		try {
			Bitmap endMarkBm = getEndMarkBitmap();
			addMarkerWithIcon(lat, lng, endMarkBm);
		} catch (Throwable e) {
			AppLog.warnWithTrace(TAG, "drawEndMarkOnMap", e);
		}
	}

	/**
	 * A null icon from viewToBitmap makes this fail inside the try, so that mark is skipped and
	 * only logged. The anchor lifts the point 2.66 dp above the icon's bottom, in the same way as
	 * for video markers.
	 */
	private void addMarkerWithIcon(double lat, double lng, Bitmap iconBm) {
		try {
			LatLng latLng = new LatLng(lat, lng);
			MarkerOptions markerOptions = new MarkerOptions().position(latLng)
					.icon(BitmapDescriptorFactory.fromBitmap(iconBm));
			if (iconBm.getHeight() > 0) {
				markerOptions.anchor(0.5f, (iconBm.getHeight() - DensityUtils.dp2px(this, 2.66f)) / iconBm.getHeight());
			}
			googleMap.addMarker(markerOptions);
		} catch (Throwable e) {
			AppLog.warnWithTrace(TAG, "drawStartEndMarkOnMap", e);
		}
	}

	private Bitmap getStartMarkBitmap() {
		return viewToBitmap(startPointMarkView);
	}

	private Bitmap getEndMarkBitmap() {
		return viewToBitmap(endPointMarkView);
	}

	/**
	 * Returns null if the view cannot be rendered, for example when it has no size yet.
	 */
	private Bitmap viewToBitmap(View view) {
		Bitmap bitmap = null;
		try {
			bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888); //根据layout的大小创建一个Bitmap对象
			Canvas canvas = new Canvas(bitmap);//建立一个Canvas对象，用于在Bitmap上绘制
			view.draw(canvas);//调用layout的draw方法，把layout内的东西画到bitmap里
		} catch (Throwable e) {
			AppLog.warnWithTrace(TAG, "getViewBitmap", e);
			return null;
		}
		return bitmap;
	}

	private void loadPathInBackground() {
		// A trip without a path file skips the path, rectification, distance and speed entirely.
		// Video loading still runs.
		if (TextUtils.isEmpty(item.pathFile)) {
			return;
		}
		new Thread(new Runnable() {
			@Override
			public void run() {
				// Reads the path from disk off the main thread. The result is then handled on the
				// main thread, unless the screen is already closing.
				item.loadPathFromCache();
				handler.post(new Runnable() {
					@Override
					public void run() {
						if (isFinishing()) {
							return;
						}
						onPathLoaded();
					}
				});
			}
		}).start();
	}

	private void onPathLoaded() {
		startTrackRectify();
	}

	/**
	 * Merges the snap-to-roads results into one path. It keeps only SnapToRoadsTaskResult objects,
	 * sorts them by ascending index to restore their segment order, and appends each non-empty
	 * result list. Returns null when no segment produced points, which makes the caller fall back
	 * to item.getValidPath().
	 */
	private List<LDTDLine> integrateRecityfyTrack(Set<Object> productSet) {
		AppLog.warn(TAG, "integrateRecityfyTrack productSet = " + productSet);
		List<LDTDLine> pathRectify = null;
		if (productSet != null && productSet.size() > 0) {
			List<SnapToRoadsTaskResult> results = new ArrayList<>();
			for (Object o : productSet) {
				AppLog.warn(TAG, "integrateRecityfyTrack o = " + o);
				if (o != null && (o instanceof SnapToRoadsTaskResult)) {
					results.add((SnapToRoadsTaskResult) o);
				}
			}
			Collections.sort(results, new Comparator() {
				public int compare(Object o1, Object o2) {
					return compareResults((SnapToRoadsTaskResult) o1, (SnapToRoadsTaskResult) o2);
				}

				public int compareResults(SnapToRoadsTaskResult a1, SnapToRoadsTaskResult a2) {
					if (a1 == null || a2 == null) {
						return 0;
					} else {
						return a1.index < a2.index ? -1 : 1;
					}
				}
			});
			for (int i = 0; i < results.size(); i++) {
				SnapToRoadsTaskResult roads = results.get(i);
				AppLog.warn(TAG, "integrateRecityfyTrack roads = " + roads);
				if (roads != null && roads.results != null && roads.results.size() > 0) {
					if (pathRectify == null) {
						pathRectify = new ArrayList<>();
					}
					pathRectify.addAll(roads.results);
				}
			}
		}
		return pathRectify;
	}

	/**
	 * Used by the cellular receiver to decide whether a retry of rectification has anything to
	 * work on.
	 */
	private boolean hasPath() {
		return item != null && item.path != null && item.path.size() > 0;
	}

	/**
	 * Replaces any previous factory, releasing it first, and submits the raw path for snapping.
	 * This runs from onPathLoaded and again from the cellular receiver while nothing has been
	 * drawn.
	 */
	private void startTrackRectify() {
		if (snapToRoadsFactory != null) {
			snapToRoadsFactory.release();
		}
		snapToRoadsFactory = new SnapToRoadsTaskFactory();
		snapToRoadsFactory.setCallback(new PipelineCallback() {
			@Override
			public void onAllFinished(Set<Object> results) {
				AppLog.warn(TAG, "trackRectify onAllFinish");
				// Copies the results into a set owned by the worker thread below before
				// integrating them.
				final Set<Object> productSet = new HashSet<>();
				productSet.addAll(results);
				new Thread(new Runnable() {
					@Override
					public void run() {
						if (isFinishing()) {
							return;
						}
						List<LDTDLine> pathRectify = integrateRecityfyTrack(productSet);
						if (AppLog.isLoggable()) {
							AppLog.warn(TAG, "trackRectify pathRectify = " + pathRectify);
						}
						if (pathRectify != null && pathRectify.size() > 0) {
							item.pathRectify = pathRectify;
						} else {
							// If snapping produced nothing, the loaded path from getValidPath() is
							// used, so the rest of the flow still has a path to draw and measure.
							item.pathRectify = item.getValidPath();
						}
						onRectifyDone();
					}
				}).start();
			}

			@Override
			public void onAborted() {
				AppLog.warn(TAG, "trackRectify onAbort");
			}
		});
		snapToRoadsFactory.addTask(item.path);
		snapToRoadsFactory.submitPendingTasks();
		// Frames the raw path at once, so the trip is visible while snapping runs.
		// drawRectifiedPath reframes to the rectified path later.
		fitCameraToPath();
	}

	private void onRectifyDone() {
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (isFinishing()) {
					return;
				}
				showRectifiedResults();
			}
		});
	}

	private void drawRectifiedPath() {
		// Draws the path at most once per screen. The first point gets the start mark and the last
		// point gets the end mark, and null points are skipped. The camera is then fitted to all
		// drawn points with 40 dp padding.
		if (item.pathRectify != null && item.pathRectify.size() > 0) {
			if (hasDrawnRectifiedPath) {
				return;
			}
			hasDrawnRectifiedPath = true;
			LatLngBounds.Builder builder = LatLngBounds.builder();
			PolylineOptions options = new PolylineOptions();
			for (int i = 0; i < item.pathRectify.size(); i++) {
				LDTDLine ldtdLine = item.pathRectify.get(i);
				if (ldtdLine != null) {
					if (i == 0) {
						drawStartMark(ldtdLine.a, ldtdLine.o);
					}
					if (i == item.pathRectify.size() - 1) {
						drawEndMark(ldtdLine.a, ldtdLine.o);
					}
					LatLng latLng = new LatLng(ldtdLine.a, ldtdLine.o);
					builder.include(latLng);
					options.add(latLng);
				}
			}

			// Round caps and joints with a fixed width and colour, with the width converted from
			// dp.
			options.startCap(new RoundCap())
					.endCap(new RoundCap())
					.width(DensityUtils.dp2px(this, 8.33f))
					.jointType(JointType.ROUND)
					.color(Color.parseColor("#ffffc000"));

			googleMap.addPolyline(options);
			CameraUpdate cu = CameraUpdateFactory.newLatLngBounds(builder.build(), (int) DensityUtils.dp2px(this, 40));
			googleMap.moveCamera(cu);
		}
	}

	private void fitCameraToPath() {
		if (item.path != null && item.path.size() > 0) {
			LatLngBounds.Builder builder = LatLngBounds.builder();
			for (int i = 0; i < item.path.size(); i++) {
				LDTDLine ldtdLine = item.path.get(i);
				if (ldtdLine != null) {
					LatLng latLng = new LatLng(ldtdLine.a, ldtdLine.o);
					builder.include(latLng);
				}
			}
			CameraUpdate cu = CameraUpdateFactory.newLatLngBounds(builder.build(), (int) DensityUtils.dp2px(this, 40));
			googleMap.moveCamera(cu);
		}
	}

	/**
	 * Runs on the main thread after item.pathRectify has been set. Placing the queued videos comes
	 * last, so their coordinates can be matched against the final path.
	 */
	private void showRectifiedResults() {
		drawRectifiedPath();
		calcDistanceAndSpeed();
		drainPendingVideos();
	}

	private void drainPendingVideos() {
		synchronized (toSetMarkerEmergencyVideoList) {
			if (toSetMarkerEmergencyVideoList.size() > 0) {
				// At this point pathRectify is non-null, so each queued video goes straight to
				// rectifyVideoIndex instead of back into this list.
				for (LDTEmergencyVideoInfo info : toSetMarkerEmergencyVideoList) {
					addEmergencyVideo(info);
				}
				toSetMarkerEmergencyVideoList.clear();
			}
		}
	}

	/**
	 * Sums the straight-line metre distances between consecutive rectified points into
	 * item.distance, which is reset to 0 first. It then derives km/h from the trip's duration in
	 * seconds. Example: 15000 m over 1800 s gives 0.5 h and (15000 / 1000) / 0.5 = 30 km/h. A zero
	 * or negative duration leaves speed unchanged. The labels are refreshed on the main thread.
	 */
	private void calcDistanceAndSpeed() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				if (item.pathRectify == null || item.pathRectify.size() <= 0) {
					return;
				}
				LDTDLine preLDTDLine = item.pathRectify.get(0);
				item.distance = 0;
				for (int i = 1; i < item.pathRectify.size(); i++) {
					try {
						LDTDLine nextLDTDLine = item.pathRectify.get(i);
						float[] distance = new float[1];
						Location.distanceBetween(preLDTDLine.a, preLDTDLine.o, nextLDTDLine.a, nextLDTDLine.o, distance);
						item.distance += distance[0];
						preLDTDLine = nextLDTDLine;
					} catch (Throwable e) {
						AppLog.warnWithTrace(TAG, "calcDistanceAndSpeed", e);
					}
				}
				AppLog.warn(TAG, "calcDistanceAndSpeed distance = " + item.distance);
				float duration = item.endTime - item.startTime;
				duration = duration / 3600;
				AppLog.warn(TAG, "calcDistanceAndSpeed duration = " + duration);
				if (duration > 0) {
					item.speed = (item.distance / 1000) / duration;
					AppLog.warn(TAG, "calcDistanceAndSpeed mLDTItem.speed = " + item.speed);
				}
				handler.post(new Runnable() {
					@Override
					public void run() {
						if (isFinishing()) {
							return;
						}
						refreshSpeedAndDistance();
					}
				});
			}
		}).start();
	}

	public String getSpeedDisplay() {
		String value = null;
		try {
			// Using US symbols keeps the decimal separator a dot in every locale. Speed shows one
			// decimal, so 30 becomes "30.0".
			DecimalFormat decimalFormat = new DecimalFormat("0.0", new DecimalFormatSymbols(Locale.US));
			value = decimalFormat.format(item.speed);
		} catch (Throwable e) {
			AppLog.warnWithTrace(TAG, "getSpeedDisplay", e);
		}
		return value;
	}

	public String getDistanceDisplay() {
		String value = null;
		try {
			DecimalFormat decimalFormat = new DecimalFormat("0.00", new DecimalFormatSymbols(Locale.US));
			// item.distance is in metres, so it is shown as kilometres with two decimals. For
			// example, 15234 m becomes "15.23".
			value = decimalFormat.format(item.distance / 1000);
		} catch (Throwable e) {
			AppLog.warnWithTrace(TAG, "getDistanceDisplay", e);
		}
		return value;
	}

	private void refreshSpeedAndDistance() {
		// speed:KM/H，distance：km
		setSpeedText(getSpeedDisplay());
		setDistanceText(getDistanceDisplay());
	}

	private void setSpeedText(String speed) {
		// A null or empty value, for example after a format failure, keeps the current text,
		// including the "--" placeholder set in initViews.
		if (!TextUtils.isEmpty(speed)) {
			speedText.setText(LocalDrvingTrackUtils.embellishInfo(speed + " " + getString(R.string.local_drving_track_detail_km_h)));
		}
	}

	private void setDistanceText(String distance) {
		if (!TextUtils.isEmpty(distance)) {
			distanceText.setText(LocalDrvingTrackUtils.embellishInfo(distance + " " + getString(R.string.local_drving_track_detail_km)));
		}
	}

	private void setDurationText(String duration) {
		if (!TextUtils.isEmpty(duration)) {
			durationText.setText(LocalDrvingTrackUtils.embellishDigitSpans(duration));
		}
	}

	private void initIntentData() {
		try {
			Intent it = getIntent();
			// A missing or wrongly typed extra leaves item null, which makes onCreate close the
			// screen.
			item = (LDTItem) it.getSerializableExtra("ARG_LDTD");
		} catch (Throwable e) {
			AppLog.warnWithTrace(TAG, "initIntentData", e);
		}
	}

	private void initTitleBar() {
		findViewById(R.id.title_layout).setBackgroundColor(getResources().getColor(R.color.app_bg_ffffff));
		findViewById(R.id.title_bar_bottom_line).setVisibility(View.GONE);
		View btnBack = findViewById(R.id.btnBack);
		btnBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		TextView textTitle = (TextView) findViewById(R.id.textTitle);
		textTitle.setText(R.string.activity_title_local_drving_track_detail);
	}

	private void initMap() {
		SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager()
				.findFragmentById(R.id.map);
		// All map drawing waits for this callback, and the methods that use googleMap assume it
		// has already been set.
		mapFragment.getMapAsync(new OnMapReadyCallback() {
			@Override
			public void onMapReady(GoogleMap map) {
				AppLog.warn(TAG, "initMap onMapReady googleMap = " + map);
				googleMap = map;
				googleMap.setPadding(0, 0, 0, (int) DensityUtils.dp2px(ActivityLocalDrvingTrackDetail.this, 15));
				googleMap.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
					@Override
					public boolean onMarkerClick(Marker marker) {
						onMarkerClicked(marker);
						// The click is always consumed, even when onMarkerClicked finds no videos,
						// so the map's default marker handling never runs.
						return true;
					}
				});
				// Wait for the mark views to be laid out before rendering them into bitmaps
				startPointMarkView.post(new Runnable() {
					@Override
					public void run() {
						loadTrackAndVideos();
					}
				});
			}
		});
	}

	/**
	 * Closes the screen when the recorder's Wi-Fi is lost. finish() also releases the background
	 * pipelines.
	 */
	private BroadcastReceiver mCarDvrWifiLoastReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			AppLog.warn(TAG, "mCarDvrWifiLoastReceiver onReceive");
			finish();
		}
	};

	private BroadcastReceiver mVideoDeletedReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			AppLog.warn(TAG, "mVideoDeletedReceiver onReceive");
			if (intent == null) {
				return;
			}
			// The deleted video's URI arrives as a string extra and is matched against the keys of
			// videoMarkerMaps.
			String uri = intent.getStringExtra("ARG_DATA");
			onVideoDeleted(uri);
		}
	};

	private BroadcastReceiver mGeocodingReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			AppLog.warn(TAG, "mGeocodingReceiver onReceive");
			if (intent == null) {
				return;
			}
			try {
				LDTItem ldtItem = (LDTItem) intent
						.getSerializableExtra("ARG_DATA");
				AppLog.warn(TAG, "mGeocodingReceiver mLDTItem = " + item);
				AppLog.warn(TAG, "mGeocodingReceiver  ldtItem = " + ldtItem);
				// Results for other trips are ignored. Each address is copied only when its
				// geocoding task parameters match this trip's, so a result for different
				// coordinates does not overwrite the text.
				if (item.mPos != ldtItem.mPos) {
					return;
				}
				if (!TextUtils.isEmpty(ldtItem.startAddr)
						&& item.getStartAddrTaskParams(item.mPos).isSameTask(ldtItem.getStartAddrTaskParams(ldtItem.mPos))) {
					ActivityLocalDrvingTrackDetail.this.item.startAddr = ldtItem.startAddr;
				}

				if (!TextUtils.isEmpty(ldtItem.endAddr)
						&& item.getEndAddrTaskParams(item.mPos).isSameTask(ldtItem.getEndAddrTaskParams(ldtItem.mPos))) {
					item.endAddr = ldtItem.endAddr;
				}
				showAddresses();
			} catch (Throwable e) {
				AppLog.warnWithTrace(TAG, "mGeocodingReceiver", e);
			}
		}
	};

	private BroadcastReceiver mCellularTransportNetSuccessReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			AppLog.warn(TAG, "mCellularTransportNetSuccessReceiver onReceive");
			if (isFinishing()) {
				return;
			}
			// Retries rectification when cellular networking becomes available, but only while a
			// path is loaded and nothing has been drawn yet.
			if (hasPath() && !hasDrawnRectifiedPath) {
				startTrackRectify();
			}
		}
	};

}
