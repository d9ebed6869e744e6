/*
 * Shows a two-tab picker of car categories, loads the chosen category's car models from the server
 * into a spinner, then loads the services for the selected model into a grid. onCreate calls
 * getCarType; the spinner's selection handler stores carid and calls getService, which fills
 * listService and binds MyAdapter to the grid. Tapping a grid cell opens FaBuXuQiu2Activity with
 * the service id, name, carid and carType. Switching tabs clears both lists and restarts the
 * chain. Pressing back twice within three seconds exits the app.
 */
package com.example.carhelp;

import android.app.Activity;
import com.example.carhelp.tools.UrlCommon;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.example.carhelp.entity.cartlist;
import com.example.carhelp.tools.AsyncHttpHelper;
import com.example.carhelp.tools.Destroy;
import com.example.carhelp.tools.MyGridViewBut;
import com.example.carhelp.tools.Options;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

@SuppressWarnings("deprecation")
public class FaBuXuQiuActivity extends Activity implements View.OnClickListener {

	ImageView image_1, image_2, image_main;
	MyAdapter adapt;
	/**
	 * Time of the last back press that showed the toast; starting at 0 means the first press
	 * always shows it.
	 */
	private long prev_ms;
	Spinner spr_1;
	private ArrayAdapter<cartlist> adapters;
	/**
	 * btn1 and btn3 are the unselected icons for tabs 1 and 2, btn2 and btn4 the selected ones.
	 */
	private int btn1 = R.drawable.classify1, btn2 = R.drawable.classify1_on,
			btn3 = R.drawable.classify2, btn4 = R.drawable.classify2_on;
	TextView tv_a1, tv_a2;

	ImageView iv_1, iv_2;

	MyGridViewBut gride;

	/**
	 * Category sent as "cartype" (1 or 2, set by the tabs) and passed on to the next screen as a
	 * string.
	 */
	int carType = 1;
	/**
	 * Car models backing the spinner; adapters wraps this same list, so clearing it and notifying
	 * empties the spinner.
	 */
	private ArrayList<cartlist> list = new ArrayList<cartlist>();
	/**
	 * Passed by reference to adapt through setDatas, so clearing it and notifying empties the
	 * grid.
	 */
	ArrayList<HashMap<String, Object>> listService = new ArrayList<HashMap<String, Object>>();

	protected ImageLoader imageLoader = ImageLoader.getInstance();

	DisplayImageOptions options = Options.getListOptions(R.drawable.shopzwf);

	/**
	 * Id of the selected car model, sent as "carmodelId" and forwarded on a service tap.
	 */
	int carid;
	RelativeLayout loading;

