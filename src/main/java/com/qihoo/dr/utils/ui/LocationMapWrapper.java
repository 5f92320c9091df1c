/*
 * RelativeLayout that inflates a layout holding an AMap 2D MapView and shows a single static
 * marker at a given coordinate. The host forwards its lifecycle through these methods: mapCreate
 * with the saved bundle, then initMap before any showLocation call, then mapResume, mapPause,
 * mapSaveState and mapDestroy at the matching stages. hasMap reports whether initMap has run.
 */
package com.qihoo.dr.utils.ui;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;

import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.CameraUpdateFactory;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.UiSettings;
import com.amap.api.maps2d.model.BitmapDescriptor;
import com.amap.api.maps2d.model.BitmapDescriptorFactory;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.Marker;
import com.amap.api.maps2d.model.MarkerOptions;
import com.qihoo.dr.utils.AppResources;

/**
 * Location map view wrapper
 */
public class LocationMapWrapper extends RelativeLayout {
	
	private BitmapDescriptor markerIcon;
	private Marker marker;
	private MapView mapView;
	private AMap aMap;
	
	public LocationMapWrapper(Context context) {
		super(context);
		initView();
	}

	public LocationMapWrapper(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView();
	}

	public LocationMapWrapper(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
	}

	private void initView() {
		LayoutInflater mInflater= LayoutInflater.from(getContext());
		mInflater.inflate(AppResources.LayoutRes.location_map_wrapper, this);
		mapView = (MapView)findViewById(AppResources.IdRes.mapView);
		// The icon is built once per view and reused for every marker.
		markerIcon = BitmapDescriptorFactory.fromResource(AppResources.ImageResources.traffic_map_location_icon);
	}
	
	public void mapCreate(Bundle savedInstanceState) {
		mapView.onCreate(savedInstanceState);
	}

	public boolean hasMap() {
		return aMap != null;
	}
	
	public void initMap() {
		aMap = mapView.getMap();
		// Turning off the location button, the location layer, the zoom controls and all gestures
		// leaves a map the user cannot move.
		UiSettings settings = aMap.getUiSettings();
		settings.setMyLocationButtonEnabled(false);
		aMap.setMyLocationEnabled(false);
		settings.setZoomControlsEnabled(false);
		settings.setAllGesturesEnabled(false);
	}
	
	public void showLocation(double latitude, double longitude) {
		LatLng latlng = new LatLng(latitude, longitude);
		// The camera jumps to the point at zoom level 16, without animation.
		aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latlng, 16));
		// Removing the previous marker keeps at most one marker on the map.
		if(marker != null) {
			marker.remove();
		}
		// Anchor 0.5, 1.0 puts the bottom centre of the icon on the coordinate.
		marker = aMap.addMarker(new MarkerOptions()
				.position(latlng)
		        .icon(markerIcon)
		        .anchor(0.5f, 1.0f));
		marker.showInfoWindow();
	}

	
	public void mapResume() {
		mapView.onResume();
	}
	
	public void mapPause() {
		mapView.onPause();
	}

	public void mapSaveState(Bundle outState) {
		mapView.onSaveInstanceState(outState);
	}
	
	public void mapDestroy() {
		mapView.onDestroy();
	}
	
}
