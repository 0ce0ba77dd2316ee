package com.baidu.mapapi.search.core;

import com.baidu.mapapi.model.LatLng;

/** Stand-in for the Baidu search SDK here: one place of a search result. */
public class PoiInfo {
	public String name;
	public String address;
	public String phoneNum;
	public LatLng location;
}
