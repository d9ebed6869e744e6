/*
 * Lists the user's saved shops page by page in an XListView with pull-to-refresh and load-more.
 * Each return to the screen, each pull-to-refresh and each successful removal restarts at page 1
 * by clearing list and posting page 1 to UrlCommon.MyCollection; load-more bumps pageIndex and
 * posts the next page. Each response appends rows to the list that CollectionAdapter renders, and
 * ListViewUtil.isHideFooter then decides whether load-more stays enabled. Tapping a row or its
 * picture opens ShangJiaXinXiActivity for that row's shopid, and the button on a row removes it on
 * the server.
 */
package com.example.carhelp;

import android.app.Activity;
import com.example.carhelp.tools.UrlCommon;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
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

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

public class CollectionActivity extends Activity implements XListView.IXListViewListener,
		AdapterView.OnItemClickListener {
	ImageView image_1;
	private XListView xlistview;
	private ArrayList<HashMap<String, Object>> list = new ArrayList<HashMap<String, Object>>();
	private CollectionAdapter adapter;
	/**
	 * Next page to request, starting at 1; bumped before a load-more request and rolled back when
	 * that request fails.
	 */
	private int pageIndex = 1;
	RelativeLayout loading;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_collection);
		Destroy.addActivity(this);
		loading = (RelativeLayout) findViewById(R.id.loading);
		loading.setVisibility(View.VISIBLE);
		adapter = new CollectionAdapter(getApplicationContext(),list,CollectionActivity.this);
		xlistview = (XListView) findViewById(R.id.lstv);
		image_1 = (ImageView) findViewById(R.id.image_1);
		xlistview.setAdapter(adapter);
		// 设置Xlistview可以刷新，可以加载
		xlistview.setPullRefreshEnable(true);
		xlistview.setPullLoadEnable(true);

		// 对Xlistview各种监听进行处理
		xlistview.setXListViewListener(this);
		xlistview.setOnItemClickListener(this);

		image_1.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	/**
	 * @description 重写ResumeActivity
	 */
	@Override
	public void onResume() {
		// Refetches from page 1 each time the screen comes to the front, dropping rows left from
		// an earlier visit first.
		pageIndex = 1;
		list.clear();
		adapter.notifyDataSetChanged();
		accessDefaultList(pageIndex);
		super.onResume();

	}

	/**
	 * Sends the saved user id and the stored latitude and longitude with the page number; the
	 * server's distance for each shop is kept as a string. Inside the handler, pageIndex is this
	 * parameter as captured at call time, not the field, so a page-1 response clears the list even
	 * if the field has moved on since.
	 */
	private void accessDefaultList(int pageIndex) {
		SharedFileUtil user = new SharedFileUtil(this);
		RequestParams params = new RequestParams();
		params.put("userid", user.getData("userid", ""));
		params.put("currNo", pageIndex + "");
		params.put("latitude", user.getData("latitude", ""));
		params.put("longitude", user.getData("longitude", ""));
		AsyncHttpHelper.getInstance().post(UrlCommon.MyCollection, params,
				new JsonHttpResponseHandler() {
					public void onSuccess(int statusCode, Header[] headers,
							JSONObject response) {
						JSONArray ImageArr = response.optJSONArray("data");
						int imageLength = 0;
						if (null == ImageArr) {
							imageLength = 0;
						} else {
							imageLength = ImageArr.length();
						}
						// Clearing again here means two quick page-1 requests leave only the last
						// response's rows instead of showing them twice.
						if (pageIndex == 1) {
							list.clear();
						}
						for (int j = 0; j < imageLength; j++) {
							
							JSONObject json = ImageArr.optJSONObject(j);
							HashMap<String, Object> map = new HashMap<String, Object>();
							map.put("id", json.optString("id"));
							map.put("tv_name", json.optString("name"));
							// A missing distance becomes 0 and is stored as "0.0".
							map.put("tv_size", json.optDouble("distans", 0) + "");
							map.put("image_1", json.optString("pic"));
							map.put("shopid", json.optString("shopid"));
				
							list.add(map);
						}
						adapter.notifyDataSetChanged();
						loading.setVisibility(View.GONE);
						if (ListViewUtil.isHideFooter(xlistview)) {
							xlistview.setPullLoadEnable(false);
						} else {
							xlistview.setPullLoadEnable(true);
						}
					}

					// Rolls the field back to one less than the failed page, so the next load-more
					// asks for that page again. For example, a failed page 3 sets the field to 2
					// and the next load-more requests 3; a failed page 1 leaves 0, so load-more
					// requests 1.
					@Override
					public void onFailure(int statusCode, Header[] headers,
							String msg, Throwable t) {
						// 返回失败调用代码
						CollectionActivity.this.pageIndex = pageIndex - 1;
						loading.setVisibility(View.GONE);
					}
					@Override
					public void onFailure(int statusCode, Header[] headers, Throwable t, JSONObject errorResponse) {
						// 返回失败调用代码
						CollectionActivity.this.pageIndex = pageIndex - 1;
						loading.setVisibility(View.GONE);
					}
				});

	}

	/**
	 * The pull indicators are stopped right after the request is sent, not when the response
	 * arrives.
	 */
	@Override
	public void onRefresh() {
		list.clear();
		adapter.notifyDataSetChanged();
		pageIndex = 1;
		accessDefaultList(pageIndex);
		onLoad();
	}

	@Override
	public void onLoadMore() {
		pageIndex++;
		accessDefaultList(pageIndex);
		onLoad();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// position counts the list header row
		Intent intent = new Intent(this,ShangJiaXinXiActivity.class);
		intent.putExtra("shopId", list.get(position-1).get("shopid").toString());
		startActivity(intent);
	}

	private void onLoad() {
		xlistview.stopRefresh();
		xlistview.stopLoadMore();
		xlistview.setRefreshTime("刚刚");
	}
	/**
	 * Renders the activity's own list object rather than a copy, so calling notifyDataSetChanged
	 * after changing the activity's list is enough to update the view.
	 */
	public class CollectionAdapter extends BaseAdapter{
		ArrayList<HashMap<String, Object>> list = null;
		private Context context;
		DisplayImageOptions options;
		protected ImageLoader imageLoader = ImageLoader.getInstance();
		private ViewHolder holder;
		Activity activity;
		public CollectionAdapter(Context context,ArrayList<HashMap<String, Object>> list,Activity activity){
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
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			if(convertView == null){
				holder = new ViewHolder();
				convertView = LayoutInflater.from(context).inflate(R.layout.list_item5, null);
				holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
				holder.tv_size = (TextView) convertView.findViewById(R.id.tv_size);
				holder.image_collect = (Button) convertView.findViewById(R.id.image_collect);
				holder.image_1 = (ImageView) convertView.findViewById(R.id.image_1);
				
				convertView.setTag(holder);
			}else{
				holder = (ViewHolder)convertView.getTag();
			}
			
			HashMap<String, Object> mapItem = list.get(position);
			holder.tv_name.setText(mapItem.get("tv_name").toString());
			
			// Distance is rounded half-up to two places; for example, "3.14159" shows as 3.14km.
			// new BigDecimal(double) takes the exact binary value, so 2.675, which is stored just
			// below that, shows as 2.67km.
			double a = Double.parseDouble(mapItem.get("tv_size").toString());
			BigDecimal bg = new BigDecimal(a);
			double f1 = bg.setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
			
			holder.tv_size.setText(f1+"km");
			// The stored pic value is a path that is appended to UrlCommon.IMAGE.
			imageLoader.displayImage(UrlCommon.IMAGE+mapItem.get("image_1")
						.toString(), holder.image_1, options);
			// The position tag is read back at tap time to find the row's shopid in the current
			// list.
			holder.image_1.setTag(position);
			holder.image_1.setOnClickListener( new View.OnClickListener() {  
			    @Override  
			    public void onClick(View v) {  
			    	int integer = Integer.parseInt(v.getTag().toString());
			    	Intent intent = new Intent(CollectionActivity.this,ShangJiaXinXiActivity.class);
					intent.putExtra("shopId", list.get(integer).get("shopid").toString());
					startActivity(intent);
			    }  
			});  
			// Removal sends the row's collection id. On errorCode "1" the list is cleared and
			// reloaded from page 1; the server's msg is shown as a toast in either case, and no
			// failure handler is set.
			holder.image_collect.setTag(position);
			holder.image_collect.setOnClickListener( new View.OnClickListener() {  
			    @Override  
			    public void onClick(View v) {  
			    	RequestParams params = new RequestParams();
			    	params.put("id", list.get(Integer.parseInt(v.getTag().toString())).get("id").toString());
			    	AsyncHttpHelper.getInstance().post(UrlCommon.DeleCollection,params,new JsonHttpResponseHandler() {
						@Override
						public void onSuccess(int statusCode, Header[] headers,JSONObject response) {
							String states = response.optString("errorCode");
							String msg = response.optString("msg");
							 if ("1".equals(states)) {
								 list.clear();
								 adapter.notifyDataSetChanged();
								 pageIndex = 1;
								 accessDefaultList(pageIndex);
								 Toast.makeText(CollectionActivity.this, msg, Toast.LENGTH_SHORT).show();
							 }else{
								 Toast.makeText(CollectionActivity.this, msg, Toast.LENGTH_SHORT).show();
							 }
						}
					});
			    }  
			});  
			return convertView;
		}
		class ViewHolder {
			TextView tv_name, tv_size; 
			ImageView image_1;
			Button image_collect;
		}
	}
}
