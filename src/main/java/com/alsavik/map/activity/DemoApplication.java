/*
 * Initializes the Baidu map SDK with the application context when the process's Application object
 * is created.
 */
package com.alsavik.map.activity;

import android.app.Application;

import com.baidu.mapapi.SDKInitializer;

public class DemoApplication extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        /***
         * 初始化百度地图sdk
         */
        SDKInitializer.initialize(this);
    }
}
