/*
 * WebViewActivity whose page is a FragmentLianWangMokuaiWebView. It keeps a reference to that
 * fragment and passes URL requests, reloads, permission results and activity results on to it.
 */
package com.qihoo.drive;

import com.qihoo.drive.DrAccount.WebViewActivity;
import android.content.Intent;

import com.qihoo.dr.DrAccount.WebViewFragment;

public class ActivityLianWangMokuaiWebView extends WebViewActivity {
	/**
	 * Set only in createFragment. Until then getUrl returns null and the other calls do nothing.
	 */
	private FragmentLianWangMokuaiWebView fragment;

	public String getUrl() {
		if (fragment != null) {
			// Returns the fragment's sn field.
			return fragment.sn;
		}
		return null;
	}
	
	public void reloadPage() {
		if (fragment != null) {
			fragment.reload2();
		}
	}

	@Override
	public WebViewFragment createFragment() {
		fragment = new FragmentLianWangMokuaiWebView();
		return fragment;
	}
	
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions,
			int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		if (fragment!=null)
		{
			fragment.onRequestPermissionsResult(requestCode, permissions, grantResults);
		}
	}
	
	 @Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		 if (fragment!=null)
		 {
			 fragment.onActivityResult(requestCode, resultCode, data);
		 }
	}
}
