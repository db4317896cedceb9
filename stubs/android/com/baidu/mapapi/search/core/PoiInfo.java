// Stand-in for the Baidu map SDK's PoiInfo: a place near a reverse-geocoded point; only its
// address text is carried.
package com.baidu.mapapi.search.core;

public class PoiInfo {

    public String address;
}
