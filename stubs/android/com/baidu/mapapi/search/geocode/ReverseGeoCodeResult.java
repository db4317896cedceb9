// Stand-in for the Baidu map SDK's ReverseGeoCodeResult, filled from an android.location.Address:
// the address parts, the point that was looked up, and one place carrying the address text.
package com.baidu.mapapi.search.geocode;

import android.location.Address;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PoiInfo;

import java.util.ArrayList;
import java.util.List;

public class ReverseGeoCodeResult {

    public static class AddressComponent {
        public String province;
        public String city;
        public String district;
        public String street;
    }

    private final AddressComponent addressDetail = new AddressComponent();
    private final LatLng location;
    private final List<PoiInfo> poiList = new ArrayList<>();

    ReverseGeoCodeResult(LatLng location, Address address) {
        this.location = location;
        addressDetail.province = address.getAdminArea();
        addressDetail.city = address.getLocality() != null ? address.getLocality() : address.getSubAdminArea();
        addressDetail.district = address.getSubLocality();
        addressDetail.street = address.getThoroughfare();
        PoiInfo poi = new PoiInfo();
        poi.address = address.getMaxAddressLineIndex() >= 0 ? address.getAddressLine(0) : join(addressDetail);
        // The list only ever holds this one entry, unlike the Baidu SDK, whose list holds the
        // places found around the point, each with its own name and location.
        poiList.add(poi);
    }

    public AddressComponent getAddressDetail() {
        return addressDetail;
    }

    public LatLng getLocation() {
        return location;
    }

    public List<PoiInfo> getPoiList() {
        return poiList;
    }

    private static String join(AddressComponent c) {
        StringBuilder sb = new StringBuilder();
        for (String part : new String[]{c.province, c.city, c.district, c.street}) {
            if (part != null) {
                sb.append(part);
            }
        }
        return sb.toString();
    }
}
