/*
 * Lists service requests near the user, filtered by a vehicle category tab, a vehicle model chosen
 * in a spinner and a service chosen in a side list. Choosing a tab sets cartype, and
 * HttpClientPost fetches models into listspr and makes the first one carid. Choosing a spinner
 * entry runs HttpClientPost2, which fetches that model's services, makes the first one the current
 * service and reloads page 1 through accessDefaultList. That method appends request rows to list,
 * which DaTingAdapter shows; pull-to-refresh restarts at page 1 and load-more asks for the next
 * page. At start a location request runs until the first fix, a 12-second timer, or onPause.
 */
package com.example.carhelp.Shop;

import android.app.Activity;
import com.example.carhelp.tools.UrlCommon;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.LocationManagerProxy;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.example.carhelp.R;
import com.example.carhelp.WoDeZiLiaoActivity;
import com.example.carhelp.entity.cartlist;
import com.example.carhelp.tools.AsyncHttpHelper;
import com.example.carhelp.tools.Destroy;
import com.example.carhelp.tools.HttpHelper;
import com.example.carhelp.tools.ListViewUtil;
import com.example.carhelp.tools.Options;
import com.example.carhelp.tools.RoundImageView;
import com.example.carhelp.tools.SharedFileUtil;
import com.example.carhelp.tools.XListView;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity is its own listener for list paging, row and tab clicks, AMap location, geocoding
 * and the location timeout Runnable, so all these callbacks share its fields.
 */
