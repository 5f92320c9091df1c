/*
 * Activity that receives Weibo responses, either as a new intent or as an activity result, and
 * rebroadcasts them.
 */
package com.qihoo.drive;

import android.content.Intent;
import android.os.Bundle;

import com.qihoo.dr.utils.AppLog;
import com.qihoo.dr.utils.BroadcastUtils;
import com.trello.rxlifecycle.components.RxActivity;

public class WeiboCallbackActivity extends RxActivity {
	private static final String TAG = "ActivityWbCallbackWarpper";

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		handleWeiboResult(intent);
	}

	private void handleWeiboResult(Intent intent) {
		if (intent == null) {
			return;
		}

		AppLog.warn(TAG, "handleWeiboResult getAction = " + intent.getAction());
		Bundle bundle = intent.getExtras();
		// Only intents whose extras carry the _weibo_resp_errcode key are forwarded; others are
		// logged and dropped.
		if (bundle != null
				&& bundle.containsKey("_weibo_resp_errcode")) {
			BroadcastUtils.sendWeiboResult(this, intent);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// A null result intent is ignored.
		handleWeiboResult(data);
	}
}
