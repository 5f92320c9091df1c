/*
 * Plain mutable pair of the chosen province and city entries, both null until a caller assigns
 * them.
 */
package com.qihoo.dr.community.v2.service.citypicker;

import com.qihoo.dr.community.v2.service.citypicker.cityPicker.CityEntry;
import com.qihoo.dr.community.v2.service.citypicker.provincePicker.ProvinceEntry;

public class CityListHolder {
    public ProvinceEntry province;
    public CityEntry city;

    public CityListHolder() {
    }
}
