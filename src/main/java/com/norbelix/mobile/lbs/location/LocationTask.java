/*
 * Produces location fixes for one listener and delivers them as callbacks. Each run, posted on the
 * manager's handler, takes a hotspot scan and reuses the cached network fix when the scan still
 * looks alike. Otherwise it tries, in order, the offline store for cell-only scans, a network
 * request, the offline store for Wi-Fi scans and the connected cell's own coordinates. Results go
 * through handleLocation, which filters by distance, teaches the offline store and counts static
 * fixes; GpsMonitor feeds onGpsLocation the same way. In repeating mode scheduleNext reposts the
 * task until stop sets canceled; onceMode must be set before start.
 */
package com.norbelix.mobile.lbs.location;

import android.location.Location;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.norbelix.mobile.lbs.location.accesspoint.Hotspot;
import com.norbelix.mobile.lbs.location.accesspoint.HotspotManager;
import com.norbelix.mobile.lbs.location.accesspoint.LocationParam;
import com.norbelix.mobile.lbs.location.accesspoint.Util;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

final class LocationTask implements Runnable {
	IQHLocationListener listener;
	QHLocationClientOption option;
	/**
	 * Error code handed to onLocationError when a run yields no fix; the posted callback reads it
	 * when it runs, not when it is posted.
	 */
	private int lastError;
	private QHLocationManager manager;
	private QHLocation lastLocation;
	private long lastGpsTime;
	private Handler handler;
	private Looper looper;
	/**
	 * Up to five of the latest fixes passed to handleLocation, oldest first; staticCount counts
	 * consecutive fixes within 20 m of the oldest one.
	 */
	private LinkedList<QHLocation> recentLocations= new LinkedList<QHLocation>();
	private int staticCount= 0;
	private GpsMonitor gpsTask;
	/**
	 * Defaults to a single run; it decides in start whether GPS is opened and in run whether the
	 * task stops or reschedules.
	 */
	boolean onceMode= true;
	private LocationParam lastParam;
	private boolean canceled= false;
	
	LocationTask(IQHLocationListener l,QHLocationClientOption op,QHLocationManager m,Looper lp){
		this.listener= l;
		this.option= op;
		this.manager= m;
		
		// Without a looper the UI handler's looper is used; if that is also null, handler stays
		// null and notifyLocation calls the listener directly on the worker thread.
		if(lp==null) lp= manager.uiHandler.getLooper();
		if(lp!=null){
			handler= new Handler(lp);
		}
		looper= lp;
		if(Util.isDebug){
			Util.d(op+"");
		}
	}
	
	private boolean isNotHighAccuracy(){
		return option.getLocationMode() != QHLocationClientOption.LocationMode.Hight_Accuracy;
	}
	
