package com.qihoo.dr.pojo;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.qihoo.dr.utils.FileUtil;
import com.qihoo.dr.utils.pojo.JavaBean.ERailList;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;
import java.util.Date;

/** B: the camera's replies, as the parsers and screens read them. */
public class CameraReplyTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void statusTextAndVideoTime() {
        ErrorResponse r = new ErrorResponse();
        assertEquals(BaseResponse.Result.Result_Fail, r.getResultStatus());
        r.setResultStatus("ok");
        assertEquals(BaseResponse.Result.Result_OK, r.getResultStatus());
        r.setResultStatus("FAIL");
        assertEquals(BaseResponse.Result.Result_Fail, r.getResultStatus());

        Video v = new Video();
        assertEquals(0, v.getTime());
        v.setDate(new Date(1500000123456L));
        assertEquals(1500000123L, v.getTimeSecond());
    }

    @Test
    public void replyFileLosesItsByteOrderMark() throws Exception {
        File f = tmp.newFile("reply.xml");
        FileUtil.writeFile(f.getPath(), new byte[] {(byte) 0xEF, (byte) 0xBB, (byte) 0xBF, '<', 'a'});
        FileUtil.removeFileUTF8Bom(f.getPath());
        assertArrayEquals(new byte[] {'<', 'a'}, FileUtil.readBytes(f.getPath()));
        assertEquals("<a", FileUtil.readFile(f.getPath()));
    }

    @Test
    public void eRailTimesBetweenServerAndScreen() {
        assertEquals("0830", ERailList.converTimeToServer("08:30"));
        assertEquals("08:30", ERailList.converTimeToDisplay("0830"));
        assertEquals("", ERailList.converTimeToDisplay(""));
    }
}
