/*
 * Parses a settings XML string and checks the recording values it yields, then checks that an
 * error reply throws ResponseException.
 */
package camera.xml.parser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;


import camera.settings.CamSettingResponse;
import camera.settings.CarCamSetting;

import com.qihoo.dr.error.ResponseException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Legacy cameras (R50/J501): the camera's recording settings come back as XML from /CGI/CameraSetting. */
@RunWith(RobolectricTestRunner.class)
public class RecordingSettingParserTest {

    @Test
    public void readsTheRecordingBlockAndRejectsErrorReplies() throws Exception {
        // The cast expects parse to return a CamSettingResponse for a Setting root; any other
        // result type ends the test with ClassCastException.
        CamSettingResponse response = (CamSettingResponse) new RecordingSettingParser().parse(
                "<?xml version=\"1.0\" encoding=\"UTF-8\"?><Setting><AUTO_RECORDING>ON</AUTO_RECORDING>"
                        + "<RESOLUTION>1080P</RESOLUTION><LCD_TIMEOUT>OFF</LCD_TIMEOUT>"
                        + "<BT_REMOTE>VIDEO</BT_REMOTE><RESOLUTION>720P</RESOLUTION></Setting>");
        CarCamSetting setting = response.getGSetting();
        // Each getter must give the text of its matching element, read as the string the camera
        // sent.
        assertEquals("ON", setting.getAutoRecording());
        // Fields after BT_REMOTE are outside the block.
        assertEquals("1080P", setting.getResolution());
        assertEquals("OFF", setting.getLcdTimeOut());
        assertEquals("VIDEO", setting.getBtRemote());

        try {
            // A Reply root that carries an ErrorCode instead of a Setting must throw; reaching
            // fail() means parse returned normally.
            new RecordingSettingParser().parse("<Reply><ErrorCode>3</ErrorCode></Reply>");
            fail();
        } catch (ResponseException expected) {
        }
    }
}
