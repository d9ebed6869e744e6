/*
 * Shows the details of one demand, fetched by the "id" intent extra, lists its images, and opens a
 * reply screen chosen from the car model name. onCreate reads the extras, binds the views and
 * shows a loading overlay, then posts the id to UrlCommon.GetXuQiuDetils. On success the text
 * views are filled, optionId is stored in service, carmodelName in TypeService, and one map per
 * image URL goes into List. The list is handed to ImageAdapter and published as UrlCommon.list.
 * The btn_1 handler reads service and TypeService, so it depends on that response having arrived
 * first.
 */
package com.example.carhelp.Shop;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.example.carhelp.ImageViewActivity;
import com.example.carhelp.R;
import com.example.carhelp.tools.AsyncHttpHelper;
import com.example.carhelp.tools.Destroy;
import com.example.carhelp.tools.HttpHelper;
import com.example.carhelp.tools.NoScrollListView;
import com.example.carhelp.tools.Options;
import com.example.carhelp.tools.SharedFileUtil;
import com.example.carhelp.tools.UrlCommon;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class XuQiuXiangQingActivityS extends Activity {
	/**
	 * One map per image, under the key "image" holding the URL string. The same object is shared
	 * by reference with the adapter and UrlCommon.list, so appends show up in all three.
	 */
	ArrayList<HashMap<String, Object>> List = new ArrayList<HashMap<String, Object>>();
	ImageAdapter grabAdapter = null;
	NoScrollListView mListView;
	ImageView image_back;
	SharedFileUtil user;
	TextView tv_qiangdan;
	TextView tv_type;
	TextView tv_address;
	TextView tv_comm;
	TextView tv_title;
	Button btn_1;
	LinearLayout ll_xuqiu;
	/**
	 * optionId from the response. It stays 0 (the int default) until onSuccess runs and is
	 * forwarded to the reply screen as a string.
	 */
	int service;
	RelativeLayout loading;
	String id = "";
	String userid = "";
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	DisplayImageOptions options=Options.getListOptions(R.drawable.tou);
	/**
	 * carmodelName from the response. It is empty until onSuccess runs, which sends a button tap
	 * to the last branch.
	 */
	String TypeService = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_s_xuqiuxiangqing);
		Destroy.addActivity(this);
		user = new SharedFileUtil(this);
		loading = (RelativeLayout) findViewById(R.id.loading);
		// Each response callback in onCreate hides this overlay again, whether the request
		// succeeded or failed.
		loading.setVisibility(View.VISIBLE);
		Intent intent1 = getIntent();
		id = intent1.getStringExtra("id");
		userid = intent1.getStringExtra("userid");
		tv_qiangdan = (TextView) findViewById(R.id.tv_qiangdan);
		image_back = (ImageView) findViewById(R.id.image_back);
		mListView = (NoScrollListView) findViewById(R.id.pinglunlist);
		btn_1 = (Button) findViewById(R.id.btn_1);
		tv_type = (TextView) findViewById(R.id.tv_type);
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_comm = (TextView) findViewById(R.id.tv_comm);
		tv_address = (TextView) findViewById(R.id.tv_address);
		ll_xuqiu = (LinearLayout)findViewById(R.id.ll_xuqiu);
		Intent intents = getIntent();
		String flag = intents.getStringExtra("user");
		// The button is hidden only when the "user" extra is exactly "1". Calling equals on the
		// literal keeps a missing (null) extra from throwing and leaves the button visible.
		if("1".equals(flag)){
			btn_1.setVisibility(View.GONE);
		}
		tv_qiangdan.setText(user.getData("city", ""));
		btn_1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// the service kind sits at characters 4..6 of the car model name
				String sName = TypeService.length() >= 6 ? TypeService.substring(4, 6) : "";
				// A name shorter than 6 characters, or any value other than the four below, falls
				// through to the final branch. For example, "ABCD维修X" yields "维修".
				if("维修".equals(sName)){
					// "维修", "综合" and the fallback all open QDHuiFuActivityS2; only "汽配" and "物流"
					// lead elsewhere. Every branch sends service, id and userid as strings, and
					// concatenation turns a null id or userid into "null".
					Intent intent1 = new Intent(XuQiuXiangQingActivityS.this, QDHuiFuActivityS2.class);
					intent1.putExtra("service", service+"");
					intent1.putExtra("id", id+"");
					intent1.putExtra("userid", userid+"");
					startActivity(intent1);
				}else if("综合".equals(sName)){
					Intent intent1 = new Intent(XuQiuXiangQingActivityS.this, QDHuiFuActivityS2.class);
					intent1.putExtra("service", service+"");
					intent1.putExtra("id", id+"");
					intent1.putExtra("userid", userid+"");
					startActivity(intent1);
				}else if("汽配".equals(sName)){
					Intent intent1 = new Intent(XuQiuXiangQingActivityS.this, QDHuiFuActivityS3.class);
					intent1.putExtra("service", service+"");
					intent1.putExtra("id", id+"");
					intent1.putExtra("userid", userid+"");
					startActivity(intent1);
				}else if("物流".equals(sName)){
					Intent intent1 = new Intent(XuQiuXiangQingActivityS.this, QDHuiFuActivityS.class);
					intent1.putExtra("service", service+"");
					intent1.putExtra("id", id+"");
					intent1.putExtra("userid", userid+"");
					startActivity(intent1);
				}else{
					Intent intent1 = new Intent(XuQiuXiangQingActivityS.this, QDHuiFuActivityS2.class);
					intent1.putExtra("service", service+"");
					intent1.putExtra("id", id+"");
					intent1.putExtra("userid", userid+"");
					startActivity(intent1);
				}
				}
			});
		Intent intent = getIntent();
		RequestParams params = new RequestParams();
		// The request key is detaileID, and its value is the same "id" extra already stored in the
		// id field.
		params.put("detaileID", intent.getStringExtra("id"));
		AsyncHttpHelper
				.getInstance()
				.post(UrlCommon.GetXuQiuDetils,
						params, new JsonHttpResponseHandler() {
							@Override
							public void onSuccess(int statusCode, Header[] headers, JSONObject response){
								loading.setVisibility(View.GONE);
								// Any value other than exactly "false" counts as success. That
								// includes a missing field, which optString returns as "".
								String s = response.optString("success");
								if(!"false".equals(s)){
									// This local user shadows the SharedFileUtil field of the same
									// name inside this callback.
									JSONObject user = response.optJSONObject("data");
									tv_title.setText("☆☆      " + user.optString("title")+"   ☆☆");
									tv_comm.setText(user.optString("content"));
									tv_address.setText(user.optString("address"));
									service = user.optInt("optionId");
									tv_type.setText(user.optString("demandTypeName") + "/"+ user.optString("carmodelName") +"/"+ user.optString("optionName"));
									TypeService = user.optString("carmodelName");
									JSONArray Image = user.optJSONArray("imagesList");
									// The null check lets an absent imagesList produce an empty
									// list instead of throwing. Each element is read with
									// optString.
									for (int j = 0; Image != null && j < Image.length(); j++) {
										HashMap<String, Object> mapitem = new HashMap<String, Object>();
										mapitem.put("image",Image.optString(j));
										List.add(mapitem);
									}
									// The list is published through the static UrlCommon.list. An
									// image tap passes only a position, which indexes into this
									// same order.
									UrlCommon.list = List;
									grabAdapter = new ImageAdapter(getApplicationContext(), List, XuQiuXiangQingActivityS.this);
									mListView.setAdapter(grabAdapter);
								}else{
									// A "false" response closes the screen and shows a toast
									// saying the user's demand has been deleted.
									finish();
									Toast.makeText(XuQiuXiangQingActivityS.this, "用户需求已删除", Toast.LENGTH_SHORT).show();
								}
								
							}
							@Override
							public void onFailure(int arg0, Header[] arg1, String arg2, Throwable arg3) {
								loading.setVisibility(View.GONE);
							}
							@Override
							public void onFailure(int arg0, Header[] arg1, Throwable arg3, JSONObject errorResponse) {
								loading.setVisibility(View.GONE);
							}
						});
		image_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
	/**
	 * Posts to the URL passed as the first argument with an empty form map and parses the same
	 * fields as the onSuccess handler. Unlike that handler, it leaves TypeService and the star
	 * decoration untouched.
	 */
	class HttpClientPost extends AsyncTask<String, Void, String> {
		@Override
		protected String doInBackground(String... params) {
			String result = "";
			String str = params[0];
			Map<String, String> map = new HashMap<String, String>();
			try {
				// If the post throws, result stays "". The JSONObject constructor in onPostExecute
				// then throws JSONException, and that catch hides the overlay.
				result = HttpHelper.post(str, map);
			} catch (Exception e) {
				e.printStackTrace();
				loading.setVisibility(View.GONE);
			}
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			try {
				JSONObject ob = new JSONObject(result);
				JSONObject user = ob.optJSONObject("data");
				tv_title.setText(user.optString("title"));
				tv_comm.setText(user.optString("content"));
				tv_address.setText(user.optString("address"));
				service = user.optInt("optionId");
				tv_type.setText(user.optString("demandTypeName") + "/"
						+ user.optString("carmodelName") + "/"
						+ user.optString("optionName"));
				JSONArray Image = user.optJSONArray("imagesList");
				for (int j = 0; Image != null && j < Image.length(); j++) {
					HashMap<String, Object> mapitem = new HashMap<String, Object>();
					mapitem.put("image",Image.optString(j));
					List.add(mapitem);
				}
				UrlCommon.list = List;
				grabAdapter = new ImageAdapter(getApplicationContext(), List,XuQiuXiangQingActivityS.this);
				mListView.setAdapter(grabAdapter);
			} catch (JSONException e) {
				e.printStackTrace();
				loading.setVisibility(View.GONE);
			}
		}
	}
	/**
	 * Shows one image row per map in the list it is given. It keeps that list, not a copy, and
	 * loads placeholders from shopzwf through options.
	 */
	public class ImageAdapter extends BaseAdapter {
		ArrayList<HashMap<String, Object>> map = null;
		protected ImageLoader imageLoader = ImageLoader.getInstance();
		Context context;
		Activity pinglun;
		DisplayImageOptions options;
		public ImageAdapter(Context context,
				ArrayList<HashMap<String, Object>> map, Activity pinglun) {
			this.map = map;
			this.context = context;
			this.pinglun = pinglun;
			options=Options.getListOptions(R.drawable.shopzwf);
		}
		public int getCount() {
			return map.size();
		}
		public HashMap<String, Object> getItem(int position) {
			return map.get(position);
		}
		public long getItemId(int position) {
			return position;
		}
		/**
		 * Uses the view-holder pattern: a row is inflated only when there is no convertView to
		 * reuse. Every call rebinds the image and the tag, so a recycled row never keeps a stale
		 * position.
		 */
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(R.layout.list_item7, null);
				holder = new ViewHolder();
				holder.imageView1 = (ImageView) convertView.findViewById(R.id.imageView1);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			HashMap<String, Object> mapItem = map.get(position);
			imageLoader.displayImage(mapItem.get("image")
					.toString(), holder.imageView1, options);
			// The position is stored on the view, so the click handler reads the current row's
			// index at click time. It is sent as the "index" string extra.
			holder.imageView1.setTag(position);
			holder.imageView1.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(XuQiuXiangQingActivityS.this,ImageViewActivity.class);
					intent.putExtra("index",v.getTag().toString());
					startActivity(intent);
				}
			});
			return convertView;
		}
		/**
		 * These mutators do not call notifyDataSetChanged, so the ListView shows a change only
		 * after that call. Because the list is shared, changes also reach UrlCommon.list.
		 */
		public void addItem(HashMap<String, Object> newsitem) {
			map.add(newsitem);
		}

		public void addItemAll(List newsitem) {
			map.addAll(newsitem);
		}

		public void removeAll() {
			map.clear();
		}

		class ViewHolder {
			ImageView imageView1;
		}
	}
}
