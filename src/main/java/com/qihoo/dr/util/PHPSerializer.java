/*
 * Encodes a string map in PHP's serialize array format.
 */
package com.qihoo.dr.util;

import java.util.Map;

public class PHPSerializer {

	/**
	 * Returns null for a null or empty map. Lengths are byte counts, so {"k":"ab"} gives
	 * a:1:{s:1:"k";s:2:"ab";}. A null key or value throws.
	 */
	public static String serialize(Map<String, String> params) {
		if (params == null || params.size() == 0) {
			return null;
		}
		StringBuilder sb = new StringBuilder();
		sb.append("a:").append(params.size()).append(":{");
		
		for (Map.Entry<String, String> e : params.entrySet()) {
			sb.append("s:").append(e.getKey().getBytes().length).append(":\"").append(e.getKey()).append("\";");
			sb.append("s:").append(e.getValue().getBytes().length).append(":\"").append(e.getValue()).append("\";");
		}

		sb.append("}");
		
		return sb.toString();
	}
}
