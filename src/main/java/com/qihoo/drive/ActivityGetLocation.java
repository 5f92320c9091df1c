/*
 * Lets the user pick a place on a map and hands it back to the caller as a GPSInfo. The starting
 * point comes from the intent, or else from the device location through LocationHelperWrapper.
 * Whenever certain map camera moves finish, a GeoThread reverse-geocodes the map center off the
 * main thread and posts the first address back. That address fills the search box, the center
 * label and the location field. Typing in the box asks Search for suggestions that fill
 * PoiTipsAdapter, and tapping one overwrites location and pans the map. The suppressSuggestion
 * flag lets code-driven text updates pass the text watcher without starting a new suggestion
 * search.
 */
package com.qihoo.drive;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.Selection;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.qihoo.dr.pojo.GPSInfo;
import com.qihoo.dr.plugin.PluginApplication;
import com.qihoo.dr.utils.AppLog;
import com.qihoo.dr.utils.AppResources;
import com.qihoo.dr.utils.CommonUtils;
import com.qihoo.dr.utils.LocationHelperWrapper;
import com.qihoo.dr.utils.MapUtils2;
import com.qihoo.dr.utils.StringUtil;
import com.qihoo.dr.utils.ToastUtil;
import com.norbelix.mobile.lbs.appfactory.QHAppFactory;
import com.norbelix.mobile.lbs.geocoder.Geocoder;
import com.norbelix.mobile.lbs.map.MapCtrl;
import com.norbelix.mobile.lbs.map.MapView;
import com.norbelix.mobile.lbs.model.LatLng;
import com.norbelix.mobile.lbs.search.Search;
import com.norbelix.mobile.lbs.search.SearchResult;

import java.util.ArrayList;
import java.util.List;

public class ActivityGetLocation extends PluginApplication {
	
	/**
	 * Leading characters handed to StringUtil.trimPrefixes before a suggestion search: newline,
	 * ASCII space and the full-width space.
	 */
	public static final String[] WHITESPACE_CHARS = { "\n", " ", "　" };
	
	private View inputLayout;
	private EditText searchInput;
	private MapView mapView;
	private MapCtrl mapCtrl;
	private ListView tipsList;
	
	/**
	 * Result returned by Done. It is filled from ARG_LOC_DEFAULT, by GeoThread results or by a
	 * suggestion tap, and it stays null until one of them supplies it.
	 */
	private GPSInfo location; // current point info
	
	private PoiTipsAdapter tipsAdapter = null;
	private Search search = null;
	/**
	 * Most recently started reverse-geocode job. A new camera stop cancels it before replacing it,
	 * so a stale job returns before it touches the UI.
	 */
	private GeoThread geoThread;
	// skips the suggestion search for the next text change made by code
	private boolean suppressSuggestion;

	private LocationHelperWrapper permissionHelper;
	/**
	 * After the keyboard has been opened once, the value drops back to 1, so later geocode results
	 * only update the text.
	 */
	private int mode = 1; // 2: fill in the given address and open the keyboard once
	private TextView centerLocationText;
	
	/**
	 * Bound to the main looper so GeoThread can apply its results on the UI thread.
	 */
	private Handler handler = new Handler(Looper.getMainLooper());
	/**
	 * Handed to the permission helper through locate(), which decides whether and when it runs; it
	 * pans the map to the helper's last GPS fix.
	 */
	private Runnable locateRunnable = new Runnable() {
		@Override
		public void run() {
			moveToCurrentLocation();
		}
	};
	
	class GeoThread extends Thread {
		/**
		 * Left null by the constructor, so run fills it with the map center as it is when the
		 * thread actually runs.
		 */
		private LatLng latLng;
		/**
		 * Set by cancel on the main thread and checked before the lookup, after it and again
		 * inside the posted callback.
		 */
		private boolean cancelled;
		private long startTime;
		
		public GeoThread() {
		}
		
		public void cancel() {
			this.cancelled = true;
		}
		
		@Override
		public synchronized void start() {
			super.start();
			this.startTime = System.currentTimeMillis();
		}
		
