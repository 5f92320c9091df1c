/*
 * Parses a login reply into a LoginResponse. On success, the session comes from param and the
 * model is fixed; on failure, only the error code is set.
 */
package com.qihoo.dr.connector.j511.response;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.qihoo.dr.connector.j511.pojo.CommonInfoEx;
import com.qihoo.dr.pojo.BaseResponse;
import com.qihoo.dr.pojo.LoginResponse;

public class LoginResponseParser {
	public LoginResponse parseLogin(String response) throws JsonSyntaxException {
		Gson gson = new Gson();
		CommonInfoEx info = gson.fromJson(response, CommonInfoEx.class);
		LoginResponse loginResponse = new LoginResponse();
		if (info.isSuccess()) {
			loginResponse.setResultStatus(BaseResponse.Result.Result_OK);
			loginResponse.setSession(info.param);
			// Every successful login is reported as J511, whatever the device returned.
			loginResponse.setModel("J511");
			
		} else {
			loginResponse.setResultStatus(BaseResponse.Result.Result_Fail);
			loginResponse.setErrorCode(info.getErrorCode());
		}
		return loginResponse;
	}
}
