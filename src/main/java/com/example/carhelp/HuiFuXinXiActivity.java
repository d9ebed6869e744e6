/*
 * Shows the details of one reply, fetched from the server by the "sid" extra, and lets the user
 * confirm it. onCreate shows a loading overlay, loads the avatar from the "image" extra and starts
 * checklogin2 with the id. checklogin2 fills the text views and builds a horizontal strip of
 * thumbnails, and publishes the image URLs through UrlCommon.list so ImageViewActivity can open
 * one by index. The button runs checklogin with the same id, and a reply of errorCode "1" calls
 * Destroy.exit() and opens TabHostActivity on tab "three".
 */
package com.example.carhelp;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.example.carhelp.tools.Destroy;
import com.example.carhelp.tools.DialogUtil;
import com.example.carhelp.tools.Options;
import com.example.carhelp.tools.ServerCon;
import com.example.carhelp.tools.UrlCommon;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 回复信息
 */
public class HuiFuXinXiActivity extends Activity {
	
	/**
	 * Filled only from the "data" object of the ShopHuiFu response in checklogin2.onPostExecute;
	 * fields whose value is JSON null keep their layout text.
	 */
	TextView tv_name,tv_level,tv_name2,tv_modl,tv_pinpai,tv_price,tv_address,tv_detalis;
	ImageView image_touxiang,image_1;
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	DisplayImageOptions options = Options.getListOptions(R.drawable.tou);
	Button btn_1;
	RelativeLayout loading;
	LinearLayout mRadioGroup_content;
	HorizontalScrollView hori;
	/**
	 * Both lists hold the same URLs in the same order, Imagelist under "url" for building the
	 * strip and List under "image" for UrlCommon.list; they are only appended to, never cleared.
	 */
	ArrayList<HashMap<String, Object>> Imagelist = new ArrayList<HashMap<String, Object>>();
	ArrayList<HashMap<String, Object>> List = new ArrayList<HashMap<String, Object>>();
	String str = "";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_huifuxinxi);
		Destroy.addActivity(HuiFuXinXiActivity.this);
		loading = (RelativeLayout) findViewById(R.id.loading);
		// Stays visible until checklogin2 reaches onPostExecute or reports a failure through
		// onProgressUpdate.
		loading.setVisibility(View.VISIBLE);
		mRadioGroup_content = (LinearLayout) findViewById(R.id.mRadioGroup_content);
		hori = (HorizontalScrollView) findViewById(R.id.hori);
		
		str = getIntent().getStringExtra("image"); 
		
		tv_name = (TextView) findViewById(R.id.tv_name);
		tv_level = (TextView) findViewById(R.id.tv_level);
		tv_name2 = (TextView) findViewById(R.id.tv_name2);
		tv_modl = (TextView) findViewById(R.id.tv_modl);
		tv_pinpai = (TextView) findViewById(R.id.tv_pinpai);
		tv_price = (TextView) findViewById(R.id.tv_price);
		tv_address = (TextView) findViewById(R.id.tv_address);
		tv_detalis = (TextView) findViewById(R.id.tv_detalis);
		image_touxiang = (ImageView) findViewById(R.id.image_touxiang);
		// The avatar comes from the intent extra, not from the server reply, so it shows before
		// the details arrive.
		imageLoader.displayImage(str, image_touxiang, options);
		image_1 = (ImageView) findViewById(R.id.image_1);
		btn_1 = (Button) findViewById(R.id.btn_1);
		btn_1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Map<String,String> paramMap = new HashMap<String, String>();
				// Reads "sid" from the activity's intent at click time, so the confirm request
				// always targets the reply whose details are shown.
				paramMap.put("id", getIntent().getStringExtra("sid"));
				new checklogin().execute(paramMap);	
			}
		});
		
		image_1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		
		// The details request runs once per onCreate; recreating the activity fetches them again.
		Map<String,String> paramMap = new HashMap<String, String>();
		paramMap.put("id", getIntent().getStringExtra("sid"));
		new checklogin2().execute(paramMap);
	}
	
	/**
	 * Returns the default display's width in pixels; checklogin2 sizes each thumbnail to a third
	 * of it.
	 */
	public int getWindowsWidth(Activity context) {
		DisplayMetrics dm = new DisplayMetrics();
		context.getWindowManager().getDefaultDisplay().getMetrics(dm);
		return dm.widthPixels;
	}
	
	/**
	 * Posts the reply id to QueRenJiaoYi behind a modal progress dialog that onPostExecute or
	 * onProgressUpdate cancels.
	 */
	class checklogin extends AsyncTask<Map<String,String>, String, String>{
		@Override
		protected String doInBackground(Map<String, String>... params) {
			try {
				return ServerCon.sendMessage(UrlCommon.QueRenJiaoYi, "post", params[0]);
			} catch (Exception e) {
				// A failed request is reported as "-2", which onProgressUpdate turns into the
				// server error dialog; the task then returns null.
				publishProgress("-2");
			}
			return null;
		}
		
		@Override
		protected void onPreExecute() {
			DialogUtil.showProgressDialog(HuiFuXinXiActivity.this, "请稍后...");
		}
		
		@Override
		protected void onPostExecute(String result) {
			DialogUtil.progressdialog.cancel();
			try {
				JSONObject json = new JSONObject(result);
				String errorCode = json.optString("errorCode");
				String msg = json.optString("msg");
				// Only errorCode "1" leaves the screen: the toast, Destroy.exit(), then
				// TabHostActivity with "tabhost" set to "three" and finish(); any other code just
				// toasts msg and stays.
				if("1".equals(errorCode)){
					Toast.makeText(HuiFuXinXiActivity.this, msg, Toast.LENGTH_SHORT).show();
					Destroy.exit();
					Intent intent = new Intent(HuiFuXinXiActivity.this,TabHostActivity.class);
					intent.putExtra("tabhost","three");
					startActivity(intent);
					finish();
				}else {
					Toast.makeText(HuiFuXinXiActivity.this, msg, Toast.LENGTH_SHORT).show();
				}
			} catch (Exception e) {
				DialogUtil.showDialog(HuiFuXinXiActivity.this, "服务器交互错误！", false);
				e.printStackTrace();
			}
		}
		
		@Override
		protected void onProgressUpdate(String... values) {
			String str = values[0];
			DialogUtil.progressdialog.cancel();
			// Only "-2" is ever published here; any other value would be shown as the dialog's
			// text.
			if ("-2".equals(str)) {
				DialogUtil.showDialog(HuiFuXinXiActivity.this, "服务器交互错误！", false);
				loading.setVisibility(View.GONE);
			}else {
				DialogUtil.showDialog(HuiFuXinXiActivity.this, str, false);
				loading.setVisibility(View.GONE);
			}
		}
	}
	
	/**
	 * Fetches the reply details from ShopHuiFu; it shows no dialog of its own and relies on the
	 * loading overlay instead.
	 */
	class checklogin2 extends AsyncTask<Map<String,String>, String, String>{
		@Override
		protected String doInBackground(Map<String, String>... params) {
			try {
				return ServerCon.sendMessage(UrlCommon.ShopHuiFu, "post", params[0]);
			} catch (Exception e) {
				publishProgress("-2");
			}
			return null;
		}
		
		@Override
		protected void onPreExecute() {}
		
		@Override
		protected void onPostExecute(String result) {
			// Hidden before parsing so the overlay also goes away when the reply can't be parsed
			// and the catch shows the error dialog.
			loading.setVisibility(View.GONE);
			try {
				JSONObject json = new JSONObject(result);
				// If the reply has no "data" object, user is null and the first optString throws,
				// so the catch shows the error dialog.
				JSONObject user = json.optJSONObject("data");
				// optString gives the text "null" for a JSON null value, which is skipped; a
				// missing key gives an empty string and clears the view.
				if (!"null".equals(user.optString("name"))) {
					tv_name.setText(user.optString("name"));
				}
				if (!"null".equals(user.optString("vip"))) {
					tv_level.setText("VIP"+user.optString("vip"));
				}
				if (!"null".equals(user.optString("phone"))) {
					tv_name2.setText("联系人 : " + user.optString("phone"));
				}
				if (!"null".equals(user.optString("brand"))) {
					tv_pinpai.setText(user.optString("brand"));
				}
				if (!"null".equals(user.optString("model"))) {
					tv_modl.setText(user.optString("model"));
				}
				if (!"null".equals(user.optString("price"))) {
					tv_price.setText(user.optString("price") + "元");
				}
				if (!"null".equals(user.optString("address"))) {
					tv_address.setText(user.optString("address"));
				}
				if (!"null".equals(user.optString("com"))) {
					tv_detalis.setText(user.optString("com"));
				}
				
				// For example, three URLs give three entries in each list and three thumbnails, in
				// the order of the JSON array.
				JSONArray Image = user.optJSONArray("imagesList");
				if (Image != null) {
					for (int i = 0; i < Image.length(); i++) {
						HashMap<String, Object> mapitem = new HashMap<String, Object>();
						mapitem.put("url",Image.optString(i));
						Imagelist.add(mapitem);
					}
					for (int i = 0; i < Image.length(); i++) {
						HashMap<String, Object> mapitem = new HashMap<String, Object>();
						mapitem.put("image", Image.optString(i));
						List.add(mapitem);
					}
					UrlCommon.list = List;
					
					mRadioGroup_content.removeAllViews();
					int mScreenWidth = getWindowsWidth(HuiFuXinXiActivity.this);
					// On a 1080-pixel-wide screen each thumbnail is 360 pixels, plus 10 on each
					// side, so three take 1140 pixels and the strip scrolls.
					final int mItemWidth = mScreenWidth /3;
					LinearLayout.LayoutParams params = null;
					for(int i = 0; i < Imagelist.size(); i++){  
						HashMap<String, Object> mapItem2 = Imagelist.get(i);
						params = new LinearLayout.LayoutParams(mItemWidth, LinearLayout.LayoutParams.MATCH_PARENT);
						params.leftMargin = 10;
						params.rightMargin = 10;
						String mapItems3 = mapItem2.get("url").toString();
						ImageView layoutItem = new ImageView(HuiFuXinXiActivity.this);
						// The tag is the item's position; ImageViewActivity gets it as a string
						// and it matches the entry at the same position in UrlCommon.list, since
						// both lists are built in the same order.
						layoutItem.setTag(i);
						layoutItem.setClickable(true);
						layoutItem.setFocusable(true);
						imageLoader.displayImage(mapItems3, layoutItem, options);
						mRadioGroup_content.addView(layoutItem, params);
						layoutItem.setTag(i);// 与下面的index匹配
						layoutItem.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								Intent intent = new Intent(HuiFuXinXiActivity.this, ImageViewActivity.class);
								intent.putExtra("index", v.getTag().toString());
								startActivity(intent);
							}
						});
					}
				}
			} catch (Exception e) {
				DialogUtil.showDialog(HuiFuXinXiActivity.this, "服务器交互错误！", false);
				e.printStackTrace();
			}
		}
		
		@Override
		protected void onProgressUpdate(String... values) {
			// Reached only when the request throws; the overlay is hidden here because
			// onPostExecute's own handling comes later.
			String str = values[0];
			DialogUtil.progressdialog.cancel();
			if ("-2".equals(str)) {
				DialogUtil.showDialog(HuiFuXinXiActivity.this, "服务器交互错误！", false);
				loading.setVisibility(View.GONE);
			}else {
				DialogUtil.showDialog(HuiFuXinXiActivity.this, str, false);
				loading.setVisibility(View.GONE);
			}
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back only finishes this screen, leaving any task still running to finish on its own.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
