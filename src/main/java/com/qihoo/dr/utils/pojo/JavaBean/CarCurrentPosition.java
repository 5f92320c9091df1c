/*
 * Response holding one car position. CarPosition carries string fields for time, coordinates and
 * two photo URLs, double coordinate pairs, imeiCustom, a model string and a reload flag. It is
 * Parcelable, so it can be written to and rebuilt from a Parcel, and both directions handle its
 * fields in one fixed order. fixPhoto cleans the two photo URLs in place; nothing in the class
 * calls it, so callers must.
 */
package com.qihoo.dr.utils.pojo.JavaBean;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

public class CarCurrentPosition extends BaseResponseIot {

    public static class CarPosition implements Parcelable {
        public String sn;
        public String time;
        public String latitude;
        public String longitude;
        public String frontPhoto;
        public String backPhoto;

        /**
         * Kept apart from the latitude and longitude strings; nothing here derives one from the
         * other.
         */
        public double latGcj;
        public double lngGcj;

        public String imeiCustom;

        //  位置信息相关
        public double latLoc;
        public double lngLoc;

        public String modelCutom;

        /**
         * Parceled as an int, 1 for true and 0 for false.
         */
        public boolean needReloadCustom;

        public CarPosition() {
        }

        @Override
        public String toString() {
            return "CarPosition{" +
                    "sn='" + sn + '\'' +
                    ", time='" + time + '\'' +
                    ", latitude='" + latitude + '\'' +
                    ", longitude='" + longitude + '\'' +
                    ", frontPhoto='" + frontPhoto + '\'' +
                    ", backPhoto='" + backPhoto + '\'' +
                    ", latGcj=" + latGcj +
                    ", lngGcj=" + lngGcj +

                    ", imeiCustom='" + imeiCustom + '\'' +

                    ", latLoc=" + latLoc +
                    ", lngLoc=" + lngLoc +

                    ", modelCutom='" + modelCutom + '\'' +
                    ", needReloadCustom=" + needReloadCustom +
                    '}';
        }

        /**
         * Must read exactly the types and order writeToParcel writes: six strings, two doubles, a
         * string, two doubles, a string and an int. Adding a field means changing both methods at
         * the same position.
         */
        protected CarPosition(Parcel in) {
            sn = in.readString();
            time = in.readString();
            latitude = in.readString();
            longitude = in.readString();
            frontPhoto = in.readString();
            backPhoto = in.readString();

            latGcj = in.readDouble();
            lngGcj = in.readDouble();

            imeiCustom = in.readString();

            latLoc = in.readDouble();
            lngLoc = in.readDouble();

            modelCutom = in.readString();
            // Any int other than 1 reads back as false.
            needReloadCustom = in.readInt() == 1;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(sn);
            dest.writeString(time);
            dest.writeString(latitude);
            dest.writeString(longitude);
            dest.writeString(frontPhoto);
            dest.writeString(backPhoto);

            dest.writeDouble(latGcj);
            dest.writeDouble(lngGcj);

            dest.writeString(imeiCustom);

            dest.writeDouble(latLoc);
            dest.writeDouble(lngLoc);

            dest.writeString(modelCutom);
            dest.writeInt(needReloadCustom ? 1 : 0);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        /**
         * Android looks up this static field by the name CREATOR to rebuild instances from a
         * Parcel.
         */
        public static final Creator<CarPosition> CREATOR = new Creator<CarPosition>() {
            @Override
            public CarPosition createFromParcel(Parcel in) {
                return new CarPosition(in);
            }

            @Override
            public CarPosition[] newArray(int size) {
                return new CarPosition[size];
            }
        };

        /**
         * Rewrites both photo fields through the helper below. Calling it twice can change a value
         * again, since "&amp;amp;" becomes "&amp;" and then "&".
         */
        public void fixPhoto() {
            frontPhoto = fixPhoto(frontPhoto);
            backPhoto = fixPhoto(backPhoto);
        }

        /**
         * A literal "false", in any case, becomes empty. Otherwise "&amp;" is turned back into
         * "&", so "a?x=1&amp;y=2" gives "a?x=1&y=2". Null and empty values pass through.
         */
        private String fixPhoto(String photoUrl) {
            if (!TextUtils.isEmpty(photoUrl)) {
                if ("false".equalsIgnoreCase(photoUrl)) {
                    photoUrl = "";
                } else {
                    photoUrl = photoUrl.replaceAll("&amp;", "&");
                }
            }
            return photoUrl;
        }
    }

    /**
     * Null when the response carries no position.
     */
    public CarPosition result;
}