		@Override
		public void run() {
			if (cancelled) {
				return;
			}
			// mapView is set to null once finish or onDestroy has torn the map down, so the job
			// quits instead of reading a destroyed view.
			if (latLng == null) {
				MapView map = mapView;
				if (map == null) {
					return;
				}
				latLng = MapUtils2.getMapCenter(map);
			}
			AppLog.warn("ActivityGetLocation", "GeoThread latLng = " + latLng);
			final double lng = latLng.longitude;
			final double lat = latLng.latitude;
			final Geocoder  geo = new Geocoder(ActivityGetLocation.this);
			
			try {
				// Blocking lookup asking for at most 10 candidates; only the one at index 0 is
				// used below.
				final List<Geocoder.QHAddress> addresses = geo.getFromLocation(lat, lng, 10);
				if (cancelled) {
					return;
				}
				
				// Widgets and the location field are only changed on the main thread, so the
				// result is applied in a runnable posted to the handler.
				handler.post(new Runnable() {
					@Override
					public void run() {
						try {
							if (addresses != null && addresses.size() > 0) {
								// Checked again because cancel may have been called while this
								// runnable was waiting in the queue.
								if (cancelled) {
									return;
								}
								String addr = addresses.get(0).getFormatedAddress();
								// In mode 1 the setText below would fire the text watcher, so the
								// flag makes the watcher skip that one search. In mode 2 the
								// address is allowed to trigger suggestions, mode is switched to
								// 1, and the keyboard opens after 500 ms.
								if (mode == 1) {
									suppressSuggestion = true;
								} else {
									mode = 1;
									searchInput.postDelayed(new Runnable() {
										@Override
										public void run() {
											CommonUtils.showSoftInput(ActivityGetLocation.this, searchInput);
										}
									}, 500);
								}
								
								searchInput.setText(addr);
								centerLocationText.setText(addr);
								centerLocationText.setVisibility(View.VISIBLE);
								
								// The intent may have supplied no location, so one is created on
								// the first result.
								if (location == null) {
									location = new GPSInfo();
								}
								
								// Stores the geocoded address's own coordinates, not the map
								// center that was looked up.
								location.geoLat = addresses.get(0).getLatitude();
								location.geoLng = addresses.get(0).getLongitude();
								location.city = addresses.get(0).getCityName();
								location.addr = addr;
								AppLog.warn("ActivityGetLocation", "GeoThread mLoc = " + location);
							}
						} catch (Throwable e) {
							AppLog.warnWithTrace("ActivityGetLocation", "GeoThread", e);
						}
					}
				});
			} catch (Throwable e) {
				AppLog.warnWithTrace("ActivityGetLocation", "GeoThread", e);
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// A failed init is only logged, and the screen carries on.
		if (!QHAppFactory.init(this)) {
			AppLog.error("ActivityGetLocation", "onCreate QHAppFactory.init failed!");
		}
		QHAppFactory.setDebugMode(false);
		
		setContentView(AppResources.LayoutRes.activity_get_location);
		CommonUtils.setStatusBarBgTransparent(getWindow(), this, true);
		
		findViewById(AppResources.IdRes.btnBack).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				finish();
			}
		});
		
		// ARG_MODE defaults to 1. ARG_LOC_DEFAULT may be absent, which leaves location null and
		// leads to the locate() branch below.
		if (getIntent() != null) {
			mode = getIntent().getIntExtra("ARG_MODE", 1);
			location = getIntent().getParcelableExtra("ARG_LOC_DEFAULT");
		}
		
		// initViews must run first: it assigns mapView and the widgets that initMap and the map
		// listeners use, and initMap centers on the location read above.
		initViews();
		initMap();
		
