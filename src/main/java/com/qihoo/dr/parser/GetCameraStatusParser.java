package com.qihoo.dr.parser;

import com.qihoo.dr.pojo.CameraStatus;

import org.xml.sax.SAXException;

/**
 * The camera's status reply: one element per item the URL asks for (CameraStatus?RSSI&Battery...),
 * named as in the query.
 */
public class GetCameraStatusParser extends BaseParser<CameraStatus> {

    private CameraStatus response = new CameraStatus();

    @Override
    protected CameraStatus getResponse() {
        return response;
    }

    @Override
    protected void onCharacters(char[] ch, int start, int length) throws SAXException {
        if (currentTag == null) {
            return;
        }
        String value = getStringValue(ch, start, length);
        switch (currentTag) {
            case "RSSI": response.setRssi(value); break;
            case "Battery": response.setBattery(value); break;
            case "LED": response.setLed(value); break;
            case "Space": response.setSpace(value); break;
            case "Recording": response.setRecording(value); break;
            case "RemoteMode": response.setRemoteMode(value); break;
            case "RemainingTime": response.setRemainingTime(value); break;
            case "RecordingTime": response.setRecordingTime(value); break;
            case "OpticalZoom": response.setOpticalZoom(value); break;
            case "OpticalZoomMax": response.setOpticalZoomMax(value); break;
            case "DigitalZoom": response.setDigitalZoom(value); break;
            case "DigitalZoomMax": response.setDigitalZoomMax(value); break;
            case "SD": response.setSd(value); break;
            case "SDTotalSpace": response.setSdTotalSpace(value); break;
            case "PhotoResolution": response.setPhotoResolution(value); break;
            case "VideoResolution": response.setVideoResolution(value); break;
            case "Mode": response.setMode(value); break;
            case "Audio": response.setAudio(value); break;
            case "Inverter": response.setInverter(value); break;
            case "Loop": response.setLoop(value); break;
            case "FormatStatus": response.setFormatStatus(value); break;
            case "Adaptor": response.setAdaptor(value); break;
            case "MotionDetection": response.setMotionDetection(value); break;
            case "VoiceRecording": response.setVoiceRecording(value); break;
            case "GPS": response.setGPS(value); break;
            case "RTCDate": response.setRTCDate(value); break;
            case "RTCTime": response.setRTCTime(value); break;
            case "PortableCarDV": response.setPortableCarDV(value); break;
            default: break;
        }
    }
}
