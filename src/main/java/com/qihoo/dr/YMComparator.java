/*
 * Orders photos newest first: a later getTime() sorts earlier, and equal times compare as 0.
 */
package com.qihoo.dr;

import com.qihoo.dr.pojo.LocalPhoto;

import java.util.Comparator;

public class YMComparator implements Comparator<LocalPhoto> {

	@Override
	public int compare(LocalPhoto img1, LocalPhoto img2) {
		long t = img2.getTime() - img1.getTime();
		if (t > 0) {
			return 1;
		} else if (t < 0) {
			return -1;
		} else {
			return 0;
		}
	}

}
