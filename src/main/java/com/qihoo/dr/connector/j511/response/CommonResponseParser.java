/*
 * Maps a generic response to an ErrorResponse, setting OK when CommonInfo reports success and Fail
 * with its error code otherwise.
 */
package com.qihoo.dr.connector.j511.response;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.qihoo.dr.connector.j511.pojo.CommonInfo;
import com.qihoo.dr.pojo.BaseResponse;
import com.qihoo.dr.pojo.ErrorResponse;

public class CommonResponseParser {
	/**
	 * Overwritten on every parseCommon call with the most recently parsed response.
	 */
	private CommonInfo	info;

	public ErrorResponse parseCommon(String response) throws JsonSyntaxException {
		ErrorResponse errorResponse = new ErrorResponse();
		Gson gson = new Gson();
		info = gson.fromJson(response, CommonInfo.class);
		if (info != null) {
			if (info.isSuccess()) {
				errorResponse.setResultStatus(BaseResponse.Result.Result_OK);
			} else {
				errorResponse.setResultStatus(BaseResponse.Result.Result_Fail);
				errorResponse.setErrorCode(info.getErrorCode());
			}
		} else {
			// Gson returns null for empty input, which gives Fail with no error code.
			errorResponse.setResultStatus(BaseResponse.Result.Result_Fail);
		}
		return errorResponse;
	}

}
