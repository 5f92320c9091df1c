/*
 * Parses a photo result into a PhotoInfo kept for later, and returns an ErrorResponse that is OK
 * when rval is 0.
 */
package com.qihoo.dr.connector.j511.response;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.qihoo.dr.connector.j511.pojo.PhotoInfo;
import com.qihoo.dr.pojo.BaseResponse;
import com.qihoo.dr.pojo.ErrorResponse;

public class PhotoResultParser {
	/**
	 * Null before the first parseResult call and after an empty response; otherwise the last
	 * parsed result.
	 */
	private PhotoInfo	photoInfo;

	public PhotoInfo getPhotoInfo() {
		return photoInfo;
	}

	public ErrorResponse parseResult(String response) throws JsonSyntaxException {
		ErrorResponse errorResponse = new ErrorResponse();
		Gson gson = new Gson();
		photoInfo = gson.fromJson(response, PhotoInfo.class);
		if (photoInfo != null) {
			if (photoInfo.getRval() == 0) {
				errorResponse.setResultStatus(BaseResponse.Result.Result_OK);
			} else {
				errorResponse.setResultStatus(BaseResponse.Result.Result_Fail);
				errorResponse.setErrorCode(photoInfo.getErrorCode());
			}
		} else {
			// Empty input gives Fail with no error code.
			errorResponse.setResultStatus(BaseResponse.Result.Result_Fail);
		}
		return errorResponse;
	}
}
