/*
 * Holds a settings-capability reply as a plain object tree shaped for Gson. SupportSetting carries
 * the inherited result code and message id, plus a type string and one ParamEntity. ParamEntity
 * holds one nested entry per setting key, each read by Gson's default naming from the JSON key
 * that matches its field name. Every entry keeps a default read from the JSON key "default", a
 * type, a permission and a list of option strings. Only SupportItemBase and its two empty
 * subclasses also keep an explain list, which getExplainString turns back into JSON text. Any key
 * absent from the input leaves its field null, so callers must null-check each getter before
 * reading nested values.
 */
package com.qihoo.dr.connector.j511.pojo;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;
import com.qihoo.dr.camera.Explain;
import com.qihoo.dr.utils.AppLog;

import java.lang.reflect.Type;
import java.util.List;

/**
 * The reply root: rval, msg_id and msg_index are inherited and only written and read here, while
 * type and param are declared here. When Gson fills an instance it writes fields by reflection
 * rather than calling these setters, so the setters matter only to code that builds or edits an
 * instance by hand.
 */
public class SupportSetting extends CommonInfo {
    /**
     * Log tag, also used by the nested SupportItemBase when getExplainString fails; a static
     * nested class may read the enclosing class's private static fields.
     */
    private static final String TAG = "SupportSetting";
    /**
     * Stored exactly as received; nothing in this class checks it against a set of values or uses
     * it to choose how param is read.
     */
    private String type;
    /**
     * Stays null until set or filled from input; when the reply has no param object, getParam
     * returns null, so callers must check it before reaching any setting entry.
     */
    private ParamEntity param;

    /**
     * Writes the inherited rval with no range check, so any int, including a negative code, is
     * kept as given.
     */
    public void setRval(int rval) {
        this.rval = rval;
    }

    public void setMsg_id(int msg_id) {
        this.msg_id = msg_id;
    }

