/*
 * Reverse-geocodes a latitude and longitude into a list of QHAddress objects. getFromLocation
 * fills a ReverseGeocodeRequest and passes it, with an empty GeocoderResult, to the HttpGeocoder
 * behind the GeocoderApi interface. It then reads the code the call left in the result: codes 0
 * and 1 return the address list the call filled, and every other code becomes an IOException.
 */
package com.norbelix.mobile.lbs.geocoder;

import android.content.Context;
import android.location.Address;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Turns a position into addresses (and nearby POIs) through the geocoding service. Blocking:
 * call it off the main thread.
 */
public final class Geocoder {

    /**
     * Each call fills the passed GeocoderResult; getFromLocation reads that object and ignores the
     * returned String.
     */
    interface GeocoderApi {
        String reverseGeocode(ReverseGeocodeRequest req, GeocoderResult result);

        String geocode(String region, GeocodeRequest req, GeocoderResult result);
    }

    static class ReverseGeocodeRequest {
        double latitude;
        double longitude;
        /**
         * Set from maxResults: the number of nearby POIs asked for.
         */
        int poiCount;
        String coordSystem;
        boolean global;
        Locale locale;
    }

    static class GeocodeRequest {
        Locale locale;
    }

    /**
     * code 0: found; 1: no address; 2: network failure; 3: unreadable reply; above 10000 or
     * 20000 + status: refused by the service.
     */
    static class GeocoderResult {
        int code;
        /**
         * Final and created empty, so a reply with no address still yields an empty list, never
         * null.
         */
        final List<QHAddress> address = new ArrayList<QHAddress>();
    }

    public static class PoiInfo {
        public String pid;
        public String name;
        public String address;
        public int adminCode;
        /** longitude */
        public double x;
        /** latitude */
        public double y;
        public double distance;
    }

    /**
     * Adds the service's reply fields to android.location.Address. Most of them can only be set;
     * the formatted address, city name and POI list can also be read.
     */
    public static class QHAddress extends Address {
        private String formatedAddress;
        private String street;
        private String number;
        private String province;
        private String city;
        private String district;
        private String adcode;
        private String cityName;
        private String township;
        private String village;
        private String businessAreas;
        private List<PoiInfo> pois;

        public QHAddress(Locale locale) {
            super(locale);
        }

        public String getFormatedAddress() { return formatedAddress; }
        public void setFormatedAddress(String formatedAddress) { this.formatedAddress = formatedAddress; }
        public void setStreet(String street) { this.street = street; }
        public void setNumber(String number) { this.number = number; }
        public void setProvince(String province) { this.province = province; }
        public void setCity(String city) { this.city = city; }
        public void setDistrict(String district) { this.district = district; }
        public void setAdcode(String adcode) { this.adcode = adcode; }
        public String getCityName() { return cityName; }
        public void setCityName(String cityName) { this.cityName = cityName; }
        public void setTownship(String township) { this.township = township; }
        public void setVillage(String village) { this.village = village; }
        public void setBusinessAreas(String businessAreas) { this.businessAreas = businessAreas; }
        public List<PoiInfo> getPois() { return pois; }
        public void setPois(List<PoiInfo> pois) { this.pois = pois; }
    }

    private final Locale locale;
    /**
     * Each Geocoder builds its own HttpGeocoder.
     */
    private final GeocoderApi api = new HttpGeocoder();

    public Geocoder(Context context) {
        SignatureUtil.init(context);
        // The default locale is read once here, so a later change of the device locale does not
        // reach this Geocoder.
        this.locale = Locale.getDefault();
    }

    /**
     * Up to maxResults nearby POIs come with the address. An empty list means no address was
     * found; a failed request throws.
     */
    public List<QHAddress> getFromLocation(double latitude, double longitude, int maxResults) throws IOException {
        ReverseGeocodeRequest req = new ReverseGeocodeRequest();
        req.latitude = latitude;
        req.longitude = longitude;
        req.poiCount = maxResults;
        req.locale = locale;
        GeocoderResult result = new GeocoderResult();
        api.reverseGeocode(req, result);
        // Example: a network failure leaves code 2 and throws "geocoder error 2", while code 1
        // returns the empty list.
        if (result.code != 0 && result.code != 1) {
            throw new IOException("geocoder error " + result.code);
        }
        return result.address;
    }
}