public class XuQiuDaTingActivityS extends Activity implements XListView.IXListViewListener,
		AdapterView.OnItemClickListener, View.OnClickListener,AMapLocationListener,GeocodeSearch.OnGeocodeSearchListener,Runnable {

	private XListView xlistview;
	private DaTingAdapter adapter;
	/**
	 * Loading overlay; each response and failure callback of accessDefaultList hides it again.
	 */
	RelativeLayout loading;
	TextView image_dizhi;
	ImageView image_1, image_2, iv_1, iv_2;
	TextView tv_a1, tv_a2;
	SharedFileUtil user;
	/**
	 * Set to null by stopLocation, so a non-null value means updates are still requested.
	 */
	private LocationManagerProxy mLocationManagerProxys = null;
	private Handler handler = new Handler();
	private GeocodeSearch geocoderSearch;
	private ProgressDialog progDialog = null;
	/**
	 * Icon pairs for the two tabs: btn1 and btn3 are the plain icons, btn2 and btn4 the selected
	 * ones.
	 */
	private int btn1 = R.drawable.classify1;
	private int btn2 = R.drawable.classify1_on;
	private int btn3 = R.drawable.classify2;
	private int btn4 = R.drawable.classify2_on;
	LinearLayout ll_sy, ll_cy;
	/**
	 * Category sent to the model request: 1 after the ll_sy tab, 2 after the ll_cy tab.
	 */
	int cartype = 1;
	/**
	 * Shared by reference with DaTingAdapter, so clearing or adding here changes what the list
	 * shows once notifyDataSetChanged is called.
	 */
	private ArrayList<HashMap<String, Object>> list = new ArrayList<HashMap<String, Object>>();
	/**
	 * Page number sent as currNo; starts at 1 and only onLoadMore raises it.
	 */
	private int pageIndex = 1;
	
	Spinner spr_1;
	/**
	 * Service rows with keys id, name and image_1, shown by ServiceAdapter in mListView.
	 */
	ArrayList<HashMap<String, Object>> listService = new ArrayList<HashMap<String, Object>>();
	ListView mListView;
	ServiceAdapter adpterService = null;
	/**
	 * Model entries backing the spinner; the spinner's ArrayAdapter wraps this same list.
	 */
	private  ArrayList<cartlist> listspr = new ArrayList<cartlist>();
	private ArrayAdapter<cartlist> adapters;
	/**
	 * Id of the current model, sent as carmodelId and carid; it stays 0 until a model response
	 * arrives.
	 */
	int carid;
	/**
	 * Id of the current service, sent to the request list under the key cartype; it starts empty.
	 */
	String service = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_xuqiudating);
		Destroy.addActivity(this);
		user = new SharedFileUtil(XuQiuDaTingActivityS.this);
		image_dizhi = (TextView) findViewById(R.id.image_dizhi);
		// Shows the stored city, or an empty label if none was saved.
		image_dizhi.setText(user.getData("city", ""));

		image_1 = (ImageView) findViewById(R.id.image_1);
		image_2 = (ImageView) findViewById(R.id.image_2);
		iv_1 = (ImageView) findViewById(R.id.iv_1);
		iv_2 = (ImageView) findViewById(R.id.iv_2);
		tv_a1 = (TextView) findViewById(R.id.tv_a1);
		tv_a2 = (TextView) findViewById(R.id.tv_a2);
		ll_sy = (LinearLayout) findViewById(R.id.ll_sy);
		ll_cy = (LinearLayout) findViewById(R.id.ll_cy);

		loading = (RelativeLayout) findViewById(R.id.loading);
		// The overlay stays up until the first request-list response.
		loading.setVisibility(View.VISIBLE);
		
		mLocationManagerProxys = LocationManagerProxy.getInstance(this);
		// Provider "lbs", with 2000 ms and 10 m as the minimum time and distance between updates;
		// callbacks arrive in onLocationChanged(AMapLocation).
		mLocationManagerProxys.requestLocationUpdates(
				"lbs", 2000, 10, this);
		// run() executes after 12 seconds and stops location if no fix has been stored by then.
		handler.postDelayed(this, 12000);// 设置超过12秒还没有定位到就停止定位

		// The adapter gets the same list object that accessDefaultList fills.
		adapter = new DaTingAdapter(getApplicationContext(), list, this);
		xlistview = (XListView) findViewById(R.id.lstv);
		xlistview.setAdapter(adapter);
		/**
		 * 如果要显示下拉刷新settPullRefreshEnable()的值为ture即可，
		 * 如果加载更多一样：设置 setPullLoadEnable()的值为true
		 */
		xlistview.setPullRefreshEnable(true);
		xlistview.setPullLoadEnable(true);
		xlistview.setXListViewListener(this);
		xlistview.setOnItemClickListener(this);

		ll_sy.setOnClickListener(this);
		ll_cy.setOnClickListener(this);

		// Created empty; mListView only gets this adapter after setDatas has given it a list.
		adpterService = new ServiceAdapter(this);

		// Loads the models for the default category 1.
		new HttpClientPost()
				.execute(UrlCommon.GetCarTypes);

		spr_1 = (Spinner) findViewById(R.id.spr_1);
		// When HttpClientPost sets a non-empty adapter, the spinner normally reports position 0
		// here, and that starts the service fetch for the first model.
		spr_1.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1,
					int arg2, long arg3) {
				// Old services and requests are cleared first, so nothing from the previous model
				// stays visible while new data loads.
				listService.clear();
				if(adpterService!=null)
				{
					adpterService.notifyDataSetChanged();
				}
				list.clear();
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
				// The spinner index maps directly into listspr because the adapter wraps that
				// list.
				carid = listspr.get(arg2).getId();

				new HttpClientPost2()
						.execute(UrlCommon.GetServices);
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
				
			}
		});
		mListView = (ListView) findViewById(R.id.nolist);
		// Tapping a service highlights it, makes it the current service and reloads its requests
		// from page 1.
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int position, long id) {
				loading.setVisibility(View.VISIBLE);
				if (adpterService != null) {
					adpterService.setSelectedPosition(position);
					// Invalidation makes every visible row redraw, so the old highlight is removed
					// and the new one drawn.
					adpterService.notifyDataSetInvalidated();
				}
				service = listService.get(position).get("id").toString();
				pageIndex = 1;
				list.clear();
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
				accessDefaultList(pageIndex);
			}
		});
	}

	/**
	 * Runs on every return to the screen. On the first start it queries with the initial carid 0
	 * and an empty service, before any model or service response.
	 */
	@Override
	public void onResume() {
		pageIndex = 1;
		list.clear();
		adapter.notifyDataSetChanged();
		accessDefaultList(pageIndex);
		super.onResume();
	}

	/**
	 * Posts the user, role, page, current service, model and stored coordinates, then appends one
	 * row per element of the response's data array. It never clears list, so callers wanting page
	 * 1 clear it first. If data is missing, nothing is added.
	 */
	private void accessDefaultList(final int pageIndex) {
		SharedFileUtil user = new SharedFileUtil(XuQiuDaTingActivityS.this);

		RequestParams params = new RequestParams();
		params.put("userid", user.getData("userid", ""));
		params.put("role", user.getData("role", ""));
		params.put("currNo", pageIndex+"");
		params.put("cartype", service);
		params.put("carid", carid);
		params.put("latitude",user.getData("latitude", ""));
		params.put("longitude",user.getData("longitude", ""));

		AsyncHttpHelper.getInstance().post(
				UrlCommon.GetXuQiu,
				params, new JsonHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							JSONObject response) {
						loading.setVisibility(View.GONE);
						JSONArray ImageArr = response.optJSONArray("data");
						int length = 0;
						if (ImageArr == null) {
							length = 0;
						} else {
							length = ImageArr.length();
						}
						for (int i = 0; i < length; i++) {
							JSONObject json = ImageArr.optJSONObject(i);
							HashMap<String, Object> map = new HashMap<String, Object>();
							map.put("id", json.optString("id"));
							map.put("tv_name", json.optString("title"));// 标题
							map.put("tv_time", json.optString("time"));// 时间
							// The distance is kept as text, with 0 when the field is absent; for
							// 3.14159 it stores "3.14159", and getView rounds it later.
							map.put("tv_size", json.optDouble("diatans", 0) + "");// 距离
							map.put("image_1", json.optString("pic"));// 图片
							map.put("userid", json.optString("uid"));// 用户ID

							list.add(map);
						}

						adapter.notifyDataSetChanged();
						// ListViewUtil decides from the list view's state whether load-more stays
						// enabled after this page.
						if (ListViewUtil.isHideFooter(xlistview)) {
							xlistview.setPullLoadEnable(false);
						} else {
							xlistview.setPullLoadEnable(true);
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							String msg, Throwable t) {
						loading.setVisibility(View.GONE);
					}
					@Override
					public void onFailure(int statusCode, Header[] headers, Throwable t, JSONObject errorResponse) {
						loading.setVisibility(View.GONE);
					};

				});
	}

	@Override
	public void onRefresh() {
		// onLoad runs as soon as the request starts, so the refresh indicator stops before the
		// data comes back.
		pageIndex = 1;
		list.clear();
		adapter.notifyDataSetChanged();
		accessDefaultList(pageIndex);
		onLoad();

	}

	@Override
	public void onLoadMore() {
		// The page number goes up before the request; a failed request leaves it raised.
		pageIndex++;
		accessDefaultList(pageIndex);
		onLoad();
	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int position,
			long id) {
		SharedFileUtil user = new SharedFileUtil(XuQiuDaTingActivityS.this);
		// The user can open a request only when the stored reportNum parses to 0; otherwise a
		// toast says they have been reported.
		int result = Integer.parseInt(user.getData("reportNum", ""));
		if (result == 0) {
			Intent intent = new Intent(XuQiuDaTingActivityS.this,
					XuQiuXiangQingActivityS.class);
			// Positions are shifted by one against list; position - 1 skips the row ahead of the
			// data.
			intent.putExtra("id", list.get(position - 1).get("id").toString());
			intent.putExtra("userid", list.get(position - 1).get("userid").toString());
			startActivity(intent);

		} else {
			Toast.makeText(XuQiuDaTingActivityS.this, "对不起，您已被举报", Toast.LENGTH_SHORT)
					.show();
		}
	}

	private void onLoad() {
		xlistview.stopRefresh();
		xlistview.stopLoadMore();
		// The refresh label shows the fixed text "刚刚".
		xlistview.setRefreshTime("刚刚");
	}

	@Override
	public void onClick(View v) {
		// Both tabs reset the same state and differ only in cartype and which tab is styled as
		// selected.
		switch (v.getId()) {
		case R.id.ll_sy:
				loading.setVisibility(View.VISIBLE);
				listspr.clear();
				// The spinner gets a new adapter over the emptied listspr only if one already
				// exists, that is, after the first model response; this blanks the spinner until
				// the new models arrive.
				if(adapters!=null)
				{
					adapters = new ArrayAdapter<cartlist>(this,
							android.R.layout.simple_spinner_item, listspr);
					adapters.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
					spr_1.setAdapter(adapters);
					adapters.notifyDataSetChanged();
				}

				cartype = 1;

				listService.clear();
				if(adpterService!=null)
				{
					// The emptied service list is set again and re-attached so the side list shows
					// no rows until HttpClientPost2 runs.
					adpterService.setDatas(listService);
					mListView.setAdapter(adpterService);
					adpterService.notifyDataSetChanged();
				}

				list.clear();
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}

				new HttpClientPost()
						.execute(UrlCommon.GetCarTypes);

			// The selected tab gets orange text and bar and its selected icon; the other tab gets
			// grey text, a white bar and its plain icon.
			tv_a1.setTextColor(Color.parseColor("#ff6422"));
			iv_1.setBackgroundResource(btn2);
			image_1.setBackgroundColor(Color.parseColor("#ff6422"));

			tv_a2.setTextColor(Color.parseColor("#3c3c3c"));
			iv_2.setBackgroundResource(btn3);
			image_2.setBackgroundColor(Color.parseColor("#ffffff"));
			break;
		case R.id.ll_cy:
				loading.setVisibility(View.VISIBLE);
				listspr.clear();
				if(adapters!=null)
				{
					adapters = new ArrayAdapter<cartlist>(this,
							android.R.layout.simple_spinner_item, listspr);
					adapters.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
					spr_1.setAdapter(adapters);
					adapters.notifyDataSetChanged();
				}
				cartype = 2;

				listService.clear();
				if(adpterService!=null)
				{
					adpterService.setDatas(listService);
					mListView.setAdapter(adpterService);
					adpterService.notifyDataSetChanged();
				}
				
				list.clear();
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
				new HttpClientPost()
						.execute(UrlCommon.GetCarTypes);


			tv_a2.setTextColor(Color.parseColor("#ff6422"));
			iv_2.setBackgroundResource(btn4);
			image_2.setBackgroundColor(Color.parseColor("#ff6422"));
			tv_a1.setTextColor(Color.parseColor("#3c3c3c"));
			iv_1.setBackgroundResource(btn1);
			image_1.setBackgroundColor(Color.parseColor("#ffffff"));

			break;
		}
	}

	/**
	 * Fetches the services of the current carid. The model id is read on the background thread
	 * when the task runs.
	 */
	class HttpClientPost2 extends AsyncTask<String, Void, String> {

		@Override
		protected String doInBackground(String... params) {
			String result = "";
			String url = params[0];
			Map<String, String> map = new HashMap<String, String>();
			map.put("carmodelId",
					carid + "");

			try {

				// On any exception result stays empty, so the JSONObject built in onPostExecute
				// throws JSONException, which is caught, and no list changes.
				result = HttpHelper.post(url, map);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			try {
				JSONObject map = new JSONObject(result);
				JSONArray ImageArr = map.optJSONArray("data");

				int length = 0;
				if (ImageArr == null) {
					length = 0;
				} else {
					length = ImageArr.length();
				}
				for (int i = 0; i < length; i++) {
					JSONObject json = ImageArr.optJSONObject(i);
					HashMap<String, Object> map1 = new HashMap<String, Object>();
					map1.put("id", json.optString("id"));
					map1.put("name", json.optString("name"));
					map1.put("image_1", json.optString("pic"));// 图片
					listService.add(map1);
					if(i==0)
					{
						service = json.optString("id");
					}
				}
				
				adpterService.setDatas(listService);
				adpterService.setSelectedPosition(0);
				mListView.setAdapter(adpterService);
				
				pageIndex = 1;
				list.clear();
				adapter.notifyDataSetChanged();
				accessDefaultList(pageIndex);
			} catch (JSONException e) {
				e.printStackTrace();
			}

		}

	}

	/**
	 * Fetches the models for the current user and cartype; the result feeds the spinner, whose
	 * selection then starts HttpClientPost2.
	 */
	class HttpClientPost extends AsyncTask<String, Void, String> {

		@Override
		protected String doInBackground(String... params) {
			String result = "";
			String url = params[0];
			SharedFileUtil user = new SharedFileUtil(XuQiuDaTingActivityS.this);
			Map<String, String> map = new HashMap<String, String>();
			map.put("userid",
					user.getData("userid", ""));
			map.put("cartype", cartype+"");

			try {

				result = HttpHelper.post(url, map);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			try {
				JSONObject map = new JSONObject(result);
				JSONArray ImageArr = map.optJSONArray("data");
				int length = 0;
				if (ImageArr == null) {
					length = 0;
				} else {
					length = ImageArr.length();
				}
				for (int i = 0; i < length; i++) {
					JSONObject json = ImageArr.optJSONObject(i);
					cartlist car = new cartlist();
					car.setId(json.optInt("id"));
					car.setName(json.optString("name"));
					listspr.add(car);
					if(i==0)
					{
						carid = json.optInt("id");
					}
				}
				adapters = new ArrayAdapter<cartlist>(XuQiuDaTingActivityS.this,
						android.R.layout.simple_spinner_item, listspr);
				adapters.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
				spr_1.setAdapter(adapters);

			} catch (JSONException e) {
				e.printStackTrace();
			}

		}

	}

	/**
	 * Shows service names and draws one row as selected. The list must be set through setDatas
	 * before the adapter is attached, and every shown path does so.
	 */
	private class ServiceAdapter extends BaseAdapter {

		private ArrayList<HashMap<String, Object>> list;
		/**
		 * -1 means no row is highlighted until setSelectedPosition is called.
		 */
		private int selectedPosition = -1;// 选中的位置
		private Context ctx;
		private LayoutInflater inflater;

		public ServiceAdapter(Context ctx) {
			this.ctx = ctx;
			inflater = LayoutInflater.from(ctx);
		}

		public void setDatas(
				ArrayList<HashMap<String, Object>> datas) {
			list = datas;
		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		public void setSelectedPosition(int position) {
			selectedPosition = position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder vh;

			if (convertView == null) {
				convertView = inflater.inflate(
						R.layout.list_item13, null);
				vh = new ViewHolder();
				vh.image_1 = (ImageView) convertView.findViewById(R.id.image_1);
				vh.tv_1 = (TextView) convertView.findViewById(R.id.tv_1);
				vh.re_main = (LinearLayout) convertView.findViewById(R.id.re_main);
				convertView.setTag(vh);
			} else {
				vh = (ViewHolder) convertView.getTag();
			}
			HashMap<String, Object> map = list.get(position);
			// Both branches set text and colours because a recycled row may still carry the other
			// style.
			if (selectedPosition == position) {

				vh.re_main.setBackgroundColor(Color.parseColor("#ff6422"));
				vh.tv_1.setText(map.get("name").toString());
				vh.tv_1.setTextColor(Color.parseColor("#ffffff"));
			} else {

				vh.re_main.setBackgroundColor(Color.parseColor("#ffffff"));
				vh.tv_1.setText(map.get("name").toString());
				vh.tv_1.setTextColor(Color.parseColor("#000000"));
			}
			return convertView;
		}

		private class ViewHolder {
			ImageView image_1;
			TextView tv_1;
			LinearLayout re_main;
		}
	}

	/**
	 * Draws request rows from the shared list: title, rounded distance, shortened time and an
	 * image that opens the poster's profile.
	 */
	public class DaTingAdapter extends BaseAdapter {

		ArrayList<HashMap<String, Object>> list = null;
		protected ImageLoader imageLoader = ImageLoader.getInstance();
		DisplayImageOptions options;
		private Context context;
		private ViewHolder holder;
		Activity activity;

		public DaTingAdapter(Context context,
				ArrayList<HashMap<String, Object>> list, Activity activity) {
			this.list = list;
			this.context = context;
			this.activity = activity;
			options = Options.getListOptions(R.drawable.tou);
		}

		@Override
		public int getCount() {

			return list.size();
		}

		@Override
		public Object getItem(int arg0) {

			return null;
		}

		@Override
		public long getItemId(int position) {

			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup arg2) {
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(context).inflate(
						R.layout.list_item9, null);

				holder.tv_name = (TextView) convertView
						.findViewById(R.id.tv_name);

				holder.tv_size = (TextView) convertView
						.findViewById(R.id.tv_size);
				holder.tv_time = (TextView) convertView
						.findViewById(R.id.tv_time);
				holder.image_1 = (RoundImageView) convertView
						.findViewById(R.id.image_1);

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			HashMap<String, Object> mapItem = list.get(position);
			holder.tv_name.setText(mapItem.get("tv_name").toString());
			// Rounds half up to two places on the exact double value. "3.14159" shows "3.14km",
			// and "1.5" shows "1.5km" because doubleValue drops trailing zeros. "2.005" shows
			// "2.0km" because that double is slightly below 2.005.
			double distance = Double.parseDouble(mapItem.get("tv_size").toString());
			BigDecimal b = new BigDecimal(distance);  
	        distance = b.setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();  
			holder.tv_size.setText(distance+"km");
			String time = mapItem.get("tv_time").toString();
			// Keeps the characters from index 5 on, so the time value must be at least five
			// characters long.
			time = time.substring(5);
			holder.tv_time.setText(time);
			imageLoader.displayImage(
					UrlCommon.IMAGE
							+ mapItem.get("image_1").toString(), holder.image_1,
					options);
			// The row position is stored on the image so its click listener finds the right row
			// after views are recycled.
			holder.image_1.setTag(position);
			holder.image_1.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					SharedFileUtil user = new SharedFileUtil(
							XuQiuDaTingActivityS.this);
					// The same reportNum check as row clicks decides whether the poster's profile
					// may be opened.
					int result = Integer.parseInt(user.getData("reportNum", ""));
					if (result == 0) {
						Intent intent = new Intent(XuQiuDaTingActivityS.this,
								WoDeZiLiaoActivity.class);
						intent.putExtra("userid", list.get(Integer.parseInt(v
								.getTag().toString())).get("userid").toString());
						startActivity(intent);

					} else {
						Toast.makeText(XuQiuDaTingActivityS.this, "对不起，您已被举报",
								Toast.LENGTH_SHORT).show();
					}

				}
			});
			return convertView;
		}

		class ViewHolder {
			TextView tv_name;
			TextView tv_time;
			TextView tv_size;
			RoundImageView image_1;
		}

	}

	/**
	 * Time of the last back press in milliseconds; 0 at first, so the first press always shows the
	 * toast.
	 */
	private long prev_ms;

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// A second back press within 3000 ms of the previous one exits; a later press only shows
		// the toast again. Back always returns true, so default back handling never runs.
		boolean backFlag = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			long curr_ms = System.currentTimeMillis();
			if (curr_ms - prev_ms > 3000) { // 判断时间间隔大于3秒时执行if内。

				Toast.makeText(XuQiuDaTingActivityS.this,
						"再按一次回退键退出程序", Toast.LENGTH_SHORT).show();
				prev_ms = curr_ms;
			} else {
				// 经过判断没有超过3秒的话就退出
				Destroy.exit(); // 结束程序
				finish();
			}
			backFlag = true;
		} else {
			backFlag = super.onKeyDown(keyCode, event);
		}
		return backFlag;
	}

	/**
	 * Returns the width of the default display in pixels.
	 */
	public int getWindowsWidth(Activity context) {// 获取手机屏幕的宽
		DisplayMetrics dm = new DisplayMetrics();
		context.getWindowManager().getDefaultDisplay().getMetrics(dm);
		int width = dm.widthPixels;
		return width;
	}
	
	/**
	 * The reverse-geocode result arrives asynchronously in onRegeocodeSearched.
	 */
	public void getAddress(final LatLonPoint latLonPoint) {
		RegeocodeQuery query = new RegeocodeQuery(latLonPoint, 200,
				GeocodeSearch.AMAP);// 第一个参数表示一个Latlng，第二参数表示范围多少米，第三个参数表示是火系坐标系还是GPS原生坐标系
		geocoderSearch.getFromLocationAsyn(query);// 设置异步逆地理编码请求
		// 异步返回逆地理编码结果
		
	}
	
	/**
	 * Requires progDialog to exist already; unlike dismissDialog, it does not check for null.
	 */
	public void showDialog() {
		progDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progDialog.setIndeterminate(false);
		progDialog.setCancelable(true);
		progDialog.setMessage("正在获取地址");
		progDialog.show();
	}

	public void dismissDialog() {
		if (progDialog != null) {
			progDialog.dismiss();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Location is requested only in onCreate, so once stopped here it does not restart on
		// resume.
		stopLocation();
	}

	/**
	 * 销毁定位
	 */
	private void stopLocation(){
		// Removes this listener and releases the proxy; after the first call the field is null, so
		// more calls do nothing.
		if (mLocationManagerProxys != null) {
			mLocationManagerProxys.removeUpdates(this);
			mLocationManagerProxys.destory();
		}
		mLocationManagerProxys = null;
	}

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
    /**
     * Stays null until the first fix; run() reads it to tell whether the timeout passed without a
     * fix.
     */
    private AMapLocation aMapLocation;// 用于判断定位超时
	@Override
	public void onLocationChanged(AMapLocation location) {
		if (location != null) {
			this.aMapLocation = location;// 判断超时机制
			stopLocation();
		}
	}
	
	@Override
	public void run() {
		if (aMapLocation == null) {
			stopLocation();//销毁掉定位
		}
	}

	@Override
	public void onGeocodeSearched(GeocodeResult arg0, int arg1) {
		
		
	}

	@Override
	public void onRegeocodeSearched(RegeocodeResult result, int rCode) {
		// Only a result code of 0 with a non-null address is read.
		if (rCode == 0) {
			if (result != null && result.getRegeocodeAddress() != null) {
				result.getRegeocodeAddress().getFormatAddress();
			} 
		}
	}
}
