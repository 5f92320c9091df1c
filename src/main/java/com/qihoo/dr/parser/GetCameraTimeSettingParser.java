package com.qihoo.dr.parser;

import com.qihoo.dr.pojo.CameraTime;
import com.qihoo.dr.pojo.CameraTimeSetting;

import org.xml.sax.SAXException;

/** The camera's time setting reply; the app reads no field of it, only whether it came back OK. */
public class GetCameraTimeSettingParser extends BaseParser<CameraTimeSetting> {

    private CameraTimeSetting response = new CameraTimeSetting();

    @Override
    protected CameraTimeSetting getResponse() {
        response.setCameraTimeSetting(new CameraTime());
        return response;
    }

    @Override
    protected void onCharacters(char[] ch, int start, int length) throws SAXException {
    }
}
