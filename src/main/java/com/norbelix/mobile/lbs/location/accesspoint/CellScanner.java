/*
 * Collects the phone's serving and neighbouring cells as hotspots for the shared scanner base
 * class. When a list is requested, collectHotspots skips everything if no SIM is present.
 * Otherwise, on API 17+, it reads getAllCellInfo, and if any valid cell comes back it turns off
 * the legacy path for choosing the current cell. It then reads getCellLocation plus the
 * neighbouring cells into the same map. A PhoneStateListener, registered between start and stop,
 * keeps the latest signal strength and stamps result times, and operator codes are cached for 30
 * seconds and attached to every created hotspot.
 */
package com.norbelix.mobile.lbs.location.accesspoint;

import android.content.Context;
import android.os.Build;
import android.os.SystemClock;
import android.telephony.CellInfo;
import android.telephony.CellInfoCdma;
import android.telephony.CellLocation;
import android.telephony.NeighboringCellInfo;
import android.telephony.PhoneStateListener;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;
import android.telephony.cdma.CdmaCellLocation;

import java.util.List;
import java.util.Map;

final class CellScanner extends HotspotScanner
{
	private TelephonyManager telephonyManager;
	private PhoneStateListener phoneStateListener;
	/**
	 * True while the legacy CellLocation path decides the current cell; collectHotspots sets it to
	 * the opposite of whether getAllCellInfo gave a valid cell, and isCellReady reads it.
	 */
	private boolean useCellLocation = true;
	/**
	 * Latest strength pushed by the listener; it stays null until the first callback, which is
	 * what isCellReady waits for.
	 */
	private SignalStrength signalStrength = null; 

