package com.Jalvotro.smartphone.util;

/**
 * String helpers of the legacy camera protocol.
 */
public class CecString {

	/** One XML element of a CGI request body: {@code <name>value</name>}. */
	public static String makeXmlElement(String name, String value) {
		return "<" + name + ">" + value + "</" + name + ">";
	}
}
