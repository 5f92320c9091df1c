/*
 * Turns a latitude and longitude into a short address string using the server's reverse-geography
 * endpoint. fetchAddress converts both doubles to strings and hands them to ReverseGeoTask, which
 * supplies the URL and the lat/lng parameters to RsaParamsTask. The JSON reply comes back through
 * an AsyncCallback, which passes one formatted string to the caller's AddressCallback. Any failure
 * is reported as an empty string.
 */
package com.qihoo.dr.env;

import android.content.Context;

import com.qihoo.dr.community.Constants2;
import com.qihoo.dr.community.share.UserAgentUtils;
import com.qihoo.dr.community.task.RsaParamsTask;
import com.qihoo.dr.utils.AppLog;
import com.qihoo.dr.utils.CommonUtils;
import com.qihoo.dr.utils.http.task.AsyncCallback;

import java.util.TreeMap;

import org.json.JSONObject;

public class AddressLookup {

    public interface AddressCallback {
        void onAddress(String address);
    }

    public static class ReverseGeoTask extends RsaParamsTask {
        private String latitude;
        private String longitude;

        /**
         * Takes longitude before latitude, the reverse of fetchAddress, and fetchAddress passes
         * them in that order.
         */
        public ReverseGeoTask(Context context, String _longitude, String _latitude) {
            super(context);
            latitude = _latitude;
            longitude = _longitude;
        }

        @Override
        protected String getUrl() {
            return CommonUtils.getHttpsUrl(Constants2.serverUrl,
                    "/share_publics/reverse_geography");
        }

        @Override
        protected TreeMap<String, String> buildParams(String... params) {
            // The varargs are ignored; the map is built only from the coordinates given to the
            // constructor.
            TreeMap<String, String> map = new TreeMap();
            map.put("lat", latitude);
            map.put("lng", longitude);
            return map;
        }

        @Override
        public Object buildBizparams(String... params) {
            return null;
        }
    }

    public static void fetchAddress(Context context, final double latitude, final double longitude,
            final AddressCallback callback) {
        new ReverseGeoTask(context, Double.toString(longitude), Double.toString(latitude))
                .run(new AsyncCallback<JSONObject>() {
                    @Override
                    public void onResult(int requestCode, String message, JSONObject retObj) {
                        AppLog.warn("AddrUtils", "getAddrFromServer lat = "
                                + Double.toString(latitude) + " lng = " + Double.toString(longitude));
                        AppLog.warn("AddrUtils", "getAddrFromServer retObj = " + retObj);
                        String result = "";
                        // A non-zero requestCode, a null reply, a non-zero errcode or a missing
                        // data object all leave result empty, and the callback still fires with
                        // it.
                        if (requestCode == 0 && retObj != null) {
                            int errcode = retObj.optInt("errcode");
                            if (errcode == 0) {
                                JSONObject data = retObj.optJSONObject("data");
                                if (data != null) {
                                    String city = data.optString("city");
                                    String district = data.optString("district");
                                    String township = data.optString("township");
                                    // District and township are joined with no separator before
                                    // formatting, so district A and township B become AB.
                                    // optString yields an empty string for an absent key.
                                    result = UserAgentUtils.formatAddress(city, district + township);
                                }
                            }
                        }

                        if (callback != null) {
                            callback.onAddress(result);
                        }
                    }
                });
    }
}