	LinearLayout ll_sy, ll_cy;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_fabuxuqiu);
		Destroy.addActivity(this);
		loading = (RelativeLayout) findViewById(R.id.loading);
		loading.setVisibility(View.VISIBLE);
		adapt = new MyAdapter(this);
		spr_1 = (Spinner) findViewById(R.id.spr_1);
		gride = (MyGridViewBut) findViewById(R.id.noScrollgridview);
		image_main = (ImageView) findViewById(R.id.image_main);
		image_1 = (ImageView) findViewById(R.id.image_1);
		image_2 = (ImageView) findViewById(R.id.image_2);
		iv_1 = (ImageView) findViewById(R.id.iv_1);
		iv_2 = (ImageView) findViewById(R.id.iv_2);
		tv_a1 = (TextView) findViewById(R.id.tv_a1);
		tv_a2 = (TextView) findViewById(R.id.tv_a2);
		ll_sy = (LinearLayout) findViewById(R.id.ll_sy);
		ll_cy = (LinearLayout) findViewById(R.id.ll_cy);
		ll_sy.setOnClickListener(this);
		ll_cy.setOnClickListener(this);
		image_main.setOnClickListener(this);
		spr_1.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				// position indexes list directly because the spinner adapter wraps that same list.
				carid = list.get(position).getId();
				getService();
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});

		getCarType();
	}

	// 车型
	public void getCarType() {
		RequestParams params = new RequestParams();
		params.put("cartype", carType);
		AsyncHttpHelper
				.getInstance()
				.post(UrlCommon.GetCarTypes, params,
						new JsonHttpResponseHandler() {
							@Override
							public void onSuccess(int statusCode,
									Header[] headers, JSONObject response) {
								// A response without a "data" array counts as zero models.
								JSONArray arr = response.optJSONArray("data");
								int length;
								if (arr == null) {
									length = 0;
								} else {
									length = arr.length();
								}
								for (int i = 0; i < length; i++) {
									JSONObject json = arr.optJSONObject(i);
									cartlist car = new cartlist();
									car.setId(json.optInt("id"));
									car.setName(json.optString("name"));
									// Appends, so onClick clears list before each new request to
									// keep one category's models.
									list.add(car);
								}
								// The spinner's selection of this first model triggers getService,
								// which hides the loading view; with no models no service request
								// follows, so it is hidden here.
								if (list.size() > 0) {
									carid = list.get(0).getId();
								} else {
									loading.setVisibility(View.GONE);
								}
								// A fresh adapter is built per response over the same list object.
								adapters = new ArrayAdapter<cartlist>(
										FaBuXuQiuActivity.this,
										android.R.layout.simple_spinner_item,
										list);
								adapters.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
								spr_1.setAdapter(adapters);
							}

							@Override
							public void onFailure(int statusCode,
									Header[] headers, String msg, Throwable t) {
								loading.setVisibility(View.GONE);
							}
							@Override
							public void onFailure(int statusCode, Header[] headers, Throwable t, JSONObject errorResponse) {
								loading.setVisibility(View.GONE);
							}
						});
	}

	// 服务分类
	public void getService() {
		// Clearing first keeps the previous model's services off the grid while the request is
		// pending.
		listService.clear();
		adapt.notifyDataSetChanged();
		RequestParams params = new RequestParams();
		params.put("carmodelId", "" + carid);
		AsyncHttpHelper
				.getInstance()
				.post(UrlCommon.GetServices, params,
						new JsonHttpResponseHandler() {
							@Override
							public void onSuccess(int statusCode,
									Header[] headers, JSONObject response) {
								// A missing "data" array yields an empty grid, but the loading
								// view is still hidden below.
								JSONArray arr = response.optJSONArray("data");
								int length;
								if (arr == null) {
									length = 0;
								} else {
									length = arr.length();
								}
								for (int i = 0; i < length; i++) {
									JSONObject json = arr.optJSONObject(i);
									HashMap<String, Object> map = new HashMap<String, Object>();
									map.put("id", json.optString("id"));
									map.put("name", json.optString("name"));
									map.put("cover", json.optString("cover"));
									listService.add(map);
								}
								// Reassigns the same listService object, so later clear calls on
								// the field reach the adapter too.
								adapt.setDatas(listService);
								gride.setAdapter(adapt);
								loading.setVisibility(View.GONE);
							}

							@Override
							public void onFailure(int statusCode,
									Header[] headers, String msg, Throwable t) {
								loading.setVisibility(View.GONE);
							}
							@Override
							public void onFailure(int statusCode, Header[] headers, Throwable t, JSONObject errorResponse) {
								loading.setVisibility(View.GONE);
							}
						});
	}

	@Override
	public void onClick(View v) {
		Intent intent = null;
		switch (v.getId()) {
		case R.id.ll_sy:
			// adapters is only created inside a getCarType response, so a non-empty list
			// guarantees it is not null.
			if (list.size() > 0) {
				list.clear();
				adapters.notifyDataSetChanged();
			}
			listService.clear();
			if (adapt != null) {
				adapt.notifyDataSetChanged();
			}
			carType = 1;
			getCarType();
			// The selected tab's text and underline turn orange while the other tab reverts to
			// grey text and white underline; the ll_cy branch mirrors this.
			tv_a1.setTextColor(Color.parseColor("#ff6422"));
			iv_1.setBackgroundResource(btn2);
			image_1.setBackgroundColor(Color.parseColor("#ff6422"));
			tv_a2.setTextColor(Color.parseColor("#3c3c3c"));
			iv_2.setBackgroundResource(btn3);
			image_2.setBackgroundColor(Color.parseColor("#ffffff"));
			break;
		case R.id.ll_cy:
			if (list.size() > 0) {
				list.clear();
				adapters.notifyDataSetChanged();
			}
			listService.clear();
			if (adapt != null) {
				adapt.notifyDataSetChanged();
			}
			carType = 2;
			getCarType();
			tv_a2.setTextColor(Color.parseColor("#ff6422"));
			iv_2.setBackgroundResource(btn4);
			image_2.setBackgroundColor(Color.parseColor("#ff6422"));
			tv_a1.setTextColor(Color.parseColor("#3c3c3c"));
			iv_1.setBackgroundResource(btn1);
			image_1.setBackgroundColor(Color.parseColor("#ffffff"));
			break;
		case R.id.image_main:
			// Opens MainActivity on top of this screen without finishing it.
			intent = new Intent(FaBuXuQiuActivity.this, MainActivity.class);
			startActivity(intent);
			break;
		}

	}

	// 适配
	private class MyAdapter extends BaseAdapter {
		/**
		 * Renders each service map as an image and a name; list stays null until setDatas, which
		 * getService calls before the grid receives this adapter.
		 */
		private Context ctx;
		private LayoutInflater inflater;
		private ArrayList<HashMap<String, Object>> list;

		public MyAdapter(Context context) {
			this.ctx = context;
			inflater = LayoutInflater.from(context);
		}

		public void setDatas(ArrayList<HashMap<String, Object>> datas) {
			this.list = datas;
		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int arg0) {
			return list.get(arg0);
		}

		@Override
		public long getItemId(int arg0) {
			return arg0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder vh;
			// 如果缓存convertView为空，则需要创建View
			if (convertView == null) {
				// 根据自定义的Item布局加载布局
				convertView = inflater.inflate(R.layout.list_item12, null);
				vh = new ViewHolder();
				// 得到各个控件的对象
				vh.image_1 = (ImageView) convertView.findViewById(R.id.image_1);
				vh.tv_1 = (TextView) convertView.findViewById(R.id.tv_1);
				vh.ll_main = (LinearLayout) convertView
						.findViewById(R.id.ll_main);
				convertView.setTag(vh);// 绑定ViewHolder对象
			} else {
				vh = (ViewHolder) convertView.getTag();// 取出ViewHolder对象
			}
			// Each map holds string values under "id", "name" and "cover", as built in getService.
			HashMap<String, Object> map = list.get(position);
			// 设置name
			vh.tv_1.setText(map.get("name").toString());
			// cover is a path relative to UrlCommon.IMAGE; options shows the shopzwf drawable as
			// the placeholder.
			imageLoader.displayImage(
					UrlCommon.IMAGE + map.get("cover").toString(),
					vh.image_1, options);
			// The row's position is stored on the view so the click handler reads the current row
			// even after convertView is reused for another position.
			vh.ll_main.setTag(position);
			vh.ll_main.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					String name = list.get(
							Integer.parseInt(v.getTag().toString())).get("name")
							.toString();
					String sid = list.get(
							Integer.parseInt(v.getTag().toString())).get("id")
							.toString();
					Intent intent = new Intent(FaBuXuQiuActivity.this,
							FaBuXuQiu2Activity.class);
					// All four extras are strings; carid and carType are converted with + "".
					intent.putExtra("type", sid);
					intent.putExtra("name", name);
					intent.putExtra("carid", carid + "");
					intent.putExtra("carType", carType + "");
					startActivity(intent);
				}
			});
			return convertView;
		}

		private class ViewHolder {
			ImageView image_1;
			TextView tv_1;
			LinearLayout ll_main;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean flag = true;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			long curr_ms = System.currentTimeMillis();
			// Example: prev_ms is 0, a press at time t shows the toast and sets prev_ms to t;
			// another press at t+2000 exits, while one at t+4000 shows the toast again.
			if ((curr_ms - prev_ms) > 3000) {
				Toast.makeText(this, "再按一次回退键退出程序", Toast.LENGTH_SHORT).show();
				prev_ms = curr_ms;
			} else {
				// Destroy.exit runs before this activity finishes itself, and the key is reported
				// as handled.
				Destroy.exit();
				finish();
			}
		} else {
			// Keys other than back keep the default handling and its result.
			flag = super.onKeyDown(keyCode, event);
		}
		return flag;
	}
}
