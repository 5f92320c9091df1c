/*
 * Reads the camera's recording settings into a CarCamSetting held by a CamSettingResponse. These
 * cover auto recording, motion detection, voice recording, interval, delayed shutdown, resolution,
 * screen timeout, G-sensor, time lapse and Bluetooth remote. An AUTO_RECORDING start creates the
 * setting and passes it to the response at once, the following elements fill it, and the BT_REMOTE
 * end closes it. Text of these elements outside that span is stored only in the string fields.
 */
package camera.xml.parser;

import com.qihoo.dr.pojo.BaseResponse;

import camera.settings.CamSettingResponse;
import camera.settings.CarCamSetting;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class RecordingSettingParser extends BaseXmlParser {

    private CamSettingResponse response = new CamSettingResponse();

    private CarCamSetting setting;
    /**
     * Each string field keeps the last trimmed text of its element, whether or not the span is
     * open.
     */
    private String autoRecording;
    private String motionDetector;
    private String voiceRecording;
    private String recordInterval;
    private String delayShutdown;
    private String resolution;
    private String lcdTimeout;
    private String gSensor;
    private String timeLapse;
    private String btRemote;

    /**
     * True from the AUTO_RECORDING start to the BT_REMOTE end; it guards every setter because
     * setting is null outside that span.
     */
    boolean inRecording = false;

    @Override
    protected BaseResponse createResult() {
        return getRecordingResponse();
    }

    @Override
    protected void onStartElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
        if ("AUTO_RECORDING".equals(localName)) {
            setting = new CarCamSetting();
            // The response receives the setting before any of its values are set; later text fills
            // that same object.
            response.setGSetting(setting);
            inRecording = true;
        }
    }

    @Override
    protected void onCharacters(char[] ch, int start, int length) throws SAXException {
        if ("AUTO_RECORDING".equals(currentElement)) {
            autoRecording = getText(ch, start, length);
            if (inRecording) {
                setting.setAutoRecording(autoRecording);
            }
        } else if ("MOTION_DETECTOR".equals(currentElement)) {
            motionDetector = getText(ch, start, length);
            if (inRecording) {
                setting.setMotionDetector(motionDetector);
            }
        } else if ("VOICE_RECORDING".equals(currentElement)) {
            voiceRecording = getText(ch, start, length);
            if (inRecording) {
                setting.setVoiceRecording(voiceRecording);
            }
        } else if ("RECORD_INTERVAL".equals(currentElement)) {
            recordInterval = getText(ch, start, length);
            if (inRecording) {
                setting.setRecordInterval(recordInterval);
            }
        } else if ("DELAY_SHUTDOWN".equals(currentElement)) {
            delayShutdown = getText(ch, start, length);
            if (inRecording) {
                setting.setDelayedShutdown(delayShutdown);
            }
        } else if ("RESOLUTION".equals(currentElement)) {
            resolution = getText(ch, start, length);
            if (inRecording) {
                setting.setResolution(resolution);
            }
        } else if ("LCD_TIMEOUT".equals(currentElement)) {
            lcdTimeout = getText(ch, start, length);
            if (inRecording) {
                setting.setLcdTimeOut(lcdTimeout);
            }
        } else if ("G_SENSOR".equals(currentElement)) {
            gSensor = getText(ch, start, length);
            if (inRecording) {
                setting.setGSensor(gSensor);
            }
        } else if ("TIME_LAPSE".equals(currentElement)) {
            timeLapse = getText(ch, start, length);
            if (inRecording) {
                setting.setTimeLapse(timeLapse);
            }
        } else if ("BT_REMOTE".equals(currentElement)) {
            btRemote = getText(ch, start, length);
            if (inRecording) {
                setting.setBtRemote(btRemote);
            }
        }
    }

    @Override
    protected void onEndElement(String uri, String localName, String qName) throws SAXException {
        // Only ends the span; nothing is handed over here, since the setting was passed to the
        // response when it was created.
        if ("BT_REMOTE".equals(localName) && inRecording) {
            setting = null;
            inRecording = false;
        }
    }

    protected CamSettingResponse getRecordingResponse() {
        return response;
    }


}
