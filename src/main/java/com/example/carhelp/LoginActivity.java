/*
 * Logs the user in and, while the screen is up, gathers a one-off location fix. onCreate starts
 * AMap location updates and schedules this object as a Runnable 12 seconds later; run stops the
 * updates if no fix has arrived, and onPause always stops them. Each fix caches the address
 * description, latitude, longitude and city in SharedFileUtil, where the login request and other
 * screens read them back. A successful login stores the returned profile fields and routes by
 * role: "0" to MainActivity, "1" to TabHostActivity.
 */
package com.example.carhelp;

import android.app.Activity;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.LocationManagerProxy;
import com.example.carhelp.Shop.RegistActivityS;
import com.example.carhelp.tools.AsyncHttpHelper;
import com.example.carhelp.tools.Destroy;
import com.example.carhelp.tools.SharedFileUtil;
import com.example.carhelp.tools.UrlCommon;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * 登录
 */
public class LoginActivity extends Activity implements View.OnClickListener,
		AMapLocationListener, Runnable {

	EditText uername_tel, uername_pwd;
	Button btn_1, btn_2;
	TextView tv_wangjimima;
	SharedFileUtil user;
	/**
	 * Set to null by stopLocation, so later stop calls skip the removal and teardown.
	 */
	private LocationManagerProxy aMapLocManager = null;
	private Handler handler = new Handler();
	/**
	 * Becomes non-null once any fix arrives; run uses it to decide whether updates should be
	 * stopped.
	 */
	private AMapLocation aMapLocation;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		Destroy.addActivity(this);
		user = new SharedFileUtil(this);

		uername_tel = (EditText) findViewById(R.id.uername_tel);
		uername_pwd = (EditText) findViewById(R.id.uername_pwd);
		btn_1 = (Button) findViewById(R.id.btn_1);
		btn_2 = (Button) findViewById(R.id.btn_2);
		tv_wangjimima = (TextView) findViewById(R.id.tv_wangjimima);
		btn_1.setOnClickListener(this);
		btn_2.setOnClickListener(this);
		tv_wangjimima.setOnClickListener(this);

		/** 开始定位 */
		aMapLocManager = LocationManagerProxy.getInstance(this);
		// Requests "lbs" updates with a 2000 ms minimum interval and a minimum distance of 10,
		// delivered to onLocationChanged(AMapLocation).
		aMapLocManager.requestLocationUpdates("lbs", 2000, 10, this);
		// 12秒后仍未定位成功则停止定位
		handler.postDelayed(this, 12000);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_1:
			final String tel = uername_tel.getText().toString().trim();
			final String pwd = uername_pwd.getText().toString().trim();
			// Only emptiness is checked here; the correctness of the number and password is left
			// to the server.
			if (tel.length() == 0 || pwd.length() == 0) {
				Toast.makeText(this, "请输入手机号和密码", Toast.LENGTH_SHORT).show();
				break;
			}
			RequestParams params = new RequestParams();
			params.put("tel", tel);
			params.put("pwd", pwd);
			// Empty strings are sent when no fix has been cached yet, for example when login is
			// tapped before the first onLocationChanged.
			params.put("latitude", user.getData("latitude", ""));
			params.put("longitude", user.getData("longitude", ""));
			AsyncHttpHelper.getInstance().post(UrlCommon.Login, params, new JsonHttpResponseHandler() {
				@Override
				public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
					String errorCode = response.optString("errorCode");
					String msg = response.optString("msg");
					if ("1".equals(errorCode)) {
						JSONObject data = response.optJSONObject("data");
						String role = data.optString("role");
						user.saveData("userid", data.optString("userid"));
						user.saveData("pwd", pwd);
						user.saveData("role", role);
						user.saveData("tel", tel);
						user.saveData("username", data.optString("username"));
						user.saveData("icon", data.optString("icon"));
						user.saveData("Level", data.optString("Level"));
						user.saveData("reportNum", data.optString("reportNum"));
						user.saveData("isManufactor", data.optString("isManufactor"));
						// A role other than "0" or "1" leaves the user on this screen with no
						// message.
						if ("0".equals(role)) {
							startActivity(new Intent(LoginActivity.this, MainActivity.class));
							finish();
						} else if ("1".equals(role)) {
							startActivity(new Intent(LoginActivity.this, TabHostActivity.class));
							finish();
						}
					} else {
						Toast.makeText(LoginActivity.this, msg, Toast.LENGTH_SHORT).show();
					}
				}
			});
			break;
		case R.id.btn_2:
			startActivity(new Intent(this, RegistActivityS.class));
			break;
		case R.id.tv_wangjimima:
			startActivity(new Intent(this, Login2Activity.class));
			break;
		default:
			break;
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Stopping here means that leaving the screen ends location gathering even if no fix has
		// come.
		stopLocation();// 停止定位
	}

	private void stopLocation() {
		if (aMapLocManager != null) {
			aMapLocManager.removeUpdates(this);
			aMapLocManager.destory();
		}
		aMapLocManager = null;
	}

	/**
	 * The plain Location callbacks of the listener interface are left empty; only the AMapLocation
	 * overload does work.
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
			this.aMapLocation = location;
			Bundle locBundle = location.getExtras();
			if (locBundle != null) {
				// 缓存地址描述
				user.saveData("Address", locBundle.getString("desc"));
			}
			// Coordinates are stored as strings by concatenation, so a latitude of 31.2 is saved
			// as "31.2".
			user.saveData("latitude", location.getLatitude() + "");// 纬度
			user.saveData("longitude", location.getLongitude() + "");
			user.saveData("city", location.getCity());
		}
	}

	@Override
	public void run() {
		// Runs on the main-thread Handler 12 s after onCreate; if a fix has already arrived,
		// updates continue until onPause stops them.
		if (aMapLocation == null) {
			stopLocation();// 销毁掉定位
		}
	}

}
