/*
 * Models a settings reply as the inherited result code, message id and message index, plus a
 * nested entity holding each device setting as a string. The outer setters and getters wrap the
 * inherited public fields. The nested entity exposes one getter and setter per setting, and
 * hasPasswd is the only accessor that interprets a value. Nothing here parses or validates values:
 * every field keeps whatever string was stored, and an unset field stays null.
 */
package com.qihoo.dr.connector.j511.pojo;

import android.text.TextUtils;

// 设置参数对象
public class CurSetting extends CommonInfo {
    /**
     * Null until setParam is called or the field is filled by reflection, so callers of getParam
     * must handle null before reading any setting.
     */
    private ParamEntity param;

    /**
     * Writes the inherited public rval, so isSuccess and getErrorCode in the base class see the
     * new value at once.
     */
    public void setRval(int rval) {
        this.rval = rval;
    }

    public void setMsg_id(int msg_id) {
        this.msg_id = msg_id;
    }

    /**
     * Takes an int although the inherited field is a long. The value is widened, so an index
     * beyond the int range cannot be set through this method, only by assigning msg_index
     * directly.
     */
    public void setMsg_index(int msg_index) {
        this.msg_index = msg_index;
    }

    /**
     * Replaces the whole entity reference rather than merging fields, so settings missing from the
     * new entity are lost, and later changes to the passed object show through getParam.
     */
    public void setParam(ParamEntity param) {
        this.param = param;
    }

    /**
     * Reads the same field that isSuccess tests. There is no getter for msg_index here, but the
     * public inherited field stays readable.
     */
    public int getRval() {
        return rval;
    }

    public int getMsg_id() {
        return msg_id;
    }

    /**
     * Returns the held entity itself, so setters called on the result change this reply's
     * settings.
     */
    public ParamEntity getParam() {
        return param;
    }

    /**
     * Static nested class, so an instance needs no enclosing CurSetting. Each field is a raw
     * string such as on or off, and comparing against those strings is left to callers, except for
     * the password flag.
     */
    public static class ParamEntity {
        private String drive_behavior;    // 路况自动记流省流on/off
        private String distortion_correction;       // 畸变矫正开关策略 on/off
        private String noshark_parking;    // 停车告警音开关 on/off/ing
        private String driving_aid;    // 驾驶辅助 on/off
        private String fatigue_drive;    // 疲劳驾驶 on/off
        private String time_sync;
        private String video_built_speed;    // 视频宽 NORMAL/INCREASE/DECREASE
        private String aispeech;    // 语音开关 on/off
        private String electronic_dog;    // 电子狗开关 on服务/on测试/off
        private String timelapse;    // 延时摄影 on/off
        private String video_quality;    // 视频质量
        private String video_resolution;    // 视频分辨率
        private String camera_clock;    // 时钟
        private String capture_mode;    // 界面
        private String photo_quality;    // 图片质量
        private String photo_size;    // 图片大小
        private String timelapse_photo;    // 拍摄间隔
        private String record_duration;    // 拍摄时长
        private String event_record_sensitivity;    // 事件灵敏度
        private String volume;    // 音量
        private String parking_monitor;    // 停车守望
        /**
         * video_fps and bitrate are strings like every other setting, so any numeric use needs
         * parsing by the caller.
         */
        private String video_fps;
        private String bitrate;
        private String record_audio;
        private String passwd;    // 密码开关 on/off
        private String auto_off_screen;    // 自动关屏时间启用 on/off
        private String bt_snapshot;    // 蓝牙快按拍摄 on/off
        /**
         * Kept apart from auto_off_screen, which holds the on/off switch, and neither value is
         * checked against the other.
         */
        private String auto_off_screen_option;     // 自动关屏时间选项
        private String secure_connection;
        /**
         * The 1~5 ranges noted here and on the next field are not enforced; any string may be
         * stored.
         */
        private String adas_ldw_sensitivity;    // 车道偏离告警 1~5
        private String adas_fcw_sensitivity;    // 前方车辆碰撞告警 1~5
        private String hand_gesture;// 手势控存手势开关， on =启用；off=禁用
        private String language;//中英文切换
        private String measure_unit;// 公制英制切换
        /**
         * The accessors below only copy the reference in and out. None trims, checks or normalises
         * the value, so null and unexpected strings such as mixed case pass through unchanged.
         */
        public String getVideo_built_speed() {
            return video_built_speed;
        }

        public void setVideo_built_speed(String video_built_speed) {
            this.video_built_speed = video_built_speed;
        }

        public String getTime_sync() {
            return time_sync;
        }

        public void setTime_sync(String time_sync) {
            this.time_sync = time_sync;
        }

        public String getFatigue_drive() {
            return fatigue_drive;
        }

        public void setFatigue_drive(String fatigue_drive) {
            this.fatigue_drive = fatigue_drive;
        }

        public String getAispeech() {
            return aispeech;
        }

        public void setAispeech(String aispeech) {
            this.aispeech = aispeech;
        }

        public String getTimelapse() {
            return timelapse;
        }

        public void setTimelapse(String timelapse) {
            this.timelapse = timelapse;
        }

        public String getDriving_aid() {
            return driving_aid;
        }

        public void setDriving_aid(String driving_aid) {
            this.driving_aid = driving_aid;
        }

        public String getDrive_behavior() {
            return drive_behavior;
        }

