/*
 * Shows a pull-to-refresh, paged list of the stored user's orders fetched from UrlCommon.MyOrder
 * with type "3". onResume and onRefresh empty the shared list and request page 1, and onLoadMore
 * advances pageIndex and requests the next page. Each successful response appends only the rows
 * with a non-empty "diatans" value. The refreshes counter tags every request so that a response
 * belonging to an older page-1 cycle is dropped. The inner adapter renders the same list instance
 * the fragment fills, and clicks on a row or its avatar open detail screens keyed by that row's
 * ids.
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

public class FragmentQD3 extends Fragment implements XListView.IXListViewListener, AdapterView.OnItemClickListener {
	/**
	 * Built in onCreateView over the fragment's own list, so list.clear() and addAll() show up
	 * after notifyDataSetChanged.
	 */
	private DaTingAdapter adapter;
	private XListView xlistview;
	private ArrayList<HashMap<String, Object>> list = new ArrayList<HashMap<String, Object>>();
	RelativeLayout loading;
	private int pageIndex = 1;
	private int refreshes = 0;// 第1页请求的次数，旧的回应不再加入列表
	TextView tv_city;
	TextView tv_title;
	String type="";
	ImageView image_1;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
	

		View view = inflater.inflate(R.layout.fragment_s, null);
		Destroy.addActivity(getActivity());
		
		loading=(RelativeLayout)view.findViewById(R.id.loading);
		loading.setVisibility(View.VISIBLE);
		
		adapter = new DaTingAdapter(getActivity().getApplicationContext(), list,
				getActivity());
		
		xlistview=(XListView)view.findViewById(R.id.lstv);
		xlistview.setAdapter(adapter);
		xlistview.setPullRefreshEnable(true);
		xlistview.setPullLoadEnable(true);
		xlistview.setXListViewListener(this);
		xlistview.setOnItemClickListener(this);
		
		
		
	
		
		return view;
	}

	@Override
	public void onResume() {
		pageIndex = 1;
		list.clear();
		adapter.notifyDataSetChanged();
		accessDefaultList(pageIndex);
		super.onResume();
	}
	

	private void accessDefaultList(final int pageIndex) {
		// Page 1 starts a new generation and later pages reuse the current one. So a load-more
		// response sent before a refresh is also discarded. Example: refreshes is 2 and a refresh
		// gives at = 3; if another refresh raises refreshes to 4 before the reply, 3 != 4 and the
		// reply is ignored.
		final int at = pageIndex == 1 ? ++refreshes : refreshes;

		// 填充请求参数
		SharedFileUtil user=new SharedFileUtil(getActivity());
		RequestParams params = new RequestParams();
		params.put("userid", user.getData("userid", ""));
		params.put("type", "3");
		params.put("currNo", pageIndex + "");

		// 发送请求
		AsyncHttpHelper.getInstance().post(
				UrlCommon.MyOrder, params,
				new JsonHttpResponseHandler() {

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							JSONObject response) {
						// The spinner is hidden before the staleness check, so even a discarded
						// response hides it.
						loading.setVisibility(View.GONE);
						if (at != refreshes) {
							return;
						}
						List<HashMap<String, Object>> result = new ArrayList<HashMap<String, Object>>();
						
				        JSONArray ImageArr = response.optJSONArray("data");
				        int length;
				        // A missing or non-array "data" counts as zero rows; nothing is added, but
				        // the load-more toggle below still runs.
				        if (ImageArr == null) {
				        	length = 0;
				        }else{
				        	length = ImageArr.length();
				        }
				        for (int i = 0; i < length; i++) {
							JSONObject json = ImageArr.optJSONObject(i);
							HashMap<String, Object> map = new HashMap<String, Object>();
							// Rows with a null or empty "diatans" are skipped. getView parses
							// tv_size with Double.parseDouble, and a page can add fewer rows than
							// the server sent.
							if(!json.isNull("diatans") && !"".equals(json.optString("diatans"))){
								map.put("id", json.optString("id"));
								map.put("tv_name",json.optString("title"));
								map.put("tv_time",json.optString("createTime"));
								map.put("tv_size",json.optString("diatans"));
								map.put("image_1",json.optString("icon"));
								map.put("userid", json.optString("uid"));
								map.put("demandId", json.optString("demandId"));
								result.add(map);
							}
							
						}
				        
						list.addAll(result);
						adapter.notifyDataSetChanged();
						// 判断是否有更多数据
						if (ListViewUtil.isHideFooter(xlistview)) {
							xlistview.setPullLoadEnable(false);
						} else {
							xlistview.setPullLoadEnable(true);
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							String responseString,
							Throwable error) {
						loading.setVisibility(View.GONE);
					}
					@Override
					public void onFailure(int statusCode, Header[] headers, Throwable error, JSONObject errorResponse) {
						loading.setVisibility(View.GONE);
					}
				});
	}
	@Override
	public void onRefresh() {
		// pageIndex is reset and the list emptied before the request, so the new page 1 replaces
		// the old rows instead of adding to them.
		pageIndex = 1;
		list.clear();
		adapter.notifyDataSetChanged();
		accessDefaultList(pageIndex);
		// The header and footer are stopped as soon as the request is sent, not when the reply
		// arrives.
		onLoad();
		
	}

	@Override
	public void onLoadMore() {
		// The incremented value is sent as currNo, so pages are requested in order 2, 3, … until
		// the next refresh resets it.
		pageIndex++;
		accessDefaultList(pageIndex);
		onLoad();
		
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Intent intent=new Intent(getActivity(), XuQiuXiangQingActivityS.class);
		// Adapter positions run one ahead of list indexes, hence position-1. The row's demandId is
		// passed on under the extra "id".
		intent.putExtra("id", list.get(position-1).get("demandId").toString());
		intent.putExtra("userid", list.get(position-1).get("userid").toString());
		intent.putExtra("user", "1");
		startActivity(intent);
	}

	private void onLoad() {
		xlistview.stopRefresh();
		xlistview.stopLoadMore();
		xlistview.setRefreshTime("刚刚");
	}
	
	/**
	 * Binds each row map to list_item11 through a ViewHolder kept in the row view's tag, so
	 * recycled rows skip findViewById.
	 */
	public class DaTingAdapter extends BaseAdapter {

		ArrayList<HashMap<String, Object>> list = null;
		private Context context;
		protected ImageLoader imageLoader = ImageLoader.getInstance();
		Activity activity;
		/**
		 * Shared by all rows and reassigned at the start of every getView call; it is valid only
		 * within that call.
		 */
		private ViewHolder holder;
		DisplayImageOptions options;

		public DaTingAdapter(Context context,
				ArrayList<HashMap<String, Object>> list, Activity activity) {
			this.list = list;
			this.context = context;
			this.activity = activity;
			options=Options.getListOptions(R.drawable.tou);
		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {

			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(context).inflate(
						R.layout.list_item11, null);
				holder.tv_state=(TextView)convertView.findViewById(R.id.tv_state);
				holder.tv_name=(TextView)convertView.findViewById(R.id.tv_name);
				holder.tv_size=(TextView)convertView.findViewById(R.id.tv_size);
				holder.tv_time=(TextView)convertView.findViewById(R.id.tv_time);
				holder.image_1=(RoundImageView)convertView.findViewById(R.id.image_1);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			HashMap<String, Object> mapItem = list.get(position);
			// Distance is rounded half-up to two places. For example, "3.14159" shows "3.14km".
			// BigDecimal(double) keeps the binary value, so 2.005 (stored as 2.00499…) shows
			// "2.0km".
			double distance = Double.parseDouble(mapItem.get("tv_size").toString());
			BigDecimal b = new BigDecimal(distance);
			double f1 = b.setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
			holder.tv_name.setText(mapItem.get("tv_name").toString());
			holder.tv_size.setText(f1 + "km");
			holder.tv_time.setText(mapItem.get("tv_time").toString());
			// Every row in this list is labelled with the same fixed state text and grey colour.
			holder.tv_state.setText("未成交");
			holder.tv_state.setTextColor(Color.parseColor("#b4b4b4"));
			// The row index is stored on the avatar itself because the click listener must read it
			// from the clicked view.
			holder.image_1.setTag  (position);
			holder.image_1.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent intent=new Intent(getActivity(),WoDeZiLiaoActivity.class);
					intent.putExtra("userid",list.get( Integer.parseInt(v.getTag().toString())).get("userid").toString());
					startActivity(intent);
				}
			});
			// The row's icon path is appended to UrlCommon.IMAGE to form the image URL.
			imageLoader.displayImage(UrlCommon.IMAGE
					+ mapItem.get("image_1").toString(), holder.image_1, options);

			return convertView;
		}

		class ViewHolder {
			TextView tv_name;
			TextView tv_size;
			TextView tv_time;
			TextView tv_state;
			RoundImageView image_1;
			
		}
	}
	
}
