/*
 * Runs once when the app process starts and sets up the shared ImageLoader singleton with its
 * default configuration, so activities that call displayImage find it ready.
 */
package com.example.carhelp;

import android.app.Application;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

/**
 * 应用启动时初始化图片加载
 */
public class CarHelpApplication extends Application {

	@Override
	public void onCreate() {
		super.onCreate();
		ImageLoader.getInstance().init(
				ImageLoaderConfiguration.createDefault(this));
	}
}