	public final void start() {
		if(!onceMode && option.isOpenGps()){
			gpsTask= new GpsMonitor(this,looper,manager);
			gpsTask.openGps();
		}
		
		try {
			manager.getHandler().post(this);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		if(Util.isDebug){
			Util.d("LocationTask start, onceLocationMode="+onceMode);
		}
	}
	public final void stop() {
		canceled= true;
		if(gpsTask!=null){
			gpsTask.close();
			gpsTask= null;
		}
		Util.d("LocationTask close");
	}
	
	/**
	 * High-accuracy mode needs more consecutive same-place fixes (over 35) than the other modes
	 * (over 10) before the task slows down.
	 */
	private boolean isStaticEnough(){
		if(isNotHighAccuracy()){
			return staticCount > 10;
		} else {
			return staticCount > 35;
		}
	}
	
	private void scheduleNext(){
		if(onceMode){
			return;
		}
		if(canceled){
			Util.d("locaiton task canceled");
			return;
		}
		long interval= 20 * 1000;
		if(isGpsActive()){
			if(isStaticEnough() || isNotHighAccuracy()){
				interval= 20 * 1000;
			} else {
				interval= 10 * 1000;
			}
		} else {
			if(isStaticEnough()){
				interval= 20 * 1000;
			} else {
				// Example: no recent GPS, not static, option interval 1000 and lastError not 30001
				// gives max(3000, 1000) = 3000 ms.
				interval= Math.max(3000, option.getInterval());

				if(lastError==30001){
					interval= 20 * 1000;
				}
			}
		}
		
		// The option interval is a floor for every branch, so a 30000 ms option turns a 10 s or 20
		// s choice into 30 s.
		if(interval < option.getInterval()){
			interval= option.getInterval();
		}
		
		if(Util.isDebug){
			Util.d("schedule interval:"+interval);
		}
		
		try {
			manager.getHandler().postDelayed(this, interval);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public void run() {
		try {
		if(canceled){
			Util.d("locaiton task canceled");
			return;
		}
		Util.d("run locaiton task");
		QHLocation location= null;
		
		try {
			LocationParam parm= new LocationParam();
			// Only the first scan of this task passes true for the first-time flag.
			boolean firstTime= (lastParam==null);
			manager.hotspotManager.getHotspotInfo(parm, firstTime, true, false);
			// An invalid scan gives no fix and error 40000.
			if(!parm.isValid()){
				lastError= 40000;
			} else if(lastError==30001 &&
					lastParam != null && parm.like(lastParam,0.99f,0.99f)){
				// hotspots unchanged since the rejected request: report the error again
				location= null;
			} else {
				// lastParam is replaced only when a fix is actually sought, so it stays the scan
				// later used to teach the offline store.
				lastParam= parm;
				
				LocationParam requestParam= manager.getLastNetLocationParam();
				long minSleep= 24*3600*1000;
				location= manager.getLastNetLocation();
				if(requestParam!=null && location!=null){
					// The cached network fix is reused only if the new scan is alike to the scan
					// that produced it, using 0.78 in high-accuracy mode and the looser 0.33
					// otherwise.
					float threshold= 0.78f;
					if(isNotHighAccuracy()){
						threshold= 0.33f;
					}
					if(parm.like(requestParam,threshold,threshold)){
						// Cached offline or base-station fixes stay valid for only 60 s. Others stay
						// valid for 24 h.
						if(location.getType()==QHLocation.eLocation_Type_Offline ||
						   location.getType()==QHLocation.eLocation_Type_BaseStation ){
							minSleep= 60 * 1000;
						}
						if(HotspotManager.getLocationElapsed(location) < minSleep){
							Util.d("wifi no changed");
							location.resetTime();
						} else {
							location= null;
						}
					} else {
						location= null;
					}
				} else {
					location= null;
				}
				if(location==null){
					// The labelled block lets each successful source break out and skip the later
					// fallbacks.
					search: {
						if(option.isOfflineLocationEnable() && parm.isCellOnly() && 
								(location=getOfflineLocation(parm))!=null){
							Util.d("offlineLocation cell");
							break search;
						}
						if(manager.hotspotManager.isNetAvailable()){
							// The static timeout is shared with every HttpUtil call.
							HttpUtil.timeout= option.getTimeout();
							
							NetworkLocationRequest request= new NetworkLocationRequest();
							location= request.request(parm, option.getNeedAddress());
							
							if(location==null){
								lastError= request.errorCode;
							} else {
								lastError= 0;
								break search;
							}
						} else {
							lastError= 20000;
						}
						
						// Reached only when the network gave nothing. The Wi-Fi offline lookup
						// runs only for scans that are not cell-only, since cell-only scans
						// already tried the offline store above.
						if(option.isOfflineLocationEnable() && !parm.isCellOnly() &&
						   (location=getOfflineLocation(parm))!=null){
							Util.d("offlineLocation wifi");
							lastError= 0;
						} else if(parm.connectedCell!=null && parm.connectedCell.isValidHotspot()){
							location= getCellLocation(parm);
							if(location!=null){
								Util.d("cdma location");
								lastError= 0;
							}
						}
					}
					if(location!=null){
						// Caching the fix with its scan lets the next run reuse it through the
						// likeness check above. Fixes with an address are also kept in the static
						// lastLocation, which handleLocation borrows addresses from.
						manager.setLastNetLocation(location, parm);
						if(location.hasAddress()){
							QHLocationManager.lastLocation= location;
						}
					}
				}
			}
			// While GPS has reported in the last 15 s, network results are cached but not
			// delivered.
			if(!isGpsActive()){
				handleLocation(location);
			}
		} catch (Exception e) {
			e.printStackTrace();
			handleLocation(null);
		} finally {
			// Runs even after an exception, so a repeating task keeps rescheduling.
			if(onceMode){
				stop();
			} else {
				scheduleNext();
			}
		}
		} catch (Exception e) {
			e.printStackTrace();
			stop();
		}
	}
	
	private boolean isGpsActive(){
		if(gpsTask==null) return false;
		
		long now= SystemClock.elapsedRealtime();
		// Each handled GPS fix keeps this true for 15 s, and only while the GPS option is on.
		return option.isOpenGps() && (now-lastGpsTime < 15*1000);
	}
	
	private static QHLocation getCellLocation(LocationParam param){
		if(param.connectedCell!=null){
			try {
				double[] latlng= param.connectedCell.getLatLng();
				if(latlng!=null && latlng.length>1){
					double lat= latlng[0];
					double lng= latlng[1];
					// A zero latitude or longitude is treated as no coordinate.
					if(lat!=0 && lng!=0){
						QHLocation l= new QHLocation("network");
						l.setLatitude(lat);
						l.setLongitude(lng);
						l.setType(QHLocation.eLocation_Type_BaseStation);
						l.resetTime();
						return l;
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return null;
	}
	private static List<String> extractIds(List<Hotspot> hotspotList){
		List<String> idList= new ArrayList<String>();
		for(Hotspot hotspot: hotspotList){
			idList.add(hotspot.getId());
		}
		return idList;
	}
	private boolean isInChina(Location location){
		// A known mcc decides alone, giving true only for 460; with mcc 0 a bounding box is used,
		// e.g. lat 39.9, lng 116.4 lies inside it.
		int mcc= manager.hotspotManager.getMcc();
		if(mcc!=0){
			return mcc==460;
		}
		double lat= location.getLatitude();
		double lng= location.getLongitude();
		if(lng<72.004 || lng>137.8347){
			return false;
		}
		if(lat<0.8293 || lat>55.8271){
			return false;
		}
		return true;
	}
	
	private QHLocation getOfflineLocation(LocationParam param){
		List<String> wifiIds= extractIds(param.wifi);
		List<String> cellIds= extractIds(param.cell);
		QHLocation loc= new QHLocation("network");
		boolean success= manager.offlineLocation.getLocation(wifiIds, cellIds, loc,option.getNeedAddress());
		if(success){
			loc.resetTime();
			// When the offline store left no coordinate type, one is chosen by isInChina: GCJ02
			// inside, WGS84 outside.
			if(loc.getCoorType()==null || loc.getCoorType().length()<=0){
			if(isInChina(loc)){
				loc.setCoorType("GCJ02");
			} else {
				loc.setCoorType("WGS84");
			}
			}
			return loc;
		}
		return null;
	}
	private void handleLocation(QHLocation location){
		try {
			if(location==null){
				notifyLocation(null);
				return;
			}
			// NaN coordinates are turned into error 40009 instead of a fix.
			if(Double.isNaN(location.getLatitude()) || Double.isNaN(location.getLongitude())){
				lastError= 40009;
				notifyLocation(null);
				return;
			}
			
			// A fix without an address borrows the last known address when it is under 500 m away.
			if(option.getNeedAddress() && !location.hasAddress() 
				&& QHLocationManager.lastLocation!=null
				&& QHLocationManager.lastLocation.distanceTo(location) < 500){
				location.setAddress(QHLocationManager.lastLocation.getAddress());
			}
			manager.setLastKnowLocation(location);
			
			// With no previously delivered fix the distance is 2147483647, so the first fix passes
			// any smaller minDistance.
			double distance= 0x7fffffff;
			if(lastLocation!=null){
				if(location==lastLocation){
					distance= 0;
				} else {
					distance= location.distanceTo(lastLocation);
				}
				if(Util.isDebug){
					Util.d("distance to last location:"+distance);
				}
			}
			
			// GPS fixes are always delivered; other fixes only when they moved at least
			// minDistance from the last delivered one.
			if(location.isGps() || (distance >= option.getMinDistance())){
				lastLocation= location;
				notifyLocation(location);
			} else {
				if(Util.isDebug){
					Util.d("discard notify location: distance="+distance+", minDistance="+option.getMinDistance());
				}
			}
			
			// Teaches the offline store only with fixes that moved more than 20 m. The fix must
			// not be an offline or base-station fix, must come from a scan at most 7 s old, and
			// must not be a WGS84 fix inside China.
			if(distance > 20 && location.getType()!= QHLocation.eLocation_Type_Offline
				&& location.getType()!= QHLocation.eLocation_Type_BaseStation	
				&& option.isOfflineLocationEnable() && lastParam!=null && (SystemClock.elapsedRealtime() - lastParam.timeStamp <= 7000)
				&& (!isInChina(location) || !"WGS84".equals(location.getCoorType()))){
				List<String> wifiIds= extractIds(lastParam.wifi);
				List<String> cellIds= extractIds(lastParam.cell);
				if(Util.isDebug){
					Util.d("update offlineLocaiton");
				}
				manager.offlineLocation.update(wifiIds, cellIds, location);
			}
			
			// Compares with the oldest of the recent fixes; a NaN distance also counts as the same
			// place because !(dist > 20) is true for it.
			boolean atSamePlace= false;
			if(!recentLocations.isEmpty()){
				QHLocation last= recentLocations.getFirst();
				float dist= (location==last? 0: location.distanceTo(last));
				if(!(dist > 20)){
					atSamePlace= true;
				}
			}
			// Keeps at most five entries by dropping the oldest first.
			if(recentLocations.size() >= 5){
				recentLocations.removeFirst();
			}
			recentLocations.addLast(location);
			
			if(atSamePlace){
				staticCount++;
				if(Util.isDebug){
					Util.d("staticCount="+staticCount);
				}
			} else {
				staticCount= 0;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * Canceled tasks deliver nothing; with a handler the callback is posted to its looper,
	 * otherwise it runs on the caller's thread.
	 */
	private void notifyLocation(final QHLocation location){
		try {
			if(canceled){
				return;
			}
			if(Util.isDebug){
				Util.d("notifyReceivedLocation: "+location);
			}
			if(handler!=null){
				handler.post(new Runnable() {
					public void run() {
						try {
							if(location==null){
								listener.onLocationError(lastError);
							} else {
								listener.onReceiveLocation(location);
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});
			} else {
				if(location==null){
					listener.onLocationError(lastError);
				} else {
					listener.onReceiveLocation(location);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	final void onGpsLocation(Location loc,int satellites){
		QHLocation location= new QHLocation(loc.getProvider());
		location.set(loc);
		// GPS fixes start as WGS84. Inside the isInChina area they are kept only if projectToGcj02
		// returns true or the option allows WGS84; otherwise they are dropped.
		location.setCoorType("WGS84");
		
		if(isInChina(loc)){ 
			if(InnLooperThread.projectToGcj02(location)){
				
			} else if(option.isAllowWgs84()){
				
			} else { 
				location= null;
			}
		}
		if(location==null) return;
		// Updating lastGpsTime makes isGpsActive true, which holds back network fixes in run and
		// changes the interval chosen by scheduleNext.
		lastGpsTime= SystemClock.elapsedRealtime();
		location.setSatellites(satellites);
		location.setType(QHLocation.eLocation_Type_Gps);
		
		handleLocation(location);
	}
}
