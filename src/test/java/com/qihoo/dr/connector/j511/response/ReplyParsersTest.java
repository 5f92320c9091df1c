/*
 * Feeds camera JSON replies straight to the J511 reply parsers and checks the responses they
 * build. An rval of 0 gives success carrying the reply's data. A negative rval gives failure with
 * a named error code, and a code with no name gives UNKNOWN.
 */
package com.qihoo.dr.connector.j511.response;

import static org.junit.Assert.assertEquals;

import com.qihoo.dr.pojo.BaseResponse;
import com.qihoo.dr.pojo.CameraFileInfo;
import com.qihoo.dr.pojo.Constants;
import com.qihoo.dr.pojo.LoginResponse;
import com.qihoo.dr.pojo.RemoteControlResponse;

import org.junit.Test;

/** The camera's JSON replies become the app's responses and error codes. */
public class ReplyParsersTest {

    @Test
    public void loginGivesSessionOrMappedError() {
        LoginResponse ok = new LoginResponseParser().parseLogin("{\"rval\":0,\"msg_id\":257,\"param\":\"7\"}");
        assertEquals(BaseResponse.Result.Result_OK, ok.getResultStatus());
        // The session is the reply's param string. The model is J511 even though the reply names
        // no model.
        assertEquals("7", ok.getSession());
        assertEquals("J511", ok.getModel());

        // the camera refuses connections while it guards the parked car
        LoginResponse parked = new LoginResponseParser().parseLogin("{\"rval\":-42,\"msg_id\":257}");
        assertEquals(BaseResponse.Result.Result_Fail, parked.getResultStatus());
        // rval -42 is mapped to the parking-mode refusal name.
        assertEquals("CANT_CONNECT_WHEN_PARKINGMODE", parked.getErrorCode());
        // an unlisted code, positive ones included, is UNKNOWN
        assertEquals("UNKNOWN", new LoginResponseParser().parseLogin("{\"rval\":5}").getErrorCode());
    }

    @Test
    public void deleteFailureKeepsActionAndCode() {
        RemoteControlResponse full = new RemoteControlParser()
                .parseRemoteControl("{\"rval\":-17,\"msg_id\":1281}", Constants.RemoteControlAction.DELETE);
        assertEquals(BaseResponse.Result.Result_Fail, full.getResultStatus());
        // rval -17 maps to SDCARD_FULL.
        assertEquals("SDCARD_FULL", full.getErrorCode());
        assertEquals(Constants.RemoteControlAction.DELETE, full.getAction());
    }

    @Test
    public void fileCountsFallBackToParam() throws Exception {
        CameraFileInfo counted = new CameraFileInfoParser()
                .parseCameraFileInfo("{\"rval\":0,\"video_total\":0,\"param\":\"12\",\"photo_total\":3}");
        // A video_total of 0 falls back to param, so the count is 12. photo_total is read as it
        // is.
        assertEquals(12, counted.getTotalVideo());
        assertEquals(3, counted.getTotalPhoto());
        // A nonzero video_total of 4 takes precedence over the param value of 12.
        assertEquals(4, new CameraFileInfoParser()
                .parseCameraFileInfo("{\"rval\":0,\"video_total\":4,\"param\":\"12\"}").getTotalVideo());
    }
}
