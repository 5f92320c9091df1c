/*
 * Holds a snapshot of camera status on top of the inherited error-response state, with every value
 * kept as a raw String. Callers fill it through setters and read it through getters; no member
 * converts, validates or relates one field to another. toString prints a labelled subset of the
 * fields and ends with the inherited resultStatus.
 */
package com.qihoo.dr.pojo;

public class CameraStatus extends ErrorResponse{

    /**
     * Any field not set stays null, and the getters return that null as is.
     */
    private String rssi;
    private String battery;
    private String space;
    private String sd;
    private String sdTotalSpace;
    private String formatStatus;
    private String recording;
    private String loop;
    private String remoteMode;



    private String mode;
    private String photoResolution;
    private String videoResolution;
    private String inverter;
    private String audio;
    private String adaptor;
    private String remainingTime;
    private String recordingTime;
    private String opticalZoom;
    private String opticalZoomMax;
    private String digitalZoom;
    private String digitalZoomMax;
    private String led;
    /**
     * The accessors for this field and for voicerecording, gps, rtcDate, rtcTime and portablecardv
     * are capitalised differently from the fields (getMotionDetection, getGPS, getRTCDate,
     * getPortableCarDV). As a result, code that maps by field name and code that maps by JavaBeans
     * property name see different keys, for example "motiondetection" against "motionDetection".
     */
    private String motiondetection;
    private String voicerecording;
    private String gps;
    private String rtcDate;
    private String rtcTime;
    private String portablecardv;

    /**
     * Each accessor only reads or writes its own field, so setting one value never changes another
     * and a null passed in is stored as null.
     */
    public String getRssi() {
        return rssi;
    }

    public void setRssi(String rssi) {
        this.rssi = rssi;
    }

    public String getBattery() {
        return battery;
    }

    public void setBattery(String battery) {
        this.battery = battery;
    }

    public String getLed() {
        return led;
    }

    public void setLed(String led) {
        this.led = led;
    }

    public String getSpace() {
        return space;
    }

    public void setSpace(String space) {
        this.space = space;
    }


    public String getRecording() {
        return recording;
    }

    public void setRecording(String recording) {
        this.recording = recording;
    }

    public String getRemoteMode() {
        return remoteMode;
    }

    public void setRemoteMode(String remoteMode) {
        this.remoteMode = remoteMode;
    }

    public String getRemainingTime() {
        return remainingTime;
    }

    public void setRemainingTime(String remainingTime) {
        this.remainingTime = remainingTime;
    }

    public String getRecordingTime() {
        return recordingTime;
    }

    public void setRecordingTime(String recordingTime) {
        this.recordingTime = recordingTime;
    }



    public String getOpticalZoom() {
        return opticalZoom;
    }

    public void setOpticalZoom(String opticalZoom) {
        this.opticalZoom = opticalZoom;
    }

    public String getOpticalZoomMax() {
        return opticalZoomMax;
    }

    public void setOpticalZoomMax(String opticalZoomMax) {
        this.opticalZoomMax = opticalZoomMax;
    }

    public String getDigitalZoom() {
        return digitalZoom;
    }

    public void setDigitalZoom(String digitalZoom) {
        this.digitalZoom = digitalZoom;
    }

    public String getDigitalZoomMax() {
        return digitalZoomMax;
    }

    public void setDigitalZoomMax(String digitalZoomMax) {
        this.digitalZoomMax = digitalZoomMax;
    }

    public String getSd() {
        return sd;
    }

    public void setSd(String sd) {
        this.sd = sd;
    }

    public String getSdTotalSpace() {
        return sdTotalSpace;
    }

    public void setSdTotalSpace(String sdTotalSpace) {
        this.sdTotalSpace = sdTotalSpace;
    }

    public String getPhotoResolution() {
        return photoResolution;
    }

    public void setPhotoResolution(String photoResolution) {
        this.photoResolution = photoResolution;
    }

    public String getVideoResolution() {
        return videoResolution;
    }

    public void setVideoResolution(String videoResolution) {
        this.videoResolution = videoResolution;
    }

    public String getMode() {
        return mode;
    }

    public void setMode(String mode) {
        this.mode = mode;
    }

    public String getAudio() {
        return audio;
    }

    public void setAudio(String audio) {
        this.audio = audio;
    }

    public String getInverter() {
        return inverter;
    }

    public void setInverter(String inverter) {
        this.inverter = inverter;
    }

    public String getLoop() {
        return loop;
    }

    public void setLoop(String loop) {
        this.loop = loop;
    }

    public String getFormatStatus() {
        return formatStatus;
    }

    public void setFormatStatus(String formatStatus) {
        this.formatStatus = formatStatus;
    }

    public String getAdaptor() {
        return adaptor;
    }

    public void setAdaptor(String adaptor) {
        this.adaptor = adaptor;
    }


    /**
     * The getter and setter names differ from the field's spelling; renaming either side must keep
     * the pair consistent.
     */
    public String getMotionDetection() {
        return motiondetection;
    }

    public void setMotionDetection(String motiondetection) {
        this.motiondetection = motiondetection;
    }

    public String getVoiceRecording() {
        return voicerecording;
    }

    public void setVoiceRecording(String voicerecording) {
        this.voicerecording = voicerecording;
    }

    public String getGPS() {
        return gps;
    }

    public void setGPS(String gps) {
        this.gps = gps;
    }

    public String getRTCDate() {
        return rtcDate;
    }

    public void setRTCDate(String rtcDate) {
        this.rtcDate = rtcDate;
    }

    public String getRTCTime() {
        return rtcTime;
    }

    public void setRTCTime(String rtcTime) {
        this.rtcTime = rtcTime;
    }

    public String getPortableCarDV() {
        return portablecardv;
    }

    public void setPortableCarDV(String portablecardv) {
        this.portablecardv = portablecardv;
    }
    /**
     * The output order differs from the declaration order, and mode, photoResolution,
     * videoResolution and the four zoom fields are left out. A field added to the class appears
     * here only if it is added to this string too. Null values print as "null".
     */
    @Override
    public String toString() {
        return "CameraStatus [rssi=" + rssi + ", adaptor=" + adaptor + ", battery=" + battery + ", led=" + led
                + ", space=" + space + ", sd=" + sd + ", sdTotalSpace=" + sdTotalSpace + ", formatStatus=" + formatStatus
                + ", recording=" + recording + ", remoteMode=" + remoteMode + ", remainingTime=" + remainingTime
                + ", recordingTime=" + recordingTime + ", audio=" + audio + ", inverter=" + inverter + ", loop=" + loop
                + ", motiondetection=" + motiondetection + ", voicerecording=" + voicerecording
                + ", gps=" + gps + ", rtcDate=" + rtcDate + ", rtcTime=" + rtcTime + ", portablecardv=" + portablecardv + ", resultStatus=" + resultStatus + "]";
    }


}
