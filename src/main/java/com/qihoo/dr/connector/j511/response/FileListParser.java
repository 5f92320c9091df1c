/*
 * Converts a file-list response into a FileResponse whose entries carry ID, name, length, date,
 * size and an HTTP URL on port 9090 of the given host. A nonzero rval returns Fail with no
 * entries.
 */
package com.qihoo.dr.connector.j511.response;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.qihoo.dr.connector.j511.pojo.CommonInfo;
import com.qihoo.dr.connector.j511.pojo.FileInfo;
import com.qihoo.dr.connector.j511.pojo.FileList;
import com.qihoo.dr.pojo.BaseResponse;
import com.qihoo.dr.pojo.File;
import com.qihoo.dr.pojo.FileResponse;
import com.qihoo.dr.utils.AppLog;
import com.qihoo.dr.utils.CommonUtils;

import java.text.SimpleDateFormat;
import java.util.Locale;

public class FileListParser {

	public FileResponse parseFileList(String url, String response) throws Exception {
		AppLog.warn("GetFileListParser", "parse=" + response);
		FileResponse fileResponse = new FileResponse();
		Gson gson = new Gson();
		FileList fileList = gson.fromJson(response, FileList.class);
		if (fileList.getRval() != 0) {
			fileResponse.setResultStatus(BaseResponse.Result.Result_Fail);
			// The numeric rval is mapped to an error code through CommonInfo.
			fileResponse.setErrorCode(CommonInfo.getErrorCode(fileList.getRval()));
			return fileResponse;
		}
		fileResponse.setResultStatus(BaseResponse.Result.Result_OK);
		fileResponse.setTotal(fileList.getTotal_size());
		for (FileInfo fileInfo : fileList.list) {
			File info = new File();
			info.setID(String.valueOf(fileInfo.getUid()));
			info.setName(fileInfo.getName());
			info.setLength(fileInfo.getVideoLength());
			// Dates must match month-day-year with a 24-hour time. Any parse failure, including a
			// null timestamp, leaves the date unset, but the entry is still added.
			SimpleDateFormat format = new SimpleDateFormat("MM-dd-yyyy HH:mm:ss", Locale.getDefault());
			try {
				info.setDate(format.parse(fileInfo.getTs()));
			} catch (Throwable e) {
				e.printStackTrace();
			}
			info.setSize(String.valueOf(fileInfo.getSize()));
			// The entry's own prefix wins, then the list-level prefix, then an empty string.
			String filePrefix = fileInfo.getPrefix();
			if (TextUtils.isEmpty(filePrefix)) {
				filePrefix = fileList.getPrefix();
			}
			if(filePrefix == null){
				filePrefix = "";
			}
			info.setUri("http://" + url + ":9090" + filePrefix + "/" + fileInfo.getName());
			info.setUri(CommonUtils.appendM2Param(info.getUri()));
			fileResponse.getFileList().add(info);
		}
		return fileResponse;
	}
}
