/*
 * Shows one transport reply, with its route, weight, price and photo strip, and lets the user
 * confirm the deal. onCreate binds the views, draws the avatar from the "image" extra and starts
 * checklogin2. That task posts the "sid" extra as "id" to UrlCommon.ShopHuiFu, fills the fields
 * and builds thumbnails that open ImageViewActivity. The button runs checklogin, which posts the
 * same id to UrlCommon.QueRenJiaoYi and, on errorCode "1", switches to TabHostActivity. The
 * loading overlay shown in onCreate is hidden when checklogin2 finishes, or by either task on a
 * network exception.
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

public class HuiFuXinXi3Activity extends Activity {
	Button btn_1;
	ImageView image_1, image_touxiang;
	TextView tv_name, tv_name2, tv_level, tv_end, tv_start,tv_price, tv_weight, tv_detalis;
	RelativeLayout loading;
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	DisplayImageOptions options = Options.getListOptions(R.drawable.tou);
	HorizontalScrollView hori;
	LinearLayout mRadioGroup_content;
	/**
	 * Thumbnail list keyed "url"; checklogin2 appends one entry per photo and then reads it back
	 * to build views.
	 */
	ArrayList<HashMap<String, Object>> Imagelist = new ArrayList<HashMap<String, Object>>();
	/**
	 * The same photo URLs keyed "image"; assigned to the shared UrlCommon.list so their positions
	 * line up with the view tags.
	 */
	ArrayList<HashMap<String, Object>> List = new ArrayList<HashMap<String, Object>>();
	String str = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_huifuxinxi3);
		// Hands this activity to Destroy, whose exit() runs before the jump to the tab screen.
		Destroy.addActivity(this);
		loading = (RelativeLayout) findViewById(R.id.loading);
		// Visible until the detail task completes or a task publishes a failure.
		loading.setVisibility(View.VISIBLE);
		mRadioGroup_content = (LinearLayout) findViewById(R.id.mRadioGroup_content);
		hori = (HorizontalScrollView) findViewById(R.id.hori);
		// Avatar URL from the caller, shown immediately with the R.drawable.tou based options.
		str = getIntent().getStringExtra("image");
		tv_name = (TextView) findViewById(R.id.tv_name);
		tv_level = (TextView) findViewById(R.id.tv_level);
		tv_name2 = (TextView) findViewById(R.id.tv_name2);
		tv_start = (TextView) findViewById(R.id.tv_start);
		tv_end = (TextView) findViewById(R.id.tv_end);
		tv_price = (TextView) findViewById(R.id.tv_price);
		tv_weight = (TextView) findViewById(R.id.tv_weight);
		tv_detalis = (TextView) findViewById(R.id.tv_detalis);
		image_touxiang = (ImageView) findViewById(R.id.image_touxiang);
		imageLoader.displayImage(str, image_touxiang, options);
		image_1 = (ImageView) findViewById(R.id.image_1);
		btn_1 = (Button) findViewById(R.id.btn_1);
		btn_1.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Map<String, String> paramMap = new HashMap<String, String>();
						// Each click reads "sid" again and launches a separate confirm task.
						paramMap.put("id", getIntent().getStringExtra("sid"));
						new checklogin().execute(paramMap); // 访问网络取数据
					}
				});
		image_1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				HuiFuXinXi3Activity.this.finish();
			}
		});
		// Started last in onCreate because its callbacks rely on every field bound above.
		Map<String, String> paramMap = new HashMap<String, String>();
		paramMap.put("id", getIntent().getStringExtra("sid"));
		new checklogin2().execute(paramMap); // 访问网络取数据
	}

	/**
	 * Returns the default display width in pixels; the strip divides it by three to size its
	 * items.
	 */
	public int getWindowsWidth(Activity activity) {
		DisplayMetrics dm = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
		return dm.widthPixels;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean flag = false;
		switch (keyCode) {
		// Back only finishes this activity and reports the key as handled; all other keys go to
		// the superclass.
		case KeyEvent.KEYCODE_BACK:
			finish();
			flag = true;
			break;
		default:
			flag = super.onKeyDown(keyCode, event);
			break;
		}
		return flag;
	}

	/**
	 * Confirm task. An exception publishes "-2" and returns null: the progress step shows the
	 * error, and onPostExecute closes the dialog and returns.
	 */
	class checklogin extends AsyncTask<Map<String, String>, String, String> {
		@Override
		protected String doInBackground(Map<String, String>... params) {
			String Result = null;
			try {
				Result = ServerCon
						.sendMessage(
								UrlCommon.QueRenJiaoYi,
								"post", params[0]);
			} catch (Exception ex) {
				publishProgress("-2");
			}
			return Result;
		}

		@Override
		protected void onPreExecute() {
			DialogUtil.showProgressDialog(HuiFuXinXi3Activity.this, "请稍后...");

		}

		@Override
		protected void onPostExecute(String result) {
			// Closes the dialog from onPreExecute before the result is examined, so it also closes
			// on a null result.
			DialogUtil.progressdialog.cancel();
			if (result == null) {
				return;
			}
			try {
				JSONObject jsonObject = new JSONObject(result);
				String errorCode = jsonObject.optString("errorCode");
				String msg = jsonObject.optString("msg");
				// On errorCode "1", the msg toast is shown, Destroy.exit() runs, and
				// TabHostActivity opens with "tabhost" set to "three" before this activity
				// finishes. Otherwise only the toast is shown.
				if ("1".equals(errorCode)) {
					Toast.makeText(HuiFuXinXi3Activity.this, msg,
							Toast.LENGTH_SHORT).show();
					Destroy.exit();
					Intent intent = new Intent(HuiFuXinXi3Activity.this,
							TabHostActivity.class);
					intent.putExtra("tabhost", "three");
					startActivity(intent);
					finish();
				} else {
					Toast.makeText(HuiFuXinXi3Activity.this, msg,
							Toast.LENGTH_SHORT).show();
				}
			} catch (Exception ex) {
				// A body that is not valid JSON lands here.
				DialogUtil.showDialog(HuiFuXinXi3Activity.this, "服务器交互错误！",
						false);
				ex.printStackTrace();
			}
		}

		@Override
		protected void onProgressUpdate(String... values) {
			String status = values[0];
			DialogUtil.progressdialog.cancel();
			// Only "-2" is ever published here; another value would appear verbatim in the dialog.
			if ("-2".equals(status)) {
				DialogUtil.showDialog(HuiFuXinXi3Activity.this, "服务器交互错误！",
						false);
				loading.setVisibility(View.GONE);
			} else {
				DialogUtil.showDialog(HuiFuXinXi3Activity.this, status, false);
				loading.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Detail task. It has no pre-execute step because the full-screen overlay already marks the
	 * wait.
	 */
	class checklogin2 extends AsyncTask<Map<String, String>, String, String> {
		@Override
		protected String doInBackground(Map<String, String>... params) {
			String Result = null;
			try {
				Result = ServerCon.sendMessage(
						UrlCommon.ShopHuiFu, "post",
						params[0]);
			} catch (Exception ex) {
				publishProgress("-2");
			}
			return Result;
		}

		@Override
		protected void onPreExecute() {
		}

		@Override
		protected void onPostExecute(String result) {
			// Hiding the overlay first means it disappears whether parsing succeeds or throws.
			loading.setVisibility(View.GONE);
			try {
				// On a network failure the result is null and this constructor throws into the
				// catch. A response without "data" throws on the first optString.
				JSONObject jsonObject = new JSONObject(result);
				JSONObject data = jsonObject.optJSONObject("data");
				String name = data.optString("name");
				String vip = data.optString("vip");
				String phone = data.optString("phone");
				String tofrom = data.optString("tofrom");
				String price = data.optString("price");
				String termini = data.optString("termini");
				String tonnage = data.optString("tonnage");
				String com = data.optString("com");
				// optString returns "null" for a JSON null, so such a field leaves the layout's
				// text; an absent key returns "" and empties the view.
				if (!"null".equals(name)) {
					tv_name.setText(data.optString("name"));
				}
				if (!"null".equals(vip)) {
					tv_level.setText("VIP" + data.optString("vip"));
				}
				if (!"null".equals(phone)) {
					tv_name2.setText("联系人 : " + data.optString("phone"));
				}
				// "tofrom" fills tv_start and "termini" fills tv_end, so the route shows as start
				// and end.
				if (!"null".equals(tofrom)) {
					tv_start.setText(data.optString("tofrom"));
				}
				if (!"null".equals(termini)) {
					tv_end.setText(data.optString("termini"));
				}
				if (!"null".equals(price)) {
					tv_price.setText(data.optString("price") + "元");
				}
				// "tonnage" is shown as received, with no unit appended, unlike price, which gets
				// "元".
				if (!"null".equals(tonnage)) {
					tv_weight.setText(data.optString("tonnage"));
				}
				if (!"null".equals(com)) {
					tv_detalis.setText(data.optString("com"));
				}
				JSONArray Image = data.optJSONArray("imagesList");
				// Without an "imagesList" array no thumbnails are built and the strip stays as
				// laid out.
				if (Image != null) {
					for (int j = 0; j < Image.length(); j++) {
						HashMap<String, Object> mapitem = new HashMap<String, Object>();
						mapitem.put("url", Image.optString(j));
						Imagelist.add(mapitem);
					}
					// The second pass produces "image"-keyed entries for UrlCommon.list, in the
					// same order as Imagelist.
					for (int j = 0; j < Image.length(); ++j) {
						HashMap<String, Object> mapitem = new HashMap<String, Object>();
						mapitem.put("image", Image.optString(j));
						List.add(mapitem);
					}
					UrlCommon.list = List;
					// Clears the strip before new thumbnails are added.
					mRadioGroup_content.removeAllViews();
					int mScreenWidth = getWindowsWidth(HuiFuXinXi3Activity.this);
					// On a 720 px screen each item is 240 px, plus 10 px margins per side, so 260
					// px per slot. Three slots need 780 px, so the row scrolls horizontally.
					int mItemWidth = mScreenWidth / 3;// 一个Item宽度为屏幕的1/3
					for (int i = 0; i < Imagelist.size(); i++) {
						HashMap<String, Object> mapItem2 = Imagelist.get(i);
						LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
								mItemWidth, LinearLayout.LayoutParams.MATCH_PARENT);
						params.leftMargin = 10;
						params.rightMargin = 10;
						String mapItems3 = mapItem2.get("url").toString();
						ImageView layoutItem = new ImageView(HuiFuXinXi3Activity.this);
						// Position i becomes the tag. A tap on the first image passes "index" "0"
						// to ImageViewActivity, the same position as its UrlCommon.list entry.
						layoutItem.setTag(i);
						layoutItem.setClickable(true);
						layoutItem.setFocusable(true);
						imageLoader.displayImage(mapItems3, layoutItem, options);
						mRadioGroup_content.addView(layoutItem, params);
						layoutItem.setTag(i);
						// 为每一个控件添加事件
						layoutItem.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								Intent intent = new Intent(HuiFuXinXi3Activity.this,
										ImageViewActivity.class);
								intent.putExtra("index", v.getTag().toString());
								startActivity(intent);
							}
						});
					}
				}
			} catch (Exception ex) {
				// A JSON or view-building exception from the block above shows the generic server
				// error dialog.
				DialogUtil.showDialog(HuiFuXinXi3Activity.this, "服务器交互错误！",
						false);
				ex.printStackTrace();
			}
		}

		@Override
		protected void onProgressUpdate(String... values) {
			String status = values[0];
			// Both branches show a dialog and hide the loading overlay.
			DialogUtil.progressdialog.cancel();
			if ("-2".equals(status)) {
				DialogUtil.showDialog(HuiFuXinXi3Activity.this, "服务器交互错误！",
						false);
				loading.setVisibility(View.GONE);
			} else {
				DialogUtil.showDialog(HuiFuXinXi3Activity.this, status, false);
				loading.setVisibility(View.GONE);
			}
		}

	}
}
