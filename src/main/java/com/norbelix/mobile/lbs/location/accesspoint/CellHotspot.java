/*
 * Turns one GSM, LTE, WCDMA or neighbouring-cell observation into a Hotspot keyed by mcc, mnc,
 * area code and cell id. update dispatches on the runtime type and reads the area code and cell id
 * from each. For the newer CellInfo types it also reads the mcc, mnc and dBm signal. It then
 * builds the id, stores signal and time through the base class, and sets validity, and
 * getLocationInfo reports the id with the absolute signal.
 */
package com.norbelix.mobile.lbs.location.accesspoint;

import android.os.Build;
import android.telephony.CellIdentityGsm;
import android.telephony.CellIdentityLte;
import android.telephony.CellIdentityWcdma;
import android.telephony.CellInfoCdma;
import android.telephony.CellInfoGsm;
import android.telephony.CellInfoLte;
import android.telephony.CellInfoWcdma;
import android.telephony.NeighboringCellInfo;
import android.telephony.cdma.CdmaCellLocation;
import android.telephony.gsm.GsmCellLocation;

final class CellHotspot extends Hotspot {
	private int mcc;
	private int mnc;
	private int lac;
	private int cid;

	public CellHotspot() {
		super();
	}

	public final void update(Object obj, int mcc, int mnc, long time) {
		// The caller's codes are the default, and the CellInfo branches below replace them with
		// the codes the cell itself reports.
		this.mcc = mcc;
		this.mnc = mnc;

		int signal = 0;
		// CDMA inputs match a branch but read nothing, so lac and cid keep whatever an earlier
		// update stored; an unrecognised type behaves the same way.
		if (obj instanceof GsmCellLocation) {
			GsmCellLocation cell = (GsmCellLocation) obj;
			this.cid = cell.getCid();
			this.lac = cell.getLac();
		} else if (obj instanceof CdmaCellLocation) {
			// CDMA location: nothing is read here
		} else if (obj instanceof NeighboringCellInfo) {
			NeighboringCellInfo neighbor = (NeighboringCellInfo) obj;
			this.cid = neighbor.getCid();
			this.lac = neighbor.getLac();
			// Taken from getRssi, unlike the getDbm used by the CellInfo branches; a GSM ASU is converted to dBm.
			int rssi = neighbor.getRssi();
			// UNKNOWN_RSSI maps to 0, and a non-negative value becomes dBm: 10 gives -113 + 20 =
			// -93. A negative value is passed through unchanged.
			signal = rssi == NeighboringCellInfo.UNKNOWN_RSSI ? 0 : (rssi >= 0 ? -113 + 2 * rssi : rssi);
		} else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
			if (obj instanceof CellInfoGsm) {
				CellInfoGsm cell = (CellInfoGsm) obj;
				CellIdentityGsm id = cell.getCellIdentity();
				this.mcc = id.getMcc();
				this.mnc = id.getMnc();
				this.lac = id.getLac();
				this.cid = id.getCid();
				signal = cell.getCellSignalStrength().getDbm();
			} else if (obj instanceof CellInfoCdma) {
				// CDMA cell info: nothing is read here
			} else if (obj instanceof CellInfoLte) {
				CellInfoLte cell = (CellInfoLte) obj;
				CellIdentityLte id = cell.getCellIdentity();
				this.mcc = id.getMcc();
				this.mnc = id.getMnc();
				// LTE's tracking area code and cell identity fill the lac and cid slots, so every
				// technology shares one id format.
				this.lac = id.getTac();
				this.cid = id.getCi();
				signal = cell.getCellSignalStrength().getDbm();
			} else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2 &&
					obj instanceof CellInfoWcdma) {
				CellInfoWcdma cell = (CellInfoWcdma) obj;
				CellIdentityWcdma id = cell.getCellIdentity();
				this.mcc = id.getMcc();
				this.mnc = id.getMnc();
				this.lac = id.getLac();
				this.cid = id.getCid();
				signal = cell.getCellSignalStrength().getDbm();
			}
		}

		mId = this.mcc + "," + this.mnc + "," + this.lac + "," + this.cid;

		updateSignalStrength(signal);
		// Each field must avoid the values rejected by isValidCellId. Either cid or lac must be
		// non-zero, either mcc or mnc must be non-zero, and neither code may be 65535.
		mValid = isValidCellId(this.mcc) && isValidCellId(this.mnc)
				&& isValidCellId(this.lac) && isValidCellId(this.cid)
				&& (this.cid != 0 || this.lac != 0) && (this.mcc != 0 || this.mnc != 0)
				&& this.mcc != 65535 && this.mnc != 65535;
		setTime(time);
	}

	@Override
	public final String getLocationInfo() {
		// No coordinates are appended, so mcc 1, mnc 2, lac 100, cid 200 and a signal of -93 give
		// "1,2,100,200,93".
		return getId() + "," + getRssi();
	}
}
