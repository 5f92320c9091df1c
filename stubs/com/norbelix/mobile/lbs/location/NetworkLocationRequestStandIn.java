package com.norbelix.mobile.lbs.location;

import android.app.ActivityThread;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import com.norbelix.mobile.lbs.location.accesspoint.LocationParam;

/**
 * Stand-in for the location SDK's positioning server (the cell/Wi-Fi lookup at baseUrl, not part
 * of the project) under the request's own name; the first commit's NetworkLocationRequest.java,
 * which posts the scanned hotspots there, stays out of the build (this file has another name so
 * that the pom's exclude does not match it). A plain stand-in: it answers with the phone's own
 * position, LocationManager's last known fix (network, else GPS, else passive provider), and with
 * none it reports no response (20400), as the request does when the server does not answer.
 */
final class NetworkLocationRequest {
	static String baseUrl= "https://api.map.example/local";
	int errorCode= 20000;

	public final QHLocation request(LocationParam param,boolean needAddress){
		LocationManager locationManager= (LocationManager) ActivityThread.currentApplication().getSystemService(Context.LOCATION_SERVICE);
		Location fix= null;
		for(String provider: new String[]{LocationManager.NETWORK_PROVIDER, LocationManager.GPS_PROVIDER, LocationManager.PASSIVE_PROVIDER}){
			if(fix==null){
				fix= locationManager.getLastKnownLocation(provider);
			}
		}
		if(fix==null){
			errorCode= 20400;
			return null;
		}
		errorCode= 0;
		QHLocation loc= new QHLocation("network");
		loc.setLatitude(fix.getLatitude());
		loc.setLongitude(fix.getLongitude());
		if(fix.hasAccuracy()){
			loc.setAccuracy(fix.getAccuracy());
		}
		loc.setType(QHLocation.eLocation_Type_Other);
		loc.setCoorType("WGS84");
		loc.resetTime();
		return loc;
	}
}
