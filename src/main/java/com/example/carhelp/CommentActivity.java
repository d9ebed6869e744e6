/*
 * Shows the comments for one shop in an XListView with pull-to-refresh and load-more. It posts the
 * page number and the shop id from the "shopId" intent extra to UrlCommon.ShopInfo, then reads the
 * response's comment array into list. The adapter is created only on the first successful
 * response, so the resume and refresh paths check it for null before notifying. onResume and
 * onRefresh restart at page 1, while onLoadMore asks for the next page.
 */
package com.example.carhelp;

import android.app.Activity;
import com.example.carhelp.tools.UrlCommon;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.example.carhelp.adapter.CommentAdapter;
import com.example.carhelp.tools.AsyncHttpHelper;
import com.example.carhelp.tools.Destroy;
import com.example.carhelp.tools.ListViewUtil;
import com.example.carhelp.tools.Options;
import com.example.carhelp.tools.XListView;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

public class CommentActivity extends Activity implements
		XListView.IXListViewListener, AdapterView.OnItemClickListener {
	ImageView image_1;
	private XListView xlistview;
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	DisplayImageOptions options = Options.getListOptions(R.drawable.shopzwf);
	CommentAdapter adapter = null;
	/**
	 * Shared with CommentAdapter once the adapter exists; rows are added here and appear after
	 * notifyDataSetChanged.
	 */
	private ArrayList<HashMap<String, Object>> list = new ArrayList<HashMap<String, Object>>();
	private int pageIndex = 1;
	RelativeLayout loading;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_comment);
		Destroy.addActivity(this);
		loading =(RelativeLayout) findViewById(R.id.loading);
		loading.setVisibility(View.VISIBLE);
		image_1=(ImageView) findViewById(R.id.image_1);
		image_1.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		xlistview=(XListView) findViewById(R.id.lstv);
		
		// 设置Xlistview可以刷新，可以加载
		xlistview.setPullRefreshEnable(true);
		xlistview.setPullLoadEnable(true);

		// 对Xlistview各种监听进行处理
		xlistview.setXListViewListener(this);
		xlistview.setOnItemClickListener(this);


	}

	/**
	 * @description 重写ResumeActivity
	 */
	@Override
	public void onResume() {
		pageIndex = 1;
		list.clear();
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
		accessDefaultList(pageIndex);
		super.onResume();

	}

	/**
	 * pageIndex inside the handler is this parameter as captured, so only the response to a page-1
	 * request clears the list before appending.
	 */
	private void accessDefaultList(int pageIndex) {
		RequestParams params = new RequestParams();
		params.put("currNo", pageIndex + "");
		params.put("shopid", getIntent().getStringExtra("shopId"));
		
		AsyncHttpHelper.getInstance().post(UrlCommon.ShopInfo,params,new JsonHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers,JSONObject response) {
						JSONArray ImageArr = response.optJSONArray("comment");
						int imageLength = 0;
						if (null == ImageArr) {
							imageLength = 0;
						} else {
							imageLength = ImageArr.length();
						}
						if (pageIndex == 1) {
							list.clear();
						}
						for (int i = 0; i < imageLength; i++) {
							JSONObject json = ImageArr.optJSONObject(i);
							// Each comment becomes a map of strings; optString turns any missing
							// field into an empty string.
							HashMap<String, Object> map = new HashMap<String, Object>();
							map.put("id", json.optString("id"));
							map.put("tv_comment2", json.optString("content"));
							map.put("tv_time", json.optString("createtime"));
							map.put("image_1", json.optString("icon"));
							map.put("state", json.optString("statu"));
							list.add(map);
						}
						// Built once and bound to the list view here; later responses reuse it.
						if (adapter == null) {
							adapter = new CommentAdapter(
									getApplicationContext(), list,
									CommentActivity.this);
							xlistview.setAdapter(adapter);
						}
						
						adapter.notifyDataSetChanged();
						loading.setVisibility(View.GONE);
						if (ListViewUtil.isHideFooter(xlistview)) {
							xlistview.setPullLoadEnable(false);
						} else {
							xlistview.setPullLoadEnable(true);
						}
					}

					// Failures only hide the loading overlay; pageIndex keeps any value load-more
					// gave it, and the list is left as it was.
					@Override
					public void onFailure(int statusCode, Header[] headers,
							String msg, Throwable t) {
						//返回失败调用代码
						loading.setVisibility(View.GONE);
					}
					@Override
					public void onFailure(int statusCode, Header[] headers, Throwable t, JSONObject errorResponse) {
						//返回失败调用代码
						loading.setVisibility(View.GONE);
					}
				});

	}

	@Override
	public void onRefresh() {
		list.clear();
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
		pageIndex = 1;
		accessDefaultList(pageIndex);
		onLoad();

	}

	/**
	 * The pull indicators are stopped as soon as the request is sent, not when the response
	 * arrives.
	 */
	@Override
	public void onLoadMore() {
		pageIndex++;
		accessDefaultList(pageIndex);
		onLoad();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
	}

	private void onLoad() {
		xlistview.stopRefresh();
		xlistview.stopLoadMore();
		xlistview.setRefreshTime("刚刚");
	}

}
