/*
 * Runs a video post as a chain of blocking requests on the thread that runs it. requestUpload
 * reports the file's name and size and keeps the server's block plan. uploadBigVideo sends each
 * byte range, commits, and keeps the video's address. shareVideo posts that address with the text,
 * the shared fields and a thumbnail. A nonzero code from any stage stops the chain; cancel only
 * sets a flag checked before stages, between blocks and before each callback.
 */
package com.qihoo.dr.community.share;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.qihoo.dr.community.Constants2;
import com.qihoo.dr.community.pojo.JavaBean.BlockHead;
import com.qihoo.dr.community.pojo.JavaBean.MultiuploadRequestResult;
import com.qihoo.dr.pojo.GPSInfo;
import com.qihoo.dr.pojo.JavaBean.FansResult;
import com.qihoo.dr.pojo.JavaBean.FindChannel;
import com.qihoo.dr.utils.AppLog;
import com.qihoo.dr.utils.CommonUtils;
import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.MultipartBuilder;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;

import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.List;

/**
 * Publishes a video post: asks the server for an upload of the video in blocks (the "auth"),
 * sends the blocks, commits them, then posts the text, the thumbnail and the video's address.
 * Codes: 0 success, -1 network or server failure (worth retrying), -2 nothing to retry (no file,
 * no login, cancelled), any other the server's own code.
 */
public class VideoShareTask implements Runnable, Cancelable {
	private static final String TAG = "VideoShareTask";
	static final String UPLOAD_REQUEST_PATH = "/share/multiupload_request";
	static final String SHARE_VIDEO_PATH = "/share/video";
	/**
	 * Type of each raw video block; JPEG is also used by SharePhotoTask for its photo part.
	 */
	static final MediaType OCTET = MediaType.parse("application/octet-stream");
	static final MediaType JPEG = MediaType.parse("image/jpeg");

	/** Told that the upload was granted, then the result of the post, on the handler's thread. */
	public interface ShareCallback {
		void onAuthReady();

		void onShareResult(String title, String sessionId, String message, String resultId,
						   String photoId, int errorCode, int achieveAmount);
	}

	private final String thumbPath;
	private final String videoPath;
	private final GPSInfo gpsInfo;
	private final Handler handler;
	private final Context context;
	private final String cookie;
	private final ShareCallback callback;
	private final String content;
	private final boolean isOpen;
	private final String tagId;
	private final boolean isTraffic;
	private final List<FindChannel.Item> photoTags;
	private final List<FansResult.Fans> friends;
	private String baseUrl;
	/**
	 * The block plan from requestUpload; uploadBigVideo needs it and returns -2 without it.
	 */
	private MultiuploadRequestResult upload;
	private String videoUrl;
	/**
	 * volatile so a cancel from another thread is seen by the uploading thread and by posted
	 * callbacks.
	 */
	private volatile boolean cancelled;
	/** The server's message when the post failed. */
	public String errorMessage;

	public VideoShareTask(String thumbPath, String videoPath, GPSInfo gpsInfo, Handler handler,
						  Context context, String cookie, ShareCallback callback, String content,
						  boolean isOpen, String tagId, boolean isTraffic,
						  List<FindChannel.Item> photoTags, List<FansResult.Fans> friends) {
		this.thumbPath = thumbPath;
		this.videoPath = videoPath;
		this.gpsInfo = gpsInfo;
		this.handler = handler;
		this.context = context;
		this.cookie = cookie;
		this.callback = callback;
		this.content = content;
		this.isOpen = isOpen;
		this.tagId = tagId;
		this.isTraffic = isTraffic;
		this.photoTags = photoTags;
		this.friends = friends;
	}

	public void setBaseUrl(String baseUrl) {
		this.baseUrl = baseUrl;
	}

	/** The address of the committed video, once uploadBigVideo has succeeded. */
	public String getVideoUrl() {
		return videoUrl;
	}

	@Override
	public void cancel(boolean timeout) {
		AppLog.warn(TAG, "cancel timeout = " + timeout);
		cancelled = true;
	}

