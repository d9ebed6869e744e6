/*
 * Splash screen that resumes push if it was stopped, starts a location request and, after three
 * seconds, routes the user from values stored in preferences. On first launch it marks the guide
 * as seen and opens the guide screen. Otherwise a stored phone number plus a role picks the main
 * screen, and any other case goes to login. Location fixes are written to preferences, and updates
 * stop when the activity pauses, or after twelve seconds if no fix has arrived.
 */
package com.example.carhelp.welcome;

import android.app.Activity;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import cn.jpush.android.api.JPushInterface;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.LocationManagerProxy;
import com.example.carhelp.LoginActivity;
import com.example.carhelp.MainActivity;
import com.example.carhelp.R;
import com.example.carhelp.TabHostActivity;
import com.example.carhelp.tools.Destroy;
import com.example.carhelp.tools.SharedFileUtil;

/**
 * Implementing Runnable lets the activity post itself as the twelve-second location timeout.
 */
public class WelcomeActivity extends Activity implements
		AMapLocationListener, Runnable {

	SharedFileUtil user;
	private LocationManagerProxy aMapLocManager = null;
	/**
	 * Built while the activity is constructed on the main thread, so the delayed timeout runs on
	 * the main thread.
	 */
	private Handler handler = new Handler();
	/**
	 * Stays null until the first non-null fix arrives, and run() uses this to tell whether the
	 * timeout should stop location.
	 */
	private AMapLocation aMapLocation;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_welcome);
		Destroy.addActivity(this);
		// 引入SharedPreference文件
		user = new SharedFileUtil(this);
		if (JPushInterface.isPushStopped(getApplicationContext())) {// 判断推送是否停止
			JPushInterface.resumePush(getApplicationContext());
		}

		/** 得到高德地图对象 */
		aMapLocManager = LocationManagerProxy.getInstance(this);
		/** 开始定位 */
		aMapLocManager.requestLocationUpdates("lbs", 2000, 10, this);
		
		// 12秒后仍未定位成功则停止定位
		handler.postDelayed(this, 12000);
		
		// Runs on a background thread that sleeps three seconds before deciding where to go. With
		// "isfirst" equal to "1" and a non-blank "tel", a role of "1" opens TabHostActivity, a
		// role of "0" opens MainActivity and any other role opens login. A blank "tel" always
		// opens login.
		new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					Thread.sleep(3000);
					// 是否需要引导页判断 .1是不需要 0是需要
					if ("1".equals(user.getData("isfirst", ""))) {
						// 是否需要登录判断
						if (user.getData("tel", "").trim().length() > 0) {
							// 角色判断
							if ("1".equals(user.getData("role", ""))) {
								Intent intent = new Intent(
										WelcomeActivity.this,
										TabHostActivity.class);
								startActivity(intent);
								finish();
							} else if ("0".equals(user.getData("role", ""))) {
								Intent intent = new Intent(
										WelcomeActivity.this,
										MainActivity.class);
								startActivity(intent);
								finish();
							} else {
								startActivity(new Intent(WelcomeActivity.this, LoginActivity.class));
								finish();
							}
						} else {
							Intent intent = new Intent(WelcomeActivity.this,
									LoginActivity.class);
							startActivity(intent);
							finish();
						}

					} else {
						// The flag is saved before the guide opens, so a missing or non-"1" value
						// shows the guide only once. The next launch then takes the routing
						// branch.
						user.saveData("isfirst", "1");
						// 发送handler通知
						Message msg = handlers.obtainMessage(200);
						handlers.sendMessage(msg);
					}

				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
		}).start();

	}

	/**
	 * Message 200 opens the guide and finishes the splash screen, and any other message is
	 * ignored.
	 */
	private Handler handlers = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			// 判断是引导页发送的handler
			if (msg.what == 200) {
				Intent intent = new Intent(WelcomeActivity.this,
						GuideActivity.class);
				startActivity(intent);
				finish();
			}
		};

	};

	@Override
	protected void onPause() {
		super.onPause();
		// Once routing starts another screen and finishes this one, this pause is what ends the
		// location updates.
		stopLocation();// 停止定位
	}

	/**
	 * Setting the manager to null makes a second call do nothing, for example when the timeout
	 * fires after the activity has already paused.
	 */
	private void stopLocation() {

		if (aMapLocManager != null) {
			aMapLocManager.removeUpdates(this);
			aMapLocManager.destory();
		}
		aMapLocManager = null;
	}

	/**
	 * Fixes are handled only by the AMapLocation overload below, so this one does nothing.
	 */
	@Override
	public void onLocationChanged(Location location) {

	}

	@Override
	public void onProviderDisabled(String provider) {

	}

	@Override
	public void onProviderEnabled(String provider) {

	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {

	}

	@Override
	public void onLocationChanged(AMapLocation location) {

		if (location != null) {
			this.aMapLocation = location;// 判断超时机制
			Bundle locBundle = location.getExtras();
			if (locBundle != null) {
				// 缓存地址描述
				user.saveData("Address", locBundle.getString("desc"));
			}
			// The coordinates are stored as strings, so a latitude of 31.2 is saved as "31.2".
			user.saveData("latitude", location.getLatitude()+"");// 纬度
			user.saveData("longitude", location.getLongitude()+"");
			user.saveData("city", location.getCity());
		}
	}

	@Override
	public void run() {
		// If a fix arrived within twelve seconds, updates carry on until onPause stops them.
		if (aMapLocation == null) {
			stopLocation();// 销毁掉定位
		}
	}

}
