/*
 * Cordova plugin that serves four JavaScript actions: reporting the resource version, unpacking a
 * wgt resource package, reporting the package versionCode and versionName, and launching the APK
 * installer. The resource actions use a local folder "<external storage>/<app label>/" from
 * getLocalPath, which is null when external storage is not mounted. Each handler answers through
 * the callback context and returns true. Launching the installer first deletes that local folder.
 */
package com.valmelio.plugins;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.util.Log;

import java.io.File;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.json.JSONException;

/**
 * 本插件主要实现 获取当前版本号，通过wgt包进行资源升级，以及安装app
 *
 */
public class AppPlugin extends CordovaPlugin {

	private static final String TAG = "com.valmelio.plugins.AppPlugin";

	private static final String ACTION_GETLOCALVERSION = "getLocalVersion";
	private static final String ACTION_INSTALLWGT = "installWgt";
	private static final String ACTION_GETLOCALVERSIONCODE = "getLocalVersionCode";
	private static final String ACTION_INSTALLAPP = "installApp";

	/**
	 * Both storage permissions are requested together by verifyStoragePermissions.
	 */
	private static String[] PERMISSIONS_STORAGE = { Manifest.permission.READ_EXTERNAL_STORAGE,
			Manifest.permission.WRITE_EXTERNAL_STORAGE };
	
	/**
	 * Request code handed to requestPermissions; onRequestPermissionResult receives it back.
	 */
	private static final int REQUEST_EXTERNAL_STORAGE = 1;
	/**
	 * 获取JS指令并调用相应的操作
	 */
	@Override
	public boolean execute(String action, JSONArray args, CallbackContext callbackContext)
			throws JSONException {
		boolean bool_result = false;// 是否调用操作结果

		// 获取当前的app版本信息
		if (ACTION_GETLOCALVERSION.equals(action)) {
			bool_result = getLocalVersion(callbackContext);
		}
		else if (ACTION_INSTALLWGT.equals(action)) {
			bool_result = installWgt(args, callbackContext);
		}
		else if (ACTION_GETLOCALVERSIONCODE.equals(action)) {
			bool_result = getLocalVersionCode(callbackContext);
		}
		else if (ACTION_INSTALLAPP.equals(action)) {
			bool_result = installApp(args, callbackContext);
		}
		else {// 参数错误
			// Unknown actions get an INVALID_ACTION result and still return true, so the reply
			// goes out only through this callback.
			Log.w(TAG, "Invalid action passed: " + action);
			PluginResult pluginresult = new PluginResult(PluginResult.Status.INVALID_ACTION);
			callbackContext.sendPluginResult(pluginresult);
			bool_result = true;
		}

		return bool_result;
	}
	/**
	 * Returns true when write permission is already granted. Otherwise it starts the asynchronous
	 * request and returns false at once, with the answer arriving later in
	 * onRequestPermissionResult. checkSelfPermission needs API 23, hence the lint suppression.
	 */
	@SuppressLint("NewApi") 
	public boolean verifyStoragePermissions(Activity activity) {
	    // Check if we have write permission
		boolean bool_result = true;// 是否调用操作结果
		int permission = cordova.getActivity().checkSelfPermission( Manifest.permission.WRITE_EXTERNAL_STORAGE);
	    if (permission != PackageManager.PERMISSION_GRANTED) {
	        // We don't have permission so prompt the user
	    	cordova.getActivity().requestPermissions(
	                PERMISSIONS_STORAGE,
	                REQUEST_EXTERNAL_STORAGE
	                );
	        bool_result = false;
	    }
	    return bool_result;
	}
	@Override
	public void onRequestPermissionResult(int requestCode, String[] permissions,
                                          int[] grantResults) throws JSONException {
		Log.i("test","002");
	    // Nothing here acts on the grant result; it is only logged and passed on to the base
	    // class.
	    super.onRequestPermissionResult(requestCode, permissions, grantResults);
	}
	/**
	 * 获取本地app版本
	 * 
	 * @param callbackContext
	 * @return
	 */
	private boolean getLocalVersion(CallbackContext callbackContext) {
		// The version comes from the local version file first, then from the config XML. With no
		// storage it fails without trying the XML.
		Activity activity = cordova.getActivity();
		String path = getLocalPath(activity);
		if (path == null) {// 没有sdcard
			callbackContext.error("没有sdcard，不支持本地资源升级");
		}
		else {
			// 读取本地版本文件
			String version = VersionUtil.readVersion(path);
			// A blank or whitespace-only version counts as missing, so the search moves on to the
			// next source.
			if (version != null && !"".equals(version.trim())) {
				callbackContext.success(version);
			}
			else {
				// 通过XML取version
				ConfigXmlParserSub parser = new ConfigXmlParserSub();
				version = parser.getVersionInfo(activity);
				if (version != null && !"".equals(version.trim())) {
					callbackContext.success(version);
				}
				else {
					callbackContext.error("获取版本失败");
				}
			}
		}
		return true;
	}

