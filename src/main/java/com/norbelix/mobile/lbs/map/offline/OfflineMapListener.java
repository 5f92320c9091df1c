package com.norbelix.mobile.lbs.map.offline;

/**
 * Told about offline map downloads started through OfflineMap.
 */
public interface OfflineMapListener {
}
