/*
 * Lets the user choose a location for a shared post and hands it back to the calling screen as a
 * GPSInfo under "RESULT_LOC". onCreate reads any preset choice, wires the views and starts
 * locating. A successful fix starts a GeoThread, which reverse-geocodes the point off the main
 * thread and posts a city-level entry plus nearby points of interest to showLocations. Map and
 * search choices are delegated to ActivityGetLocation, whose result is relayed back. Each exit
 * path also records a mode string in DrApplication.displayLocationMode.
 */
package com.qihoo.drive;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.qihoo.dr.plugin.PluginApplication;
import com.qihoo.dr.pojo.GPSInfo;
import com.qihoo.dr.utils.AppLog;
import com.qihoo.dr.utils.CommonUtils;
import com.qihoo.dr.utils.LocationHelperWrapper;
import com.norbelix.mobile.lbs.geocoder.Geocoder;

import java.util.ArrayList;
import java.util.List;

public class ActivityShareEditLocationSelect extends PluginApplication {
	private View searchAroundLayout;
	private View noShowLocationLayout;
	private View noShowLocationIcon;
	private View addMapLocationLayout;
	private View selectedLocationLayout;
	private TextView selectedLocationAddr;
	private ListView locationList;
	private View locationFailTips;
	private View locationProgress;
	private LocationAdapter adapter;
	/**
	 * Starts as the location passed in by the caller and is replaced by a list tap or a picker
	 * result; setResultLocation returns only this value.
	 */
	private GPSInfo selectedLocation;
	/**
	 * Created lazily on the first startLocating call and reused on retries; lifecycle and
	 * permission callbacks are forwarded only once it exists.
	 */
	private LocationHelperWrapper locationHelper;
	/**
	 * Success callback for the helper: a null fix counts as failure, otherwise geocoding runs on a
	 * new thread (note the constructor takes longitude first).
	 */
	private Runnable locateTask = new Runnable() {
		@Override
		public void run() {
			if (locationHelper != null) {
				GPSInfo info = locationHelper.getGpsInfo();
				if (info == null)
					showLocateFailed();
				else
					new GeoThread(info.geoLng, info.geoLat).start();
			}
		}
	};

	private Runnable locateFailTask = new Runnable() {
		@Override
		public void run() {
			showLocateFailed();
		}
	};

	@Override
	public void finish() {
		super.finish();
		// Applies the slide-to-bottom exit animation to every way this screen closes, including
		// the cancel button and delayed picker returns.
		overridePendingTransition(0, R.anim.slide_out_to_bottom);
	}

