package com.qihoo.dr.parser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;


import com.qihoo.dr.exception.ResponseException;
import com.qihoo.dr.pojo.CameraStatus;
import com.qihoo.dr.pojo.LoginResponse;
import com.qihoo.dr.utils.FileUtil;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

/** B (legacy R50/J501 camera): the CGI replies saved to a file, as CameraServiceImpl reads them. */
@RunWith(RobolectricTestRunner.class)
public class LegacyReplyParserTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private String reply(String xml) throws Exception {
        File f = tmp.newFile();
        FileUtil.writeFile(f.getPath(), xml.getBytes("UTF-8"));
        return f.getPath();
    }

    @Test
    public void statusAndLoginRepliesAndTheCameraErrorCode() throws Exception {
        CameraStatus status = new GetCameraStatusParser().parse(reply("<RSSI>4</RSSI><Battery>80</Battery><SD>1</SD>"));
        assertEquals("4", status.getRssi());
        assertEquals("80", status.getBattery());

        LoginResponse login = new LoginCameraParser().parse(reply("<Login>OK</Login><MODEL>J501</MODEL><SN>S1</SN>"));
        assertEquals("J501", login.getModel());

        try {
            new GetCameraStatusParser().parse(reply("<ErrorCode>3</ErrorCode>"));
            fail();
        } catch (ResponseException e) {
            assertEquals("3", e.getErrorResponse().getErrorCode());
        }
        try {
            new LoginCameraParser().parse(reply("<ErrorCode>5</ErrorCode>"));
            fail();
        } catch (ResponseException e) {
            assertEquals("5", e.getErrorResponse().getErrorCode());
        }
    }
}