	/**
	 * 安装wgt包
	 * 
	 * @param args
	 * @param callbackContext
	 * @return
	 * @throws JSONException
	 */
	private boolean installWgt(JSONArray args, CallbackContext callbackContext)
			throws JSONException {
		// Storage is checked before any argument is read, so with no storage the arguments are
		// never parsed.
		Activity activity = cordova.getActivity();
		boolean bool_result = false;// 是否调用操作结果
		String path = getLocalPath(activity);
		if (path == null) {// 没有sdcard
			callbackContext.error("没有sdcard，不支持资源升级");
			return true;
		}
		// args[0] is the wgt package path and args[1] is the version string to record.
		String url = args.getString(0);
		if(!url.startsWith("/") && url.indexOf("file://") > -1){
			url = url.replaceAll("file://","");
		}
		//参数0:要解压缩的wgt包 参数1:要安装的版本资源
		bool_result = VersionUtil.Unzip(url,path) && VersionUtil.writeVersionToLocal(args.getString(1), path);
		if (bool_result) {
			callbackContext.success("安装成功");
		}
		else {
			callbackContext.error("安装失败");
		}
		return true;
	}

	/**
	 * 获取本地app版本号
	 * 
	 * @param callbackContext
	 * @return
	 */
	private boolean getLocalVersionCode(CallbackContext callbackContext) {
		Activity activity = cordova.getActivity();
		try {
			PackageInfo pi = activity.getPackageManager().getPackageInfo(
					activity.getPackageName(), 0);
			// The two values are joined with a comma, e.g. versionCode 12 and versionName "1.2.0"
			// give "12,1.2.0".
			String versionCode = pi.versionCode + "," + pi.versionName;
			if (versionCode != null && !"".equals(versionCode.trim())) {
				callbackContext.success(versionCode);
			}
			else {
				callbackContext.error("获取版本失败");
			}
		}
		catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			callbackContext.error("获取版本失败");
		}
		return true;
	}

	/**
	 * 安装app
	 * 
	 * @param args
	 * @param callbackContext
	 * @return
	 * @throws JSONException
	 */
	private boolean installApp(JSONArray args, CallbackContext callbackContext)
			throws JSONException {
		String path = args.getString(0);
		if(!path.startsWith("/") && path.indexOf("file://") > -1){
			path = path.replaceAll("file://","");
		}
		File apkfile = new File(path);
		if (!apkfile.exists()) {
			callbackContext.error("安装失败");
		}
		else {
			Intent i = new Intent(Intent.ACTION_VIEW);
			i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			i.setDataAndType(Uri.fromFile(apkfile),
					"application/vnd.android.package-archive");
			Activity activity = cordova.getActivity();
			// The unpacked resources are removed before the installer starts, so a later
			// getLocalVersion can no longer read the local version file from this folder.
			String localPath = getLocalPath(activity);
			if (localPath != null) {// 没有sdcard时没有本地资源
				deleteFolder(localPath);
			}
			activity.startActivity(i);
			// Success means only that the installer activity was started, not that the
			// installation finished.
			callbackContext.success("安装成功");
		}

		return true;
	}

	/**
	 * 取得存储卡的路径
	 * 
	 * @return
	 */
	public String getSDPath() {
		// Returns null when external storage is not in the mounted state.
		String sdDir = null;

		boolean sdCardExist = Environment.getExternalStorageState().equals(
				android.os.Environment.MEDIA_MOUNTED);// 判断sd卡是否存在

		if (sdCardExist) {
			File sd = Environment.getExternalStorageDirectory();
			sdDir = sd.toString();
		}
		else {
			Log.w(TAG,"没有sdcard");
		}
		return sdDir;
	}

	/**
	 * 本地路径
	 * 
	 * @return
	 */
	public String getLocalPath(Activity activity) {
		String path = null;
		if (getSDPath() == null) {
			Log.w(TAG, "没有sdcard");
		}
		else {
			PackageManager pm = activity.getPackageManager();
			String appName = activity.getApplicationInfo().loadLabel(pm).toString();
			// The app label becomes the folder name, e.g. root "/storage/emulated/0" and label
			// "Demo" give "/storage/emulated/0/Demo/".
			path = getSDPath() + "/" + appName + "/";
		}
		return path;
	}

	/**
	 * 删除目录（文件夹）以及目录下的文件
	 * 
	 * @param sPath
	 *            被删除目录的文件路径
	 * @return 目录删除成功返回true，否则返回false
	 */
	public boolean deleteFolder(String sPath) {
		// A missing path returns false; otherwise it goes to file or directory deletion according
		// to its type.
		boolean flag = false;
		File file = new File(sPath);
		// 判断目录或文件是否存在
		if (!file.exists()) { // 不存在返回 false
			return flag;
		}
		else {
			// 判断是否为文件
			if (file.isFile()) { // 为文件时调用删除文件方法
				return deleteFile(sPath);
			}
			else { // 为目录时调用删除目录方法
				return deleteDirectory(sPath);
			}
		}
	}

	/**
	 * 删除目录（文件夹）以及目录下的文件
	 * 
	 * @param sPath
	 *            被删除目录的文件路径
	 * @return 目录删除成功返回true，否则返回false
	 */
	public boolean deleteDirectory(String sPath) {
		// 如果sPath不以文件分隔符结尾，自动添加文件分隔符
		if (!sPath.endsWith(File.separator)) {
			// Appending the separator keeps the later child paths and the directory check working
			// on a normalized directory path.
			sPath = sPath + File.separator;
		}
		File dirFile = new File(sPath);
		// 如果dir对应的文件不存在，或者不是一个目录，则退出
		if (!dirFile.exists() || !dirFile.isDirectory()) {
			return false;
		}
		boolean flag = true;
		// 删除文件夹下的所有文件(包括子目录)
		File[] files = dirFile.listFiles();
		// Deletion is depth-first and stops at the first child that fails, leaving the remaining
		// entries in place.
		for (int i = 0; i < files.length; i++) {
			// 删除子文件
			if (files[i].isFile()) {
				flag = deleteFile(files[i].getAbsolutePath());
				if (!flag)
					break;
			} // 删除子目录
			else {
				flag = deleteDirectory(files[i].getAbsolutePath());
				if (!flag)
					break;
			}
		}
		// The directory itself is deleted only after every child was removed, since File.delete
		// fails on a non-empty directory.
		if (!flag)
			return false;
		// 删除当前目录
		if (dirFile.delete()) {
			return true;
		}
		else {
			return false;
		}
	}

	/**
	 * 删除单个文件
	 * 
	 * @param sPath
	 *            被删除文件的文件名
	 * @return 单个文件删除成功返回true，否则返回false
	 */
	public boolean deleteFile(String sPath) {
		// Returns false for anything that is not an existing regular file, including directories.
		boolean flag = false;
		File file = new File(sPath);
		// 路径为文件且不为空则进行删除
		if (file.isFile() && file.exists()) {
			flag = file.delete();
		}
		return flag;
	}
}
