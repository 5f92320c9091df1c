/*
 * Keeps a list of cameras (ID, name and password) as a JSON array in shared preferences, and works
 * out a power-line frequency string from the phone's country. Saving a camera moves it to the
 * front of the list, so the list runs from most recently saved to oldest. Lookups scan from the
 * front and take the first match. The country comes from geocoding the last GPS fix, then the last
 * network fix, then the telephony network ISO. The result is mapped through CountryCode and cached
 * in a field once found.
 */
package com.qihoo.dr;

import android.content.Context;
import android.location.Address;
import android.location.Criteria;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.telephony.TelephonyManager;

import com.Jalvotro.smartphone.util.Log;
import com.qihoo.dr.pojo.CameraAP;
import com.qihoo.dr.util.CountryCode;
import com.qihoo.dr.util.JSONSharedPreferences;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Misc {
	
	/**
	 * Context used for every preferences read and write and for the telephony, location and
	 * connectivity services.
	 */
	private Context mContext;
	/**
	 * Cached result of getPowerFrequencyInMobileLocale. It stays null until a country maps to a
	 * CountryCode, so a failed lookup is tried again on the next call.
	 */
	private String mPowerFrequencyInMobileLocale = null;
	
	public Misc(Context context) {
        mContext = context;
    }
	
	/**
	 * Copies only the entries that are JSON objects, in order, and drops null or other values. The
	 * list can therefore be shorter than the array, and its indexes can differ from the array's;
	 * an empty array gives an empty list.
	 */
	public static List<JSONObject> asList(final JSONArray ja) {
	    final int len = ja.length();
	    final ArrayList<JSONObject> result = new ArrayList<JSONObject>(len);
	    for (int i = 0; i < len; i++) {
	        final JSONObject obj = ja.optJSONObject(i);
	        if (obj != null) {
	            result.add(obj);
	        }
	    }
	    return result;
	}
	
	/**
	 * Returns a new array without the object at idx, where idx counts positions in asList's
	 * object-only list. objs.remove throws IndexOutOfBoundsException when idx is outside that
	 * list.
	 */
	public static JSONArray remove(final int idx, final JSONArray from) {
	    final List<JSONObject> objs = asList(from);
	    objs.remove(idx);

	    final JSONArray ja = new JSONArray();
	    for (final JSONObject obj : objs) {
	        ja.put(obj);
	    }

	    return ja;
	}
	
	/**
	 * Strips a leading "360CAR-" from the ID first, so both forms of an ID hit the same entry.
	 * Returns true after saving, and false when a stored entry lacks CameraID, CameraName or
	 * Password or any other JSONException occurs.
	 */
	public boolean SaveCloudCameraToSharedPreference(String CameraID, String CameraName, String CameraPassorwd){		
		Log.e("zzz", "SaveCloudCameraToSharedPreference, id:"+CameraID+"name:"+CameraName);
		try {
			if (CameraID.startsWith("360CAR-")) {			
				CameraID = CameraID.substring("360CAR-".length(), CameraID.length());
			}
			JSONArray jArray = new JSONArray();
			jArray =  JSONSharedPreferences.loadJSONArray(mContext, "SMARTPHNOE_", "CLOUDCAMERA");
			// JSONObject.quote escapes and double-quotes each value, so names or passwords that
			// contain quotes or backslashes still parse into a single-entry array.
			String strCloudJson = "[{'CameraID':"+JSONObject.quote(CameraID)+",'CameraName':"+JSONObject.quote(CameraName) +",'Password':"+JSONObject.quote(CameraPassorwd)+"}]";
			JSONArray jArrayIn = new JSONArray(strCloudJson);
			boolean flag = false;
			
			// An existing entry with the same ID is removed so the camera appears only once; only
			// the first match is removed.
			if (jArray != null && jArray.length() != 0) {
				for (int i=0; i < jArray.length() ; i++) {	   				
				    String Name = jArray.getJSONObject(i).getString("CameraID");
				    // These reads discard their values but throw JSONException when a key is
				    // missing, which aborts the save.
				    jArray.getJSONObject(i).getString("CameraName");
				    jArray.getJSONObject(i).getString("Password");				    
				    if (Name.equals(CameraID) )	{
				    	jArray = remove(i, jArray);
				    	flag = true;
				    	break;
				    }					
				}
			}
			// Put the new entry at the front, shifting the others one slot down
			if(flag){
				// Walking from the end copies each value before it is overwritten. Example: [A,B]
				// becomes [A,B,B] at i=2 and [A,A,B] at i=1, then put(0, N) gives [N,A,B]; an
				// empty array just receives N at index 0.
				for (int i=jArray.length(); i > 0 ; i--) {	
					jArray.put(i, jArray.get(i-1));
				}
				jArray.put(0, jArrayIn.get(0));
				JSONSharedPreferences.saveJSONArray(mContext, "SMARTPHNOE_", "CLOUDCAMERA", jArray);
			} else {
				for (int i=jArray.length(); i > 0 ; i--) {	
					jArray.put(i, jArray.get(i-1));
				}
				jArray.put(0, jArrayIn.get(0));
				JSONSharedPreferences.saveJSONArray(mContext, "SMARTPHNOE_", "CLOUDCAMERA", jArray);
			}
			
			return true;
		} catch (JSONException e) {
			e.printStackTrace();
		}		
		return false;
	}
	
	/**
	 * Strips "360CAR-" the same way the save does so that IDs match. Returns the first stored
	 * password whose ID is equal, or an empty string when nothing is stored, nothing matches or
	 * the stored JSON is malformed.
	 */
	public String getCloudCameraPasswordFromSharedPreferenceByID(String CameraID){		
		String strCloudCameraPassword = "";
		try {
			if (CameraID.startsWith("360CAR-")) {			
				CameraID = CameraID.substring("360CAR-".length(), CameraID.length());
			}
			JSONArray jArray = new JSONArray();
			jArray =  JSONSharedPreferences.loadJSONArray(mContext, "SMARTPHNOE_", "CLOUDCAMERA");
			if (jArray == null || jArray.length() == 0){
				return strCloudCameraPassword;
			} else {
				for (int i=0; i < jArray.length(); i++) {					
				    String Name = jArray.getJSONObject(i).getString("CameraID");				    
				    String Pass = jArray.getJSONObject(i).getString("Password");
				    if (Name.equals(CameraID)){
				    	strCloudCameraPassword = Pass;
				    	break;
				    }
				}				
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return strCloudCameraPassword;		
	}
	
	/**
	 * Same scan as the ID lookup, but it matches CameraName exactly, with no prefix stripping or
	 * trimming. An empty string means no match, no data or a JSON error.
	 */
	public String getCloudCameraPasswordFromSharedPreferenceByName(String CameraName){		
		String strCloudCameraPassword = "";		
		try {
			JSONArray jArray = new JSONArray();
			jArray =  JSONSharedPreferences.loadJSONArray(mContext, "SMARTPHNOE_", "CLOUDCAMERA");
			if (jArray == null || jArray.length() == 0){
				return strCloudCameraPassword;
			} else {
				for (int i=0; i < jArray.length(); i++) {					
				    String Name = jArray.getJSONObject(i).getString("CameraName");
				    String Pass = jArray.getJSONObject(i).getString("Password");
				    if (Name.equals(CameraName)){
				    	strCloudCameraPassword = Pass;
				    	break;
				    }
				}				
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return strCloudCameraPassword;		
	}
	
	/**
	 * Returns null when nothing is stored or a JSONException occurs, and an empty list when
	 * entries exist but none qualify. Each stored name is trimmed and passed to
	 * CameraAPMonitor.isCameraAPSsid. The string it returns, not the stored name, becomes the
	 * SSID, paired with that entry's password.
	 */
	public List<CameraAP> getLocalConnectedCameraAP(){		
		List<CameraAP> localCameraAPList = null;
		try {
			JSONArray jArray = new JSONArray();
			jArray =  JSONSharedPreferences.loadJSONArray(mContext, "SMARTPHNOE_", "CLOUDCAMERA");
			if (jArray == null || jArray.length() == 0){
				return localCameraAPList;
			} else {
				localCameraAPList = new ArrayList<CameraAP>();
				if (localCameraAPList == null){
					return localCameraAPList;
				} else {
					for (int i=0; i < jArray.length(); i++) {
						String s = jArray.getJSONObject(i).getString("CameraName");
						s = s.trim();
						String ssid = CameraAPMonitor.isCameraAPSsid(s);
						if (ssid != null){
							String strCloudCameraPassword = jArray.getJSONObject(i).getString("Password");						    
							CameraAP cap = new CameraAP();
							cap.setSSID(ssid);
							cap.setPassword(strCloudCameraPassword);
							localCameraAPList.add(cap);			    	
						}
					}
				}				
			}
		} catch (JSONException e) {
			e.printStackTrace();
			localCameraAPList = null;
		}
		return localCameraAPList;		
	}
	/**
	 * Example: a detected country "us" is upper-cased to "US" and looked up with getCountryCodeA2,
	 * and "HZ" is appended to that CountryCode's getCountryPF value. Any exception in the block,
	 * such as a location or geocoder failure, is caught and leaves the result null.
	 */
	public String getPowerFrequencyInMobileLocale(){
		if(mPowerFrequencyInMobileLocale != null){
			return mPowerFrequencyInMobileLocale;
		}
		try{
			final String country = GetMobileCountry();
			CountryCode cc = null;
			if (country != null && country.length() > 0) {
				cc = CountryCode.getCountryCodeA2(country.toUpperCase());
				if (cc != null) {
					mPowerFrequencyInMobileLocale =  cc.getCountryPF()+"HZ";
				}
			}
			Log.d("countrycode", "country:"+country+", cc:"+cc+", PF:"+mPowerFrequencyInMobileLocale);
		} catch(Exception pe){
			Log.d("countrycode", "GetMobileCountry fail");
		}
		
		return mPowerFrequencyInMobileLocale;
	}
	
	/**
	 * Per-source country results, kept as fields between calls. The GPS and network values are
	 * assigned only when a geocoder lookup yields an address, so a value found on an earlier call
	 * stays in place.
	 */
	private String countrySetting = null;
	private String countryTelephony = null;
	private String countrySim = null;
	private String countryGPS = null;
	private String countryNetwork = null;
	
	/**
	 * Returns the first country available in priority order, or null when no source produced one.
	 */
	private String GetMobileCountry() {
		
		String ret = null;
		
		countrySetting = Locale.getDefault().getCountry();
		TelephonyManager teleMgr = (TelephonyManager)mContext.getSystemService(Context.TELEPHONY_SERVICE);
		if (teleMgr != null) {
			countryTelephony = teleMgr.getNetworkCountryIso();
			// CDMA changes only the log text; the network ISO is kept either way.
			if (TelephonyManager.PHONE_TYPE_CDMA != teleMgr.getPhoneType()) {
				Log.d("ModaLog", "2. TeleMgr get network country: " + countryTelephony);
			} else {
				Log.d("ModaLog", "2. TeleMgr get network country: " + countryTelephony + ", but phone type is CDMA...");
			}
			countrySim = teleMgr.getSimCountryIso();
			Log.d("ModaLog", "3. TeleMgr get sim country: " + countrySim);
		}
		
		LocationManager lm  = (LocationManager)mContext.getSystemService(Context.LOCATION_SERVICE);
        
		// Find the provider that it use to give your location
		Criteria criteria = new Criteria();
        criteria.setAccuracy(Criteria.ACCURACY_COARSE);
        criteria.setAltitudeRequired(false);
        criteria.setBearingRequired(false);
        criteria.setCostAllowed(true);
        criteria.setPowerRequirement(Criteria.NO_REQUIREMENT);
	    // With enabledOnly false, getBestProvider can name a disabled provider. Its result only
	    // gates the lookups below, and each provider's enabled state is checked separately.
	    String bestProvider = lm.getBestProvider(criteria, false);
	    if (bestProvider == null){
	        Log.d("ModaLog", "Best provider Not found");
	    } else {
	        if (lm.isProviderEnabled("gps")) {
				Location location_gps = lm.getLastKnownLocation(LocationManager.GPS_PROVIDER);
				if (location_gps != null) {
					Log.d("ModaLog", "   LctMgr GPS location: " + location_gps.getLatitude() + ", " + location_gps.getLongitude());
					Geocoder geocoder = new Geocoder(mContext);
			        try {
			            // Asks for a single address. getFromLocation can throw IOException when
			            // the geocoding service is unavailable; the catch below absorbs it and
			            // leaves countryGPS unchanged.
			            List<Address> user = geocoder.getFromLocation(location_gps.getLatitude(), location_gps.getLongitude(), 1);
			            if (user.size() > 0) {
			                double lat = user.get(0).getLatitude();
			                double lng = user.get(0).getLongitude();
			                System.out.println(" DDD lat: " + lat + ",  longitude: " + lng);
			                countryGPS = user.get(0).getCountryCode();
			                Log.d("ModaLog", "4. LctMgr GPS last known location country: " + countryGPS);
			            }
			        }
			        catch (Exception e) {
			            e.printStackTrace();
			        }
				}
			}
		
	        if (lm.isProviderEnabled("network")) {
				Location location_network = lm.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
				if (location_network == null) {
					LocationListener locationListener = new LocationListener() {

						@Override
						public void onStatusChanged(String provider, int status,
								Bundle extras) {
						}

						@Override
						public void onProviderEnabled(String provider) {
						}

						@Override
						public void onProviderDisabled(String provider) {
						}

						@Override
						public void onLocationChanged(Location location) {
							if (location != null) {
								Log.e("Map","Location changed : Lat: "
										+ location.getLatitude() + " Lng: "
										+ location.getLongitude());
							}
						}
					};
					// This call throws without a Looper on the calling thread. Updates arrive
					// asynchronously and the listener only logs, so the re-read below sees only
					// what the system already cached. The listener is removed right after the re-read.
					lm.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 1000, 0, locationListener);
					location_network = lm.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
					lm.removeUpdates(locationListener);
				}
				if (location_network != null) {
					Log.d("ModaLog", "   LctMgr Network location: " + location_network.getLatitude() + ", " + location_network.getLongitude());
					
					// Unlike the GPS branch, the network fix is geocoded only when an active
					// connection exists.
					if(checkInternetConnection()){
						Geocoder geocoder = new Geocoder(mContext);
				        try {
				            List<Address> user = geocoder.getFromLocation(location_network.getLatitude(), location_network.getLongitude(), 1);
				            if (user.size() > 0) {
				                double lat = user.get(0).getLatitude();
				                double lng = user.get(0).getLongitude();
				                System.out.println(" DDD lat: " + lat + ",  longitude: " + lng);
				                countryNetwork = user.get(0).getCountryCode();
				                Log.d("ModaLog", "5. LctMgr Network last known location country: " + countryNetwork);
				            }
				        }
				        catch (Exception e) {
				            e.printStackTrace();
				        }
					}
				}
			}
	    }
        
        // GPS beats network, and network beats telephony. An empty telephony ISO is still non-null
        // and is returned; the caller's length check treats it as no country.
        if (countryGPS != null) {
        	ret = countryGPS;
        } else {
        	if (countryNetwork != null) {
        		ret = countryNetwork;
        	} else {
        		if (countryTelephony != null) {
        			ret = countryTelephony;
        		}
        	}
        }
		
		Log.d("ModaLog", "Get country: [" + countryGPS + "], [" + countryNetwork + "], [" + countryTelephony + "]");
		return ret; 
	}
	
	/**
	 * Returns false when there is no active network or it is not connected, and true otherwise.
	 */
	public boolean checkInternetConnection() {
        ConnectivityManager cm =
            (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo ni = cm.getActiveNetworkInfo();
        if (ni == null || !ni.isConnected()) {
            return false;
        }
        return ni.isConnected();
    }

}
