package com.baidu.mapapi.search.geocode;

import com.baidu.mapapi.search.core.SearchResult;

/** Stand-in for the Baidu search SDK here: the answer of a forward geocode, which nothing asks for. */
public class GeoCodeResult extends SearchResult {
}