    /**
     * Assigned without this. because the camel-case parameter name does not shadow the inherited
     * msg_index field.
     */
    public void setMsg_index(int msgIndex) {
        msg_index = msgIndex;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setParam(ParamEntity param) {
        this.param = param;
    }

    /**
     * Returns the inherited rval as last written; if nothing set it and CommonInfo gives it no
     * initial value, it reads as the int default 0.
     */
    public int getRval() {
        return rval;
    }

    /**
     * Returns the inherited msg_id as last written; nothing here pairs it with a request or checks
     * it.
     */
    public int getMsg_id() {
        return msg_id;
    }

    public String getType() {
        return type;
    }

    public ParamEntity getParam() {
        return param;
    }

    /**
     * Groups one entry per device setting. Most entries have their own class with the same
     * four-field shape and no shared supertype; language, measure_unit and auto_off_screen_option
     * use SupportItemBase directly, and aispeech and noshark_parking use its empty subclasses, so
     * these five are the only entries that can carry an explain list.
     */
    public static class ParamEntity {
        /**
         * Typed as a SupportItemBase subclass, so a JSON explain array under this key is kept;
         * under most other keys Gson skips an explain key because the target class has no such
         * field.
         */
        private NoSharkParking noshark_parking;
        /**
         * Separate from auto_off_screen further down: the two come from different JSON keys and
         * have different types, and only this one keeps explain.
         */
        private SupportItemBase auto_off_screen_option;
        private BanmaOption banma_station_option;
        /**
         * Gson instantiates the declared field type, so a parsed reply always holds a plain
         * SupportItemBase here, never one of its subclasses.
         */
        private SupportItemBase language;
        private SupportItemBase measure_unit;
        private VideoQualityEntity video_quality;
        private VideoResolutionEntity video_resolution;
        private PhotoQualityEntity photo_quality;
        private PhotoSizeEntity photo_size;
        private RecordDurationEntity record_duration;
        private EventRecordSensitivityEntity event_record_sensitivity;
        private VolumeEntity volume;
        private ParkingMonitorEntity parking_monitor;
        private VideoFpsEntity video_fps;
        private BitrateEntity bitrate;
        private RecordAudioEntity record_audio;
        private AutoOffScreenEntity auto_off_screen;
        private SecureConnectionEntity secure_connection;
        private AdasFcwSensitivityEntity adas_fcw_sensitivity;
        private AdasLdwSensitivityEntity adas_ldw_sensitivity;
        private BtSnapshotEntity bt_snapshot;
        private HandGestureEntity hand_gesture;
        private ElectronicDog electronic_dog;
        private PasswdOption passwd_option;
        private VideoBuiltSpeedEntity video_built_speed;
        private TimeSyncEntity time_sync;
        private FatigueDriveEntity fatigue_drive;
        /**
         * The JSON key is aispeech with no underscore, because Gson's default naming uses the
         * field name as written; renaming the field changes the key that is read.
         */
        private AiSpeechEntity aispeech;
        private TimelapseEntity timelapse;
        private DrivingAidEntity driving_aid;
        private DriveBehaviorEntity drive_behavior;
        private DistortionCorrection distortion_correction;


        public void setDistortion_correction(DistortionCorrection distortion_correction) {
            this.distortion_correction = distortion_correction;
        }

        public DistortionCorrection getDistortion_correction() {
            return distortion_correction;
        }

        public void setVideo_quality(VideoQualityEntity video_quality) {
            this.video_quality = video_quality;
        }

        public void setVideo_resolution(VideoResolutionEntity video_resolution) {
            this.video_resolution = video_resolution;
        }

        public void setPhoto_quality(PhotoQualityEntity photo_quality) {
            this.photo_quality = photo_quality;
        }

        public void setPhoto_size(PhotoSizeEntity photo_size) {
            this.photo_size = photo_size;
        }

        public void setRecord_duration(RecordDurationEntity record_duration) {
            this.record_duration = record_duration;
        }

        public void setEvent_record_sensitivity(EventRecordSensitivityEntity event_record_sensitivity) {
            this.event_record_sensitivity = event_record_sensitivity;
        }

        public void setVolume(VolumeEntity volume) {
            this.volume = volume;
        }

        public void setParking_monitor(ParkingMonitorEntity parking_monitor) {
            this.parking_monitor = parking_monitor;
        }

        public void setVideo_fps(VideoFpsEntity video_fps) {
            this.video_fps = video_fps;
        }

        public void setBitrate(BitrateEntity bitrate) {
            this.bitrate = bitrate;
        }

        public void setRecord_audio(RecordAudioEntity record_audio) {
            this.record_audio = record_audio;
        }

        public void setAuto_off_screen(AutoOffScreenEntity auto_off_screen) {
            this.auto_off_screen = auto_off_screen;
        }

        public void setSecure_connection(SecureConnectionEntity secure_connection) {
            this.secure_connection = secure_connection;
        }

        /**
         * Each getter returns the stored reference itself, so changing a returned entry or its
         * options list changes this ParamEntity as well.
         */
        public VideoQualityEntity getVideo_quality() {
            return video_quality;
        }

        public VideoResolutionEntity getVideo_resolution() {
            return video_resolution;
        }

        public PhotoQualityEntity getPhoto_quality() {
            return photo_quality;
        }

        public PhotoSizeEntity getPhoto_size() {
            return photo_size;
        }

        public RecordDurationEntity getRecord_duration() {
            return record_duration;
        }

        public EventRecordSensitivityEntity getEvent_record_sensitivity() {
            return event_record_sensitivity;
        }

        public VolumeEntity getVolume() {
            return volume;
        }

        public ParkingMonitorEntity getParking_monitor() {
            return parking_monitor;
        }

        public VideoFpsEntity getVideo_fps() {
            return video_fps;
        }

        public BitrateEntity getBitrate() {
            return bitrate;
        }

        public RecordAudioEntity getRecord_audio() {
            return record_audio;
        }

        public AutoOffScreenEntity getAuto_off_screen() {
            return auto_off_screen;
        }

        public SecureConnectionEntity getSecure_connection() {
            return secure_connection;
        }

        public void setAdas_fcw_sensitivity(AdasFcwSensitivityEntity adas_fcw_sensitivity) {
            this.adas_fcw_sensitivity = adas_fcw_sensitivity;
        }

        public void setAdas_ldw_sensitivity(AdasLdwSensitivityEntity adas_ldw_sensitivity) {
            this.adas_ldw_sensitivity = adas_ldw_sensitivity;
        }

        public AdasFcwSensitivityEntity getAdas_fcw_sensitivity() {
            return adas_fcw_sensitivity;
        }

        public AdasLdwSensitivityEntity getAdas_ldw_sensitivity() {
            return adas_ldw_sensitivity;
        }

        public void setBt_snapshot(BtSnapshotEntity bt_snapshot) {
            this.bt_snapshot = bt_snapshot;
        }

        public BtSnapshotEntity getBt_snapshot() {
            return bt_snapshot;
        }

        public HandGestureEntity getHand_gesture() {
            return hand_gesture;
        }

        public void setHand_gesture(HandGestureEntity hand_gesture) {
            this.hand_gesture = hand_gesture;
        }

        public ElectronicDog getElectronic_dog() {
            return electronic_dog;
        }

        public void setElectronic_dog(ElectronicDog electronic_dog) {
            this.electronic_dog = electronic_dog;
        }

        public PasswdOption getPasswd_option() {
            return passwd_option;
        }

        public void setPasswd_option(PasswdOption passwd_option) {
            this.passwd_option = passwd_option;
        }

        public VideoBuiltSpeedEntity getVideo_built_speed() {
            return video_built_speed;
        }

        public void setVideo_built_speed(VideoBuiltSpeedEntity video_built_speed) {
            this.video_built_speed = video_built_speed;
        }

        public TimeSyncEntity getTime_sync() {
            return time_sync;
        }

        public void setTime_sync(TimeSyncEntity time_sync) {
            this.time_sync = time_sync;
        }

        public FatigueDriveEntity getFatigue_drive() {
            return fatigue_drive;
        }

        public void setFatigue_drive(FatigueDriveEntity fatigue_drive) {
            this.fatigue_drive = fatigue_drive;
        }

        public AiSpeechEntity getAispeech() {
            return aispeech;
        }

        public void setAispeech(AiSpeechEntity aispeech) {
            this.aispeech = aispeech;
        }

        public TimelapseEntity getTimelapse() {
            return timelapse;
        }

        public void setTimelapse(TimelapseEntity timelapse) {
            this.timelapse = timelapse;
        }

        public DrivingAidEntity getDriving_aid() {
            return driving_aid;
        }

        public void setDriving_aid(DrivingAidEntity driving_aid) {
            this.driving_aid = driving_aid;
        }

        public DriveBehaviorEntity getDrive_behavior() {
            return drive_behavior;
        }

        public void setDrive_behavior(DriveBehaviorEntity drive_behavior) {
            this.drive_behavior = drive_behavior;
        }

        public BanmaOption getBanma_station_option() {
            return banma_station_option;
        }

        public void setBanma_station_option(BanmaOption banma_station_option) {
            this.banma_station_option = banma_station_option;
        }

        public NoSharkParking getNoshark_parking() {
            return noshark_parking;
        }

        public void setNoshark_parking(NoSharkParking noshark_parking) {
            this.noshark_parking = noshark_parking;
        }

        public SupportItemBase getAuto_off_screen_option() {
            return auto_off_screen_option;
        }

        public void setAuto_off_screen_option(SupportItemBase auto_off_screen_option) {
            this.auto_off_screen_option = auto_off_screen_option;
        }

        public SupportItemBase getLanguage() {
            return language;
        }

        public void setLanguage(SupportItemBase language) {
            this.language = language;
        }

        public SupportItemBase getMeasure_unit() {
            return measure_unit;
        }

        public void setMeasure_unit(SupportItemBase measure_unit) {
            this.measure_unit = measure_unit;
        }

        /**
         * The shape shared by most setting entries: a default, a type string, a permission string
         * and the list of option strings, all stored as received. For input
         * {"default":"b","options":["a","b"]}, Gson sets defaultX to "b" and options to a
         * two-element list, and leaves type and permission null.
         */
        public static class VideoQualityEntity {

            /**
             * default is a Java keyword and cannot be a field name, so this annotation maps the
             * JSON key "default" onto defaultX; without it Gson would look for a key named
             * defaultX and the default would stay null.
             */
            @SerializedName("default")
            private String defaultX;
            private String type;
            private String permission;
            /**
             * May be null when the key is absent and empty when the JSON array is empty; nothing
             * checks that defaultX is one of its elements.
             */
            private List<String> options;

            public void setDefaultX(String defaultX) {
                this.defaultX = defaultX;
            }

            public void setType(String type) {
                this.type = type;
            }

            public void setPermission(String permission) {
                this.permission = permission;
            }

            /**
             * Keeps the caller's list itself rather than a copy, so later changes to that list
             * show through getOptions.
             */
            public void setOptions(List<String> options) {
                this.options = options;
            }

            public String getDefaultX() {
                return defaultX;
            }

            public String getType() {
                return type;
            }

            public String getPermission() {
                return permission;
            }

            public List<String> getOptions() {
                return options;
            }
        }

        /**
         * Held in video_resolution; it has no explain field, so an explain key inside the
         * video_resolution object is dropped when the reply is parsed.
         */
        public static class VideoResolutionEntity {

            @SerializedName("default")
            private String defaultX;
            private String type;
            private String permission;
            private List<String> options;

            public void setDefaultX(String defaultX) {
                this.defaultX = defaultX;
            }

            public void setType(String type) {
                this.type = type;
            }

            public void setPermission(String permission) {
                this.permission = permission;
            }

            public void setOptions(List<String> options) {
                this.options = options;
            }

            public String getDefaultX() {
                return defaultX;
            }

            public String getType() {
                return type;
            }

            public String getPermission() {
                return permission;
            }

            public List<String> getOptions() {
                return options;
            }
        }

        /**
         * Held in photo_quality. Like the other entry classes it extends only Object, so code that
         * handles entries generically cannot treat it as any of the others despite the identical
         * fields.
         */
        public static class PhotoQualityEntity {

            @SerializedName("default")
            private String defaultX;
            private String type;
            private String permission;
            private List<String> options;

            public void setDefaultX(String defaultX) {
                this.defaultX = defaultX;
            }

            public void setType(String type) {
                this.type = type;
            }

            public void setPermission(String permission) {
                this.permission = permission;
            }

            public void setOptions(List<String> options) {
                this.options = options;
            }

            public String getDefaultX() {
                return defaultX;
            }

            public String getType() {
                return type;
            }

            public String getPermission() {
                return permission;
            }

            public List<String> getOptions() {
                return options;
            }
        }

        /**
         * Held in photo_size. Every value, each option included, is a String; Gson reads a JSON
         * number into a String field as its text, so 1080 under default becomes "1080".
         */
        public static class PhotoSizeEntity {

            @SerializedName("default")
            private String defaultX;
            private String type;
            private String permission;
            private List<String> options;

            public void setDefaultX(String defaultX) {
                this.defaultX = defaultX;
            }

            public void setType(String type) {
                this.type = type;
            }

            public void setPermission(String permission) {
                this.permission = permission;
            }

            public void setOptions(List<String> options) {
                this.options = options;
            }

            public String getDefaultX() {
                return defaultX;
            }

            public String getType() {
                return type;
            }

            public String getPermission() {
                return permission;
            }

            public List<String> getOptions() {
                return options;
            }
        }

        /**
         * Held in record_duration; getDefaultX returns null, not an empty string, when the input
         * omits the default key.
         */
        public static class RecordDurationEntity {

            @SerializedName("default")
            private String defaultX;
            private String type;
            private String permission;
            private List<String> options;

            public void setDefaultX(String defaultX) {
                this.defaultX = defaultX;
            }

            public void setType(String type) {
                this.type = type;
            }

            public void setPermission(String permission) {
                this.permission = permission;
            }

            public void setOptions(List<String> options) {
                this.options = options;
            }

            public String getDefaultX() {
                return defaultX;
            }

            public String getType() {
                return type;
            }

            public String getPermission() {
                return permission;
            }

            public List<String> getOptions() {
                return options;
            }
        }

        /**
         * Held in event_record_sensitivity; permission is an opaque string that nothing in this
         * class interprets or enforces.
         */
        public static class EventRecordSensitivityEntity {

            @SerializedName("default")
            private String defaultX;
            private String type;
            private String permission;
            private List<String> options;

            public void setDefaultX(String defaultX) {
                this.defaultX = defaultX;
            }

            public void setType(String type) {
                this.type = type;
            }

            public void setPermission(String permission) {
                this.permission = permission;
            }

            public void setOptions(List<String> options) {
                this.options = options;
            }

            public String getDefaultX() {
                return defaultX;
            }

            public String getType() {
                return type;
            }

            public String getPermission() {
                return permission;
            }

            public List<String> getOptions() {
                return options;
            }
        }

        /**
         * Held in volume. Options keep input order because Gson adds array elements to the List
         * one by one; for ["a","b","c"], getOptions().get(0) is "a".
         */
        public static class VolumeEntity {

            @SerializedName("default")
            private String defaultX;
            private String type;
            private String permission;
            private List<String> options;

            public void setDefaultX(String defaultX) {
                this.defaultX = defaultX;
            }

            public void setType(String type) {
                this.type = type;
            }

            public void setPermission(String permission) {
                this.permission = permission;
            }

            public void setOptions(List<String> options) {
                this.options = options;
            }

            public String getDefaultX() {
                return defaultX;
            }

            public String getType() {
                return type;
            }

            public String getPermission() {
                return permission;
            }

            public List<String> getOptions() {
                return options;
            }
        }

        /**
         * Adds nothing to SupportItemBase; it inherits the explain list and getExplainString and
         * serves as the declared type of aispeech.
         */
        public static class AiSpeechEntity extends SupportItemBase {

        }

        /**
         * Held in parking_monitor. A JSON null under default leaves defaultX null, the same as an
         * absent key, so the two cases cannot be told apart after parsing.
         */
        public static class ParkingMonitorEntity {

            @SerializedName("default")
            private String defaultX;
            private String type;
            private String permission;
            private List<String> options;

            public void setDefaultX(String defaultX) {
                this.defaultX = defaultX;
            }

            public void setType(String type) {
                this.type = type;
            }

            public void setPermission(String permission) {
                this.permission = permission;
            }

            public void setOptions(List<String> options) {
                this.options = options;
            }

            public String getDefaultX() {
                return defaultX;
            }

            public String getType() {
                return type;
            }

            public String getPermission() {
                return permission;
            }

            public List<String> getOptions() {
                return options;
            }
        }

        /**
         * Held in bitrate; Gson reads a JSON boolean into a String field as its text, so true
         * under default becomes "true".
         */
        public static class BitrateEntity {

            @SerializedName("default")
            private String defaultX;
            private String type;
            private String permission;
            private List<String> options;

            public void setDefaultX(String defaultX) {
                this.defaultX = defaultX;
            }

            public void setType(String type) {
                this.type = type;
            }

            public void setPermission(String permission) {
                this.permission = permission;
            }

            public void setOptions(List<String> options) {
                this.options = options;
            }

            public String getDefaultX() {
                return defaultX;
            }

            public String getType() {
                return type;
            }

            public String getPermission() {
                return permission;
            }

            public List<String> getOptions() {
                return options;
            }
        }

        /**
         * Held in video_fps. setOptions accepts null, and getOptions then returns null, so callers
         * iterate only after a null check.
         */
        public static class VideoFpsEntity {

            @SerializedName("default")
            private String defaultX;
            private String type;
            private String permission;
            private List<String> options;

            public void setDefaultX(String defaultX) {
                this.defaultX = defaultX;
            }

            public void setType(String type) {
                this.type = type;
            }

            public void setPermission(String permission) {
                this.permission = permission;
            }

            public void setOptions(List<String> options) {
                this.options = options;
            }

            public String getDefaultX() {
                return defaultX;
            }

            public String getType() {
                return type;
            }

            public String getPermission() {
                return permission;
            }

            public List<String> getOptions() {
                return options;
            }
        }

        /**
         * Held in record_audio. Duplicate strings in the options array are all kept, since a List
         * does no de-duplication.
         */
        public static class RecordAudioEntity {

            @SerializedName("default")
            private String defaultX;
            private String type;
            private String permission;
            private List<String> options;

            public void setDefaultX(String defaultX) {
                this.defaultX = defaultX;
            }

            public void setType(String type) {
                this.type = type;
            }

            public void setPermission(String permission) {
                this.permission = permission;
            }

            public void setOptions(List<String> options) {
                this.options = options;
            }

            public String getDefaultX() {
                return defaultX;
            }

            public String getType() {
                return type;
            }

            public String getPermission() {
                return permission;
            }

            public List<String> getOptions() {
                return options;
            }
        }

        /**
         * Held in auto_off_screen, not auto_off_screen_option; this type has no explain list, so
         * only the option entry can give explain text.
         */
        public static class AutoOffScreenEntity {

            @SerializedName("default")
            private String defaultX;
            private String type;
            private String permission;
            private List<String> options;

            public void setDefaultX(String defaultX) {
                this.defaultX = defaultX;
            }

            public void setType(String type) {
                this.type = type;
            }

            public void setPermission(String permission) {
                this.permission = permission;
            }

            public void setOptions(List<String> options) {
                this.options = options;
            }

            public String getDefaultX() {
                return defaultX;
            }

            public String getType() {
                return type;
            }

            public String getPermission() {
                return permission;
            }

            public List<String> getOptions() {
                return options;
            }
        }

        /**
         * Held in secure_connection; the type string is stored as received and does not select a
         * subclass or change how the other fields are read.
         */
        public static class SecureConnectionEntity {

            @SerializedName("default")
            private String defaultX;
            private String type;
            private String permission;
            private List<String> options;

            public void setDefaultX(String defaultX) {
                this.defaultX = defaultX;
            }

            public void setType(String type) {
                this.type = type;
            }

            public void setPermission(String permission) {
                this.permission = permission;
            }

            public void setOptions(List<String> options) {
                this.options = options;
            }

            public String getDefaultX() {
                return defaultX;
            }

            public String getType() {
                return type;
            }

            public String getPermission() {
                return permission;
            }

            public List<String> getOptions() {
                return options;
            }
        }

        /**
         * Held in adas_fcw_sensitivity. The fcw and ldw entries are separate classes with
         * identical fields, so a value moved between them has to be copied field by field.
         */
        public static class AdasFcwSensitivityEntity {

            @SerializedName("default")
            private String defaultX;
            private String type;
            private String permission;
            private List<String> options;

            public void setDefaultX(String defaultX) {
                this.defaultX = defaultX;
            }

            public void setType(String type) {
                this.type = type;
            }

            public void setPermission(String permission) {
                this.permission = permission;
            }

            public void setOptions(List<String> options) {
                this.options = options;
            }

            public String getDefaultX() {
                return defaultX;
            }

            public String getType() {
                return type;
            }

            public String getPermission() {
                return permission;
            }

            public List<String> getOptions() {
                return options;
            }
        }

        /**
         * Held in adas_ldw_sensitivity; same four values as the fcw entry and, like it, no explain
         * list.
         */
        public static class AdasLdwSensitivityEntity {

            @SerializedName("default")
            private String defaultX;
            private String type;
            private String permission;
            private List<String> options;

            public void setDefaultX(String defaultX) {
                this.defaultX = defaultX;
            }

            public void setType(String type) {
                this.type = type;
            }

            public void setPermission(String permission) {
                this.permission = permission;
            }

            public void setOptions(List<String> options) {
                this.options = options;
            }

            public String getDefaultX() {
                return defaultX;
            }

            public String getType() {
                return type;
            }

            public String getPermission() {
                return permission;
            }

            public List<String> getOptions() {
                return options;
            }
        }

        /**
         * Held in bt_snapshot; the four setters accept any value, null included, and do no
         * cross-check between defaultX and options.
         */
        public static class BtSnapshotEntity {

            @SerializedName("default")
            private String defaultX;
            private String type;
            private String permission;
            private List<String> options;

            public void setDefaultX(String defaultX) {
                this.defaultX = defaultX;
            }

            public void setType(String type) {
                this.type = type;
            }

            public void setPermission(String permission) {
                this.permission = permission;
            }

            public void setOptions(List<String> options) {
                this.options = options;
            }

            public String getDefaultX() {
                return defaultX;
            }

            public String getType() {
                return type;
            }

            public String getPermission() {
                return permission;
            }

            public List<String> getOptions() {
                return options;
            }
        }

        /**
         * Held in hand_gesture; an instance exists only when the input contains that key or code
         * creates one, so getHand_gesture may return null.
         */
        public static class HandGestureEntity {

            @SerializedName("default")
            private String defaultX;
            private String type;
            private String permission;
            private List<String> options;

            public void setDefaultX(String defaultX) {
                this.defaultX = defaultX;
            }

            public void setType(String type) {
                this.type = type;
            }

            public void setPermission(String permission) {
                this.permission = permission;
            }

            public void setOptions(List<String> options) {
                this.options = options;
            }

            public String getDefaultX() {
                return defaultX;
            }

            public String getType() {
                return type;
            }

            public String getPermission() {
                return permission;
            }

            public List<String> getOptions() {
                return options;
            }
        }

        /**
         * Held in electronic_dog; its class name has no Entity suffix, which changes nothing,
         * since Gson maps by field names and annotations, not class names.
         */
        public static class ElectronicDog {

            @SerializedName("default")
            private String defaultX;
            private String type;
            private String permission;
            private List<String> options;

            public void setDefaultX(String defaultX) {
                this.defaultX = defaultX;
            }

            public void setType(String type) {
                this.type = type;
            }

            public void setPermission(String permission) {
                this.permission = permission;
            }

            public void setOptions(List<String> options) {
                this.options = options;
            }

            public String getDefaultX() {
                return defaultX;
            }

            public String getType() {
                return type;
            }

            public String getPermission() {
                return permission;
            }

            public List<String> getOptions() {
                return options;
            }
        }

        /**
         * Held in passwd_option; toString is not overridden, so logging an instance prints only
         * the class name and hash, not the stored strings.
         */
        public static class PasswdOption {
            @SerializedName("default")
            private String defaultX;
            private String type;
            private String permission;
            private List<String> options;

            public void setDefaultX(String defaultX) {
                this.defaultX = defaultX;
            }

            public void setType(String type) {
                this.type = type;
            }

            public void setPermission(String permission) {
                this.permission = permission;
            }

            public void setOptions(List<String> options) {
                this.options = options;
            }

            public String getDefaultX() {
                return defaultX;
            }

            public String getType() {
                return type;
            }

            public String getPermission() {
                return permission;
            }

            public List<String> getOptions() {
                return options;
            }
        }

        /**
         * Held in video_built_speed; an empty JSON object under that key yields an instance whose
         * four fields are all null, not a null entry.
         */
        public static class VideoBuiltSpeedEntity {

            @SerializedName("default")
            private String defaultX;
            private String type;
            private String permission;
            private List<String> options;

            public void setDefaultX(String defaultX) {
                this.defaultX = defaultX;
            }

            public void setType(String type) {
                this.type = type;
            }

            public void setPermission(String permission) {
                this.permission = permission;
            }

            public void setOptions(List<String> options) {
                this.options = options;
            }

            public String getDefaultX() {
                return defaultX;
            }

            public String getType() {
                return type;
            }

            public String getPermission() {
                return permission;
            }

            public List<String> getOptions() {
                return options;
            }
        }

        /**
         * Held in time_sync; equals and hashCode are not overridden, so two instances holding the
         * same values compare unequal.
         */
        public static class TimeSyncEntity {

            @SerializedName("default")
            private String defaultX;
            private String type;
            private String permission;
            private List<String> options;

            public void setDefaultX(String defaultX) {
                this.defaultX = defaultX;
            }

            public void setType(String type) {
                this.type = type;
            }

            public void setPermission(String permission) {
                this.permission = permission;
            }

            public void setOptions(List<String> options) {
                this.options = options;
            }

            public String getDefaultX() {
                return defaultX;
            }

            public String getType() {
                return type;
            }

            public String getPermission() {
                return permission;
            }

            public List<String> getOptions() {
                return options;
            }
        }

        /**
         * Held in fatigue_drive; it declares no constructor, so the implicit no-argument one is
         * what Gson and callers use.
         */
        public static class FatigueDriveEntity {
            @SerializedName("default")
            private String defaultX;
            private String type;
            private String permission;
            private List<String> options;

            public void setDefaultX(String defaultX) {
                this.defaultX = defaultX;
            }

            public void setType(String type) {
                this.type = type;
            }

            public void setPermission(String permission) {
                this.permission = permission;
            }

            public void setOptions(List<String> options) {
                this.options = options;
            }

            public String getDefaultX() {
                return defaultX;
            }

            public String getType() {
                return type;
            }

            public String getPermission() {
                return permission;
            }

            public List<String> getOptions() {
                return options;
            }
        }

        /**
         * Held in timelapse; if the JSON gives options as a single string instead of an array,
         * Gson cannot read it into the List and the parse of the whole reply fails.
         */
        public static class TimelapseEntity {
            @SerializedName("default")
            private String defaultX;
            private String type;
            private String permission;
            private List<String> options;

            public void setDefaultX(String defaultX) {
                this.defaultX = defaultX;
            }

            public void setType(String type) {
                this.type = type;
            }

            public void setPermission(String permission) {
                this.permission = permission;
            }

            public void setOptions(List<String> options) {
                this.options = options;
            }

            public String getDefaultX() {
                return defaultX;
            }

            public String getType() {
                return type;
            }

            public String getPermission() {
                return permission;
            }

            public List<String> getOptions() {
                return options;
            }
        }

        /**
         * Held in driving_aid; if default arrives as a JSON object or array rather than a scalar,
         * Gson throws while reading this String field.
         */
        public static class DrivingAidEntity {
            @SerializedName("default")
            private String defaultX;
            private String type;
            private String permission;
            private List<String> options;

            public void setDefaultX(String defaultX) {
                this.defaultX = defaultX;
            }

            public void setType(String type) {
                this.type = type;
            }

            public void setPermission(String permission) {
                this.permission = permission;
            }

            public void setOptions(List<String> options) {
                this.options = options;
            }

            public String getDefaultX() {
                return defaultX;
            }

            public String getType() {
                return type;
            }

            public String getPermission() {
                return permission;
            }

            public List<String> getOptions() {
                return options;
            }
        }

        /**
         * Held in drive_behavior; keys inside this JSON object beyond the four mapped ones are
         * skipped without error.
         */
        public static class DriveBehaviorEntity {
            @SerializedName("default")
            private String defaultX;
            private String type;
            private String permission;
            private List<String> options;

            public void setDefaultX(String defaultX) {
                this.defaultX = defaultX;
            }

            public void setType(String type) {
                this.type = type;
            }

            public void setPermission(String permission) {
                this.permission = permission;
            }

            public void setOptions(List<String> options) {
                this.options = options;
            }

            public String getDefaultX() {
                return defaultX;
            }

            public String getType() {
                return type;
            }

            public String getPermission() {
                return permission;
            }

            public List<String> getOptions() {
                return options;
            }
        }

        /**
         * Held in distortion_correction, whose accessors sit at the top of ParamEntity; their
         * position has no effect on mapping.
         */
        public static class DistortionCorrection {
            @SerializedName("default")
            private String defaultX;
            private String type;
            private String permission;
            private List<String> options;

            public void setDefaultX(String defaultX) {
                this.defaultX = defaultX;
            }

            public void setType(String type) {
                this.type = type;
            }

            public void setPermission(String permission) {
                this.permission = permission;
            }

            public void setOptions(List<String> options) {
                this.options = options;
            }

            public String getDefaultX() {
                return defaultX;
            }

            public String getType() {
                return type;
            }

            public String getPermission() {
                return permission;
            }

            public List<String> getOptions() {
                return options;
            }
        }

        /**
         * Held in banma_station_option; the JSON key is that field name, not this class name.
         */
        public static class BanmaOption {
            @SerializedName("default")
            private String defaultX;
            private String type;
            private String permission;
            private List<String> options;

            public void setDefaultX(String defaultX) {
                this.defaultX = defaultX;
            }

            public void setType(String type) {
                this.type = type;
            }

            public void setPermission(String permission) {
                this.permission = permission;
            }

            public void setOptions(List<String> options) {
                this.options = options;
            }

            public String getDefaultX() {
                return defaultX;
            }

            public String getType() {
                return type;
            }

            public String getPermission() {
                return permission;
            }

            public List<String> getOptions() {
                return options;
            }
        }

        /**
         * An entry that also keeps an explain list of Explain objects; it is the declared type of
         * three ParamEntity fields and is extended by two empty subclasses. explain is public, so
         * it can be read or replaced without an accessor, and getExplainString is the only method
         * here that does more than store or return a value.
         */
        public static class SupportItemBase {

            /**
             * Gson also maps fields declared in a superclass, so the two subclasses read "default"
             * into this field as well.
             */
            @SerializedName("default")
            private String defaultX;
            private String type;
            private String permission;
            private List<String> options;
            /**
             * Left null when the input has no explain key, which getExplainString reports as null
             * rather than as an empty array.
             */
            public List<Explain>explain;

            /**
             * Re-encodes explain as JSON text: two Explain objects give a JSON array of two
             * objects, and an empty list gives "[]".
             */
            public String getExplainString(){
                // Returning early keeps a missing list apart from an empty one: null yields null,
                // while an empty list goes on to give "[]".
                if (explain == null){
                    return null;
                }
                try {
                    // A new Gson is built on each call, so no instance is shared across calls or
                    // threads.
                    Gson gson = new Gson();
                    // The local variable named type shadows the String field type inside this
                    // method; the anonymous TypeToken subclass records List<Explain>, so Gson
                    // writes the elements as Explain even though the list's runtime class carries
                    // no element type.
                    Type type = new TypeToken<List<Explain>>() {}.getType();
                    String json = gson.toJson(explain, type);
                    return json;
                } catch (Throwable e) {
                    AppLog.warnWithTrace(TAG, "getExplainString", e);
                }
                return null;
            }
            public void setDefaultX(String defaultX) {
                this.defaultX = defaultX;
            }

            public void setType(String type) {
                this.type = type;
            }

            public void setPermission(String permission) {
                this.permission = permission;
            }

            public void setOptions(List<String> options) {
                this.options = options;
            }

            public String getDefaultX() {
                return defaultX;
            }

            public String getType() {
                return type;
            }

            public String getPermission() {
                return permission;
            }

            public List<String> getOptions() {
                return options;
            }
        }

        /**
         * Adds nothing to SupportItemBase; as the declared type of noshark_parking, it lets that
         * entry keep explain and give explain text.
         */
        public static class NoSharkParking extends SupportItemBase {

        }

    }
}
