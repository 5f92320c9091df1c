/*
 * Holds a byte count as a float in KB, MB or GB (powers of 1024): below 1 MiB it uses KB, below 1
 * GiB it uses MB, otherwise GB.
 */
package com.qihoo.dr.utils;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

public class FileSizeFormatter {
	private float size;
	private String unit;
	private long bytes;

	public FileSizeFormatter(long bytes) {
		this.bytes = bytes;
		float value = (float) bytes, size = 0.0F;

		size = value / 1024L;
		float kb = size;

		size = value / (1024L * 1024L);
		float mb = size;
		if(mb < 1.0F) {
			unit = "KB";
			this.size = kb;
			return;
		}

	    size = value / (1024L * 1024L * 1024L);
	    float gb = size;
		if(gb < 1.0F) {
			unit = "MB";
			this.size = mb;
		}
		else {
			unit = "GB";
			this.size = gb;
		}
	}

	@Override
	public String toString() {
		return format2("#.#");
	}

	public String format2(String fmt) {
		// The unit becomes a literal suffix of the pattern, and Locale.US fixes '.' as the
		// separator, so 1536 bytes with "#.#" gives "1.5KB".
		DecimalFormat df = new DecimalFormat(fmt + unit, new DecimalFormatSymbols(Locale.US));
	    String fnum = df.format(this.size);

	    return fnum;
	}
}