	@Override
	public void run() {
		int code = requestUpload();
		if (code == 0) {
			// onAuthReady is posted before the blocks go out, so the screen learns the upload was
			// granted while it is still running.
			post(new Runnable() {
				@Override
				public void run() {
					if (!cancelled && callback != null) {
						callback.onAuthReady();
					}
				}
			});
			code = uploadBigVideo();
		}
		// shareVideo delivers its own result, so deliver is called here only when an earlier stage
		// failed, with that stage's code.
		if (code == 0) {
			code = shareVideo();
		} else {
			deliver(null, code);
		}
	}

	/** Asks the server for a block upload of the video. */
	public int requestUpload() {
		File video = new File(videoPath == null ? "" : videoPath);
		// Cancelled, no cookie or no such file gives -2 without sending a request.
		if (cancelled || TextUtils.isEmpty(cookie) || !video.isFile()) {
			return -2;
		}
		try {
			RequestBody body = new FormEncodingBuilder()
					.add("file_name", video.getName())
					.add("file_size", String.valueOf(video.length()))
					.build();
			String reply = execute(url(UPLOAD_REQUEST_PATH), body);
			upload = new Gson().fromJson(reply, MultiuploadRequestResult.class);
			if (upload == null) {
				return -1;
			}
			// Kept even on success; deliver falls back to it when the final post fails without an
			// errmsg.
			errorMessage = upload.errorMessage;
			// Success with no blocks to send is treated as a failure, -1.
			if (upload.errorCode == 0 && (upload.block_heads == null || upload.block_heads.isEmpty())) {
				return -1;
			}
			// Otherwise the server's own code is passed on, 0 meaning the plan is ready.
			return upload.errorCode;
		} catch (Exception e) {
			AppLog.warnWithTrace(TAG, "shareVideo3", e);
			return -1;
		}
	}

	/** Sends each block the server asked for, then commits the upload and keeps its address. */
	public int uploadBigVideo() {
		if (upload == null) {
			return -2;
		}
		RandomAccessFile file = null;
		try {
			file = new RandomAccessFile(videoPath, "r");
			for (BlockHead block : upload.block_heads) {
				if (cancelled) {
					return -2;
				}
				// Each block is the range from begin to end, end excluded, read whole into memory.
				// For example, begin 0 and end 524288 read the first 512 KiB.
				byte[] data = new byte[(int) (block.end - block.begin)];
				file.seek(block.begin);
				file.readFully(data);
				// Each block goes to the URL the server gave for it, with the cookie added by
				// execute.
				JSONObject reply = new JSONObject(execute(block.next_block_url, RequestBody.create(OCTET, data)));
				// A block reply without errorCode 0 stops the upload as -1, keeping the server's
				// errorMessage.
				if (reply.optInt("errorCode", -1) != 0) {
					errorMessage = reply.optString("errorMessage");
					return -1;
				}
			}
			// The commit names the upload by its key; a nonzero errorCode from it is returned as
			// is, unlike a block failure.
			JSONObject reply = new JSONObject(execute(upload.commit_url,
					new FormEncodingBuilder().add("upload_key", upload.upload_key).build()));
			int code = reply.optInt("errorCode", -1);
			if (code != 0) {
				errorMessage = reply.optString("errorMessage");
				return code;
			}
			JSONObject data = reply.optJSONObject("data");
			videoUrl = data == null ? null : data.optString("url", null);
			// A committed upload with no url still fails with -1, since the post needs that
			// address.
			return TextUtils.isEmpty(videoUrl) ? -1 : 0;
		} catch (Exception e) {
			AppLog.warnWithTrace(TAG, "uploadBigVideo", e);
			return -1;
		} finally {
			// The file is closed on every path, including the early returns inside the loop.
			if (file != null) {
				try {
					file.close();
				} catch (IOException ignored) {
				}
			}
		}
	}

	private int shareVideo() {
		if (cancelled) {
			return -2;
		}
		try {
			MultipartBuilder body = new MultipartBuilder().type(MultipartBuilder.FORM)
					.addFormDataPart("video_url", videoUrl)
					.addFormDataPart("is_traffic", isTraffic ? "1" : "0");
			addShareFields(body, content, isOpen, gpsInfo, tagId, photoTags, friends);
			// The thumbnail is optional; a missing file just leaves the part out.
			if (thumbPath != null && new File(thumbPath).isFile()) {
				File thumb = new File(thumbPath);
				body.addFormDataPart("thumb", thumb.getName(), RequestBody.create(JPEG, thumb));
			}
			JSONObject reply = new JSONObject(execute(url(SHARE_VIDEO_PATH), body.build()));
			deliver(reply, reply.optInt("retcode", -1));
			// The same retcode delivered above is returned, -1 when the reply lacks it.
			return reply.optInt("retcode", -1);
		} catch (Exception e) {
			AppLog.warnWithTrace(TAG, "shareVideo", e);
			deliver(null, -1);
			return -1;
		}
	}

