/*
 * Builds forward- and reverse-geocoding request URLs on a configurable HTTP base address, fetches
 * them with a GET and maps the JSON replies into Geocoder.QHAddress entries added to the caller's
 * GeocoderResult. Both public methods follow one path: set result.code to 2, build a new-style or
 * old-style URL according to useNewApi, call httpGet, then check the parse, the "code" field, the
 * "status" field and the payload, storing a numeric code at each exit. httpGet signs new-style
 * URLs through SignatureUtil.instance, so that must be initialized before the first request. Both
 * methods return null on every path; results travel only through the result object.
 */
package com.norbelix.mobile.lbs.geocoder;

import android.util.Log;

import com.norbelix.mobile.lbs.search.QHSDKHelper;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

final class HttpGeocoder implements Geocoder.GeocoderApi {

    /**
     * When true, httpGet logs every request URL and response body, and SignatureUtil logs the key
     * and package details it is initialized with.
     */
    static boolean debugEnabled = false;

    /**
     * Prefix of every request URL. New-style requests append "/rgeo?" or "/geo?", while old-style
     * ones put "?sid=" directly after it. The field is non-final and package-visible, so package
     * code can replace it before a request.
     */
    static String baseUrl = "http://api.map.so.com";

    /**
     * Passed as the timeout argument to QHSDKHelper.createHTTPStream for every request.
     */
    private static int timeoutMs = 6000;

    /**
     * Selects both the URL layout and whether httpGet signs the URL. It is private and never
     * reassigned in this class, so the signed new-style path is the one taken.
     */
    private static boolean useNewApi = true;

