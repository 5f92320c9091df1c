/*
 * Names what triggered an update check: an app check (auto, manual or patch-error auto) or an auto
 * firmware check.
 */
package com.qihoo.dr.update;

public enum UpdateCheckType {
	AutoCheckApp,
	ManualCheckApp,
	PatchErrorAutoCheckApp,
	AutoCheckFirmware
}
