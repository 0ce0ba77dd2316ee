/*
 * Lets the user pick a place on a Baidu map or from a city keyword search, and returns its
 * province, city, district, street address and name to the calling activity. onCreate builds the
 * views, binds the results list and starts location updates. The first location fix centers the
 * map and replaces the search city. Searches page through PoiSearch results into the shared lists,
 * which the list adapter displays. Tapping a list row or a map POI starts a reverse geocode. Its
 * callback either returns the result at once or shows a confirm popup, depending on pickMode, so
 * pickMode and selectname must be set before each lookup.
 */
package com.alsavik.map.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapPoi;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MapViewLayoutParams;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.baidu.mapapi.search.poi.OnGetPoiSearchResultListener;
import com.baidu.mapapi.search.poi.PoiCitySearchOption;
import com.baidu.mapapi.search.poi.PoiDetailResult;
import com.baidu.mapapi.search.poi.PoiIndoorResult;
import com.baidu.mapapi.search.poi.PoiResult;
import com.baidu.mapapi.search.poi.PoiSearch;

import java.util.ArrayList;
import java.util.List;

public class LocationActivity extends Activity implements View.OnClickListener,
		OnGetGeoCoderResultListener, OnGetPoiSearchResultListener {

	private MapView mMapView;
	private BaiduMap mBaiduMap;
	LinearLayout linearLayout;
	FakeR fakeR;
	/**
	 * Search results in display order. The adapter shows this list and onItemClick reads it by row
	 * position, so each change here is followed by setList and notifyDataSetChanged.
	 */
	List<Overlay> lists = new ArrayList<Overlay>();
	private ListView listView;
	private ListViewAdapter mAdapter;
	LocationClient mLocClient;
	public MyLocationListenner myListener = new MyLocationListenner();
	/**
	 * Cleared by the first location fix, so later fixes only move the location dot and never move
	 * the camera or replace city.
	 */
	boolean isFirstLoc = true;
	int dex = 1;
	BitmapDescriptor bd;
	Marker mMarkerB;
	List<Marker> listMarkers;
	EditText et;
	View itemPopView;
	TextView tvSearch, tvAddress, tvName;
	/**
	 * Keyword of the current search, kept so loadMoreData asks for later pages of the same text
	 * even if the field has since changed.
	 */
	String keystr;
	GeoCoder mSearch = null;

	/**
	 * Position of the last visible list row, recorded on every scroll and checked when scrolling
	 * stops.
	 */
	private int lastItem;
	private ProgressBar pb_load_progress;
	private TextView tv_load_more;
	private PoiSearch mPoiSearch = null;
	/**
	 * Result page last requested: 0 for a new search, raised by one for each load-more.
	 */
	private int loadIndex = 0;
	private int startIndex = 0;
	/**
	 * Search city used until a location fix reports a non-empty city name.
	 */
	private String city = "太原市";

	// 选点需要
	private String selectname, selectprovince, selectcity, selectdistrict,
			selectdetail;
	/**
	 * Chooses how a reverse-geocode result is handled: 1 returns it to the caller and finishes, 0
	 * shows the confirm popup.
	 */
	int pickMode = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		fakeR = new FakeR(this);
		// Layouts, drawables and ids are fetched by type and name through fakeR.
		setContentView(fakeR.getId("layout", "activity_location"));
		// One icon shared by every marker on the map, recycled in onDestroy.
		bd = BitmapDescriptorFactory.fromResource(fakeR.getId("drawable",
				"location"));
		// Order matters: setListView needs the listView found in initview, and location uses the
		// mBaiduMap set there.
		initview();
		setListView();
		location();
	}

	void initview() {
		linearLayout = (LinearLayout) findViewById(fakeR.getId("id",
				"traceroute_rootview"));
		linearLayout.setOnClickListener(this);
		listView = (ListView) findViewById(fakeR.getId("id", "listview"));
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// pickMode 1 makes the reverse-geocode callback return the result and finish at
				// once, without showing the confirm popup.
				pickMode = 1;
				// 反查地址
				Overlay overlay = lists.get(position);
				// Set before the lookup because the callback sends selectname as the name extra.
				selectname = overlay.name;
				mSearch.reverseGeoCode(new ReverseGeoCodeOption()
						.location(new LatLng(overlay.latitude, overlay.longitude)));

			}
		});

		mMapView = (MapView) findViewById(fakeR.getId("id","bmapView"));
		mBaiduMap = mMapView.getMap();
		// A single GeoCoder serves both list taps and map POI taps, and all its results arrive in
		// onGetReverseGeoCodeResult.
		mSearch = GeoCoder.newInstance();
		mSearch.setOnGetGeoCodeResultListener(this);
		// The popup is inflated once and reused; each showing removes it from the map before
		// adding it again.
		itemPopView = LayoutInflater.from(this).inflate(
				fakeR.getId("layout", "activity_location_toast"), null);
		tvAddress = (TextView) itemPopView
				.findViewById(fakeR.getId("id","address"));
		tvName = (TextView) itemPopView.findViewById(fakeR.getId("id","tvName"));
		TextView btConfirm = (TextView) itemPopView
				.findViewById(fakeR.getId("id","confirm"));
		TextView btCancel = (TextView) itemPopView.findViewById(fakeR.getId("id","cancel"));
		btConfirm.setOnClickListener(this);
		btCancel.setOnClickListener(this);
		ImageView ivBack = (ImageView) findViewById(fakeR.getId("id","ivBack"));
		tvSearch = (TextView) findViewById(fakeR.getId("id","tvsearch"));
		tvSearch.setOnClickListener(this);
		ivBack.setOnClickListener(this);
		et = (EditText) findViewById(fakeR.getId("id","etSearch"));
		et.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

				// Emptying the field swaps back from the results list to the map; new searches
				// start only from the search button.
				if (s.toString().trim() == null
						|| "".equals(s.toString().trim())) {
					listView.setVisibility(View.GONE);
					mMapView.setVisibility(View.VISIBLE);
				}

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});

		mBaiduMap.setOnMapClickListener(new BaiduMap.OnMapClickListener() {

			@Override
			public void onMapClick(LatLng point) {

			}

			@Override
			public boolean onMapPoiClick(MapPoi poi) {
				// 点下之前要清理
				pickMode = 0;
				// The old popup is detached before the new lookup. With pickMode at 0, the result
				// opens a fresh confirm popup through addOverlay.
				mMapView.removeView(itemPopView);
				selectname = poi.getName();
				mSearch.reverseGeoCode(new ReverseGeoCodeOption().location(poi
						.getPosition()));
				return true;
			}
		});

		// Returning true consumes touches on the popup so they do not reach the map beneath it.
		itemPopView.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
		});
		
		View loadView = LayoutInflater.from(this).inflate(
				fakeR.getId("layout","pulldown_footer"), null);
		tv_load_more = (TextView) loadView
				.findViewById(fakeR.getId("id","tv_load_more"));
		pb_load_progress = (ProgressBar) loadView
				.findViewById(fakeR.getId("id","pb_load_progress"));
		// Added with isSelectable false, so the footer is not a clickable row; it only shows
		// load-more text and progress.
		listView.addFooterView(loadView, null, false);
		listView.setFooterDividersEnabled(false);
	}

	void setListView() {
		mAdapter = new ListViewAdapter(this, lists);
		listView.setAdapter(mAdapter);
		listView.setOnScrollListener(onScrollListener);
	}

	/**
	 * 监听器
	 */
	AbsListView.OnScrollListener onScrollListener = new AbsListView.OnScrollListener() {
		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			// Loads the next page once scrolling stops with the footer in view. For example, with
			// an adapter count of 10, first visible row 4 and 7 visible rows, lastItem is 4 + 7 -
			// 1 = 10, which matches the count and triggers loadMoreData.
			if (lastItem == mAdapter.getCount() && scrollState == SCROLL_STATE_IDLE) {
				loadMoreData();
			}
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
			lastItem = firstVisibleItem + visibleItemCount - 1;
		}
	};

	void location() {
		// 开启定位图层
		mBaiduMap.setMyLocationEnabled(true);
		// 定位初始化
		mLocClient = new LocationClient(this);
		// Fixes are delivered to myListener, which moves the map and may change city.
		mLocClient.registerLocationListener(myListener);
		// POI检索
		mPoiSearch = PoiSearch.newInstance();
		mPoiSearch.setOnGetPoiSearchResultListener(this);
		// 定位设置
		LocationClientOption option = new LocationClientOption();
		option.setIsNeedAddress(true);// 返回的定位结果包含地址信息
		option.setOpenGps(true);// 打开gps
		option.setCoorType("bd09ll"); // 设置坐标类型
		mLocClient.setLocOption(option);
		// Starts delivery of fixes; stopped again in onDestroy.
		mLocClient.start();

	}

	/**
	 * 加载更多
	 */
	void loadMoreData() {
		tv_load_more.setVisibility(View.VISIBLE);
		tv_load_more.setText("正在加载中...");
		pb_load_progress.setVisibility(View.VISIBLE);
		// Raised before the request, so after a new search on page 0 the first load-more asks for
		// page 1.
		loadIndex++;
		// Results are appended to lists by onGetPoiResult, so pages build up in order.
		mPoiSearch.searchInCity((new PoiCitySearchOption()).city(city)
				.keyword(keystr).pageNum(loadIndex));
	}

	@Override
	public void onClick(View v) {

		if (v.getId() == fakeR.getId("id","tvsearch")) {
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			if (imm != null) {
				imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
			}
			searchButtonProcess();
		} else if (v.getId() == fakeR.getId("id","ivBack")) {
			finish();
		} else if (v.getId() == fakeR.getId("id","confirm")) {
			Intent intent = new Intent();
			intent.putExtra("province", selectprovince);
			intent.putExtra("city", selectcity);
			intent.putExtra("district", selectdistrict);
			intent.putExtra("address", selectdetail);
			intent.putExtra("name", selectname);
			// Returns the fields stored by the last reverse geocode, with the name of the tapped
			// POI.
			setResult(200, intent);
			finish();
		} else if (v.getId() == fakeR.getId("id","cancel")) {
			// Removes the picked marker and popup, then clears every overlay on the map.
			mMarkerB.remove();
			mMarkerB = null;
			mMapView.removeView(itemPopView);
			mBaiduMap.clear();
		} else if (v.getId() == fakeR.getId("id","traceroute_rootview")) {

		}

	}

	public void searchButtonProcess() {
		// A new search drops old rows and restarts paging at page 0.
		lists.clear();
		mAdapter.setList(lists);
		mAdapter.notifyDataSetChanged();
		loadIndex = 0;
		keystr = et.getText().toString();
		// A blank keyword clears the list but starts no search and keeps the map showing.
		if (keystr.trim() != null & !keystr.trim().equals("")) {
			listView.setVisibility(View.VISIBLE);
			mMapView.setVisibility(View.GONE);
			mPoiSearch.searchInCity((new PoiCitySearchOption()).city(city).keyword(keystr).pageNum(loadIndex));
		}
	}

	@Override
	public void onGetGeoCodeResult(GeoCodeResult arg0) {

	}

	// 地理位置反解
	@Override
	public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {
		// On failure only a toast is shown; the stored selection and the map stay as they were.
		if (result == null || result.error != SearchResult.ERRORNO.NO_ERROR) {
			Toast.makeText(LocationActivity.this, "抱歉，未能找到结果",
					Toast.LENGTH_LONG).show();
			return;
		} else {
			// Clears earlier markers so only the looked-up point is marked, and centers the map on
			// it.
			mBaiduMap.clear();
			mBaiduMap.addOverlay(new MarkerOptions().position(
					result.getLocation()).icon(bd));
			mBaiduMap.setMapStatus(MapStatusUpdateFactory.newLatLng(result
					.getLocation()));
			Toast.makeText(LocationActivity.this, result.getAddress(),
					Toast.LENGTH_LONG).show();

			selectprovince = result.getAddressDetail().province;
			selectcity = result.getAddressDetail().city;
			selectdistrict = result.getAddressDetail().district;
			// Street and street number are joined directly, with no separator.
			selectdetail = result.getAddressDetail().street
					+ result.getAddressDetail().streetNumber;
			// 选点调用
			if (pickMode == 1) {
				Intent intent = new Intent();
				intent.putExtra("province", selectprovince);
				intent.putExtra("city", selectcity);
				intent.putExtra("district", selectdistrict);
				intent.putExtra("address", selectdetail);
				intent.putExtra("name", selectname);
				setResult(200, intent);
				finish();
			} else {
				// Map POI taps end here: marker plus confirm popup, and the user decides.
				addOverlay(result);
			}
		}

	}

	// 添加覆盖物
	public void addOverlay(ReverseGeoCodeResult result) {
		MarkerOptions ooB = new MarkerOptions().position(result.getLocation())
				.icon(bd).zIndex(5);
		// Kept so the cancel button can remove this marker.
		mMarkerB = (Marker) (mBaiduMap.addOverlay(ooB));
		Bundle bundle = new Bundle();
		bundle.putString("address", result.getAddress());
		mMarkerB.setExtraInfo(bundle);
		mMapView.removeView(itemPopView);
		// The popup shows the stored parts joined directly, with the POI name on its own line.
		tvAddress.setText(selectprovince + selectcity + selectdistrict
				+ selectdetail);
		tvName.setText(selectname);
		MapViewLayoutParams.Builder builder = new MapViewLayoutParams.Builder();
		builder.layoutMode(MapViewLayoutParams.ELayoutMode.mapMode);
		WindowManager wm = LocationActivity.this.getWindowManager();
		int width = wm.getDefaultDisplay().getWidth();
		// Popup width is two thirds of the screen width; on a 1080-pixel-wide display that gives
		// 720.
		builder.width((width * 2) / 3);
		// Shifts the popup up by 60 so it sits above the marker icon rather than over it.
		builder.yOffset(-60);
		builder.position(mMarkerB.getPosition());
		// 弹窗水平居中、底部对齐到标记点
		builder.align(4, 16);
		mMapView.addView(itemPopView, builder.build());
	}

	@Override
	public void onGetPoiDetailResult(PoiDetailResult arg0) {

	}

	@Override
	public void onGetPoiResult(PoiResult result) {
		// Not found ends paging quietly: a toast, and the footer text and progress bar are hidden.
		if (result == null
				|| result.error == SearchResult.ERRORNO.RESULT_NOT_FOUND) {
			Toast.makeText(this, "未找到结果", Toast.LENGTH_LONG).show();
			tv_load_more.setVisibility(View.GONE);
			pb_load_progress.setVisibility(View.GONE);
			return;
		}
		if (result.error == SearchResult.ERRORNO.NO_ERROR) {
			List<PoiInfo> pois = result.getAllPoi();
			if (pois != null && pois.size() > 0) {
				for (int i = 0; i < pois.size(); i++) {
					PoiInfo poi = pois.get(i);
					Overlay o = new Overlay();
					// Province, city and region are set to empty strings, since POI results do not
					// fill them here.
					o.province = o.city = o.region = "";
					o.address = poi.address;
					o.tel = poi.phoneNum;
					o.name = poi.name;
					o.latitude = poi.location.latitude;
					o.longitude = poi.location.longitude;
					// Appended, not replaced, so each page adds to the rows already shown.
					lists.add(o);
				}
				mAdapter.setList(lists);
				mAdapter.notifyDataSetChanged();
				tv_load_more.setVisibility(View.GONE);
			} else {
				// An empty page leaves the footer text visible, saying there is no more, and hides
				// only the progress bar.
				tv_load_more.setText("没有更多了");
			}
			pb_load_progress.setVisibility(View.GONE);

		} else {
			// Other errors hide the footer without a message.
			tv_load_more.setVisibility(View.GONE);
			pb_load_progress.setVisibility(View.GONE);
		}

	}

	@Override
	public void onGetPoiIndoorResult(PoiIndoorResult arg0) {

	}

	/**
	 * 定位
	 */
	public class MyLocationListenner implements BDLocationListener {

		@Override
		public void onReceiveLocation(BDLocation location) {
			// map view 销毁后不在处理新接收的位置
			if (location == null || mMapView == null) {
				return;
			}
			// When the fix reports Double.MIN_VALUE for both coordinates, fixed coordinates are
			// used instead so the map still has a point to show.
			if (Double.MIN_VALUE == location.getLatitude()
					&& Double.MIN_VALUE == location.getLongitude()) {
				location.setLatitude(37.87);
				location.setLongitude(112.55);
			}
			// Direction is fixed at 100 for every fix; only accuracy and position come from the
			// location.
			MyLocationData locData = new MyLocationData.Builder()
					.accuracy(location.getRadius())
					// 此处设置开发者获取到的方向信息，顺时针0-360
					.direction(100).latitude(location.getLatitude())
					.longitude(location.getLongitude()).build();
			mBaiduMap.setMyLocationData(locData);
			// Only the first fix moves the camera and may replace the search city; later fixes
			// just refresh the location dot.
			if (isFirstLoc) {
				isFirstLoc = false;
				LatLng ll = new LatLng(location.getLatitude(),
						location.getLongitude());
				MapStatus.Builder builder = new MapStatus.Builder();
				// Zooms to level 20 on the current position.
				builder.target(ll).zoom(20.0f);
				// 移动到当前位置
				mBaiduMap.animateMapStatus(MapStatusUpdateFactory
						.newMapStatus(builder.build()));

				// A null or empty city keeps the previous search city.
				if (location.getCity() != null && !location.getCity().equals("")) {
					city=location.getCity();
				}
			}
		}

		public void onReceivePoi(BDLocation poiLocation) {
		}
	}

	/**
	 * 移动至指定点
	 * 
	 * @param cenpt 目标中心点
	 */
	void setMapCenter(LatLng cenpt) {
		// Moves the map at once, without the animation used for the first fix.
		MapStatus mMapStatus = new MapStatus.Builder().target(cenpt).build();
		MapStatusUpdate mMapStatusUpdate = MapStatusUpdateFactory
				.newMapStatus(mMapStatus);
		mBaiduMap.setMapStatus(mMapStatusUpdate);
	}

	@Override
	protected void onPause() {
		// The map view is paused and resumed along with the activity.
		mMapView.onPause();
		super.onPause();
	}

	@Override
	protected void onResume() {
		mMapView.onResume();
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		// Searches and location updates stop before the map view is destroyed; mMapView is then
		// set to null so late location callbacks return early.
		mPoiSearch.destroy();
		mSearch.destroy();
		mLocClient.stop();
		// 关闭定位图层
		mBaiduMap.setMyLocationEnabled(false);
		mMapView.onDestroy();
		mMapView = null;
		bd.recycle();
		super.onDestroy();
	}

}
