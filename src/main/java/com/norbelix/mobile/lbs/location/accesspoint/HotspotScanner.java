/*
 * Base for the Wi-Fi and cell scanners: subclasses supply listening, scan requests and collection,
 * while this class throttles requests and caches the collected list. start and stop each switch
 * listening only on a change of state. scanIfDue requests a scan at most once per scanIntervalMs,
 * and listener callbacks call onScanResult to stamp new data. getHotspots then either returns the
 * cached list or collects into a scratch map, keeping the valid entries sorted and capped at 50.
 */
package com.norbelix.mobile.lbs.location.accesspoint;

import android.content.Context;
import android.os.SystemClock;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

abstract class HotspotScanner
{
	/**
	 * Last published list, replaced by a new list on each successful collection.
	 */
	private List<Hotspot> hotspots;
	private boolean scanning = false;
	private long lastScanTime = 0;
	private long lastResultTime = 0;
	private long lastStartTime = 0;
	/**
	 * Scratch map reused by each collection; keys are hotspot ids, so a later put with the same id
	 * replaces the earlier entry.
	 */
	private Map<String, Hotspot> pendingHotspots = new HashMap<String, Hotspot>();

	protected Context context;
	protected Hotspot currentHotspot;
	protected long scanIntervalMs = 4000;

	public final synchronized List<Hotspot> getHotspots(boolean requestScan)
	{
		long now = SystemClock.elapsedRealtime();

		// The cache is reused while younger than scanIntervalMs, for example 2 s after a
		// collection with the 4 s default; a missing or empty list always forces a collection.
		if (!requestScan && now - lastScanTime < scanIntervalMs
				&& hotspots != null && hotspots.size() > 0)
				return hotspots;

		// no newer scan result since the last collection
		if (!requestScan && lastResultTime < lastScanTime
				&& now - lastScanTime < 30 * 1000
				&& hotspots != null && hotspots.size() > 0)
				return hotspots;

		// lastScanTime changes only after a successful collection, so on an exception the previous
		// list is returned and the next call retries.
		try 
		{
			if(Util.isDebug)
				Util.d(this + ", force updateScanResult");
			pendingHotspots.clear();
			collectHotspots(now, pendingHotspots);
			List<Hotspot> newHotspots = new ArrayList<Hotspot>();
			selectTopHotspots(pendingHotspots, newHotspots);
			hotspots = newHotspots;
			pendingHotspots.clear();
			lastScanTime = now;
		} catch (Exception e) 
		{
			e.printStackTrace();
		}
		return hotspots;
	}

	private static void selectTopHotspots(Map<String, Hotspot> hotspots, List<Hotspot> dstHotspots) 
	{
		if(hotspots.size() == 0) return;

		List<Hotspot> arrayHotspots = new ArrayList<Hotspot>();
		for (Map.Entry<String, Hotspot> entry : hotspots.entrySet())
		{
			Hotspot hotspot = entry.getValue();

			if (hotspot.isValidHotspot())
			{
				arrayHotspots.add(hotspot);
			}
		}

		// Order comes from Hotspot's own compareTo, and the first 50 after sorting are kept.
		Collections.sort(arrayHotspots);
		if(Util.isDebug)
		{
			Util.d("allCount:" + hotspots.size() + ", validCount:" + arrayHotspots.size());
		}
		int count = arrayHotspots.size();
		if(count > 50) count = 50;
		for(int i = 0; i < count; ++i)
		{
			dstHotspots.add(arrayHotspots.get(i));
		}
	}

	//return hotspot that is connected
	public final Hotspot getCurrentHotspot()
	{
		return this.currentHotspot;
	}

	public final void scanIfDue()
	{
		try
		{
			long now = SystemClock.elapsedRealtime();
			// lastStartTime is stamped even when requestScan returns false, so a failed request
			// also waits a full interval.
			if (now - lastStartTime > scanIntervalMs)
			{
				if(Util.isDebug) Util.d(this + ", startScan");
				requestScan();
				lastStartTime = now;
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	protected final void onScanResult(long time, int source) 
	{
		// Only the time matters to caching; source is just logged (0 Wi-Fi, 1 cell location, 2
		// cell info).
		lastResultTime = time;
		if(Util.isDebug)
			Util.d("onScanResultReceived:" + source);
	}

	public final void start()
	{
		if (!scanning)
		{
			if(Util.isDebug) 
				Util.d(this + ", start");
			startListening();
			scanning = true;
		}
	}

	public final void stop() 
	{
		try 
		{
			if (scanning)
			{
				scanning = false;
				if(Util.isDebug) 
					Util.d(this + ", stop");
				stopListening();
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	protected abstract void startListening();
	protected abstract void stopListening();
	protected abstract boolean collectHotspots(long time, Map<String, Hotspot> collected);
	protected abstract boolean requestScan();
}
