package com.norbelix.mobile.lbs.map.offline;

/**
 * The download/update state of a city's offline map data.
 */
public class Status {
}
