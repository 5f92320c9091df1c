/*
 * Holds the address fields of a network location reply, parsed once from its JSON object and read
 * through getters.
 */
package com.norbelix.mobile.lbs.location;

import org.json.JSONObject;

import java.io.Serializable;

/**
 * The address part of a network location reply.
 */
public class LocAddress implements Serializable {
    /**
     * The class is Serializable, so these private fields are the state that travels when an
     * instance is serialized.
     */
    private String country;
    private String province;
    private String city;
    private String district;
    private String street;
    private String streetNumber;
    private String adcode;
    private String addrDesc;

    /**
     * Missing keys become empty strings through optString, so no getter returns null after
     * parsing. The reply's street_number and address keys land in streetNumber and addrDesc.
     */
    static LocAddress parseJosn(JSONObject result) {
        LocAddress address = new LocAddress();
        address.country = result.optString("country");
        address.province = result.optString("province");
        address.city = result.optString("city");
        address.district = result.optString("district");
        address.street = result.optString("street");
        address.streetNumber = result.optString("street_number");
        address.adcode = result.optString("adcode");
        address.addrDesc = result.optString("address");
        return address;
    }

    public String getCountry() {
        return country;
    }

    public String getProvince() {
        return province;
    }

    public String getCity() {
        return city;
    }

    public String getDistrict() {
        return district;
    }

    public String getStreet() {
        return street;
    }

    public String getStreetNumber() {
        return streetNumber;
    }

    public String getAdcode() {
        return adcode;
    }

    public String getAddrDesc() {
        return addrDesc;
    }
}