    /**
     * Returns null both when "pois" is missing or empty and when any exception occurs, so callers
     * cannot tell these cases apart. Missing fields read as "" for strings, 0 for adcode and NaN
     * for the doubles.
     */
    private static List<Geocoder.PoiInfo> parsePois(JSONObject jobj) {
        try {
            JSONArray jpois = jobj.optJSONArray("pois");
            if (jpois == null || jpois.length() <= 0) return null;
            List<Geocoder.PoiInfo> poils_list = new ArrayList<Geocoder.PoiInfo>();
            for (int i = 0; i < jpois.length(); ++i) {
                // A non-object element makes jpoi null; the exception that follows is caught below
                // and turns the whole list into null.
                JSONObject jpoi = jpois.optJSONObject(i);
                String id = jpoi.optString("id");
                String name = jpoi.optString("name");
                String address = jpoi.optString("address");
                int adcode = jpoi.optInt("adcode");
                double x = jpoi.optDouble("x");
                double y = jpoi.optDouble("y");
                double distance = jpoi.optDouble("distance");
                Geocoder.PoiInfo poi = new Geocoder.PoiInfo();
                poi.pid = id;
                poi.name = name;
                poi.address = address;
                poi.adminCode = adcode;
                poi.x = x;
                poi.y = y;
                poi.distance = distance;
                poils_list.add(poi);
            }
            return poils_list;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Reverse geocodes one coordinate. It adds at most one QHAddress, built from the "regeocode"
     * object, and sets result.code to 0 for a usable address, or to 1, 2, 3, a passed-through
     * service code or 20000 plus status.
     */
    @Override
    public final String reverseGeocode(com.norbelix.mobile.lbs.geocoder.Geocoder.ReverseGeocodeRequest req, com.norbelix.mobile.lbs.geocoder.Geocoder.GeocoderResult result) {
        try {
            // Default code 2 remains when an exception reaches the outer catch, or when httpGet
            // returns null without a nonzero errCode.
            result.code = 2;
            String url = null;
            if (useNewApi) {
                StringBuilder ub = new StringBuilder(baseUrl);
                ub.append("/rgeo?");
                ub.append("x=").append(req.longitude);
                ub.append("&");
                ub.append("y=").append(req.latitude);
                // Example: longitude 116.4, latitude 39.9, poiCount 5, no coordSystem, not global
                // gives baseUrl +
                // "/rgeo?x=116.4&y=39.9&show_addr=true&formatted=true&addr_desc=true&poi_num=5&bglobal=false".
                // The longitude goes in x and the latitude in y.
                ub.append("&show_addr=true&formatted=true&addr_desc=true&poi_num=").append(req.poiCount);
                if (req.coordSystem != null) {
                    ub.append("&cs=").append(req.coordSystem);
                }
                ub.append("&bglobal=").append(req.global ? "true" : "false");
                url = ub.toString();
            } else {
                // The old layout passes the POI count as "number" and sends neither cs nor
                // bglobal.
                url = new StringBuilder(baseUrl).append("?sid=7001") //
                    .append("&x=").append(req.longitude) //
                    .append("&y=").append(req.latitude) //
                    .append("&show_addr=true&formatted=true&addr_desc=true&src=map_app").append("&number=").append(req.poiCount).toString();
            }

            String json;
            // A one-element array serves as an out-parameter, so the transport layer can report an
            // error code while the return value carries the body.
            int[] errCode = new int[1];
            json = httpGet(url, useNewApi, errCode);
            if (json == null) {
                if (errCode[0] != 0) result.code = errCode[0];
                return null;
            }

            JSONObject jtop;
            try {
                // A top-level value that is not an object fails the cast, and that failure is also
                // caught here as code 3.
                jtop = (JSONObject) new JSONTokener(json).nextValue();
            } catch (Exception e) {
                result.code = 3;
                return null;
            }

            {
                int code = jtop.optInt("code");
                // Service codes above 10000 become the result code directly. A missing "code"
                // reads as 0 and passes.
                if (code > 10000) {
                    result.code = code;
                    return null;
                }
            }

            int status = jtop.optInt("status");
            if (status != 1) {
                // Example: status 3 gives 20003, and a missing status reads as 0, giving 20000.
                result.code = 20000 + status;
                return null;
            }

            JSONObject data = jtop.optJSONObject("regeocode");
            if (data == null) {
                // Code 1 means a well-formed reply with no usable address. It is also set further
                // down when addressComponent is missing or every name field is empty.
                result.code = 1;
                return null;
            }

            // The address keeps the request's own coordinates, not any returned by the service.
            com.norbelix.mobile.lbs.geocoder.Geocoder.QHAddress addr = new com.norbelix.mobile.lbs.geocoder.Geocoder.QHAddress(req.locale);
            addr.setLongitude(req.longitude);
            addr.setLatitude(req.latitude);
            String address = data.optString("formatted_address");
            addr.setFormatedAddress(address);
            addr.setFeatureName(address);

            JSONObject address_component = data.optJSONObject("addressComponent");
            if (address_component != null) {
                String nation = address_component.optString("nation");
                String province = address_component.optString("province");
                String city = address_component.optString("city");
                String district = address_component.optString("district");
                String adcode = address_component.optString("adcode");
                String city_name = address_component.optString("city_name");
                String township = address_component.optString("township");
                String village = address_component.optString("village");

                String street = "", number = "";
                JSONObject streetInfo = address_component.optJSONObject("streetNumber");
                if (streetInfo != null) {
                    street = streetInfo.optString("street");
                    number = streetInfo.optString("number");
                    addr.setThoroughfare(street);
                    addr.setSubThoroughfare(number);
                    addr.setStreet(street);
                    addr.setNumber(number);
                }
                JSONArray BAs = address_component.optJSONArray("businessAreas");

                addr.setCountryName(nation);
                addr.setProvince(province);
                addr.setCity(city);
                addr.setDistrict(district);
                addr.setAdcode(adcode);
                addr.setCityName(city_name);
                addr.setTownship(township);
                addr.setVillage(village);

                // The same values are stored again under the generic field names: province as
                // admin area, city as sub-admin area, city_name as locality, district as
                // sub-locality and adcode as postal code.
                addr.setAdminArea(province);
                addr.setSubAdminArea(city);
                addr.setLocality(city_name);
                addr.setSubLocality(district);
                addr.setPostalCode(adcode);

                if (BAs != null) addr.setBusinessAreas(BAs.toString());
                addr.setAddressLine(0, address);
                // Parts are joined with no separator. For example, township "A" and village "B"
                // give "AB".
                addr.setAddressLine(1, township + village);
                addr.setAddressLine(2, street + number);

                addr.setPois(parsePois(data));
                // The entry is added and code set to 0 before the emptiness check, so an address
                // whose names are all empty stays in the list while the code becomes 1.
                result.address.add(addr);
                result.code = 0;

                if ((nation == null || nation.length() == 0) //
                    && (city == null || city.length() == 0) //
                    && (city_name == null || city_name.length() == 0)//
                    && (province == null || province.length() == 0) //
                    && (district == null || district.length() == 0) //
                    && (township == null || township.length() == 0) //
                    && (village == null || village.length() == 0)) //
                {
                    result.code = 1;
                }
            } else {
                result.code = 1;
            }

            // The list stays empty only when addressComponent was missing, since every other path
            // adds the address or returns earlier.
            if (result.address.size() == 0) {
                Log.w("Geocoder", url + "=>" + json);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Forward geocodes free text. Only region reaches the URL, and req supplies just the locale.
     * Each "geocodes" entry that has an addressComponent adds one QHAddress.
     */
    @Override
    public final String geocode(String region, com.norbelix.mobile.lbs.geocoder.Geocoder.GeocodeRequest req, com.norbelix.mobile.lbs.geocoder.Geocoder.GeocoderResult result) {
        try {
            result.code = 2;
            String url = null;
            if (useNewApi) {
                // The one-argument URLEncoder.encode uses the platform default charset. A null
                // region throws here, and the outer catch leaves code 2.
                url = new StringBuilder(baseUrl).append("/geo?").append("address=").append(URLEncoder.encode(region)) //
                    .append("&formatted=true") //
                    .toString();
            } else {
                url = new StringBuilder(baseUrl).append("?sid=7000").append("&address=").append(URLEncoder.encode(region)) //
                    .append("&src=map_app&formatted=true") //
                    .toString();
            }

            int[] errCode = new int[1];
            String json = httpGet(url, useNewApi, errCode);
            if (json == null) {
                if (errCode[0] != 0) result.code = errCode[0];
                return null;
            }

            JSONObject jtop;
            try {
                jtop = (JSONObject) new JSONTokener(json).nextValue();
            } catch (Exception e1) {
                result.code = 3;
                return null;
            }

            {
                int errno = jtop.optInt("code");
                if (errno > 10000) {
                    result.code = errno;
                    return null;
                }
            }

            int status = jtop.optInt("status");
            if (status != 1) {
                result.code = 20000 + status;
                return null;
            }

            JSONArray data = jtop.optJSONArray("geocodes");
            if (data == null) {
                result.code = 1;
                return null;
            }

            int length = data.length();
            double longitude, latitude;
            for (int idx = 0; idx < length; ++idx) {
                // getJSONObject throws for a non-object element. That ends the loop in the outer
                // catch with code 2, and entries already added remain in the list.
                JSONObject jobj = data.getJSONObject(idx);

                String addr = jobj.optString("formatted_address");
                // Reset for each entry, so a missing or malformed location gives 0,0 instead of
                // the previous entry's values.
                longitude = latitude = 0;
                String loc = jobj.optString("location");
                if (loc != null) {
                    // Expects "lon,lat". For example, "116.40,39.90" gives longitude 116.40 and
                    // latitude 39.90. An empty string splits into one part and keeps 0,0, while a
                    // non-numeric part throws and is caught by the outer catch.
                    String[] parts = loc.split(",");
                    if (parts.length == 2) {
                        longitude = Double.parseDouble(parts[0]);
                        latitude = Double.parseDouble(parts[1]);
                    }
                }
                com.norbelix.mobile.lbs.geocoder.Geocoder.QHAddress address = new com.norbelix.mobile.lbs.geocoder.Geocoder.QHAddress(req.locale);
                address.setLongitude(longitude);
                address.setLatitude(latitude);
                address.setAddressLine(0, addr);
                address.setFormatedAddress(addr);

                JSONObject address_component = jobj.optJSONObject("addressComponent");
                if (address_component != null) {
                    String nation = address_component.optString("nation");
                    String province = address_component.optString("province");
                    String city = address_component.optString("city");
                    String district = address_component.optString("district");
                    String adcode = address_component.optString("adcode");
                    String city_name = address_component.optString("city_name");
                    String township = address_component.optString("township");
                    String village = address_component.optString("village");

                    String street = "", number = "";
                    JSONObject streetInfo = address_component.optJSONObject("streetNumber");
                    if (streetInfo != null) {
                        street = streetInfo.optString("street");
                        number = streetInfo.optString("number");
                        address.setThoroughfare(street);
                        address.setSubThoroughfare(number);
                        address.setStreet(street);
                        address.setNumber(number);
                    }
                    JSONArray BAs = address_component.optJSONArray("businessAreas");

                    address.setCountryName(nation);
                    address.setProvince(province);
                    address.setCity(city);
                    address.setDistrict(district);
                    address.setAdcode(adcode);
                    address.setCityName(city_name);
                    address.setTownship(township);
                    address.setVillage(village);

                    address.setAdminArea(province);
                    address.setSubAdminArea(city);
                    address.setLocality(city_name);
                    address.setSubLocality(district);
                    address.setPostalCode(adcode);

                    if (BAs != null) address.setBusinessAreas(BAs.toString());
                    // Entries without addressComponent are skipped entirely, even when they carry
                    // a location.
                    result.address.add(address);
                }
            }

            // The final code depends only on whether any entry was added: none gives 1 with a
            // logged URL and body, any gives 0.
            if (result.address.size() == 0) {
                Log.w("Geocoder", url + "=>" + json);
                result.code = 1;
            } else {
                result.code = 0;
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Decodes as UTF-8 and joins the lines without separators, dropping line breaks. JSON does not
     * need them between tokens.
     */
    private static String readStream(InputStream is) throws IOException {
        BufferedReader reader = new BufferedReader(new InputStreamReader(is, "UTF-8"));
        StringBuffer buffer = new StringBuffer();
        for (String line; (line = reader.readLine()) != null;) {
            buffer.append(line);
        }
        return buffer.toString();
    }

    /**
     * Signs the URL first when sign is true, then performs a GET. It returns the body, or null
     * after any Throwable. The stream is released on both paths.
     */
    private static String httpGet(String url, boolean sign, int[] errCode) throws IOException {
        if (sign) url = SignatureUtil.instance.signature(url);
        if (debugEnabled) {
            Log.d("geocoder", "req:" + url);
        }
        String retVal = null;
        QHSDKHelper.HTTPStream stream = null;
        try {
            StringBuffer sbRetCode = new StringBuffer();
            // errCode is handed to createHTTPStream, which is the only call in this class that can
            // make it nonzero.
            stream = QHSDKHelper.createHTTPStream(url, false, null, "", timeoutMs, errCode, sbRetCode, 3, "GET");
            retVal = readStream(stream.stream);
            if (debugEnabled) {
                Log.d("geocoder", "res:" + retVal);
            }
        } catch (Throwable e) {
            e.printStackTrace();
            Log.d("Geocoder", url);
        } finally {
            if (stream != null) stream.release();
        }
        return retVal;
    }

}
