/*
 * Same local photo screen, reported to statistics under its own page name.
 */
package com.qihoo.drive;

public class ActivityLocalPhotoCherry extends ActivityLocalPhoto {

	@Override
	protected String getPageName() {
		return "page_cherry_photo_view";
	}

}
