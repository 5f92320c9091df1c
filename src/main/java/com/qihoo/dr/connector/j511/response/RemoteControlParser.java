/*
 * Maps a remote-control reply to a RemoteControlResponse tagged with the requested action, OK when
 * rval is 0, or Fail with the error code.
 */
package com.qihoo.dr.connector.j511.response;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.qihoo.dr.connector.j511.pojo.CommonInfo;
import com.qihoo.dr.pojo.BaseResponse;
import com.qihoo.dr.pojo.Constants;
import com.qihoo.dr.pojo.RemoteControlResponse;

public class RemoteControlParser {
	public RemoteControlResponse parseRemoteControl(String response, Constants.RemoteControlAction action) throws JsonSyntaxException {
		RemoteControlResponse rmResponse = new RemoteControlResponse();
		// The action is set before parsing, so it is present even on failure.
		rmResponse.setAction(action);
		Gson gson = new Gson();
		CommonInfo info = gson.fromJson(response, CommonInfo.class);
		if (info.rval == 0) {
			rmResponse.setResultStatus(BaseResponse.Result.Result_OK);
		} else {
			rmResponse.setResultStatus(BaseResponse.Result.Result_Fail);
			rmResponse.setErrorCode(info.getErrorCode());
		}
		return rmResponse;
	}
}
