/*
 * Subclass of MediaControllerEx that adds only the (Context, AttributeSet) constructor used by
 * layout inflation.
 */
package com.qihoo.dr.community;

import android.content.Context;
import android.util.AttributeSet;

import com.qihoo.drive.MediaControllerEx;

public class MediaControllerCommunity extends MediaControllerEx {

	public MediaControllerCommunity(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
