/*
 * Builds the answer at once but posts its delivery; destroy() before that runs drops the answer,
 * since the listener is read then.
 */
package com.baidu.mapapi.search.geocode;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.search.core.Places;
import com.baidu.mapapi.search.core.SearchResult;

/**
 * Stand-in for the Baidu search SDK here: a reverse lookup gives the nearest place of the data
 * file within Places.NEAR, answered later on the main thread.
 */
public class GeoCoder {
	private OnGetGeoCoderResultListener listener;

	public static GeoCoder newInstance() {
		return new GeoCoder();
	}

	public void setOnGetGeoCodeResultListener(OnGetGeoCoderResultListener listener) {
		this.listener = listener;
	}

	public boolean reverseGeoCode(ReverseGeoCodeOption option) {
		final ReverseGeoCodeResult result = new ReverseGeoCodeResult();
		String[] row = Places.nearest(option.location, Places.NEAR);
		if (row == null) {
			result.error = SearchResult.ERRORNO.RESULT_NOT_FOUND;
		} else {
			result.location = Places.location(row);
			result.address = Places.address(row);
			result.addressDetail.province = row[4];
			result.addressDetail.city = row[5];
			result.addressDetail.district = row[6];
			result.addressDetail.street = row[7];
			result.addressDetail.streetNumber = row[8];
		}
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (listener != null) {
					listener.onGetReverseGeoCodeResult(result);
				}
			}
		});
		return true;
	}

	public void destroy() {
		listener = null;
	}
}
