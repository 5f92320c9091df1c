/*
 * Sensor track for one video. Header fields describe the file, type, model, time, gap and count,
 * and data holds one sample per entry, each pairing a Gyro with a Gps reading. Gyro and Gps both
 * treat a non-zero gst as valid. They offer field-by-field comparisons that count a missing
 * right-hand value as unchanged, so two consecutive samples can be checked for differences. Gyro
 * also turns three raw axis values into an angle with MPU6050_Get_Angle.
 */
package com.qihoo.dr.pojo.JavaBean;

import java.util.ArrayList;

public class VideoMaskData {
    public int count;
    public String type;
    public String model;
    public String video_file;
    public long time;
    public int gap;
    public ArrayList<Data> data;


    /**
     * One sample. toString prints gyro and gps but leaves out currentFrameTimeCustom.
     */
    public static class Data {
        public Gyro gyro;
        public Gps gps;
        public long currentFrameTimeCustom;

        @Override
        public String toString() {
            return "Data{" +
                    "gyro=" + gyro +
                    ", gps=" + gps +
                    '}';
        }
    }

    /**
     * Holds raw xacc to zang values, a gst status, a separate Pose object and loose roll, pitch
     * and yaw values. isSame works on gst and poseCustom, while isPoseDataInvalid only reads the
     * loose angles.
     */
    public static class Gyro {
        public float xacc;
        public float yacc;
        public float zacc;
        public float xang;
        public float yang;
        public float zang;
        public int gst;
        public Pose poseCustom;

        public float roll;
        public float pitch;
        public float yaw;

        public Gyro() {
        }

        /**
         * Copies only poseCustom and gst. The Pose object is shared, not cloned, so changing its
         * roll through one Gyro shows in the other. Every other field stays at zero.
         */
        public Gyro(Gyro gyro) {
            poseCustom = gyro.poseCustom;
            gst = gyro.gst;
        }

        /**
         * gst 0 means invalid; any other value, including negatives, means valid.
         */
        public boolean isGyroValid() {
            return gst != 0;
        }

        /**
         * True only when all three loose angles are exactly 0, so a genuine 0,0,0 reading also
         * counts as invalid. poseCustom is not consulted.
         */
        public boolean isPoseDataInvalid() {
            return roll == 0 && pitch == 0 && yaw == 0;
        }

        /**
         * A null rhs or one without a pose counts as the same. A missing pose on this side counts
         * as different. Otherwise gst must match and the poses must have equal roll, while pitch
         * and yaw are ignored. Example: gst 1 on both sides and rolls 2.0 and 2.0 give true even
         * if yaws differ.
         */
        public boolean isSame(Gyro rhs) {
            if (rhs == null || rhs.poseCustom == null) {
                return true;
            }
            if (null == poseCustom) {
                return false;
            }
            if (gst != rhs.gst) {
                return false;
            }
            return poseCustom.isRollSame(rhs.poseCustom);
        }

        @Override
        public String toString() {
            return "Gyro{" +
                    "xacc=" + xacc +
                    ", yacc=" + yacc +
                    ", zacc=" + zacc +
                    ", xang=" + xang +
                    ", yang=" + yang +
                    ", zang=" + zang +
                    ", gst=" + gst +
                    ", roll=" + roll +
                    ", pitch=" + pitch +
                    ", yaw=" + yaw +
                    ", poseCustom=" + poseCustom +
                    '}';
        }


