/*
 * Shop-side "me" screen that shows the stored VIP level and opens the profile, settings and four
 * account screens. On create it posts the stored user id to UrlCommon.WoDeZiLiao; on success it
 * saves the returned logo under "icon", shows it in both avatar views, and shows the username
 * already held in SharedFileUtil. The certification, VIP, order and service screens open only when
 * the stored reportNum is 0; otherwise a toast is shown. Pressing back twice within three seconds
 * exits every activity registered with Destroy.
 */
package com.example.carhelp.Shop;

import android.app.Activity;
import com.example.carhelp.tools.UrlCommon;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.example.carhelp.R;
import com.example.carhelp.SettingActivity;
import com.example.carhelp.tools.AsyncHttpHelper;
import com.example.carhelp.tools.Destroy;
import com.example.carhelp.tools.Options;
import com.example.carhelp.tools.RoundImageView;
import com.example.carhelp.tools.SharedFileUtil;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.apache.http.Header;
import org.json.JSONObject;

public class MeActivityS extends Activity implements View.OnClickListener {

	ImageView image_touxiang;
	SharedFileUtil users;
	TextView tv_username,tv_vip;
	RoundImageView image_wodeziliao;
	RelativeLayout re_renzheng,re_vip,re_qd,re_set,re_fuwu,re_info;
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	/**
	 * Uses the same R.drawable.tou options as the order list's avatars.
	 */
	DisplayImageOptions options=Options.getListOptions(R.drawable.tou);
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_s_me);
		Destroy.addActivity(this);
		
		users=new SharedFileUtil(this);
		image_wodeziliao=(RoundImageView)findViewById(R.id.image_wodeziliao);
		re_renzheng=(RelativeLayout) findViewById(R.id.re_renzheng);
		re_vip=(RelativeLayout) findViewById(R.id.re_vip);
		re_qd=(RelativeLayout) findViewById(R.id.re_qd);
		re_fuwu=(RelativeLayout) findViewById(R.id.re_fuwu);
		re_set=(RelativeLayout) findViewById(R.id.re_set);
		re_info=(RelativeLayout) findViewById(R.id.re_info);
		image_touxiang=(ImageView) findViewById(R.id.image_touxiang);
		tv_username=(TextView) findViewById(R.id.tv_username);
		
		tv_vip=(TextView) findViewById(R.id.tv_vip);
		// The VIP label is set only when a Level value has been stored; otherwise the layout's own
		// text stays.
		if (!"".equals(users.getData("Level", ""))) {
			tv_vip.setText("VIP "+users.getData("Level", ""));
		}
		
		image_wodeziliao.setOnClickListener(this);
		re_renzheng.setOnClickListener(this);
		re_vip.setOnClickListener(this);
		re_qd.setOnClickListener(this);
		re_set.setOnClickListener(this);
		re_fuwu.setOnClickListener(this);
		re_info.setOnClickListener(this);
		
		 RequestParams params = new RequestParams();
		 params.put("userid", users.getData("userid", ""));
		 // Only success is handled, so after a failed request the avatars and username keep their
		 // layout defaults.
		 AsyncHttpHelper.getInstance().post(UrlCommon.WoDeZiLiao, params,new JsonHttpResponseHandler(){

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				JSONObject user = response.optJSONObject("data");
				
				SharedFileUtil userS = new SharedFileUtil(
						MeActivityS.this);

				// The logo string is used as a full URL here, with no UrlCommon.IMAGE prefix.
				if (user.optString("logo").length() > 0) {
					users
							.saveData("icon",
									user.optString("logo"));

					imageLoader.displayImage(user.optString("logo"),
							image_wodeziliao, options);
					imageLoader.displayImage(user.optString("logo"),
							image_touxiang, options);
				}
				
				// The username comes from local storage through a second SharedFileUtil on this
				// activity, not from the response.
				tv_username.setText(userS.getData("username", ""));
				
			}
			 
		 });
		 
		
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.image_wodeziliao:
			Intent intent=new Intent(this,WoDeZiLiaoActivityS.class);
			startActivity(intent);
			break;
		case R.id.re_info:
			Intent intent2=new Intent(this,WoDeZiLiaoActivityS.class);
			startActivity(intent2);
			break;
		case R.id.re_set:
			Intent intent6=new Intent(this,SettingActivity.class);
			startActivity(intent6);
			break;
		case R.id.re_renzheng:
			// Precondition: reportNum must already be stored as an integer string, because the ""
			// default cannot be parsed by Integer.parseInt.
			if(Integer.parseInt(users.getData("reportNum", ""))==0){
				Intent intent1=new Intent(this,BianJiRenZhengActivityS2.class);
				startActivity(intent1);
			}else{
				Toast.makeText(this, "对不起，您已被举报", Toast.LENGTH_SHORT).show();
			}
			
			break;
		case R.id.re_vip:
			if(Integer.parseInt(users.getData("reportNum", ""))==0){
				Intent intent3=new Intent(this,VipActivityS2.class);
				startActivity(intent3);
			}else{
				Toast.makeText(this, "对不起，您已被举报", Toast.LENGTH_SHORT).show();
			}
			
			break;	
		case R.id.re_qd:
			if(Integer.parseInt(users.getData("reportNum", ""))==0){
				Intent intent4=new Intent(this,WoDeQiangDanActivityS.class);
				startActivity(intent4);
			}else{
				Toast.makeText(this, "对不起，您已被举报", Toast.LENGTH_SHORT).show();
			}
			
			break;	
		case R.id.re_fuwu:
			if(Integer.parseInt(users.getData("reportNum", ""))==0){
				Intent intent5=new Intent(this,BianJiFuWuActivityS2.class);
				startActivity(intent5);
			}else{
				Toast.makeText(this, "对不起，您已被举报", Toast.LENGTH_SHORT).show();
			}
			
			break;
		default:
			break;
		}
		
	}
	
	/**
	 * Starts at 0, so the first back press always shows the toast.
	 */
	private long prev_ms;
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			long curr_ms = System.currentTimeMillis();
			// Example: a press at t shows the toast. A press at t+2000 exits, but one at t+3500
			// shows the toast again and restarts the window.
			if (curr_ms - prev_ms > 3000) {
				Toast.makeText(this, "再按一次回退键退出程序", Toast.LENGTH_SHORT).show();
				prev_ms = curr_ms;
			} else {
				// Destroy.exit runs first, then this activity is finished.
				Destroy.exit();
				finish();
			}
			// Back is always consumed here, so the default back handling never runs on this
			// screen.
			result = true;
		} else {
			result = super.onKeyDown(keyCode, event);
		}

		return result;
	}

}
