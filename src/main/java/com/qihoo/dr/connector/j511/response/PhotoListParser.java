/*
 * Builds a PhotoInfo from a file-list response, giving each photo an ID, name, date, size, file
 * URL and thumbnail URL on port 9090 of the given host. Both URLs are passed through appendM2Param
 * after they are built.
 */
package com.qihoo.dr.connector.j511.response;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.qihoo.dr.connector.j511.pojo.FileInfo;
import com.qihoo.dr.connector.j511.pojo.FileList;
import com.qihoo.dr.pojo.BaseResponse;
import com.qihoo.dr.pojo.Photo;
import com.qihoo.dr.pojo.PhotoInfo;
import com.qihoo.dr.utils.AppLog;
import com.qihoo.dr.utils.CommonUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;

public class PhotoListParser {

	public PhotoInfo parsePhotoList(String url, String response) throws Exception {
		AppLog.warn("GetPhotoListParser", "parse=" + response);
		PhotoInfo photoInfo = new PhotoInfo();
		Gson gson = new Gson();
		FileList fileList = gson.fromJson(response, FileList.class);
		if (fileList.getRval() != 0) {
			photoInfo.setResultStatus(BaseResponse.Result.Result_Fail);
			// Unlike the file and video parsers, a failure here sets no error code.
			return photoInfo;
		}
		photoInfo.setResultStatus(BaseResponse.Result.Result_OK);
		photoInfo.setTotalCount(fileList.getTotal_size());
		for (FileInfo fileInfo : fileList.list) {
			Photo photo = new Photo();
			photo.setID(String.valueOf(fileInfo.getUid()));
			photo.setName(fileInfo.getName());
			// Only ParseException is caught, so a null timestamp makes parse throw an exception
			// that leaves parsePhotoList.
			SimpleDateFormat format = new SimpleDateFormat("MM-dd-yyyy HH:mm:ss", Locale.getDefault());
			try {
				photo.setDate(format.parse(fileInfo.getTs()));
			} catch (ParseException e) {
				e.printStackTrace();
			}
			photo.setSize(String.valueOf(fileInfo.getSize()));
			// Prefix resolution is the entry's prefix first, then the list's, then an empty
			// string.
			String filePrefix = fileInfo.getPrefix();
			if (TextUtils.isEmpty(filePrefix)) {
				filePrefix = fileList.getPrefix();
			}

			if (filePrefix == null) {
				filePrefix = "";
			}
			String fileName = fileInfo.getName();
			photo.setUri("http://" + url + ":9090" + filePrefix + "/" + fileName);
			if (TextUtils.isEmpty(fileInfo.getThumbnail()))
				photo.setThumbnail("http://" + url + ":9090" + filePrefix + "/" + fileName + "?fmt=thumb");
			else
				photo.setThumbnail("http://" + url + ":9090" + fileInfo.getThumbnail());
			photo.setUri(CommonUtils.appendM2Param(photo.getUri()));
			photo.setThumbnail(CommonUtils.appendM2Param(photo.getThumbnail()));
			photoInfo.getPhotoList().add(photo);
		}
		return photoInfo;
	}
}