        /**
         * 计算俯仰角，航向角
         * Xang，Yang，Zang 分别代表 X，Y，Z轴和重力方向的夹角
         */
        public static float MPU6050_Get_Angle(float Xaxis, float Yaxis, float Zaxis, int Axis) {
            // Stays 0 for an Axis outside 0 to 2, so the method then returns 0.
            float temp = 0;
            // Axis 0 takes atan of the XY magnitude over Z, axis 1 takes atan of X over the YZ
            // magnitude, and axis 2 takes atan of Y over the XZ magnitude.
            switch (Axis) {
                case 0: //测Xang A
                    // Zaxis 0 with X or Y non-zero makes the division infinite, so atan gives
                    // about 1.5708 and the method returns about 900.5. All three inputs at 0 give
                    // NaN. A negative Zaxis gives a negative result.
                    temp = (float) Math.atan((float) Math.sqrt(Xaxis * Xaxis + Yaxis * Yaxis) / Zaxis);

                    break;

                case 1: //测Yang B
                    temp = (float) Math.atan((float) (Xaxis / Math.sqrt(Yaxis * Yaxis + Zaxis * Zaxis)));

                    break;

                case 2: // 测 Zang C
                    temp = (float) Math.atan((float) (Yaxis / Math.sqrt(Xaxis * Xaxis + Zaxis * Zaxis)));
                    break;

                default:
                    break;
            }

            // Scales the atan result by 1800/3.14, about 573.25. Example: axis 1 with X=1, Y=0,
            // Z=1 gives atan(1)=0.7854 and returns about 450.2.
            return (float) ((temp * 1800.0F) / 3.14);
        }
    }

    /**
     * Holds roll, pitch and yaw. Each comparison method checks a single angle and treats a null
     * rhs as equal.
     */
    public static class Pose {
        public float roll;
        public float pitch;
        public float yaw;


        public Pose() {
        }

        public Pose(float roll, float pitch, float yaw) {
            this.roll = roll;
            this.pitch = pitch;
            this.yaw = yaw;
        }

        public boolean isRollSame(Pose rhs) {
            if (rhs == null) {
                return true;
            }
            // Exact float equality: 0.0 and -0.0 compare equal, while two NaN rolls compare
            // unequal.
            return roll == rhs.roll;
        }

        /**
         * Follows the same rule as isRollSame, applied to yaw.
         */
        public boolean isYawSame(Pose rhs) {
            if (rhs == null) {
                return true;
            }
            return yaw == rhs.yaw;
        }

        @Override
        public String toString() {
            return "Pose{" +
                    "roll=" + roll +
                    ", pitch=" + pitch +
                    ", yaw=" + yaw +
                    '}';
        }
    }

    /**
     * Position sample with lat, lng, speed, angel, status and gst, plus roll, pitch and yaw. It
     * declares only a copy constructor.
     */
    public static class Gps {
        public float lat;
        public float lng;
        public float speed;
        public float angel;
        public int status;
        public int gst;
        public float roll;
        public float pitch;
        public float yaw;

        /**
         * Copies all nine fields. Every field is a primitive, so the copy does not share state
         * with rhs.
         */
        public Gps(Gps rhs) {
            lat = rhs.lat;
            lng = rhs.lng;
            speed = rhs.speed;
            angel = rhs.angel;
            status = rhs.status;
            gst = rhs.gst;
            roll = rhs.roll;
            pitch = rhs.pitch;
            yaw = rhs.yaw;
        }

        /**
         * Compares position by exact float equality of lat and lng only. A null gps counts as the
         * same.
         */
        public boolean isGpsSame(Gps gps) {
            if (gps == null) {
                return true;
            }
            return (lat == gps.lat && lng == gps.lng);
        }

        public boolean isSpeedSame(Gps gps) {
            if (gps == null) {
                return true;
            }
            return speed == gps.speed;
        }

        /**
         * Compares status, the field that isOverSpeed reads, so it reports same whenever the
         * over-speed state value is unchanged.
         */
        public boolean isOverSpeedSame(Gps gps) {
            if (gps == null) {
                return true;
            }
            return status == gps.status;
        }

        public boolean isGstSame(Gps gps) {
            if (gps == null) {
                return true;
            }
            return gst == gps.gst;
        }


        /**
         * Only status 1 counts as over speed; every other value, such as 0 or 2, does not.
         */
        public boolean isOverSpeed() {
            return status == 1;
        }

        /**
         * gst 0 means invalid; any other value means valid, matching Gyro.isGyroValid.
         */
        public boolean isGpsValid() {
            return gst != 0;
        }

        @Override
        public String toString() {
            return "Gps{" +
                    "lat=" + lat +
                    ", lng=" + lng +
                    ", speed=" + speed +
                    ", angel=" + angel +
                    ", status=" + status +
                    ", gst=" + gst +
                    ", roll=" + roll +
                    ", pitch=" + pitch +
                    ", yaw=" + yaw +
                    '}';
        }
    }

}