	/**
	 * The fields every post carries: the text with its @friends and #channels written in, whether
	 * the place is shown, and the place, channel, channels and friends.
	 */
	static void addShareFields(MultipartBuilder body, String content, boolean isOpen, GPSInfo gpsInfo,
							   String tagId, List<FindChannel.Item> tags, List<FansResult.Fans> friends) {
		// The text is always sent, empty when there is none, with the friends and channels written
		// into it.
		body.addFormDataPart("message", CommonUtils.genRichShareText(content == null ? "" : content, friends, tags, false));
		body.addFormDataPart("is_open", isOpen ? "1" : "0");
		// The place goes out only when showing it is chosen and a location is known.
		if (isOpen && gpsInfo != null) {
			body.addFormDataPart("lat", String.valueOf(gpsInfo.geoLat));
			body.addFormDataPart("lng", String.valueOf(gpsInfo.geoLng));
			body.addFormDataPart("city", gpsInfo.city == null ? "" : gpsInfo.city);
			body.addFormDataPart("addr", gpsInfo.addr == null ? "" : gpsInfo.addr);
		}
		if (!TextUtils.isEmpty(tagId)) {
			body.addFormDataPart("tag_id", tagId);
		}
		if (tags != null && !tags.isEmpty()) {
			StringBuilder ids = new StringBuilder();
			for (FindChannel.Item tag : tags) {
				// Joins ids with commas and no leading comma; for example, tag ids 3 and 7 give
				// "3,7". The friends' qids below are joined the same way.
				ids.append(ids.length() > 0 ? "," : "").append(tag.tag_id);
			}
			body.addFormDataPart("at_topics", ids.toString());
		}
		if (friends != null && !friends.isEmpty()) {
			StringBuilder qids = new StringBuilder();
			for (FansResult.Fans friend : friends) {
				qids.append(qids.length() > 0 ? "," : "").append(friend.qid);
			}
			body.addFormDataPart("at_friends", qids.toString());
		}
	}

	private String url(String path) {
		return CommonUtils.getHttpsUrl(baseUrl != null ? baseUrl : Constants2.serverUrl, path);
	}

	private String execute(String url, RequestBody body) throws IOException {
		Request.Builder builder = new Request.Builder().url(url).post(body);
		// Every request, including the block and commit URLs, carries the login cookie when one is
		// set.
		if (!TextUtils.isEmpty(cookie)) {
			builder.addHeader("Cookie", cookie);
		}
		Response response = Constants2.httpClient.newCall(builder.build()).execute();
		// Any status outside 200-299 throws, which each caller's catch turns into -1.
		if (!response.isSuccessful()) {
			response.body().close();
			throw new IOException(url + " " + response.code());
		}
		return response.body().string();
	}

	private void deliver(JSONObject reply, final int code) {
		JSONObject data = reply == null ? null : reply.optJSONObject("data");
		if (code != 0 && reply != null) {
			// On failure the reply's errmsg replaces the message, but an earlier stage's message
			// stays when errmsg is absent.
			errorMessage = reply.optString("errmsg", errorMessage);
		}
		final String title = data == null ? null : data.optString("title", null);
		final String sessionId = data == null ? null : data.optString("session_id", null);
		final String message = content;
		final String resultId = data == null ? null : data.optString("id", null);
		final String photoId = data == null ? null : data.optString("photo_id", null);
		final int achieveAmount = data == null ? 0 : data.optInt("achieve_amount");
		post(new Runnable() {
			@Override
			public void run() {
				// Checked when the call runs, so a cancel after posting still suppresses the
				// result.
				if (!cancelled && callback != null) {
					callback.onShareResult(title, sessionId, message, resultId, photoId, code, achieveAmount);
				}
			}
		});
	}

	private void post(Runnable r) {
		if (handler != null) {
			handler.post(r);
		} else {
			r.run();
		}
	}
}
