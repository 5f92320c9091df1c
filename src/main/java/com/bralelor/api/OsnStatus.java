package com.bralelor.api;

/**
 * Result of a tunnel API call: 0 is success, any other code an error.
 */
public enum OsnStatus {
	OSN_OK(0),
	OSN_ERROR(-1);

	private final int code;

	OsnStatus(int code) {
		this.code = code;
	}

	public static OsnStatus fromInteger(int code) {
		for (OsnStatus s : values()) {
			if (s.code == code) {
				return s;
			}
		}
		return OSN_ERROR;
	}
}
