package com.qihoo.dr.parser;

import com.qihoo.dr.pojo.CarCamGSetting;
import com.qihoo.dr.pojo.CarCamcorderGeneralSetting;

import org.xml.sax.SAXException;

/**
 * The car camcorder's recording settings reply: AUTO_RECORDING ... TIME_LAPSE, one element each.
 */
public class GetCarCamcorderGeneralSettingParser extends BaseParser<CarCamcorderGeneralSetting> {

    private CarCamcorderGeneralSetting response = new CarCamcorderGeneralSetting();
    private CarCamGSetting setting = new CarCamGSetting();

    @Override
    protected CarCamcorderGeneralSetting getResponse() {
        response.setCarCamGeneralSetting(setting);
        return response;
    }

    @Override
    protected void onCharacters(char[] ch, int start, int length) throws SAXException {
        if (currentTag == null) {
            return;
        }
        String value = getStringValue(ch, start, length);
        switch (currentTag) {
            case "AUTO_RECORDING": setting.setAutoRecording(value); break;
            case "MOTION_DETECTOR": setting.setMotionDetector(value); break;
            case "VOICE_RECORDING": setting.setVoiceRecording(value); break;
            case "RECORD_INTERVAL": setting.setRecordInterval(value); break;
            case "DELAY_SHUTDOWN": setting.setDelayedShutdown(value); break;
            case "RESOLUTION": setting.setResolution(value); break;
            case "LCD_TIMEOUT": setting.setLcdTimeOut(value); break;
            case "G_SENSOR": setting.setGsensor(value); break;
            case "TIME_LAPSE": setting.setTime_lapse(value); break;
            default: break;
        }
    }
}
