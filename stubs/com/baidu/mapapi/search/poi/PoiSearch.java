/*
 * City must match exactly and the keyword is a case-sensitive substring; pageNum 2 with 12 matches
 * gives an empty list yet NO_ERROR.
 */
package com.baidu.mapapi.search.poi;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.Places;
import com.baidu.mapapi.search.core.SearchResult;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Baidu search SDK here: the places of the data file in the city whose name holds
 * the keyword, PAGE a page, answered later on the main thread.
 */
public class PoiSearch {
	static final int PAGE = 10;
	private OnGetPoiSearchResultListener listener;

	public static PoiSearch newInstance() {
		return new PoiSearch();
	}

	public void setOnGetPoiSearchResultListener(OnGetPoiSearchResultListener listener) {
		this.listener = listener;
	}

	public boolean searchInCity(PoiCitySearchOption option) {
		List<PoiInfo> found = new ArrayList<PoiInfo>();
		for (String[] row : Places.ROWS) {
			if (row[5].equals(option.city) && row[0].contains(option.keyword)) {
				PoiInfo poi = new PoiInfo();
				poi.name = row[0];
				poi.phoneNum = row[1];
				poi.location = Places.location(row);
				poi.address = Places.address(row);
				found.add(poi);
			}
		}
		final PoiResult result = new PoiResult();
		if (found.isEmpty()) {
			result.error = SearchResult.ERRORNO.RESULT_NOT_FOUND;
		} else {
			int from = Math.min(option.pageNum * PAGE, found.size());
			result.pois.addAll(found.subList(from, Math.min(from + PAGE, found.size())));
		}
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (listener != null) {
					listener.onGetPoiResult(result);
				}
			}
		});
		return true;
	}

	public void destroy() {
		listener = null;
	}
}
