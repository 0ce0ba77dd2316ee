/*
 * Copies its options as given; remove() drops the marker from its map's marker list.
 */
package com.baidu.mapapi.map;

import android.os.Bundle;

import com.baidu.mapapi.model.LatLng;

/** Stand-in for the Baidu map SDK here: a marker on the map. */
public class Marker {
	private final BaiduMap map;
	private final LatLng position;
	final BitmapDescriptor icon;
	final int zIndex;
	private Bundle extraInfo;

	Marker(BaiduMap map, MarkerOptions options) {
		this.map = map;
		this.position = options.position;
		this.icon = options.icon;
		this.zIndex = options.zIndex;
	}

	public LatLng getPosition() {
		return position;
	}

	public void setExtraInfo(Bundle extraInfo) {
		this.extraInfo = extraInfo;
	}

	public Bundle getExtraInfo() {
		return extraInfo;
	}

	public void remove() {
		map.markers.remove(this);
	}
}
