/*
 * Shows a paged, pull-to-refresh list of shops for the id passed in the launching intent, and
 * sends the saved latitude and longitude with every request. Each page request posts the id, the
 * page number and the coordinates. When the response flag is 1, each data entry becomes a map that
 * is appended to the list the adapter renders. Resume and pull-to-refresh clear the list and
 * reload page 1, while load-more advances the page and appends to it. Tapping a row, its image or
 * its comment icon opens the shop details screen and closes this one; the report icon posts a
 * report and reloads on success.
 */
package com.example.carhelp;

import android.app.Activity;
import com.example.carhelp.tools.UrlCommon;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.example.carhelp.tools.AsyncHttpHelper;
import com.example.carhelp.tools.Destroy;
import com.example.carhelp.tools.ListViewUtil;
import com.example.carhelp.tools.Options;
import com.example.carhelp.tools.SharedFileUtil;
import com.example.carhelp.tools.XListView;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

public class QiangDanXiangQing2 extends Activity implements XListView.IXListViewListener, AdapterView.OnItemClickListener {

	/**
	 * The adapter holds this same instance, so every clear or append here must be followed by
	 * notifyDataSetChanged or the list view goes stale.
	 */
	private ArrayList<HashMap<String, Object>> list = new ArrayList<HashMap<String, Object>>();;
	private OrderAdapter adapter;
	/**
	 * Page number starting at 1, sent to the server as currNo.
	 */
	private int pageIndex = 1;
	private XListView xlistview;
	/**
	 * Overlay shown during the first load and hidden by every request callback, success or
	 * failure.
	 */
	RelativeLayout loading;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_qiangdanxiangqing2);
		Destroy.addActivity(this);
		loading = (RelativeLayout) findViewById(R.id.loading);
		loading.setVisibility(View.VISIBLE);
		adapter = new OrderAdapter(getApplicationContext(), list, this);
		xlistview = (XListView) findViewById(R.id.lstv);
		xlistview.setAdapter(adapter);
		xlistview.setPullRefreshEnable(true);
		xlistview.setPullLoadEnable(true);
		xlistview.setXListViewListener(this);
		xlistview.setOnItemClickListener(this);
	}

	@Override
	public void onResume() {
		// The list reloads every time the screen returns to the foreground, so it is cleared
		// first; appending to old rows would duplicate them.
		pageIndex = 1;
		list.clear();
		adapter.notifyDataSetChanged();
		accessDefaultList(pageIndex);
		super.onResume();
	}

	/**
	 * @param pageIndex
	 */
	private void accessDefaultList(int pageIndex) {

		// Coordinates come from shared storage and default to empty strings when nothing has been
		// saved.
		SharedFileUtil user = new SharedFileUtil(this);
		RequestParams params = new RequestParams();// 获取请求参数
		params.put("id", getIntent().getStringExtra("id"));
		params.put("currNo", pageIndex + "");
		params.put("latitude", user.getData("latitude", ""));
		params.put("longitude", user.getData("longitude", ""));
		AsyncHttpHelper.getInstance().post(
				UrlCommon.QiangDanXiangQing, params,
				new JsonHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							JSONObject response) {
						loading.setVisibility(View.GONE);
						String flag_default = response.optString("flag");
						final int flagcode = Integer.parseInt(flag_default);
						// Only flag 1 counts as success; any other flag leaves the list as it was,
						// apart from hiding the overlay.
						if (flagcode == 1) {
							List<HashMap<String, Object>> result = new ArrayList<HashMap<String, Object>>();
							JSONArray ImageArr = response.optJSONArray("data");
							// A missing data array gives zero rows, so the page appends nothing.
							int length = ImageArr == null ? 0 : ImageArr
									.length();

							for (int i = 0; i < length; i++) {
								JSONObject json = ImageArr.optJSONObject(i);
								HashMap<String, Object> map = new HashMap<String, Object>();
								map.put("id", json.optString("id"));
								map.put("tv_name", json.optString("name"));
								// The server field diatans is stored under tv_size, and the
								// adapter later parses it as a double for the distance label.
								map.put("tv_size", json.optString("diatans"));
								map.put("tv_number", json.optString("number"));
								map.put("image_1", json.optString("pic"));
								map.put("service", json.optString("service"));
								map.put("shopid", json.optString("shopid"));
								result.add(map);
							}
							// Pages are appended in the order their responses arrive, so each
							// load-more grows the list.
							list.addAll(result);
							adapter.notifyDataSetChanged();
							if (ListViewUtil.isHideFooter(xlistview))
								xlistview.setPullLoadEnable(false);
							else
								xlistview.setPullLoadEnable(true);
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							String responseString, Throwable throwable) {
						// Both failure overloads only hide the overlay and leave the list and
						// pageIndex as they are.
						loading.setVisibility(View.GONE);
					}
					@Override
					public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
						loading.setVisibility(View.GONE);
					}
				});
	}

	@Override
	public void onRefresh() {
		pageIndex = 1;
		list.clear();
		adapter.notifyDataSetChanged();
		accessDefaultList(pageIndex);
		// onLoad runs right after the request is queued, not when it answers, so the pull
		// indicators stop before the data arrives.
		onLoad();

	}

	@Override
	public void onLoadMore() {
		// The page is advanced before the request and is kept even if that request fails.
		pageIndex++;
		accessDefaultList(pageIndex);
		onLoad();

	}

	/**
	 * Binds each map in the shared list to a list_item4 row and reuses inflated rows through
	 * ViewHolder tags.
	 */
	public class OrderAdapter extends BaseAdapter {

		/**
		 * A single holder field is reassigned on every getView call, so it only refers to the row
		 * currently being bound.
		 */
		private ViewHolder holder;
		ArrayList<HashMap<String, Object>> list = null;
		protected ImageLoader imageLoader = ImageLoader.getInstance();
		DisplayImageOptions options;

		private Context context;
		Activity activity;

		public OrderAdapter(Context context,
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

		/**
		 * getItem and getItemId carry no data, so the click handlers read straight from list.
		 */
		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {

			if (convertView == null) {
				holder = new ViewHolder();

				convertView = LayoutInflater.from(context).inflate(
						R.layout.list_item4, null);
				holder.tv_name = (TextView) convertView
						.findViewById(R.id.tv_name);
				holder.tv_number = (TextView) convertView
						.findViewById(R.id.tv_number);
				holder.tv_size = (TextView) convertView
						.findViewById(R.id.tv_size);
				holder.image_comment = (ImageView) convertView
						.findViewById(R.id.image_comment);
				holder.image_jubao = (ImageView) convertView.findViewById(R.id.image_jubao);
				holder.image_1 = (ImageView) convertView
						.findViewById(R.id.image_1);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			final HashMap<String, Object> mapItem = list.get(position);
			holder.tv_name.setText(mapItem.get("tv_name").toString());
			holder.tv_number.setText("成交数:\t"+mapItem.get("tv_number").toString());
			// The distance is rounded half-up to two decimals. For example, "3.14159" shows
			// "3.14km", and "2.5" shows "2.5km" because the double's string form drops trailing
			// zeros.
			double distance = Double.parseDouble(mapItem.get("tv_size").toString());
			BigDecimal bd = new BigDecimal(
					distance);
			double distanceScaled = bd.setScale(2,
					BigDecimal.ROUND_HALF_UP).doubleValue();
			holder.tv_size.setText(distanceScaled + "km");
			// The row position is stored as a tag and read back on click. The listener is replaced
			// on every bind, so a reused view always points at its current row.
			holder.image_comment.setTag(position);
			holder.image_comment.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(QiangDanXiangQing2.this, ShangJiaXinXiActivity.class);
					intent.putExtra("shopId", list.get(Integer.parseInt(v.getTag().toString())).get("shopid").toString());
					intent.putExtra("over", "1");
					startActivity(intent);
					// The details screen is started with over set to 1, and this screen then
					// finishes, so going back does not return here.
					finish();
				}
			});
			holder.image_1.setTag(position);
			holder.image_1.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(QiangDanXiangQing2.this, ShangJiaXinXiActivity.class);
					intent.putExtra("shopId", list.get(Integer.parseInt(v.getTag().toString())).get("shopid").toString());
					intent.putExtra("over", "1");
					startActivity(intent);
					finish();
				}
			});
			holder.image_jubao.setTag(position);
			holder.image_jubao.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The report posts the intent's id together with the shopid of the tapped row.
					RequestParams params = new RequestParams();// 获取请求参数
					params.put("id", getIntent().getStringExtra("id"));
					params.put("shopid", list.get(Integer.parseInt(v.getTag().toString())).get("shopid").toString());
					AsyncHttpHelper.getInstance().post(
							UrlCommon.JuBao, params,
							new JsonHttpResponseHandler() {
								@Override
								public void onSuccess(int statusCode,
										Header[] headers, JSONObject response) {
									String flag_default = response
											.optString("errorCode");
									String msg = response.optString("msg");
									// Success is an errorCode of "1". The server message is shown
									// either way, and only success reloads the list from page 1.
									if ("1".equals(flag_default)) {
										Toast.makeText(QiangDanXiangQing2.this, msg, Toast.LENGTH_SHORT).show();		
										onRefresh();
									} else {
										Toast.makeText(QiangDanXiangQing2.this, msg, Toast.LENGTH_SHORT).show();
									}
								}
							});
				}

			});
			// Loads the row image from the pic URL using the options built in the constructor.
			imageLoader.displayImage(mapItem.get("image_1").toString(), holder.image_1, options);
			return convertView;
		}

		class ViewHolder {
			TextView tv_name,tv_number,tv_size;
			ImageView image_1,image_comment,image_jubao;
		}

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, 
			int position, long id) {
		
		Intent intent = new Intent(QiangDanXiangQing2.this, ShangJiaXinXiActivity.class);
		// The position is reduced by one before indexing list, so the first data row is expected
		// at adapter position 1.
		intent.putExtra("shopId", list.get(position-1).get("shopid").toString());
		startActivity(intent);
		finish();
	}

	/**
	 * Stops both pull indicators and sets the refresh-time label to a fixed text.
	 */
	private void onLoad() {
		xlistview.stopRefresh();
		xlistview.stopLoadMore();
		xlistview.setRefreshTime("刚刚");
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back finishes the screen directly and consumes the key event.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
