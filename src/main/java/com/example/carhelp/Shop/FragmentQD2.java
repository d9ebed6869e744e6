/*
 * Shows the orders of type "2" for the stored userid as a paged, pull-to-refresh list in which
 * every row is labelled as served. onCreateView hands the fragment's own ArrayList to a
 * DaTingAdapter, so each clear or addAll on list is what the adapter draws once notified. onResume
 * and onRefresh empty the list and reload page 1, while onLoadMore appends the next page. The
 * refreshes counter drops replies to superseded page-1 requests. Row taps open
 * XuQiuXiangQingActivityS and avatar taps open WoDeZiLiaoActivity, using ids kept in each row map.
 */
package com.example.carhelp.Shop;

import android.app.Activity;
import com.example.carhelp.tools.UrlCommon;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.example.carhelp.R;
import com.example.carhelp.WoDeZiLiaoActivity;
import com.example.carhelp.tools.AsyncHttpHelper;
import com.example.carhelp.tools.Destroy;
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
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

public class FragmentQD2 extends Fragment implements XListView.IXListViewListener,
		AdapterView.OnItemClickListener {
	private DaTingAdapter adapter;
	private XListView xlistview;
	/**
	 * Row maps built in accessDefaultList; the adapter reads this same instance, so clearing it
	 * here empties the view too.
	 */
	private ArrayList<HashMap<String, Object>> list = new ArrayList<HashMap<String, Object>>();
	/**
	 * Page number sent as currNo; set back to 1 on each reset and raised by onLoadMore.
	 */
	private int pageIndex = 1;
	private int refreshes = 0;// 第1页请求的次数，旧的回应不再加入列表
	ImageView image_1;
	RelativeLayout loading;
	String type = "";
	TextView tv_city, tv_title;

	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_s, null);
		Destroy.addActivity(getActivity());
		loading=(RelativeLayout) view.findViewById(R.id.loading);
		// The overlay stays up until the first reply or failure hides it.
		loading.setVisibility(View.VISIBLE);
		adapter = new DaTingAdapter(getActivity().getApplicationContext(),
				list, getActivity());
		xlistview = (XListView) view.findViewById(R.id.lstv);
		xlistview.setAdapter(adapter);
		xlistview.setPullRefreshEnable(true);
		// Load-more starts enabled; every successful reply sets it again from
		// ListViewUtil.isHideFooter.
		xlistview.setPullLoadEnable(true);
		xlistview.setXListViewListener(this);
		xlistview.setOnItemClickListener(this);
		return view;
	}

	/***
	 * OnResume
	 */
	@Override
	public void onResume() {
		// Reloads from page 1 each time the fragment resumes instead of appending to rows already
		// shown.
		pageIndex = 1;
		list.clear();
		adapter.notifyDataSetChanged();
		accessDefaultList(pageIndex);
		super.onResume();
	}

	/****************
	 * 订单列表查询
	 */
	private void accessDefaultList(int pageIndex) {
		// Page-1 requests get a new generation number and later pages reuse the current one.
		// Example: onResume sends page 1 with at = 1, a quick pull-refresh sends page 1 with at =
		// 2, and the earlier reply, tagged 1, is dropped below rather than filling the cleared
		// list twice.
		final int at = pageIndex == 1 ? ++refreshes : refreshes;
		SharedFileUtil sp = new SharedFileUtil(getActivity());
		final RequestParams params = new RequestParams();
		params.put("userid", sp.getData("userid", ""));
		// Type "2" selects this list's kind of order from the shared MyOrder endpoint.
		params.put("type", "2");
		params.put("currNo", pageIndex + "");
		AsyncHttpHelper.getInstance().post(
				UrlCommon.MyOrder, params,
				new JsonHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							JSONObject response) {
						// Hidden before the staleness check so a discarded reply still removes the
						// overlay.
						loading.setVisibility(View.GONE);
						if (at != refreshes) {
							return;
						}
						List<HashMap<String, Object>> newList = new ArrayList<HashMap<String, Object>>();
						JSONObject object;
						JSONArray ImageArr = response.optJSONArray("data");
						// A missing or non-array "data" yields no rows and leaves the list
						// unchanged.
						int length = ImageArr == null ? 0 : ImageArr.length();
						for (int i = 0; i < length; i++) {
							object = ImageArr.optJSONObject(i);
							HashMap<String, Object> map = new HashMap<String, Object>();
							// Orders with a null or empty diatans are left out, so every kept row
							// has a tv_size string for getView to parse.
							if (!object.isNull("diatans") && !"".equals(object.optString("diatans"))) {
								map.put("id", object.optString("id"));
								map.put("tv_name", object.optString("title"));
								map.put("tv_time",
										object.optString("createTime"));
								map.put("tv_size", object.optString("diatans"));
								map.put("image_1", object.optString("icon"));
								map.put("userid", object.optString("uid"));
								map.put("demandId",
										object.optString("demandId"));
								newList.add(map);
							}
						}
						list.addAll(newList);
						adapter.notifyDataSetChanged();
						// Whether another page can be pulled is decided by
						// ListViewUtil.isHideFooter after the new rows are added.
						if (ListViewUtil.isHideFooter(xlistview)) {
							xlistview.setPullLoadEnable(false);
						} else {
							xlistview.setPullLoadEnable(true);
						}
					}

					@Override
					public void onFailure(int arg0, Header[] arg1, String arg2,
							Throwable arg3) {
						// Both failure overloads only hide the overlay; rows already loaded stay.
						loading.setVisibility(View.GONE);
					}
					@Override
					public void onFailure(int arg0, Header[] arg1, Throwable arg3, JSONObject errorResponse) {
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
		// onLoad runs as soon as the request is posted, so the pull indicators stop without
		// waiting for the reply.
		onLoad();
	}

	@Override
	public void onLoadMore() {
		// Incremented before the request, whether or not that request later succeeds.
		pageIndex++;
		accessDefaultList(pageIndex);
		onLoad();
	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View v, int position, long id) {
		Intent intent = new Intent(getActivity(),
				XuQiuXiangQingActivityS.class);
		// The clicked position runs one ahead of the index in list, so position - 1 picks the
		// tapped order; its demandId is sent under the key "id".
		intent.putExtra("id", list.get(position - 1).get("demandId")
				.toString());
		intent.putExtra("userid", list.get(position - 1).get("userid")
				.toString());
		intent.putExtra("user", "1");
		startActivity(intent);

	}

	/**
	 * Ends both pull indicators and sets the shown refresh time to fixed text.
	 */
	private void onLoad() {
		xlistview.stopRefresh();
		xlistview.stopLoadMore();
		xlistview.setRefreshTime("刚刚");
	}

	/**
	 * Binds each row map to list_item11 with title, time, distance, avatar and a fixed state
	 * label; rows here carry no confirm button.
	 */
	public class DaTingAdapter extends BaseAdapter {
		ArrayList<HashMap<String, Object>> list = null;
		protected ImageLoader imageLoader = ImageLoader.getInstance();
		private ViewHolder holder;
		private Context context;
		DisplayImageOptions options;
		Activity activity;

		public DaTingAdapter(Context Context,
				ArrayList<HashMap<String, Object>> list, Activity activity) {
			this.list = list;
			this.context = Context;
			this.activity = activity;
			options = Options.getListOptions(R.drawable.tou);
		}

		@Override
		public int getCount() {
			return list.size();
		}

		/**
		 * getItem returns null and getItemId returns 0; the click handlers index list directly.
		 */
		@Override
		public Object getItem(int arg0) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A recycled row reuses the ViewHolder kept in its tag, so views are looked up only
			// for newly inflated rows.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(context).inflate(
						R.layout.list_item11, null);
				holder.tv_state = (TextView) convertView
						.findViewById(R.id.tv_state);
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
			HashMap<String, Object> map = list.get(position);
			// Distance rounded half-up to two decimals: "3.456" becomes 3.46 and shows "3.46km",
			// while "12" becomes 12.0 and shows "12.0km".
			double f = Double.parseDouble((map.get("tv_size").toString()));
			BigDecimal b = new BigDecimal(f);
			double f1 = b.setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
			holder.tv_name.setText(map.get("tv_name").toString());
			holder.tv_size.setText(f1 + "km");
			holder.tv_time.setText(map.get("tv_time").toString());
			// Every row gets the same label in color #ff6422; no per-order state is read from the
			// reply.
			holder.tv_state.setText("已服务");
			holder.tv_state.setTextColor(Color.parseColor("#ff6422"));
			// The position is stored as the tag so the avatar click reads the row this recycled
			// view shows now.
			holder.image_1.setTag(position);
			holder.image_1.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(getActivity(),
							WoDeZiLiaoActivity.class);
					intent.putExtra(
							"userid",
							list.get(Integer.parseInt(v.getTag().toString()))
									.get("userid").toString());
					startActivity(intent);
				}
			});
			// The avatar URL is UrlCommon.IMAGE with the row's icon path appended.
			String url = UrlCommon.IMAGE
					+ map.get("image_1").toString();
			imageLoader.displayImage(url, holder.image_1, options);
			return convertView;
		}

		class ViewHolder {
			TextView tv_name, tv_time, tv_size, tv_state;
			RoundImageView image_1;
		}
	}
}
