/*
 * Parses device info straight into a DeviceInfo and sets OK when rval is 0, or Fail otherwise.
 */
package com.qihoo.dr.connector.j511.response;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.qihoo.dr.pojo.BaseResponse;
import com.qihoo.dr.pojo.DeviceInfo;

public class DeviceInfoParser {
	public DeviceInfo parseDeviceInfo(String response) throws JsonSyntaxException {
		Gson gson = new Gson();
		DeviceInfo deviceInfo = gson.fromJson(response, DeviceInfo.class);
		if (deviceInfo.rval == 0) {
			deviceInfo.setResultStatus(BaseResponse.Result.Result_OK);
		} else {
			deviceInfo.setResultStatus(BaseResponse.Result.Result_Fail);
			// The error code here is the raw rval as text, not a mapped code.
			deviceInfo.setErrorCode(String.valueOf(deviceInfo.rval));
		}
		return deviceInfo;
	}
}