        public void setDrive_behavior(String drive_behavior) {
            this.drive_behavior = drive_behavior;
        }

        public void setDistortion_correction(String distortion_correction) {
            this.distortion_correction = distortion_correction;
        }

        public String getDistortion_correction() {
            return distortion_correction;
        }

        public void setVideo_quality(String video_quality) {
            this.video_quality = video_quality;
        }

        public void setVideo_resolution(String video_resolution) {
            this.video_resolution = video_resolution;
        }

        public void setCamera_clock(String camera_clock) {
            this.camera_clock = camera_clock;
        }

        public void setCapture_mode(String capture_mode) {
            this.capture_mode = capture_mode;
        }

        public void setPhoto_quality(String photo_quality) {
            this.photo_quality = photo_quality;
        }

        public void setPhoto_size(String photo_size) {
            this.photo_size = photo_size;
        }

        public void setTimelapse_photo(String timelapse_photo) {
            this.timelapse_photo = timelapse_photo;
        }

        public void setRecord_duration(String record_duration) {
            this.record_duration = record_duration;
        }

        public void setEvent_record_sensitivity(String event_record_sensitivity) {
            this.event_record_sensitivity = event_record_sensitivity;
        }

        public void setVolume(String volume) {
            this.volume = volume;
        }

        public void setParking_monitor(String parking_monitor) {
            this.parking_monitor = parking_monitor;
        }

        public void setVideo_fps(String video_fps) {
            this.video_fps = video_fps;
        }

        public void setBitrate(String bitrate) {
            this.bitrate = bitrate;
        }

        public void setRecord_audio(String record_audio) {
            this.record_audio = record_audio;
        }

        public void setAuto_off_screen(String auto_off_screen) {
            this.auto_off_screen = auto_off_screen;
        }

        public void setSecure_connection(String secure_connection) {
            this.secure_connection = secure_connection;
        }

        public String getVideo_quality() {
            return video_quality;
        }

        public String getVideo_resolution() {
            return video_resolution;
        }

        public String getCamera_clock() {
            return camera_clock;
        }

        public String getCapture_mode() {
            return capture_mode;
        }

        public String getPhoto_quality() {
            return photo_quality;
        }

        public String getPhoto_size() {
            return photo_size;
        }

        public String getTimelapse_photo() {
            return timelapse_photo;
        }

        public String getRecord_duration() {
            return record_duration;
        }

        public String getEvent_record_sensitivity() {
            return event_record_sensitivity;
        }

        public String getVolume() {
            return volume;
        }

        public String getParking_monitor() {
            return parking_monitor;
        }

        public String getVideo_fps() {
            return video_fps;
        }

        public String getBitrate() {
            return bitrate;
        }

        public String getRecord_audio() {
            return record_audio;
        }

        public String getAuto_off_screen() {
            return auto_off_screen;
        }

        public String getSecure_connection() {
            return secure_connection;
        }

        public void setAdas_fcw_sensitivity(String adas_fcw_sensitivity) {
            this.adas_fcw_sensitivity = adas_fcw_sensitivity;
        }

        public void setAdas_ldw_sensitivity(String adas_ldw_sensitivity) {
            this.adas_ldw_sensitivity = adas_ldw_sensitivity;
        }

        public String getAdas_fcw_sensitivity() {
            return adas_fcw_sensitivity;
        }

        public String getAdas_ldw_sensitivity() {
            return adas_ldw_sensitivity;
        }


        public void setPasswd(String passwd) {
            this.passwd = passwd;
        }

        public String getPasswd() {
            return passwd;
        }

        /**
         * Returns true only when passwd equals on, ignoring case, so "ON" and "On" count, while
         * null, an empty string, "off" or any other text give false. The emptiness check runs
         * first so that equalsIgnoreCase is never called on a null field.
         */
        public boolean hasPasswd() {
            return !TextUtils.isEmpty(passwd) && passwd.equalsIgnoreCase("on");
        }

        public void setBt_snapshot(String bt_snapshot) {
            this.bt_snapshot = bt_snapshot;
        }

        public String getBt_snapshot() {
            return bt_snapshot;
        }

        public String getHand_gesture() {
            return hand_gesture;
        }

        /**
         * Stored without checking against the on and off values listed on the field.
         */
        public void setHand_gesture(String hand_gesture) {
            this.hand_gesture = hand_gesture;
        }

        public String getElectronic_dog() {
            return electronic_dog;
        }

        public void setElectronic_dog(String electronic_dog) {
            this.electronic_dog = electronic_dog;
        }

        public String getNoshark_parking() {
            return noshark_parking;
        }

        /**
         * Accepts the third value ing listed on the field as well as on and off; no accessor here
         * tells them apart.
         */
        public void setNoshark_parking(String noshark_parking) {
            this.noshark_parking = noshark_parking;
        }

        public String getAuto_off_screen_option() {
            return auto_off_screen_option;
        }

        public void setAuto_off_screen_option(String auto_off_screen_option) {
            this.auto_off_screen_option = auto_off_screen_option;
        }

        public String getLanguage() {
            return language;
        }

        public void setLanguage(String language) {
            this.language = language;
        }

        public String getMeasure_unit() {
            return measure_unit;
        }

        /**
         * Like language, the unit choice is an unchecked string.
         */
        public void setMeasure_unit(String measure_unit) {
            this.measure_unit = measure_unit;
        }
    }
}
