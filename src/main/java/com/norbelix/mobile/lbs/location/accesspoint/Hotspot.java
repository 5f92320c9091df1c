/*
 * Base type for scanned access points. Subclasses fill mId and mValid in their update methods and
 * call updateSignalStrength and setTime. This class keeps signal, timestamps and connection state,
 * and defines ordering, text output and the id values treated as invalid.
 */
package com.norbelix.mobile.lbs.location.accesspoint;

import java.util.Date;

public abstract class Hotspot implements Comparable<Hotspot> {
	/**
	 * Stored as given, normally a negative dBm, with 0 meaning unknown.
	 */
	private float m_signalStrength = 0;
	private long m_scanTimeStamp;
	private long m_latestScanTime;
	private Date m_scanDate;

	protected String mId;
	protected String mName = null;
	protected boolean mValid = true;
	private boolean m_connectionStatus = false;

	public void setTime(long time) {
		// The caller's timestamp is kept as given while the latest-scan time is the current
		// wall-clock time, and clearing m_scanDate makes toString rebuild its Date.
		m_scanTimeStamp = time;
		m_latestScanTime = System.currentTimeMillis();
		m_scanDate = null;
	}

	public void updateSignalStrength(int signal) {
		m_signalStrength = signal;
	}

	public boolean isConnected() {
		return m_connectionStatus;
	}

	public void setConnected(boolean connected) {
		m_connectionStatus = connected;
	}

	public boolean isValidHotspot() {
		return mValid;
	}

	/**
	 * 返回rssi的绝对值
	 */
	public int getRssi() {
		return (int) Math.abs(m_signalStrength);
	}

	/**
	 * rssi不为0时有效
	 */
	public boolean isRssiValid() {
		return m_signalStrength != 0;
	}

	public long getLastScanTimeStamp() {
		return m_scanTimeStamp;
	}

	public long getLatestScanTime() {
		return m_latestScanTime;
	}

	@Override
	public int compareTo(Hotspot another) {
		// Connected entries sort first; otherwise the stronger, less negative signal comes first.
		// For example, -60 against -80 gives -(20) = -20, so -60 precedes.
		if (m_connectionStatus != another.m_connectionStatus) {
			if (m_connectionStatus)
				return -1;
			else
				return 1;
		}
		return -(int) (m_signalStrength - another.m_signalStrength);
	}

	public String getId() {
		return mId;
	}

	@Override
	public String toString() {
		// The Date is created once and then reused by resetting its time.
		if (m_scanDate == null) {
			m_scanDate = new Date(m_latestScanTime);
		} else {
			m_scanDate.setTime(m_latestScanTime);
		}
		String dateString = m_scanDate.toString();

		return "id:" + mId + ",signal:" + (int) m_signalStrength + ",time:"
				+ dateString + ",name:" + mName;
	}

	public abstract String getLocationInfo();

	public String getName() {
		return mName;
	}

	/**
	 * 不等于表示无效的默认值
	 * 
	 * @param cellId
	 */
	public static boolean isValidCellId(int cellId) {
		// Rejects -1, Integer.MAX_VALUE and 268435455. Zero is accepted here, so callers check for
		// zero themselves.
		if (cellId == -1)
			return false;
		else if (cellId == Integer.MAX_VALUE)
			return false;
		else if (cellId == 268435455)
			return false;
		else
			return true;
	}

	/**
	 * Returns null by default, and only types that hold a position override it.
	 */
	public double[] getLatLng() {
		return null;
	}
}