	void initViews() {
		searchAroundLayout = findViewById(R.id.layout_search_around);
		noShowLocationLayout = findViewById(R.id.layout_no_show_location);
		noShowLocationIcon = findViewById(R.id.ic_no_show_location_selected);
		addMapLocationLayout = findViewById(R.id.layout_add_map_location);
		selectedLocationLayout = findViewById(R.id.layout_selected_location);
		selectedLocationAddr = (TextView) findViewById(R.id.selected_location_addr);
		locationList = (ListView) findViewById(R.id.phone_current_location_list);
		locationFailTips = findViewById(R.id.location_fail_tips);
		locationProgress = findViewById(R.id.phone_current_refresh_progress);

		locationFailTips.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startLocating();
			}
		});

		searchAroundLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				openSearchAround();
			}
		});

		noShowLocationLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Returns RESULT_OK with an explicit null location, unlike the cancel button,
				// which finishes without setting any result.
				DrApplication.getInstance().displayLocationMode = "release_No_display_location";
				//选中之后直接返回
				Intent intent = new Intent();
				intent.putExtra("RESULT_LOC", (GPSInfo) null);
				setResult(RESULT_OK, intent);
				finish();
			}
		});

		addMapLocationLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				//从地图中选择位置
				DrApplication.getInstance().displayLocationMode = "release_map_location";
				openMapPicker();
			}
		});

		selectedLocationLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				DrApplication.getInstance().displayLocationMode = "release_search_location";
				//从地图中选择位置
				openMapPicker();
			}
		});

		// Reads the location from the row's ViewHolder tag rather than from the adapter, so rows
		// whose holder never got a location are ignored.
		locationList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (view != null) {
					LocationAdapter.ViewHolder holder = (LocationAdapter.ViewHolder) view.getTag();
					if (holder != null && holder.location != null) {
						selectedLocation = holder.location;
						setResultLocation();
						// Row 0 is always the city-level entry GeoThread puts first, hence the
						// separate mode string.
						if (position == 0) {
							DrApplication.getInstance().displayLocationMode = "release_city_level_location_mobile_phone";
						} else {
							DrApplication.getInstance().displayLocationMode = "release_location_mobile_phone";
						}
						finish();
					}
				}

			}
		});

		refreshSelectionView();
	}

	/**
	 * Default passed to the picker: an explicit selection wins, else the first point of interest
	 * (index 1) when the list has more than one entry, else the city entry; e.g. [city, poiA,
	 * poiB] gives poiA, [city] gives city, and no list yet gives null.
	 */
	private GPSInfo getCurrentLocation() {
		try {
			if (selectedLocation != null)
				return selectedLocation;
			// entry 0 is the city-level location, so the first poi follows it
			if (adapter != null && adapter.locations != null && adapter.locations.size() > 0)
				return adapter.locations.get(adapter.locations.size() > 1 ? 1 : 0);
		} catch (Throwable e) {
			AppLog.warnWithTrace(ActivityShareEditLocationSelect.class.getSimpleName(), "getCurrentGPSInfo", e);
		}
		return null;
	}

	private void openSearchAround() {
		Intent serverAddrIntent = new Intent(ActivityShareEditLocationSelect.this, ActivityGetLocation.class);
		// Mode 2 marks the search-around entry; the map picker sends no mode, and both share
		// request code 1025 so onActivityResult handles them alike.
		serverAddrIntent.putExtra("ARG_MODE", 2);
		serverAddrIntent.putExtra("ARG_LOC_DEFAULT", getCurrentLocation());
		startActivityForResult(serverAddrIntent, 1025);
	}

	private void openMapPicker() {
		Intent serverAddrIntent = new Intent(ActivityShareEditLocationSelect.this, ActivityGetLocation.class);
		serverAddrIntent.putExtra("ARG_LOC_DEFAULT", getCurrentLocation());
		startActivityForResult(serverAddrIntent, 1025);
	}

	/**
	 * Sets a result only for a non-null selection, so any earlier result stays in place otherwise.
	 */
	private void setResultLocation() {
		if (selectedLocation != null) {
			Intent intent = new Intent();
			intent.putExtra("RESULT_LOC", selectedLocation);
			setResult(RESULT_OK, intent);
		}
	}

	@Override
	protected void onActivityResult(final int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The result code is not checked; any data carrying a non-null location is accepted, while
		// a null location keeps this screen open.
		if (1025 == requestCode && data != null) {
			GPSInfo loc = (GPSInfo) data.getParcelableExtra("RESULT_LOC");
			AppLog.warn(ActivityShareEditLocationSelect.class.getSimpleName(), "onActivityResult loc = " + loc);
			if (loc != null) {
				selectedLocation = loc;
				// Sets the result and closes on the main looper after 500 ms rather than
				// immediately.
				new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
					@Override
					public void run() {
						setResultLocation();
						finish();
					}
				}, 500);
			}
		}
	}

	/**
	 * Swaps the "add from map" row for a row showing the chosen address, and hides the no-location
	 * tick, when a location is preset.
	 */
	private void refreshSelectionView() {
		if (selectedLocation == null) {
			addMapLocationLayout.setVisibility(View.VISIBLE);
			selectedLocationLayout.setVisibility(View.GONE);
		} else {
			addMapLocationLayout.setVisibility(View.GONE);
			selectedLocationLayout.setVisibility(View.VISIBLE);
			selectedLocationAddr.setText(selectedLocation.addr);
            selectedLocationAddr.setTag(selectedLocation);
			noShowLocationIcon.setVisibility(View.GONE);
		}
	}

	void readIntentLocation() {
		Intent intent = getIntent();
		if (intent == null)
			return;
		// A missing extra yields null, the state where nothing is selected yet.
		selectedLocation = (GPSInfo) intent.getParcelableExtra("ARG_SELECTED_ADDR");
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_share_edit_location_select);
		CommonUtils.setStatusBarBgTransparent(getWindow(), this, true);
		((TextView) findViewById(R.id.textTitle)).setText(R.string.activity_share_edit_title);
        findViewById(R.id.btnBack).setVisibility(View.GONE);
		View cancelButton = findViewById(R.id.btnCancel);
        cancelButton.setVisibility(View.VISIBLE);
		cancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		// Order matters: initViews needs selectedLocation for refreshSelectionView, and
		// startLocating needs the progress and fail views found by initViews.
		readIntentLocation();
		initViews();
		startLocating();
	}

	private void showLocations(List<GPSInfo> locations) {
		// An empty geocoding result is shown as a failure, the same as a failed fix.
		if (locations == null || locations.size() <= 0) {
			showLocateFailed();
		} else {
			locationProgress.setVisibility(View.GONE);
			locationFailTips.setVisibility(View.GONE);
			// A fresh adapter is built on every successful locate, replacing any earlier list.
			adapter = new LocationAdapter(this);
			adapter.setLocations(locations);
			locationList.setAdapter(adapter);
		}
	}

	private void showLocateFailed() {
		locationProgress.setVisibility(View.GONE);
		locationFailTips.setVisibility(View.VISIBLE);
	}

	/**
	 * Runs at startup and again whenever the failure tip is tapped; the helper waits up to 30 s
	 * (30 * 1000 ms) for a fix.
	 */
	private void startLocating() {
		locationProgress.setVisibility(View.VISIBLE);
		locationFailTips.setVisibility(View.GONE);
		if (locationHelper == null) {
			locationHelper = new LocationHelperWrapper(this);
			locationHelper.setLoadingEnabled(false);
			locationHelper.setTimeout(30 * 1000L);
		}
		locationHelper.locateWithCallbacks(locateTask, locateFailTask);
	}

	class LocationAdapter extends BaseAdapter {
		private Context context;
		/**
		 * Index 0 holds the city-level entry and later indices hold points of interest, as built
		 * by GeoThread.
		 */
		public List<GPSInfo> locations = new ArrayList<>();

		@Override
		public Object getItem(int position) {
			return getLocation(position);
		}

		public LocationAdapter(Context context) {
			this.context = context;
		}

		public void setLocations(List<GPSInfo> locations) {
			// Keeps the caller's list itself rather than copying it.
			this.locations = locations;
		}

		@Override
		public int getCount() {
			return locations.size();
		}

		public GPSInfo getLocation(int position) {
			try {
				// Out-of-range positions are caught and logged, returning null instead of
				// throwing.
				return locations.get(position);
			} catch (Throwable e) {
				AppLog.warnWithTrace(ActivityShareEditLocationSelect.class.getSimpleName(), "getItem", e);
			}
			return null;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// Reuses recycled rows and their holders so each row is inflated only once.
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(R.layout.phone_current_addr_list_item, null);
				holder = new ViewHolder(convertView);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.bind(position, getLocation(position));
			return convertView;
		}

		@Override
		public long getItemId(int position) {
			// Every row reports id 0; item clicks rely on the view tag instead.
			return 0;
		}

		class ViewHolder {
			public TextView addrText;
			public GPSInfo location;

			public ViewHolder(View view) {
				addrText = (TextView) view.findViewById(R.id.addr);
			}

			public void bind(int position, GPSInfo item) {
				if (item == null)
					return;
				// Stores the bound location so the item click listener can read it back from the
				// view's tag.
				this.location = item;
				AppLog.warn(ActivityShareEditLocationSelect.class.getSimpleName(), "setDate pos = " + position + " item = " + item);
				if (item.addr != null) {
					addrText.setText(item.addr);
				}
			}
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode,
	                                       String[] permissions, int[] grantResults) {
		AppLog.warn(ActivityShareEditLocationSelect.class.getSimpleName(), "onRequestPermissionsResult requestCode = " + requestCode);
		if (locationHelper != null)
			locationHelper.onPermissionsResult(requestCode, permissions, grantResults);
	}

	@Override
	public void onResume() {
		AppLog.warn(ActivityShareEditLocationSelect.class.getSimpleName(), "onResume");
		super.onResume();
		if (locationHelper != null)
			locationHelper.onResume();
	}

	@Override
	public void onDestroy() {
		AppLog.warn(ActivityShareEditLocationSelect.class.getSimpleName(), "onDestroy");
		super.onDestroy();
		if (locationHelper != null)
			locationHelper.onDestroy();
	}

	class GeoThread extends Thread {
		private double lng;
		private double lat;
		private boolean cancelled;

		public GeoThread(double lng, double lat) {
			this.lng = lng;
			this.lat = lat;
		}

		@Override
		public void run() {
			if (cancelled)
				return;
			Geocoder geocoder = new Geocoder(ActivityShareEditLocationSelect.this);
			try {
				// Argument order here is latitude then longitude, the reverse of the fields'
				// constructor order.
				final List<Geocoder.QHAddress> list = geocoder.getFromLocation(lat, lng, 4);
				if (cancelled)
					return;
				AppLog.warn(ActivityShareEditLocationSelect.class.getSimpleName(), "GeoThread list = " + list);
				final List<GPSInfo> locations = new ArrayList<>();
				// Only the first address is used; an empty list throws here and lands in the
				// catch, which shows the failure tip.
				Geocoder.QHAddress addr = list.get(0);
				GPSInfo info = new GPSInfo();
				info.geoLat = addr.getLatitude();
				info.geoLng = addr.getLongitude();
				info.city = addr.getCityName();
				// The city name doubles as the display text for the city-level row.
				info.addr = addr.getCityName();
				locations.add(info);
				for (Geocoder.PoiInfo poi : list.get(0).getPois()) {
					GPSInfo poiLocation = new GPSInfo();
					// Point-of-interest y is stored as latitude and x as longitude.
					poiLocation.geoLat = poi.y;
					poiLocation.geoLng = poi.x;
					poiLocation.city = list.get(0).getCityName();
					// Display text joins address and name, e.g. address "1 Main St" and name
					// "Cafe" give "1 Main St(Cafe)".
					poiLocation.addr = poi.address + "(" + poi.name + ")";
					locations.add(poiLocation);
				}
				// View updates must happen on the UI thread, so the list is handed over via
				// runOnUiThread.
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if(cancelled)
							return;
						showLocations(locations);
					}
				});
			} catch (Throwable e) {
				// Any failure, including a null address list or missing points of interest, ends
				// in the failure tip on the UI thread.
				AppLog.warnWithTrace(ActivityShareEditLocationSelect.class.getSimpleName(), "GeoThread run", e);
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						showLocateFailed();
					}
				});
			}
		}
	}
}
