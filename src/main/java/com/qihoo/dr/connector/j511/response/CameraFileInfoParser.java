/*
 * Turns a camera file-count response into a CameraFileInfo. When rval is 0, the video count comes
 * from video_total if it is positive, otherwise from param read as an integer. A failure carries
 * the error code from CommonInfoEx.
 */
package com.qihoo.dr.connector.j511.response;

import com.google.gson.Gson;
import com.qihoo.dr.connector.j511.pojo.CommonInfoEx;
import com.qihoo.dr.pojo.BaseResponse;
import com.qihoo.dr.pojo.CameraFileInfo;

public class CameraFileInfoParser {
	public CameraFileInfo parseCameraFileInfo(String response) throws Exception {
		Gson gson = new Gson();
		CommonInfoEx info = gson.fromJson(response, CommonInfoEx.class);
		CameraFileInfo fileInfo = new CameraFileInfo();
		if (info.rval == 0) {
			fileInfo.setResultStatus(BaseResponse.Result.Result_OK);
			int count = 0;
			if (info.video_total > 0) {
				count = info.video_total;
			} else {
				try {
					// A param that is not a number leaves the video count at 0.
					count = Integer.parseInt(info.param);
				} catch (Exception e) {
				}
			}
			fileInfo.setTotalVideo(count);
			fileInfo.setTotalPhoto(info.photo_total);
		} else {
			fileInfo.setResultStatus(BaseResponse.Result.Result_Fail);
			fileInfo.setErrorCode(info.getErrorCode());
		}
		return fileInfo;
	}
}
