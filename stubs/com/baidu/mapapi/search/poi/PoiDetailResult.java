package com.baidu.mapapi.search.poi;

import com.baidu.mapapi.search.core.SearchResult;

/** Stand-in for the Baidu search SDK here: the answer of a place detail search, which nothing asks for. */
public class PoiDetailResult extends SearchResult {
}
