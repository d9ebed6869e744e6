/*
 * Car owner's profile tab: on creation it posts the cached userid to UrlCommon.MyInfo and shows
 * the returned name and icon, and its rows open the profile, my demands, favourites and settings
 * screens. Back is intercepted so that a single press only warns, and a second press within 3
 * seconds calls Destroy.exit and finishes.
 */
package com.example.carhelp;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.example.carhelp.tools.AsyncHttpHelper;
import com.example.carhelp.tools.Destroy;
import com.example.carhelp.tools.Options;
import com.example.carhelp.tools.RoundImageView;
import com.example.carhelp.tools.SharedFileUtil;
import com.example.carhelp.tools.UrlCommon;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * 车主-我的
 */
public class MeActivity extends Activity implements View.OnClickListener {

	RoundImageView image_wodeziliao;
	TextView tv_username;
	RelativeLayout re_info, re_myxuqiu, re_mycollect, re_set;
	SharedFileUtil users;
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	/**
	 * The tou drawable is the resource given to Options.getListOptions for the round avatar.
	 */
	DisplayImageOptions options = Options.getListOptions(R.drawable.tou);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_me);
		Destroy.addActivity(this);
		users = new SharedFileUtil(this);
		image_wodeziliao = (RoundImageView) findViewById(R.id.image_wodeziliao);
		tv_username = (TextView) findViewById(R.id.tv_username);
		re_info = (RelativeLayout) findViewById(R.id.re_info);
		re_myxuqiu = (RelativeLayout) findViewById(R.id.re_myxuqiu);
		re_mycollect = (RelativeLayout) findViewById(R.id.re_mycollect);
		re_set = (RelativeLayout) findViewById(R.id.re_set);
		re_info.setOnClickListener(this);
		re_myxuqiu.setOnClickListener(this);
		re_mycollect.setOnClickListener(this);
		re_set.setOnClickListener(this);

		RequestParams params = new RequestParams();
		params.put("userid", users.getData("userid", ""));
		AsyncHttpHelper.getInstance().post(UrlCommon.MyInfo, params, new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				JSONObject user = response.optJSONObject("data");
				// A JSON null name, which optString returns as the text "null", is skipped so that
				// it never replaces the current label.
				if (!"null".equals(user.optString("name"))) {
					tv_username.setText(user.optString("name"));
				}
				// An empty icon value, which optString also returns for a missing key, leaves the
				// current avatar in place.
				if (user.optString("icon").length() > 0) {
					imageLoader.displayImage(user.optString("icon"), image_wodeziliao, options);
				}
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.re_info:
			startActivity(new Intent(this, WoDeZiLiaoActivity.class));
			break;
		case R.id.re_myxuqiu:
			startActivity(new Intent(this, MyXuQiuActivity.class));
			break;
		case R.id.re_mycollect:
			startActivity(new Intent(this, CollectionActivity.class));
			break;
		case R.id.re_set:
			startActivity(new Intent(this, SettingActivity.class));
			break;
		default:
			break;
		}
	}

	/**
	 * Time of the last back press that showed the warning; it starts at 0, so the first press is
	 * always more than 3000 ms later and only warns.
	 */
	private long prev_ms;

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			long curr_ms = System.currentTimeMillis();
			// Example: presses at t=10000 and t=12000 exit (a gap of 2000); at t=10000 and t=14000
			// the second press only warns again and resets prev_ms.
			if (curr_ms - prev_ms > 3000) {
				Toast.makeText(this, "再按一次回退键退出程序", Toast.LENGTH_SHORT).show();
				prev_ms = curr_ms;
			} else {
				Destroy.exit();
				finish();
			}
			// Returning true consumes the key, so the default back handling never runs for it.
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
