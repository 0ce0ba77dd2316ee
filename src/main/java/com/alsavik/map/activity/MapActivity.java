/*
 * Shows the places passed in the starting intent either as a list or as markers on a Baidu map,
 * and tracks the device's own location on that map. onCreate reads the Overlay list from the
 * "listdata" extra, binds the views, starts location updates and then adds one marker per place.
 * Markers are stored in listMarkers under a "latitude;longitude" key so that a tapped list row can
 * find its marker. Tapping a marker or a row fills one shared popup with that place's details and
 * pins it above the marker, and tapping the map removes it. viewMode and the header text switch
 * between the list and the map.
 */
package com.alsavik.map.activity;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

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
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MapActivity extends Activity implements View.OnClickListener {
	private MapView mMapView;
	private BaiduMap mBaiduMap;
	private ListView listView;
	/**
	 * Every layout, view id and drawable in this class is resolved through fakeR.getId with a type
	 * and a name.
	 */
	FakeR fakeR;
	Drawable drawablelist;
	Drawable drawablemap;
	List<Overlay> lists = new ArrayList<Overlay>();
	/**
	 * One popup view is reused for every place; toastview refills it and re-attaches it to the map
	 * each time.
	 */
	View itemPopView;
	int viewMode = 1;
	TextView tvName;
	TextView tvAddress;
	TextView tvTel;
	DisplayImageOptions options;
	ImageView ivLogo;
	TextView tvList;
	/**
	 * Created only when lists is non-empty, so it stays null for an empty or absent list.
	 */
	Map<String, Marker> listMarkers;
	/**
	 * A single icon shared by all markers.
	 */
	BitmapDescriptor bd;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		fakeR = new FakeR(MapActivity.this);
		// The same placeholder is used while loading, for an empty URI and on failure; nothing is
		// cached, and each load waits 1000 ms before it starts.
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(fakeR.getId("drawable", "options")) // 设置图片在下载期间显示的图片
				.showImageForEmptyUri(fakeR.getId("drawable", "options"))// 设置图片Uri为空或是错误的时候显示的图片
				.showImageOnFail(fakeR.getId("drawable", "options")) // 设置图片加载/解码过程中错误时候显示的图片
				.resetViewBeforeLoading(false)// 设置图片在下载前是否重置，复位
				.delayBeforeLoading(1000)// 下载前的延迟时间
				.cacheInMemory(false)// 是否緩存都內存中
				.cacheOnDisk(false)// 是否緩存都SD卡中
				.considerExifParams(false) // 是否考虑JPEG图像EXIF参数（旋转，翻转）
				.imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)// 设置图片以如何的编码方式显示
				.bitmapConfig(Bitmap.Config.ARGB_8888)// 设置图片的解码类型
				.displayer(new SimpleBitmapDisplayer()).handler(new Handler())
				.build();// 构建完成

		// Must precede initview, whose findViewById calls look in this layout.
		setContentView(fakeR.getId("layout", "activity_overlay"));
		bd = BitmapDescriptorFactory.fromResource(fakeR.getId("drawable","location"));
		// getSerializableExtra returns null when the extra is absent; initOverlay checks for that.
		lists = (List<Overlay>) getIntent().getSerializableExtra("listdata");
		// Order matters: initview sets mBaiduMap and the views that setListView, location and
		// initOverlay use.
		initview();
		setListView();
		location();
		initOverlay();
	}

	void setListView() {
		ListViewAdapter adapter = new ListViewAdapter(this, lists);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// This goes through onClick. It shows the map only while viewMode is 1, which is the
				// state in which the list is visible.
				tvList.performClick();
				// Switches to the map before centring, so the row's place is visible when the
				// popup appears.
				LatLng ll = new LatLng(lists.get(position).latitude,
						lists.get(position).longitude);
				// The key is built in the same "latitude;longitude" format used in initOverlay,
				// e.g. 37.87 and 112.55 give "37.87;112.55".
				toastview(listMarkers.get(ll.latitude + ";" + ll.longitude));
				setMapCenter(ll);
			}
		});
	}

	void location() {
		// 开启定位图层
		mBaiduMap.setMyLocationEnabled(true);

		// 定位初始化
		mLocClient = new LocationClient(this);
		// myListener is a field initializer, so it already exists when onCreate runs.
		mLocClient.registerLocationListener(myListener);

		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true);// 打开gps
		option.setCoorType("bd09ll"); // 设置坐标类型
		mLocClient.setLocOption(option);
		mLocClient.start();
	}

	void initview() {
		
		// Bounds must be set because setCompoundDrawables draws with the drawable's own bounds.
		drawablemap = getResources().getDrawable(fakeR.getId("drawable", "map"));
		drawablemap.setBounds(0, 0, drawablemap.getMinimumWidth(),
				drawablemap.getMinimumHeight());
		drawablelist = getResources().getDrawable(fakeR.getId("drawable", "list"));
		drawablelist.setBounds(0, 0, drawablelist.getMinimumWidth(),
				drawablelist.getMinimumHeight());
		listView = (ListView) findViewById(fakeR.getId("id", "listview"));
		mMapView = (MapView) findViewById(fakeR.getId("id", "bmapView"));
		// Inflated without a parent; it is only shown once toastview adds it to the map view.
		itemPopView = LayoutInflater.from(this).inflate(fakeR.getId("layout", "activity_overlay_toast"),
				null);
		tvName = (TextView) itemPopView.findViewById(fakeR.getId("id", "name"));
		tvAddress = (TextView) itemPopView.findViewById(fakeR.getId("id", "address"));
		tvTel = (TextView) itemPopView.findViewById(fakeR.getId("id", "tel"));
		ivLogo = (ImageView) itemPopView.findViewById(fakeR.getId("id", "iv"));
		mBaiduMap = mMapView.getMap();

		ImageView ivBack = (ImageView) findViewById(fakeR.getId("id", "ivBack"));
		tvList = (TextView) findViewById(fakeR.getId("id", "tvList"));

		// Start state matches viewMode 1: the list is visible and the label offers the map.
		tvList.setText("地图展示");
		tvList.setCompoundDrawables(drawablemap, null, null, null);

		tvList.setOnClickListener(this);
		ivBack.setOnClickListener(this);

		mBaiduMap.setOnMapClickListener(new BaiduMap.OnMapClickListener() {

			@Override
			public boolean onMapPoiClick(MapPoi arg0) {
				return false;
			}

			@Override
			public void onMapClick(LatLng arg0) {
				// Removing a view that isn't attached does nothing, so any map tap may call this.
				mMapView.removeView(itemPopView);
			}
		});

		itemPopView.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Returning false leaves touches on the popup unconsumed.
				return false;
			}
		});
	}
	
	void setMapCenter(LatLng cenpt)
	{
	MapStatus mMapStatus = new MapStatus.Builder().target(cenpt).build();
		
		MapStatusUpdate  mMapStatusUpdate=MapStatusUpdateFactory.newMapStatus(mMapStatus);
		// Applied at once, unlike the animated move done on the first location fix.
		mBaiduMap.setMapStatus(mMapStatusUpdate);
	}
	public void initOverlay() {
		if (lists != null && lists.size() > 0) {
			listMarkers = new HashMap<String, Marker>();
			for (Overlay lay : lists) {
				// 定义Maker坐标点
				LatLng point = new LatLng(lay.latitude, lay.longitude);
				// 构建MarkerOption，用于在地图上添加Marker
				MarkerOptions option = new MarkerOptions().position(point)
						.icon(bd).zIndex(5);
				// 在地图上添加Marker，并显示
				Marker mMarkerB = (Marker) mBaiduMap.addOverlay(option);
				// These keys are exactly the ones toastview reads back from the marker.
				Bundle bundle = new Bundle();
				bundle.putString("address", lay.address);
				bundle.putString("tel", lay.tel);
				bundle.putString("imgurl", lay.imgurl);
				bundle.putString("name", lay.name);
				bundle.putString("province",lay.province);
				bundle.putString("city",lay.city);
				bundle.putString("region",lay.region);
				mMarkerB.setExtraInfo(bundle);
				// Places with identical coordinates share a key, so only the last one's marker
				// stays reachable from the list.
				listMarkers.put(lay.latitude + ";" + lay.longitude, mMarkerB);
			}
			mBaiduMap.setOnMarkerClickListener(new BaiduMap.OnMarkerClickListener() {

				@Override
				public boolean onMarkerClick(Marker marker) {
					toastview(marker);
					// Returning true marks the tap as handled by this listener.
					return true;
				}
			});
		}
	}

	void toastview(final Marker marker) {
		// Resets the logo first, so the previous place's image isn't shown while the new one loads
		// or when there is no URL.
		BitmapDrawable placeholder =(BitmapDrawable) getResources().getDrawable(fakeR.getId("drawable", "address"));
		ivLogo.setImageBitmap(placeholder.getBitmap());
		// Detaching first keeps the shared view from being added to the map twice.
		mMapView.removeView(itemPopView);
		Bundle bun = marker.getExtraInfo();
		tvName.setText(bun.getString("name"));
		// Parts are joined with no separator, and a missing part becomes the text "null" through
		// string concatenation.
		tvAddress.setText(bun.getString("province")+bun.getString("city")
				+ bun.getString("region")+ bun.getString("address"));
		tvTel.setText(bun.getString("tel"));
		if (bun.getString("imgurl") != null
				&& !bun.getString("imgurl").equals("")) {
			ImageLoader.getInstance().displayImage(bun.getString("imgurl"),
					ivLogo, options, new ImageLoadingListener() {
						@Override
						public void onLoadingStarted(String arg0, View arg1) {

						}

						@Override
						public void onLoadingFailed(String arg0, View arg1,
								FailReason arg2) {
							// On failure the placeholder is also set as background; the image
							// already holds it from the reset above.
							ivLogo.setBackground(getResources().getDrawable(fakeR.getId("drawable", "address")));
						}

						@Override
						public void onLoadingComplete(String arg0, View arg1,
								Bitmap arg2) {
							ivLogo.setImageBitmap(arg2);
						}

						@Override
						public void onLoadingCancelled(String arg0, View arg1) {
						}
					});
		}
		MapViewLayoutParams.Builder builder = new MapViewLayoutParams.Builder();
		builder.layoutMode(MapViewLayoutParams.ELayoutMode.mapMode);
		// 屏幕尺寸
		WindowManager wm = getWindowManager();

		int width = wm.getDefaultDisplay().getWidth();

		// Integer math: a 1080-pixel-wide display gives a 972-pixel popup.
		builder.width(width * 9 / 10);
		builder.yOffset(-50);
		// In map mode the popup is anchored to the marker's coordinates and moves with the map;
		// yOffset shifts it 50 pixels from there.
		builder.position(marker.getPosition());
		builder.align(4, 16);
		mMapView.addView(itemPopView, builder.build());
	}

	/**
	 * viewMode 1 means the list is showing and the header offers the map. viewMode 2 means the
	 * map is showing.
	 */
	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == fakeR.getId("id", "tvList")) {
			if (viewMode == 1) {
				tvList.setText("列表展示");
				tvList.setCompoundDrawables(drawablelist, null, null, null);
				// The label always names the other view, so in mode 2 it offers the list.
				viewMode = 2;
				mMapView.setVisibility(View.VISIBLE);
				listView.setVisibility(View.GONE);
			} else {
				tvList.setText("地图展示");
				tvList.setCompoundDrawables(drawablemap, null, null, null);
				viewMode = 1;
				mMapView.setVisibility(View.GONE);
				listView.setVisibility(View.VISIBLE);
			}
		} else if (id == fakeR.getId("id", "ivBack")) {
			finish();
		}
	}

	@Override
	protected void onPause() {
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
		// Location is stopped before the map view is destroyed, so no new fix reaches a dead map.
		mLocClient.stop();
		// 关闭定位图层
		mBaiduMap.setMyLocationEnabled(false);
		mMapView.onDestroy();
		// The listener checks for null here and ignores any fix that arrives after destruction.
		mMapView = null;
		super.onDestroy();
	}

	/**
	 * Only the first fix moves the camera; later fixes update the location dot only.
	 */
	boolean isFirstLoc = true;// 是否首次定位
	LocationClient mLocClient;
	public MyLocationListenner myListener = new MyLocationListenner();

	/**
	 * 定位SDK监听函数
	 */
	public class MyLocationListenner implements BDLocationListener {

		@Override
		public void onReceiveLocation(BDLocation location) {
			// map view 销毁后不在处理新接收的位置
			if (location == null || mMapView == null)
				return;

			// When both coordinates equal Double.MIN_VALUE, fixed fallback coordinates are used in
			// their place.
			if (Double.MIN_VALUE == location.getLatitude()
					&& Double.MIN_VALUE == location.getLongitude()) {
				location.setLatitude(37.87);
				location.setLongitude(112.55);
			}
			// The direction is a constant 100; accuracy comes from the fix's radius.
			MyLocationData locData = new MyLocationData.Builder()
					.accuracy(location.getRadius()).direction(100)
					.latitude(location.getLatitude())
					.longitude(location.getLongitude()).build();
			mBaiduMap.setMyLocationData(locData);
			if (isFirstLoc) {
				isFirstLoc = false;
				LatLng ll = new LatLng(location.getLatitude(),
						location.getLongitude());
				MapStatus.Builder builder = new MapStatus.Builder();
				// Centres on the first fix at zoom 13 with animation.
				builder.target(ll).zoom(13.0f);
				mBaiduMap.animateMapStatus(MapStatusUpdateFactory
						.newMapStatus(builder.build()));
			}
		}

		public void onReceivePoi(BDLocation poiLocation) {
		}
	}

}