		if (location == null) {
			locate();
		} else {
			// This setText is not suppressed, so the given address also starts a suggestion
			// search.
			if (mode == 2) {
				searchInput.setText(location.addr);
				searchInput.postDelayed(new Runnable() {
					@Override
					public void run() {
						CommonUtils.showSoftInput(ActivityGetLocation.this, searchInput);
					}
				}, 500);
				
				mode = 1;
			}
			
			centerLocationText.setText(location.addr);
			centerLocationText.setVisibility(View.VISIBLE);
		}
	}

	private void initViews() {
		centerLocationText = (TextView) findViewById(AppResources.IdRes.map_center_location_textview);
		
		mapView = (MapView) findViewById(AppResources.IdRes.map);
		inputLayout = findViewById(AppResources.IdRes.input_layout);
		searchInput = (EditText) findViewById(AppResources.IdRes.input_text);
		searchInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				AppLog.warn("ActivityGetLocation", "onEditorAction actionId = " + actionId + " event = " + event);
				// Returning false leaves the editor's own handling of the action in place.
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
					submitSearch();
				}
				return false;
			}
		});
		
		searchInput.addTextChangedListener(new TextWatcher() {
			private String previousText = "";
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				AppLog.warn("ActivityGetLocation", "beforeTextChanged s = " + s + " start = " + start + " after = " + after + " count = " + count);
				if (s != null) {
					previousText = s.toString();
				} else {
					previousText = "";
				}
			}
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				AppLog.warn("ActivityGetLocation", "afterTextChanged = " + s + " isDisableSearchSuggestion = " + suppressSuggestion);
				String text = searchInput.getText().toString();
				
				// The flag covers exactly one change: the cursor moves to the end, the flag is
				// cleared and no search is made.
				if (suppressSuggestion) {
					Selection.setSelection(searchInput.getText(), text.length());
					suppressSuggestion = false;
					return;
				}
				
				String original = new String(text);
				
				text = StringUtil.trimPrefixes(text, WHITESPACE_CHARS);
				// Newlines inside the text become spaces, e.g. "a\nb" becomes "a b".
				if (text.contains("\n")) {
					text = text.replaceAll("\n", " ");
				}
				// setText re-enters this watcher, so the text is only rewritten when cleaning
				// actually changed it.
				if (!original.equals(text)) {
					searchInput.setText(text);
				}
				Selection.setSelection(searchInput.getText(), text.length());
				
				// triggerSearch reads the box again rather than the local text, so it sees
				// whatever setText left there.
				triggerSearch();
			}
		});
		
		tipsList = (ListView) findViewById(AppResources.IdRes.input_tips_list);
		tipsAdapter = new PoiTipsAdapter(this);
		tipsList.setAdapter(tipsAdapter);
		tipsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// getPoi returns null for a bad position instead of throwing.
				PoiItem item = tipsAdapter.getPoi(position);
				if (item == null || item.poi == null) {
					return;
				}
				
				AppLog.warn("ActivityGetLocation", "onItemClick item.mPoiInfo = " + item.poi);
				
				if (location == null) {
					location = new GPSInfo();
				}
				
				// Suggestions carry latitude in y and longitude in x, the same order
				// moveMapTo(lat, lng) is called with below.
				location.geoLat = item.poi.y;
				location.geoLng = item.poi.x;
				location.city = item.poi.city;
				location.addr = item.poi.address;
				
				tipsList.setVisibility(View.GONE);
				// Keeps the setText below from reopening the suggestion list.
				suppressSuggestion = true;
				searchInput.setText(item.poi.address);
				centerLocationText.setText(item.poi.address);
				// If this move ends in one of the camera events that start GeoThread, its result
				// can later replace this address.
				moveMapTo(item.poi.y, item.poi.x);
			}
		});
		
		try {
			final View container = findViewById(AppResources.IdRes.container);
			// On each layout pass the input layout is given the height of the visible window
			// frame, so it shrinks while the keyboard covers part of the window; e.g. a frame with
			// top 60 and bottom 1200 gives a height of 1140.
			container.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
				@Override
				public void onGlobalLayout() {
					Rect r = new Rect();
					container.getWindowVisibleDisplayFrame(r);
					AppLog.warn("ActivityGetLocation", "container onGlobalLayout rect = " + r);
					
				    ViewGroup.LayoutParams params = inputLayout.getLayoutParams();
					params.height = r.bottom - r.top;
				    inputLayout.setLayoutParams(params);
				}
			});
		} catch (Throwable e) {
			AppLog.warnWithTrace("ActivityGetLocation", "container addOnGlobalLayoutListener", e);
		}
		
		findViewById(AppResources.IdRes.get_location_input_clear).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// The emptied text still fires the watcher, but triggerSearch makes no request for
				// an empty keyword.
				searchInput.setText("");
			}
		});
		
		findViewById(AppResources.IdRes.btn_location).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				locate();
			}
		});
		findViewById(AppResources.IdRes.btnDone).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// 返回结构体
				if (location != null) {
					Intent data = new Intent();
					data.putExtra("RESULT_LOC", location);
					setResult(Activity.RESULT_OK, data);
				}
				finish();
			}
		});
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back first closes the suggestion list and clears the box; only a later Back reaches the
		// default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK && tipsList.getVisibility() == View.VISIBLE) {
			tipsList.setVisibility(View.GONE);
			searchInput.setText("");
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	private void triggerSearch() {
		// Search is created lazily, so it must exist before use. An empty keyword sends no request
		// and leaves the old tips in place.
		initSearch();
		String keyword = searchInput.getText().toString();
		if (!TextUtils.isEmpty(keyword)) {
			search.searchSuggestion(keyword);
		}
	}

	private void submitSearch() {
		initSearch();
	}
	
	private void moveMapTo(double lat, double lng) {
		// MapCtrl.moveTo takes longitude first, so this wrapper swaps its latitude-first
		// arguments.
		mapCtrl.moveTo(lng, lat, 300);
	}

	private void initSearch() {
		// One Search is created and reused until onDestroy releases it. Of its callbacks, only
		// onSearchSuggestion acts.
		if (search == null) {
			search = new Search(this, new Search.SearchListener() {
				@Override
				public void onSearchBus(SearchResult arg0) {
				}
				
				@Override
				public void onSearchNearby(SearchResult arg0) {
				}
				
				@Override
				public void onSearchMapPoi(SearchResult arg0) {
				}
				
				@Override
				public void onSearchPoi(SearchResult arg0) {
				}
				
				@Override
				public void onSearchSuggestion(SearchResult result) {
					// Each response replaces the previous tips. A null list empties the adapter
					// but leaves the list's visibility unchanged.
					tipsAdapter.clear();
					if (result.getList() == null) {
						tipsAdapter.notifyDataSetChanged();
						return;
					}
					
					for (SearchResult.PoiInfo ptr : result.getList()) {
						PoiItem r = new PoiItem();
						r.poi = ptr;
						tipsAdapter.addItem(r);
					}
					tipsAdapter.notifyDataSetChanged();
					tipsList.setVisibility(View.VISIBLE);
				}
				
				@Override
				public void onSearchResult(com.norbelix.mobile.lbs.search.SearchResult arg0) {
				}
			});
		}
	}

	private void initMap() {
		// Fallback center used when no location came from the intent.
		double lng = 116.39795684568526;
		double lat = 39.89438780040109;
		
		if (location != null) {
			lng = location.geoLng;
			lat = location.geoLat;
		}
		
		if (mapView != null) {
			mapView.setTextureView(false);
			mapView.init(this, lng, lat, 15.55f);
			mapCtrl = mapView.getMap();
			setupMapListeners(mapCtrl);
		}
	}

	private void setupMapListeners(MapCtrl mapCtrl) {
		mapCtrl.setOnMapScrollListener(new MapCtrl.OnMapScrollListener() {
			@Override
			public void onMapScroll() {
				// Dragging the map hides the suggestion list.
				tipsList.setVisibility(View.GONE);
			}
		});
		
		mapCtrl.setOnMapStatusChangeListener(new MapCtrl.OnCameraChangeListener() {
			@Override
			public void onCameraChangeFinish(int animationType) {
				AppLog.warn("ActivityGetLocation", "onCameraChangeFinish animationType = " + animationType);
				// 动画完成
				if (animationType == 15 || animationType == 17) {
					if (geoThread != null) {
						geoThread.cancel();
					}
					geoThread = new GeoThread();
					geoThread.start();
				}
			}
			
			@Override
			public void onCameraChange() {
				AppLog.warn("ActivityGetLocation", "onCameraChange");
			}
		});
	}

	@Override
	public void finish() {
		AppLog.warn("ActivityGetLocation", "1625finish");
		// super.finish comes first. Geocoding is then stopped, the keyboard hidden, and the map
		// paused and destroyed in separate try blocks, so a failing map call does not skip the
		// next step. Nulling mapView makes GeoThread and onDestroy skip the map afterwards.
		super.finish();

		if (geoThread != null) {
			geoThread.cancel();
		}

		CommonUtils.hideSoftInput(this, searchInput);
		
		try {
			if (mapView != null) {
				mapView.onPause();
			}
		} catch (Throwable e) {
			AppLog.warnWithTrace("ActivityGetLocation", "1625finish", e);
		}
		
		try {
			if (mapView != null) {
				mapView.onDestroy();
				mapView = null;
			}
		} catch (Throwable e) {
			AppLog.warnWithTrace("ActivityGetLocation", "1625finish", e);
		}
	}

	@Override
	public void onPause() {
		AppLog.warn("ActivityGetLocation", "1625onPause");
		super.onPause();
		
		try {
			if (mapView != null) {
				mapView.onPause();
			}
		} catch (Throwable e) {
			AppLog.warnWithTrace("ActivityGetLocation", "onPause", e);
		}
	}

	private void moveToCurrentLocation() {
		// Does nothing until locate() has created the helper. With no fix available, it shows a
		// toast and leaves the map where it is.
		if (permissionHelper != null) {
			GPSInfo myGpsInfo = permissionHelper.getGpsInfo();
			if (myGpsInfo == null) {
				ToastUtil.showToastById(ActivityGetLocation.this, AppResources.StringRes.share_photo_message_no_gps);
				return;
			}
			if (mapCtrl != null) {
				mapCtrl.moveTo(myGpsInfo.geoLng, myGpsInfo.geoLat, 200);
			}
		}
	}

	private void locate() {
		requestLocation(locateRunnable);
	}

	private void requestLocation(Runnable doOnGranted) {
		// The helper is created once and reused. Permission results, onResume and onDestroy reach
		// it only after it exists.
		if (permissionHelper == null) {
			permissionHelper = new LocationHelperWrapper(this);
		}
		permissionHelper.locate(doOnGranted);
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		AppLog.warn("ActivityGetLocation", "onRequestPermissionsResult requestCode = " + requestCode);
		if (permissionHelper != null) {
			permissionHelper.onPermissionsResult(requestCode, permissions, grantResults);
		}
	}

	@Override
	public void onResume() {
		AppLog.warn("ActivityGetLocation", "1625onResume");
		super.onResume();
		
		try {
			if (mapView != null) {
				mapView.onResume();
			}
		} catch (Throwable e) {
			AppLog.warnWithTrace("ActivityGetLocation", "onResume", e);
		}
		
		if (permissionHelper != null) {
			permissionHelper.onResume();
		}
	}

	@Override
	public void onDestroy() {
		AppLog.warn("ActivityGetLocation", "1625onDestroy");
		
		// The helper, Search and map are released before super.onDestroy. Each null check allows
		// for objects that were never created or that finish already destroyed.
		if (permissionHelper != null) {
			permissionHelper.onDestroy();
		}
		
		if (search != null) {
			search.release();
		}
		
		try {
			if (mapView != null) {
				mapView.onDestroy();
				mapView = null;
			}
		} catch (Throwable e) {
			AppLog.warnWithTrace("ActivityGetLocation", "onDestroy", e);
		}
		
		super.onDestroy();
	}

	/**
	 * Wraps one suggestion for the adapter; poi may be null, and every reader checks for that.
	 */
	public static class PoiItem {
		public SearchResult.PoiInfo poi;
	}

	public static class PoiTipsAdapter extends BaseAdapter {
		/**
		 * Filled by onSearchSuggestion through clear and addItem, followed by
		 * notifyDataSetChanged.
		 */
		private List<PoiItem> items = new ArrayList<PoiItem>();
		private Context context;

		public PoiTipsAdapter(Context context) {
			this.context = context;
		}

		public void addItem(PoiItem item) {
			items.add(item);
		}

		public void clear() {
			items.clear();
		}

		@Override
		public int getCount() {
			return items.size();
		}

		@Override
		public Object getItem(int position) {
			return getPoi(position);
		}

		public PoiItem getPoi(int position) {
			// An out-of-range position is logged and yields null instead of an exception; getView
			// and the click handler both accept null.
			try {
				return items.get(position);
			} catch (Throwable e) {
				AppLog.warnWithTrace("ActivityGetLocation", "getItem", e);
			}
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			TipViewHolder holder;
			// A row is inflated only when no recycled view is given, and its holder is cached in
			// the view tag for reuse.
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(AppResources.LayoutRes.input_tips_list_item, null);
				holder = new TipViewHolder(convertView);
				convertView.setTag(holder);
			} else {
				holder = (TipViewHolder) convertView.getTag();
			}

			PoiItem item = getPoi(position);
			holder.bind(item);
			return convertView;
		}

		class TipViewHolder {
			public TextView nameText;
			public TextView addressText;

			public TipViewHolder(View v) {
				nameText = (TextView) v.findViewById(AppResources.IdRes.addr_name);
				addressText = (TextView) v.findViewById(AppResources.IdRes.addr_detail);
			}

			public void bind(PoiItem item) {
				// When the item or its poi is null, the row's views are left as they are.
				if (item==null || item.poi==null) {
					return;
				}
				nameText.setText(item.poi.name);
				addressText.setText(item.poi.address);
			}
		}
	}
}
