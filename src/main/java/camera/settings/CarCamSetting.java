/*
 * Holds a camera's settings as ten strings, each starting as an empty string rather than null.
 * Every field has a setter and seven have getters; recordInterval, delayedShutdown and timeLapse
 * can be read back only through toString.
 */
package camera.settings;

public class CarCamSetting {
    /**
     * The empty-string defaults mean a setting that was never set prints as blank in toString; a
     * setter given null replaces the default, and toString then prints null.
     */
    private String autoRecording = "";
    private String motionDetector = "";
    private String voiceRecording = "";
    private String recordInterval = "";
    private String delayedShutdown = "";
    private String resolution = "";
    private String gSensor = "";
    private String lcdTimeOut = "";
    private String timeLapse = "";
    private String btRemote="";
    public String getAutoRecording() {
        return autoRecording;
    }

    public void setAutoRecording(String autoRecording) {
        this.autoRecording = autoRecording;
    }

    public String getMotionDetector() {
        return motionDetector;
    }

    public void setMotionDetector(String motionDetector) {
        this.motionDetector = motionDetector;
    }

    public String getVoiceRecording() {
        return voiceRecording;
    }

    public void setVoiceRecording(String voiceRecording) {
        this.voiceRecording = voiceRecording;
    }

    public void setRecordInterval(String recordInterval) {
        this.recordInterval = recordInterval;
    }
    public void setDelayedShutdown(String delayedShutdown) {
        this.delayedShutdown = delayedShutdown;
    }
    public String getGSensor() {
        return gSensor;
    }
    public void setGSensor(String gSensor) {
        this.gSensor = gSensor;
    }
    public String getResolution() {
        return resolution;
    }
    public void setResolution(String resolution) {
        this.resolution = resolution;
    }
    public String getLcdTimeOut() {
        return lcdTimeOut;
    }
    public void setLcdTimeOut(String lcdTimeOut) {
        this.lcdTimeOut = lcdTimeOut;
    }
    public void setTimeLapse(String timeLapse) {
        this.timeLapse = timeLapse;
    }
    /**
     * btRemote is read only through its getter, because toString does not print it.
     */
    public void setBtRemote(String btRemote) {
        this.btRemote = btRemote;
    }
    public String getBtRemote() {
        return this.btRemote;
    }
    /**
     * Joins the fields as name=value pairs behind a CarCamGSetting prefix and prints each value as
     * stored, so an unset field appears as an empty value such as resolution=.
     */
    @Override
    public String toString() {
        return "CarCamGSetting [autorecording=" + autoRecording + ", motiondetector="
                + motionDetector + ", voicerecording=" + voiceRecording
                + ", recordinterval=" + recordInterval
                + ", delayedshutdown=" + delayedShutdown
                + ",resolution="+resolution+",voicerecording="+voiceRecording + ",lcdTimeOut="+ lcdTimeOut
                + ", gsensor=" + gSensor
                + ",time_lapse=" + timeLapse
                + "]";
    }
}
