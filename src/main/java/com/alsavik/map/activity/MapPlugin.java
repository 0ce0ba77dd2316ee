/*
 * A Cordova plugin that handles four actions from JavaScript. "echo" turns a JSON array of places
 * into Overlay objects and opens MapActivity with them. "selectAddress" opens LocationActivity for
 * a result, "getCurrentPosition" runs a one-shot location lookup that reports the city, and
 * "initsdk" sets up the image loader and the Baidu map SDK. Each of these stores its
 * CallbackContext in one shared field, and onActivityResult and the location listener answer
 * through whichever was stored last. Any other action goes to CordovaPlugin.execute.
 */
package com.alsavik.map.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.util.Log;
import android.view.View;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.SDKInitializer;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MapPlugin extends CordovaPlugin {
	CallbackContext callbackContext;
	@Override
	public boolean execute(String action, JSONArray args,
			CallbackContext callbackContext) throws JSONException {
		// Remains true for all four handled actions; only the fallback path can change it.
		boolean flag = true;
		if ("echo".equals(action)) {
			this.callbackContext=callbackContext;
			List<Overlay> lists=new ArrayList<Overlay>();
			if(args!=null&&args.length()>0)
			{
			for (int i = 0; i < args.length(); i++) {
				JSONObject o =args.getJSONObject(i);
				Overlay lay=new Overlay();
				// getString throws JSONException when a key is absent, and that exception leaves
				// execute.
				Log.i("test", o.getString("name")+";");
				lay.name=o.getString("name");
				lay.agencyId=o.getString("agencyId");
				lay.city=o.getString("cityName");
				lay.province=o.getString("province");
				lay.region=o.getString("regionName");
				lay.tel=o.getString("phone");
				// Blank or missing coordinate text leaves the field at its 0.0 default.
				if(o.getString("latitude")!=null&&!o.getString("latitude").trim().equals(""))
				{
					lay.latitude=Double.parseDouble(o.getString("latitude"));
				}
				// The longitude is read from the key "lonitude".
				if(o.getString("lonitude")!=null&&!o.getString("lonitude").trim().equals(""))
				{
					lay.longitude=Double.parseDouble(o.getString("lonitude"));
				}
				lay.address=o.getString("address");
				lay.imgurl=o.getString("logo");
				lists.add(lay);
			}
		}
			Intent intent =new Intent(this.cordova.getActivity(),MapActivity.class);
			// Both ArrayList and Overlay are Serializable, so the list can travel as one extra.
			intent.putExtra("listdata", (Serializable)lists);
			this.cordova.getActivity().startActivity(intent);
		} else if ("selectAddress".equals(action)) {
			this.callbackContext=callbackContext;
			Log.i("test", "selectAddress:"+callbackContext.getCallbackId());
			Intent intent =new Intent(this.cordova.getActivity(),LocationActivity.class);
			if (cordova != null) {
				cordova.setActivityResultCallback(this);
				// Request code 0 is what onActivityResult matches.
				cordova.startActivityForResult(this, intent, 0);
		    }
		}
		else if ("getCurrentPosition".equals(action)) {
			this.callbackContext=callbackContext;
			Log.i("test", "getCurrentPosition:"+callbackContext.getCallbackId());
			location();
		}
		// 图片加载及地图SDK的初始化配置
		else if ("initsdk".equals(action)) {
			 DisplayImageOptions defaultOptions = new DisplayImageOptions.Builder()  
			            .cacheInMemory(true)  
			            .cacheOnDisk(true)  
			            .build();  
			    ImageLoaderConfiguration config = ImageLoaderConfiguration.createDefault(this.cordova.getActivity());// 配置ImageLoader  
			    // Configures the shared ImageLoader singleton that MapActivity's displayImage
			    // calls use.
			    ImageLoader.getInstance().init(config);
			this.callbackContext=callbackContext;
			Log.i("test", "initsdk:"+callbackContext.getCallbackId());
			SDKInitializer.initialize(this.cordova.getActivity().getApplicationContext());
			// Of the four actions, only this one answers right away; the others answer later or
			// not at all.
			callbackContext.success();
		}
		 else {
			flag = super.execute(action, args, callbackContext);
		}
		return flag;
		
	}
	

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		// A result is sent back only for resultCode 200; any other result leaves the callback
		// unanswered.
		if(requestCode==0&&resultCode==200)
		{
			String name=intent.getStringExtra("name");
			String province=intent.getStringExtra("province");
			String city=intent.getStringExtra("city");
			String district=intent.getStringExtra("district");
			String address=intent.getStringExtra("address");
			JSONObject obj=new JSONObject();
			try {
				obj.put("province", province);
				obj.put("city", city);
				obj.put("district", district);
				obj.put("address", address);
				obj.put("name", name);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// Sends the object even if a put failed, with the fields added before the failure.
			callbackContext.success(obj);
		}
	  }

	// 获取城市方法
	void location() {
		// A client still waiting for its fix is stopped before it is replaced.
		if (mLocClient != null) {
			mLocClient.stop();
		}
		// 定位初始化
		mLocClient = new LocationClient(this.cordova.getActivity());
		// Each call creates a new client. The listener stops and drops it after the first fix.
		mLocClient.registerLocationListener(myListener);

		LocationClientOption option = new LocationClientOption();
		// Asks for address data, which getCity in the listener depends on.
		option.setIsNeedAddress(true);
		option.setOpenGps(true);// 打开gps
		option.setCoorType("bd09ll"); // 设置坐标类型
		mLocClient.setLocOption(option);
		mLocClient.start();
	}

	LocationClient mLocClient;
	public MyLocationListenner myListener = new MyLocationListenner();

	/**
	 * 定位SDK监听函数
	 */
	public class MyLocationListenner implements BDLocationListener {

		@Override
		public void onReceiveLocation(BDLocation location) {
			// A null fix reports an error.
			if (location == null) {
				// Both a null fix and a fix without a city report the same error text.
				callbackContext.error("定位失败");
			} else {
				String city = "";
				if (location.getCity() != null
						&& !location.getCity().equals("")) {
					city = location.getCity();
					callbackContext.success(city);
				} else {
					callbackContext.error("定位失败");
				}
			}
			// One fix per request: after answering, the client is stopped and released.
			mLocClient.stop();
			mLocClient = null;
		}
	}
	
	
	
	/**
	 * If any one of the four permissions is missing, all four are requested together.
	 */
	@SuppressLint("NewApi")
	public void requestPermission(View v){
		
		// 校验是否已具有定位、存储和电话状态权限
		if (  this.cordova.getActivity().checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION)
				!= PackageManager.PERMISSION_GRANTED
				|| this.cordova.getActivity().checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION)
				!= PackageManager.PERMISSION_GRANTED
				|| this.cordova.getActivity().checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
				!= PackageManager.PERMISSION_GRANTED
				|| this.cordova.getActivity().checkSelfPermission(Manifest.permission.READ_PHONE_STATE)
				!= PackageManager.PERMISSION_GRANTED
				) {
			
			
			this.cordova.getActivity().requestPermissions(PERMISSIONS_NEEDED,REQUEST_PERMISSIONS);
		} 
	}
	private static final int REQUEST_PERMISSIONS = 1;
	private static String[] PERMISSIONS_NEEDED = {Manifest.permission.ACCESS_COARSE_LOCATION,Manifest.permission
			.ACCESS_FINE_LOCATION,Manifest.permission.WRITE_EXTERNAL_STORAGE,Manifest.permission.READ_PHONE_STATE};
	  
	@Override
	public void onRequestPermissionResult(int requestCode,
			String[] permissions, int[] grantResults)
			throws JSONException {
		// Every result must be granted; the request code is then checked only for logging.
		if (verifyPermissions(grantResults)) {
			if(requestCode==REQUEST_PERMISSIONS)
			{
				Log.i("test", "onRequestPermissionResult:回调了");
			}
		} 
		else
			super.onRequestPermissionResult(requestCode, permissions, grantResults);
	}
	/**
	 * Returns true only when the array is non-empty and every entry is granted; for example,
	 * {GRANTED, DENIED} gives false.
	 */
	public static boolean verifyPermissions(int[] grantResults){
		// At least one result must be checked.
		if(grantResults.length < 1){
			return false;
		}

		// Verify that each required permission has been granted, otherwise return false.
		for (int result : grantResults) {
			if (result != PackageManager.PERMISSION_GRANTED) {
				return false;
			}
		}
		return true;
	}
}
