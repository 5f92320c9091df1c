/*
 * Holds one snapshot of location inputs, which HotspotManager.getHotspotInfo fills field by field.
 * toRequestString serialises the snapshot into an ampersand-separated query string. isValid and
 * isCellOnly test which hotspot lists are non-empty, and like compares two snapshots by how many
 * hotspot ids their cell and Wi-Fi lists share.
 */
package com.norbelix.mobile.lbs.location.accesspoint;

import android.location.Location;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class LocationParam {
	public String deviceId;
	public String verifyId;
	/**
	 * connectedCell is carried along but is not written by toRequestString.
	 */
	public Hotspot connectedCell;
	public Hotspot connectedWifi;
	public List<Hotspot> cell;
	public List<Hotspot> wifi;
	public Location gps;
	public int netType;
	public String ipAddress;
	/**
	 * Elapsed-realtime milliseconds at the moment the snapshot was taken.
	 */
	public long timeStamp;
	public String userId;
	public String packageName;

	/**
	 * Null and empty lists are treated alike throughout this class.
	 */
	private boolean isEmptyList(List<?> ap) {
		return ap == null || ap.size() == 0;
	}

	public boolean isValid() {
		return isEmptyList(wifi) == false || isEmptyList(cell) == false;
	}

	public boolean isCellOnly() {
		if (isEmptyList(wifi) == false) {
			return false;
		}

		return isEmptyList(cell) == false;
	}

	/**
	 * Returns the shared-id ratio: ids counted twice divided by the size of the id union, so {A,B}
	 * and {B,C} give (2+2-3)/3 = 0.33 and identical lists give 1. The same list object, or two
	 * empty or null lists, count as 1, and exactly one empty list counts as 0. Duplicate ids
	 * inside one list also raise the ratio, so {A,A} against {B} gives 0.5.
	 */
	private float apLike(List<Hotspot> a, List<Hotspot> b) {
		if (a == b) {
			return 1;
		}

		boolean aEmpty = isEmptyList(a);
		boolean bEmpty = isEmptyList(b);
		if (aEmpty && bEmpty) {
			return 1;
		}

		if (aEmpty || bEmpty) {
			return 0;
		}

		Set<String> idSet = new HashSet<String>();
		for (Hotspot ap : a) {
			idSet.add(ap.getId());
		}
		for (Hotspot ap : b) {
			idSet.add(ap.getId());
		}

		return (a.size() + b.size() - idSet.size()) / (float) idSet.size();
	}

	/**
	 * Cells are compared first, and Wi-Fi only if the cell ratio reaches cellLikeFactor; both
	 * ratios must be at least their factor.
	 */
	public boolean like(LocationParam other, float cellLikeFactor,
			float wifiLikeFactor) {
		float cellLike = apLike(cell, other.cell);
		if (Util.isDebug)
			Util.d("cell like:" + cellLike);
		if (cellLike < cellLikeFactor) {
			return false;
		}

		float wifiLike = apLike(wifi, other.wifi);
		if (Util.isDebug)
			Util.d("wifi like:" + wifiLike);
		if (wifiLike < wifiLikeFactor) {
			return false;
		}

		return true;
	}

	public boolean toRequestString(StringBuilder sb, boolean isNetOk) {
		return toRequestString(sb, isNetOk, "+");
	}

	/**
	 * Appends v, t, the optional ip, ie, vid, uid and pkg, then net, bt with bt_t, wm, wf with
	 * wf_t, the GPS fields and ad, in that order. hotspotSplit separates the entries within bt and
	 * wf. Returns true if at least one cell, one Wi-Fi entry or a valid connected Wi-Fi was
	 * written.
	 */
	public boolean toRequestString(StringBuilder sb, boolean isNetOk,
			String hotspotSplit) {
		boolean hasHotspot = false;

		sb.append("v=");
		sb.append(getVersion());
		sb.append("&t=");
		// t is the time of serialisation, not the snapshot's timeStamp.
		sb.append(System.currentTimeMillis());

		if (ipAddress != null) {
			sb.append("&ip=");
			sb.append(ipAddress);
		}

		if (deviceId != null) {
			sb.append("&ie=");
			sb.append(deviceId);
		}

		if (verifyId != null) {
			sb.append("&vid=");
			sb.append(verifyId);
		}

		if (userId != null) {
			sb.append("&uid=");
			sb.append(userId);
		}
		if (packageName != null) {
			sb.append("&pkg=");
			sb.append(packageName);
		}

		sb.append("&net=");
		sb.append(netType);

		if (cell != null && cell.size() > 0) {
			int size = cell.size();
			long latest = 0;
			for (int i = 0; i < size; i++) {
				Hotspot hotspot = cell.get(i);
				if (i == 0) {
					sb.append("&bt=");
					sb.append(hotspot.getLocationInfo());
				} else {
					sb.append(hotspotSplit);
					sb.append(hotspot.getLocationInfo());
				}

				hasHotspot = true;
				// bt_t is the newest latest-scan time among the cells, so one fresh cell makes the
				// whole list look fresh, and it is omitted when every entry reports 0.
				if (latest < hotspot.getLatestScanTime()) {
					latest = hotspot.getLatestScanTime();
				}
			}

			if (latest != 0) {
			    sb.append("&bt_t=");
				sb.append(latest);
			}
		}

		// The connected Wi-Fi is written only if valid, and it may also appear again in the wf
		// list.
		if (connectedWifi != null && connectedWifi.isValidHotspot()) {
			sb.append("&wm=");
			sb.append(connectedWifi.getLocationInfo());
			hasHotspot = true;
		}

		if (wifi != null && wifi.size() > 0) {
			int size = wifi.size();
			long latest = 0;
			for (int i = 0; i < size; i++) {
				Hotspot hotspot = wifi.get(i);
				if (i == 0) {
					sb.append("&wf=");
					sb.append(hotspot.getLocationInfo());
				} else {
					sb.append(hotspotSplit);
					sb.append(hotspot.getLocationInfo());
				}

				hasHotspot = true;
				if (latest < hotspot.getLatestScanTime()) {
					latest = hotspot.getLatestScanTime();
				}
			}

			if (latest != 0) {
				sb.append("&wf_t=");
				sb.append(latest);
			}
		}

		if (gps != null) {
			sb.append("&gps=");
			sb.append(gps.getLatitude());
			sb.append(",");
			sb.append(gps.getLongitude());
			sb.append("&gps_t=");
			// gps_t is the fix's wall-clock time in milliseconds, and speed and accuracy appear
			// only when the fix has them.
			sb.append(gps.getTime());

			if (gps.hasSpeed()) {
				sb.append("&gps_s=");
				sb.append(gps.getSpeed());
			}

			if (gps.hasAccuracy()) {
				sb.append("&gps_r=");
				sb.append(gps.getAccuracy());
			}
		}

		sb.append("&ad=");
		sb.append(isNetOk ? 1 : 0);

		return hasHotspot;
	}

	public static String getVersion() {
		return "2.3.0";
	}
}