	public CellScanner(Context context)
	{
		super();
		this.context = context;
		telephonyManager = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE));
		// Cell scans are requested at most every 10 seconds, instead of the base class default of
		// 4 seconds.
		this.scanIntervalMs = 10 * 1000;

		phoneStateListener = new PhoneStateListener()
		{
			@Override
			public void onCallStateChanged(int state, String incomingNumber)
			{
				super.onCallStateChanged(state, incomingNumber);
			}

			@Override
			public void onCellInfoChanged(List<CellInfo> allCellInfo)
			{
				super.onCellInfoChanged(allCellInfo);
				long now = SystemClock.elapsedRealtime();
				// Updating the result time lets the next getHotspots collect afresh instead of
				// returning its cache; source 2 only appears in the log.
				onScanResult(now, 2);
			}

			@Override
			public void onCellLocationChanged(CellLocation location)
			{
				super.onCellLocationChanged(location);
				long now = SystemClock.elapsedRealtime();
				// Source 1 marks a cell location change; like the cell-info callback, it only
				// moves the base class result time forward.
				onScanResult(now, 1);
			}

			@Override
			public void onSignalStrengthsChanged(SignalStrength strength) {
				super.onSignalStrengthsChanged(strength);
				signalStrength   = strength;  
			}
		};
	}

	private int mcc;
	private int mnc;
	private long lastOperatorTime = 0;
	/**
	 * Starts true, so getMcc reports 0 until a network operator string has been parsed.
	 */
	private boolean operatorFromConfig = true;

	final int getMcc()
	{
		updateOperator(SystemClock.elapsedRealtime());
		// Only an mcc parsed from the network operator is reported; a configuration fallback or an
		// unknown value gives 0.
		if (operatorFromConfig || mcc == 0)
			return 0;
		return mcc;
	}

	private void updateOperator(long now) 
	{
		try
		{
			// Refreshes at most once per 30 seconds of elapsed time.
			if (now - lastOperatorTime > 30 * 1000)
			{
				String op = null;
				try
				{
					op = telephonyManager.getNetworkOperator();
					if (op != null && op.length() >= 5)
					{
						// The first three digits are the mcc and the rest the mnc, so "31026"
						// gives mcc 310 and mnc 26; a parse failure is swallowed and falls through
						// to the configuration values.
						mcc = Integer.parseInt(op.substring(0, 3));
						mnc = Integer.parseInt(op.substring(3));
						operatorFromConfig = false;
					}
				}
				catch (Exception ex)
				{
				}
				if (operatorFromConfig)
				{
					// Falls back to the mcc and mnc from the resource configuration.
					mcc = context.getResources().getConfiguration().mcc;
					mnc = context.getResources().getConfiguration().mnc;
					operatorFromConfig = true;
				}
				else
				{
					operatorFromConfig = false;
				}
				// With both codes zero the timestamp is left alone, so the next call tries again
				// instead of waiting 30 seconds.
				if (mcc == 0 && mnc == 0)
				{ 
					Util.w("getNetworkOperator error:" + op);
					return;
				}
				else if(Util.isDebug)
				{
					String mccmnc = mcc + "," + mnc;
					Util.d("mccmnc:" + mccmnc);
				}
				lastOperatorTime = now;
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	@Override
	protected final void startListening()
	{
		// Only cell location and signal strength changes are subscribed; a scan is then requested
		// right away if the interval has passed.
		telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_CELL_LOCATION | PhoneStateListener.LISTEN_SIGNAL_STRENGTHS);
		scanIfDue();
	}

	@Override
	protected final void stopListening()
	{
		telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
	}

	@Override
	protected final boolean requestScan()
	{
		boolean scanSuccess = false;
		try
		{
			// Asks the platform for a fresh cell location; the answer arrives through
			// onCellLocationChanged.
			CellLocation.requestLocationUpdate();
			scanSuccess = true;
		} 
		catch (Exception e) 
		{
			e.printStackTrace();
		}

		return scanSuccess;
	}
	
	public final boolean isCellReady()
	{
		// Ready when the legacy path is off, or when a signal strength has arrived that can be
		// attached to the serving cell.
		return !useCellLocation || signalStrength != null;
	}

	private Hotspot createHotspot(Object cellInfo, long time)
	{
		try
		{
			// The legacy CdmaCellLocation and, on API 17+, CellInfoCdma become CdmaHotspot; every
			// other object, including NeighboringCellInfo, goes to CellHotspot. Any exception
			// while filling it yields null.
			boolean isCdma = (cellInfo instanceof CdmaCellLocation);
			if (!isCdma)
			{
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
				{
					if (cellInfo instanceof CellInfoCdma)
					{
						isCdma = true;
					}
				}
			}

			if (isCdma)
			{
				CdmaHotspot cdmaHotspot = new CdmaHotspot();
				cdmaHotspot.update(cellInfo, mcc, mnc, time);
				return cdmaHotspot;
			} 

			CellHotspot cellHotspot = new CellHotspot();
			cellHotspot.update(cellInfo, mcc, mnc, time);
			return cellHotspot;
		} 
		catch (Exception e)
		{
			e.printStackTrace();
		}

		return null;
	}

	private void setCurrentHotspot(Hotspot hotspot) 
	{
		// A missing or invalid hotspot clears the current one rather than keeping a stale cell.
		if (hotspot == null || !hotspot.isValidHotspot())
		{
			currentHotspot = null;
		}
		else
		{
			currentHotspot = hotspot;
			currentHotspot.setConnected(true);
		}
	}

	private boolean collectCellLocation(CellLocation location, long time, Map<String, Hotspot> hotspots)
	{
		Hotspot current = null;
		if(location == null)
		{
			Util.e("CellLocation is null");
		}
		else
		{
			Hotspot created = createHotspot(location, time);
			if (created != null)
			{
				// If getAllCellInfo already stored this cell under the same id, it is neither
				// replaced nor made current.
				if (!hotspots.containsKey(created.getId()))
				{
					hotspots.put(created.getId(), created);
					if (signalStrength != null)
					{
						int singalDbmm = 0;
						try
						{
							if (signalStrength.isGsm())
							{
								// GSM strength arrives in ASU, and dBm is -113 + 2 × ASU, so ASU
								// 20 gives -73; 99 means unknown and is passed through unchanged.
								singalDbmm =
									(signalStrength.getGsmSignalStrength() != 99 ? (-113 + (signalStrength.getGsmSignalStrength() << 1)) : signalStrength.getGsmSignalStrength());
							}
							else 
							{
								singalDbmm = signalStrength.getCdmaDbm();
							}
						} catch (Exception e) 
						{
							e.printStackTrace();
						}
						created.updateSignalStrength(singalDbmm);
					}
					current = created;
				}else
					Util.d("CellLocation is exist");
			}
		}
		// Only when getAllCellInfo produced no valid cell does the legacy result replace the
		// current hotspot, possibly with null.
		if (useCellLocation)
		{
			setCurrentHotspot(current);
		}
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.CUPCAKE)
		{
			// Neighbour cells are added after the serving cell and overwrite any entry with the
			// same id.
			List<NeighboringCellInfo> cellInfos = telephonyManager.getNeighboringCellInfo();
			if (cellInfos != null)
			{
				for (NeighboringCellInfo info : cellInfos)
				{
					if (info != null)
					{
						Hotspot hotspot = createHotspot(info, time);
						if (hotspot != null)
						{
							hotspots.put(hotspot.getId(), hotspot);
						}
					}
				}
			}
		}
		return current != null;
	}

	@Override
	protected final boolean collectHotspots(long time, Map<String, Hotspot> hotspots) 
	{
		//没有SIM卡时,不获取
		int simState =  telephonyManager.getSimState();  
		boolean hasSimCart = true;
		// Collection stops only when the SIM is reported absent and the SIM operator string is
		// also empty.
		if(simState == TelephonyManager.SIM_STATE_ABSENT)  
		{  
			String _simOperator =  telephonyManager.getSimOperator();  
			if(_simOperator == null || _simOperator.length() <= 0 )
			{
				hasSimCart = false;
				Util.d("no sim card");
			}
		} 		
		
		if(!hasSimCart)
		{
			return false;
		}
		
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
			try {
				boolean collected = false;
				Hotspot cellInfoCell = null;
				updateOperator(time);
				List<CellInfo> cellInfos = telephonyManager.getAllCellInfo();
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
					if (cellInfos != null) {
						for (CellInfo info : cellInfos) {
							if (info != null) {
								Hotspot hotspot = createHotspot(info, time);
								if (hotspot != null) {
									// A registered cell becomes the candidate for current hotspot;
									// if several are registered, the last one wins.
									if (hotspot != null && info.isRegistered()) {
										cellInfoCell = hotspot;
									}
									hotspots.put(hotspot.getId(), hotspot);
									if (hotspot.isValidHotspot()) {
										collected = true;
									}
								}
							}
						}
					}
					useCellLocation = !collected;
					if (collected) {
						setCurrentHotspot(cellInfoCell);
					}
					if (useCellLocation != true) {
					}
				}
			} 
			catch (Exception e)
			{
				Util.e("getAllCellInfo and update error");
				e.printStackTrace();
			}
		}

		try
		{
			updateOperator(time);
			CellLocation cellLoc = telephonyManager.getCellLocation();
			collectCellLocation(cellLoc, time, hotspots);
		}
		catch (Exception e)
		{
			Util.e("getCellLocation and update error");
			e.printStackTrace();
		}
		// Returns true whenever a SIM is present, even if both reads failed.
		return true;
	}

	public final int getNetworkType(){
		return telephonyManager.getNetworkType();
	}
}
