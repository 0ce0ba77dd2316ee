package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.Places;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Baidu map SDK here: keeps the map status, the my-location data and the markers,
 * and turns a tap into a marker, place or map click.
 */
public class BaiduMap {
	public interface OnMapClickListener {
		void onMapClick(LatLng point);

		boolean onMapPoiClick(MapPoi poi);
	}

	public interface OnMarkerClickListener {
		boolean onMarkerClick(Marker marker);
	}

	/** How close to a marker or place a tap must be, in pixels. */
	static final int TOUCH_SLOP = 24;
	MapStatus status = new MapStatus(new LatLng(39.915, 116.404), 12);
	MyLocationData myLocationData;
	boolean myLocationEnabled;
	final List<Marker> markers = new ArrayList<Marker>();
	private OnMapClickListener mapClickListener;
	private OnMarkerClickListener markerClickListener;

	public void setMyLocationEnabled(boolean enabled) {
		myLocationEnabled = enabled;
	}

	public void setMyLocationData(MyLocationData data) {
		myLocationData = data;
	}

	public void setMapStatus(MapStatusUpdate update) {
		status = update.applyTo(status);
	}

	public void animateMapStatus(MapStatusUpdate update) {
		setMapStatus(update);
	}

	public Marker addOverlay(MarkerOptions options) {
		Marker marker = new Marker(this, options);
		markers.add(marker);
		return marker;
	}

	public void clear() {
		markers.clear();
	}

	public void setOnMapClickListener(OnMapClickListener listener) {
		mapClickListener = listener;
	}

	public void setOnMarkerClickListener(OnMarkerClickListener listener) {
		markerClickListener = listener;
	}

	/** A tap right and down of the view's centre, in pixels; a tile of 256 pixels spans the world at zoom 0. */
	void tap(float right, float down) {
		double degrees = 360 / (256 * Math.pow(2, status.zoom));
		LatLng point = new LatLng(status.target.latitude - down * degrees,
				status.target.longitude + right * degrees);
		double near = TOUCH_SLOP * degrees * 111320;
		for (int i = markers.size() - 1; i >= 0 && markerClickListener != null; i--) {
			if (Places.metres(point, markers.get(i).getPosition()) <= near) {
				markerClickListener.onMarkerClick(markers.get(i));
				return;
			}
		}
		if (mapClickListener == null) {
			return;
		}
		String[] place = Places.nearest(point, near);
		if (place != null) {
			mapClickListener.onMapPoiClick(new MapPoi(place[0], Places.location(place)));
		} else {
			mapClickListener.onMapClick(point);
		}
	}
}
