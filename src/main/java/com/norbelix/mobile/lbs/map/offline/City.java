package com.norbelix.mobile.lbs.map.offline;

/**
 * A city whose offline map data can be downloaded.
 */
public class City {
}
