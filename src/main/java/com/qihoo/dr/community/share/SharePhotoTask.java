/*
 * Posts a photo and its text as one multipart request on the thread that runs it, then hands the
 * outcome to the callback through deliver. run checks the input, builds the photo part plus the
 * fields shared with video posts, and maps the reply to a code. deliver picks the ids and reward
 * out of the reply's data and posts the call to the handler. cancel only sets a flag that run and
 * the posted call both read.
 */
package com.qihoo.dr.community.share;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;

import com.qihoo.dr.community.Constants2;
import com.qihoo.dr.pojo.GPSInfo;
import com.qihoo.dr.pojo.JavaBean.FansResult;
import com.qihoo.dr.pojo.JavaBean.FindChannel;
import com.qihoo.dr.utils.AppLog;
import com.qihoo.dr.utils.CommonUtils;
import com.squareup.okhttp.MultipartBuilder;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;

import org.json.JSONObject;

import java.io.File;
import java.util.List;

/**
 * Publishes a photo post in one request: the photo with the post's text, place, channels and
 * friends. The result goes to the ShareCallback's onPhotoShareResult on the handler's thread:
 * (photo path, the post's text, post id, photo id, code, reward), code 0 on success, -1 when the request
 * failed, -2 when there was nothing to send.
 */
public class SharePhotoTask implements Runnable, Cancelable {
	private static final String TAG = "SharePhotoTask";
	static final String SHARE_PHOTO_PATH = "/share/photo";

	private final String filePath;
	private final GPSInfo gpsInfo;
	private final Handler handler;
	private final Context context;
	private final String cookie;
	private final ShareServerImpl.ShareCallback callback;
	private final String content;
	private final boolean isOpen;
	private final String tagId;
	private final List<FindChannel.Item> photoTags;
	private final List<FansResult.Fans> friends;
	private String baseUrl;
	private String uploadHost;
	/**
	 * volatile because cancel may be called on a thread other than the one running run or the
	 * handler's.
	 */
	private volatile boolean cancelled;
	/** The server's message when the post failed. */
	public String errorMessage;

	public SharePhotoTask(String filePath, GPSInfo gpsInfo, Handler handler, Context context, String cookie,
						  ShareServerImpl.ShareCallback callback, String content, boolean isOpen, String tagId,
						  List<FindChannel.Item> photoTags, List<FansResult.Fans> friends) {
		this.filePath = filePath;
		this.gpsInfo = gpsInfo;
		this.handler = handler;
		this.context = context;
		this.cookie = cookie;
		this.callback = callback;
		this.content = content;
		this.isOpen = isOpen;
		this.tagId = tagId;
		this.photoTags = photoTags;
		this.friends = friends;
	}

	public void setBaseUrl(String baseUrl) {
		this.baseUrl = baseUrl;
	}

	/** The directory the sharing screen keeps its files in. */
	public void setUploadHost(String uploadHost) {
		this.uploadHost = uploadHost;
	}

	@Override
	public void cancel(boolean timeout) {
		AppLog.warn(TAG, "cancel timeout = " + timeout);
		cancelled = true;
	}

	@Override
	public void run() {
		// A null path becomes an empty one, which is not a file, so it ends as code -2 below.
		File photo = new File(filePath == null ? "" : filePath);
		// The cancelled, logged-out and missing-file cases all report -2 without sending a
		// request.
		if (cancelled || TextUtils.isEmpty(cookie) || !photo.isFile()) {
			deliver(null, -2);
			return;
		}
		try {
			MultipartBuilder body = new MultipartBuilder().type(MultipartBuilder.FORM)
					.addFormDataPart("photo", photo.getName(), RequestBody.create(VideoShareTask.JPEG, photo));
			VideoShareTask.addShareFields(body, content, isOpen, gpsInfo, tagId, photoTags, friends);
			Request request = new Request.Builder()
					.url(CommonUtils.getHttpsUrl(baseUrl != null ? baseUrl : Constants2.serverUrl, SHARE_PHOTO_PATH))
					.addHeader("Cookie", cookie)
					.post(body.build())
					.build();
			Response response = Constants2.httpClient.newCall(request).execute();
			// Any status outside 200-299 is reported as -1; the body is closed to free the
			// connection.
			if (!response.isSuccessful()) {
				response.body().close();
				deliver(null, -1);
				return;
			}
			JSONObject reply = new JSONObject(response.body().string());
			// The server's retcode becomes the code, -1 when absent, so a reply without it counts
			// as a failure.
			deliver(reply, reply.optInt("retcode", -1));
		} catch (Exception e) {
			AppLog.warnWithTrace(TAG, "run", e);
			deliver(null, -1);
		}
	}

	private void deliver(JSONObject reply, final int code) {
		JSONObject data = reply == null ? null : reply.optJSONObject("data");
		if (code != 0 && reply != null) {
			// errorMessage is set only for a failed reply that was read. It is written before the
			// callback is posted, so it can be read from there.
			errorMessage = reply.optString("errmsg", null);
		}
		final String message = content;
		final String resultId = data == null ? null : data.optString("id", null);
		final String photoId = data == null ? null : data.optString("photo_id", null);
		// The reward is 0 when there is no data object or no achieve_amount in it.
		final int achieveAmount = data == null ? 0 : data.optInt("achieve_amount");
		Runnable r = new Runnable() {
			@Override
			public void run() {
				// Checked again when the call runs, so cancelling after delivery was posted still
				// keeps the result from the callback.
				if (!cancelled && callback != null) {
					callback.onPhotoShareResult(filePath, message, resultId, photoId, code, achieveAmount);
				}
			}
		};
		if (handler != null) {
			handler.post(r);
		} else {
			// With no handler, the callback runs on the thread that ran the task.
			r.run();
		}
	}
}
