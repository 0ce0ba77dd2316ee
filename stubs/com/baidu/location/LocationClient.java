package com.baidu.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.Places;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Baidu location SDK here: start() reads the device's last known position from
 * Android's LocationManager and delivers one fix later on the main thread, with the city of the
 * nearest place of the search data when the option asks for an address. With no position the fix
 * holds Double.MIN_VALUE and no city. Nothing is delivered after stop().
 */
public class LocationClient {
	private final Context context;
	private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
	private LocationClientOption option = new LocationClientOption();
	private boolean started;

	public LocationClient(Context context) {
		this.context = context;
	}

	public void registerLocationListener(BDLocationListener listener) {
		listeners.add(listener);
	}

	public void setLocOption(LocationClientOption option) {
		this.option = option;
	}

	public void start() {
		started = true;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (!started) {
					return;
				}
				BDLocation fix = fix();
				for (BDLocationListener listener : new ArrayList<BDLocationListener>(listeners)) {
					listener.onReceiveLocation(fix);
				}
			}
		});
	}

	public void stop() {
		started = false;
	}

	private BDLocation fix() {
		BDLocation fix = new BDLocation();
		LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		Location last = null;
		try {
			if (option.openGps) {
				last = manager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
			}
			if (last == null) {
				last = manager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
			}
		} catch (SecurityException e) {
			// no location permission: no position
		}
		if (last != null) {
			fix.setLatitude(last.getLatitude());
			fix.setLongitude(last.getLongitude());
			fix.radius = last.getAccuracy();
			String[] place = option.isNeedAddress
					? Places.nearest(new LatLng(last.getLatitude(), last.getLongitude()), Places.NEAR) : null;
			fix.city = place == null ? null : place[5];
		}
		return fix;
	}
}
