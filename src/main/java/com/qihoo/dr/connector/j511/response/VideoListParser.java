/*
 * Builds a VideoInfo from a file-list response. Each video gets an ID, name, resolution, width and
 * height, length, date and size, plus three URLs on port 9090 of the given host: the file, a
 * thumbnail and a "?fmt=gyrogps" data URL. A nonzero rval returns Fail with a mapped error code
 * and no videos.
 */
package com.qihoo.dr.connector.j511.response;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.qihoo.drive.ResolutionVersionUtils;
import com.qihoo.dr.connector.j511.pojo.CommonInfo;
import com.qihoo.dr.connector.j511.pojo.FileInfo;
import com.qihoo.dr.connector.j511.pojo.FileList;
import com.qihoo.dr.pojo.BaseResponse;
import com.qihoo.dr.pojo.Video;
import com.qihoo.dr.pojo.VideoInfo;
import com.qihoo.dr.utils.AppLog;
import com.qihoo.dr.utils.CommonUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;

public class VideoListParser {

	public VideoInfo parseVideoList(String url, String response) throws Exception {
		AppLog.warn("GetVideoListParser", "parse=" + response);
		VideoInfo videoInfo = new VideoInfo();
		Gson gson = new Gson();
		FileList fileList = gson.fromJson(response, FileList.class);
		if (fileList.getRval() != 0) {
			videoInfo.setResultStatus(BaseResponse.Result.Result_Fail);
			videoInfo.setErrorCode(CommonInfo.getErrorCode(fileList.getRval()));
			return videoInfo;
		}
		videoInfo.setResultStatus(BaseResponse.Result.Result_OK);
		videoInfo.setTotalVideo(fileList.getTotal_size());
		for (FileInfo fileInfo : fileList.list) {
			Video video = new Video();
			video.setID(String.valueOf(fileInfo.getUid()));
			video.setName(fileInfo.getName());
			// Resolution comes from two fields: a type value, and a resolution string turned into
			// width and height by ResolutionVersionUtils.
			video.setResolution(fileInfo.getResolutionType());
			video.setWidthAndHeight(ResolutionVersionUtils.parseResolution(fileInfo.getReso()));
			video.setLength(fileInfo.getVideoLength());
			SimpleDateFormat format = new SimpleDateFormat("MM-dd-yyyy HH:mm:ss", Locale.getDefault());
			try {
				// Only ParseException is caught; a null timestamp makes parse throw an exception
				// that leaves the method.
				video.setDate(format.parse(fileInfo.getTs()));
			} catch (ParseException e) {
				e.printStackTrace();
			}
			video.setSize(String.valueOf(fileInfo.getSize()));
			String filePrefix = fileInfo.getPrefix();
			if (TextUtils.isEmpty(filePrefix)) {
				filePrefix = fileList.getPrefix();
			}

			if (filePrefix == null) {
				filePrefix = "";
			}
			String fileName = fileInfo.getName();
			video.setUri("http://" + url + ":9090" + filePrefix + "/" + fileName);
			// Without a thumbnail field, the name's "AA.MP4" is replaced with "AT.JPG", so
			// "X_AA.MP4" becomes "X_AT.JPG". A name lacking that text yields the video's own URL.
			// A given thumbnail path is used after the port without the prefix.
			if (TextUtils.isEmpty(fileInfo.getThumbnail()))
				video.setThumbnail("http://" + url + ":9090" + filePrefix + "/" + fileName.replace("AA.MP4", "AT.JPG"));
			else
				video.setThumbnail("http://" + url + ":9090" + fileInfo.getThumbnail());
			// The data URL reuses the resolved prefix and the unaltered file name.
			video.videoMaskDataUrl = "http://" + url + ":9090" + filePrefix + "/" + fileName
					+ "?fmt=gyrogps";
			// appendM2Param runs after each URL is complete, so the fmt query is already present
			// on the data URL when it is applied.
			video.setUri(CommonUtils.appendM2Param(video.getUri()));

			video.setThumbnail(CommonUtils.appendM2Param(video.getThumbnail()));
			video.videoMaskDataUrl = CommonUtils.appendM2Param(video.videoMaskDataUrl);
			videoInfo.getVideoList().add(video);
		}
		return videoInfo;
	}
}
