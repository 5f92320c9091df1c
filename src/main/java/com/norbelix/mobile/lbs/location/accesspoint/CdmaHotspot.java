/*
 * Turns one CDMA cell observation into a Hotspot entry; the observation is either a legacy
 * CdmaCellLocation or a CellInfoCdma. update copies the system, network and base-station ids and
 * the base-station position, then converts the position to degrees and builds the comma-joined id.
 * It also records signal and scan time through the base class and sets validity. getLatLng and
 * getLocationInfo read the stored values, so they reflect the last update call.
 */
package com.norbelix.mobile.lbs.location.accesspoint;

import android.os.Build;
import android.telephony.CellIdentityCdma;
import android.telephony.CellInfoCdma;
import android.telephony.CellSignalStrengthCdma;
import android.telephony.cdma.CdmaCellLocation;

final class CdmaHotspot extends Hotspot {
	/**
	 * Ids and coordinates persist between update calls. An object of neither accepted type leaves
	 * them at their previous values, which are zero on a fresh instance.
	 */
	private int systemId;
	private int networkId;
	private int baseStationId;
	/**
	 * Latitude and longitude in degrees, or 0 when the cell reported no position.
	 */
	private double latitude;
	private double longitude;

	public CdmaHotspot() {
		super();
	}

	@Override
	public final double[] getLatLng() {
		// A new array is built on each call, so callers can change it without touching the fields.
		double[] coord = new double[2];
		coord[0] = latitude;
		coord[1] = longitude;
		return coord;
	}

	public final void update(Object obj, int mcc, int mnc, long time) {
		// Stays 0 for the legacy location type, which carries no signal strength, and a 0 later
		// makes isRssiValid false.
		int signal = 0;
		if (obj instanceof CdmaCellLocation) {
			CdmaCellLocation neighbor = (CdmaCellLocation) obj;
			systemId = neighbor.getSystemId();
			networkId = neighbor.getNetworkId();
			baseStationId = neighbor.getBaseStationId();
			int baseStationLatitude = neighbor.getBaseStationLatitude();
			int baseStationLongitude = neighbor.getBaseStationLongitude();
			// Integer.MAX_VALUE from either coordinate is treated as no position, and both
			// coordinates are zeroed instead of converting that value.
			if (baseStationLatitude == Integer.MAX_VALUE
					|| baseStationLongitude == Integer.MAX_VALUE) {
				latitude = 0;
				longitude = 0;
			} else {
				// The raw values are in quarter arc-seconds, so multiplying by 90 and dividing by
				// 1296000 gives degrees; for example, 648000 becomes 45.0.
				latitude = baseStationLatitude * 90.0 / 1296000;
				longitude = baseStationLongitude * 90.0 / 1296000;
			}

		} else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1
				&& obj instanceof CellInfoCdma) {
			CellInfoCdma cell = (CellInfoCdma) obj;
			CellIdentityCdma id = cell.getCellIdentity();

			systemId = id.getSystemId();
			networkId = id.getNetworkId();
			baseStationId = id.getBasestationId();
			int baseStationLatitude = id.getLatitude();
			int baseStationLongitude = id.getLongitude();
			if (baseStationLatitude == Integer.MAX_VALUE
					|| baseStationLongitude == Integer.MAX_VALUE) {
				latitude = 0;
				longitude = 0;
			} else {
				latitude = baseStationLatitude * 90.0 / 1296000;
				longitude = baseStationLongitude * 90.0 / 1296000;
			}

			CellSignalStrengthCdma signalStrengthCdma = cell.getCellSignalStrength();
			if (signalStrengthCdma != null)
				signal = signalStrengthCdma.getDbm();
		}

		// With mcc 1 and mnc 2, a system id of 10, a network id of 20 and a base station id of 30,
		// the id is "1,2,10,20,30".
		mId = mcc + "," + mnc + "," + systemId + "," + networkId + ","
				+ baseStationId;

		updateSignalStrength(signal);
		// Valid only when no id equals a value rejected by isValidCellId and at least one of the
		// three is non-zero, so an all-zero identity is rejected.
		mValid = isValidCellId(systemId) && isValidCellId(networkId)
				&& isValidCellId(baseStationId) && (systemId != 0 || networkId != 0 || baseStationId != 0);
		setTime(time);
	}

	@Override
	public final String getLocationInfo() {
		return getId() + "," + getRssi() + "," + latitude + "," + longitude;
	}
}
