/*
 * Shows a paged message list for the signed-in user and routes a tapped row to a follow-up screen
 * chosen by the row's state and the stored role. onResume and pull-to-refresh reset to page 1, and
 * pull-up loads the next page; each load posts userid, role and currNo, then appends the JSON
 * "data" rows to the shared list. The adapter reads that same list object, so every change to it
 * must be followed by notifyDataSetChanged. A tap either opens a screen directly, first runs the
 * checklogin task to pick a detail screen, or shows the row's name in a dialog.
 */
package com.example.carhelp;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.example.carhelp.Shop.QDChengGongActivityS;
import com.example.carhelp.Shop.XuQiuXiangQingActivityS;
import com.example.carhelp.tools.AsyncHttpHelper;
import com.example.carhelp.tools.Destroy;
import com.example.carhelp.tools.DialogUtil;
import com.example.carhelp.tools.HttpHelper;
import com.example.carhelp.tools.ListViewUtil;
import com.example.carhelp.tools.Options;
import com.example.carhelp.tools.ServerCon;
import com.example.carhelp.tools.SharedFileUtil;
import com.example.carhelp.tools.UrlCommon;
import com.example.carhelp.tools.XListView;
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

/**
 * Acts as its own listener for refresh, load-more and item clicks, so the XListView calls back
 * into the methods below.
 */
public class MessageActivity extends Activity implements
		XListView.IXListViewListener, AdapterView.OnItemClickListener {

	private XListView xlistview;
	private MessageAdapter adapter;
	private ArrayList<HashMap<String, Object>> list = new ArrayList<HashMap<String, Object>>();
	/**
	 * Page number sent as currNo; onLoadMore raises it by one, and onResume and onRefresh set it
	 * back to 1.
	 */
	private int pageIndex = 1;

	// 返回键退出程序
	private long prev_ms ;
	RelativeLayout loading;

			/**
			 * sid and TypeSerivce are both filled with the tapped row's recomid just before
			 * checklogin runs, and its onPostExecute reads them back.
			 */
			String sid ;
			String type = "";
			String TypeSerivce="";
			/**
			 * Holds the tapped row's id, which is sent as the "id" extra to QDChengGongActivityS.
			 */
			String Mid="";
			
	ImageView image_1;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_message);
		Destroy.addActivity(this);

		loading = (RelativeLayout) findViewById(R.id.loading);
		
		image_1 = (ImageView) findViewById(R.id.image_1);
		
		image_1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent  = new Intent(MessageActivity.this, MainActivity.class);
				startActivity(intent);
			}
		});

		// 列表
		adapter = new MessageAdapter(getApplicationContext(), list, this);
		xlistview = (XListView) findViewById(R.id.lstv);
		xlistview.setAdapter(adapter);
		// 能够下拉刷新
		xlistview.setPullRefreshEnable(true);
		// 能够上拉加载
		xlistview.setPullLoadEnable(true);
		xlistview.setXListViewListener(this);
		xlistview.setOnItemClickListener(this);
	}

	/**
	 * 第一次默认访问
	 */
	public void onResume() {
		// Clearing the list on every resume means a return from a detail screen reloads page 1
		// from scratch.
		pageIndex = 1;
		list.clear();
		adapter.notifyDataSetChanged();
		this.accessDefaultList(pageIndex);
		super.onResume();
	}
	
	/**
	 * 默认访问的列表
	 */
	private void accessDefaultList(int pageIndex) {
		loading.setVisibility(View.VISIBLE);
		SharedFileUtil user = new SharedFileUtil(this);
		// 访问的接口
		String url = UrlCommon.Messge;
		// 参数列表
		RequestParams params = new RequestParams();
		params.put("userid", user.getData("userid", ""));
		params.put("role", user.getData("role", ""));
		params.put("currNo", pageIndex + "");
		// 调用公用类
		AsyncHttpHelper.getInstance().post(url, params,
				new JsonHttpResponseHandler() {
					// 访问成功执行
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							JSONObject response) {
						// 格式化json数据
						List<HashMap<String, Object>> result = new ArrayList<HashMap<String, Object>>();
						JSONArray ImageArr = response.optJSONArray("data");
						int length = 0;
						// A missing or non-array "data" gives a length of zero, so an empty page
						// adds nothing and only hides the overlay.
						if (ImageArr == null) {
							length = 0;
						} else {
							length = ImageArr.length();
						}
						for (int i = 0; i < length; i++) {
							JSONObject json = ImageArr.optJSONObject(i);
							HashMap<String, Object> map = new HashMap<String, Object>();
							// Each JSON row becomes a map under the keys the adapter and
							// onItemClick read, with name stored as tv_title, com as tv_title2 and
							// ftime as tv_time.
							map.put("id",json.optString("id"));
							map.put("tv_title", json.optString("name"));
							map.put("tv_title2", json.optString("com"));
							map.put("tv_time", json.optString("ftime"));
							map.put("state",json.optString("state"));
							map.put("recomid",json.optString("recomid"));
							map.put("orderid",json.optString("orderid"));
							result.add(map);
						}

						if (pageIndex == 1) {
							list.clear();
						}
						list.addAll(result);
						adapter.notifyDataSetChanged();
						loading.setVisibility(View.GONE);
						
						// Pull-up loading stays enabled or is turned off based on what
						// ListViewUtil.isHideFooter reports for the current list.
						if (ListViewUtil.isHideFooter(xlistview)) {
							xlistview.setPullLoadEnable(false);
						} else {
							xlistview.setPullLoadEnable(true);
						}
					}

					// Both failure overloads only hide the overlay, leaving the list and pageIndex
					// as they were.
					@Override
					public void onFailure(int statusCode, Header[] headers,
							String msg, Throwable t) {
						loading.setVisibility(View.GONE);
					}
					@Override
					public void onFailure(int statusCode, Header[] headers, Throwable t, JSONObject errorResponse) {
						loading.setVisibility(View.GONE);
					}

				});
	}

	/**
	 * 下拉刷新
	 */
	public void onRefresh() {
		pageIndex = 1;
		list.clear();
		adapter.notifyDataSetChanged();
		this.accessDefaultList(pageIndex);
		// onLoad runs as soon as the request is queued, so the pull spinners stop at once and the
		// loading overlay covers the wait.
		onLoad();
	}

	/**
	 * 上拉加载
	 */
	public void onLoadMore() {
		pageIndex++;
		this.accessDefaultList(pageIndex);
		onLoad();
	}

	/**
	 * xlistview点击事件
	 */
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Rows are read at position minus one, so clicked position 1 maps to list entry 0. The
		// state text must be an integer, or parseInt throws.
		int state = Integer.parseInt(list.get(position-1).get("state").toString());

		// Only states 5 to 7 lead to another screen; any other state falls through to the dialog
		// that shows the row's name.
		if( 5<=state&& state<=7 ){

			SharedFileUtil user = new SharedFileUtil(this);
			String role = user.getData("role", "");

			String risk = user.getData("reportNum", "");
			// The stored reportNum must parse to 0 before either role can act; any other number
			// only shows the "reported" toast.
			if (0==Integer.parseInt(risk)) {
				if ("0".equals(role)) {
					// For role "0", only state 6 does anything, and it asks the server which
					// detail screen to open, using recomid as the id.
					if( state == 6 ){
						sid  = list.get(position-1).get("recomid").toString();
						TypeSerivce=list.get(position-1).get("recomid").toString();
						
						Map<String, String> paramMap = new HashMap<String, String>();
						paramMap.put("id",list.get(position-1).get("recomid").toString());
						new checklogin().execute(paramMap);

					}

				} else if ("1".equals(role)) {

					// For role "1", state 7 opens QDChengGongActivityS with id and orderid, state
					// 5 opens XuQiuXiangQingActivityS with recomid, and state 6 shows a toast
					// asking to wait for the user's confirmation.
					if (state == 7) {

						Mid = list.get(position - 1).get("id").toString();
						Intent intent = new Intent(MessageActivity.this, QDChengGongActivityS.class);
						intent.putExtra("id",Mid);
						intent.putExtra("orderid", 	list.get(position - 1).get("orderid").toString());
						startActivity(intent);

					} else if (state == 5) {

						Intent intent = new Intent(MessageActivity.this, XuQiuXiangQingActivityS.class);
						intent.putExtra("id",list.get(position - 1).get("recomid").toString());
						startActivity(intent);

					} else {
						Toast.makeText(MessageActivity.this, "请等待用户确认交易", Toast.LENGTH_SHORT).show();
					}

				}
			} else {
				Toast.makeText(MessageActivity.this, "对不起，您已被举报", Toast.LENGTH_SHORT).show();
			}

		} else {
		LayoutInflater inflater = getLayoutInflater();
		View layout = inflater.inflate(R.layout.selectdept_5,
				(ViewGroup) findViewById(R.id.selectLayout));
		Dialog dialog = new Dialog(this, R.style.dialog);
		Window win = dialog.getWindow();
		win.getDecorView().setPadding(0, 0, 0, 0);
		WindowManager.LayoutParams lp = win.getAttributes();
		// The dialog is 100 pixels narrower than the display, so a display 1080 pixels wide gives
		// a dialog 980 pixels wide.
		lp.width = getWindowsWidth(this) - 100;
		lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
		win.setAttributes(lp);
		dialog.setContentView(layout);
		dialog.show();

		TextView tv_1 = (TextView) layout.findViewById(R.id.tv_message);

		tv_1.setText(list.get(position - 1).get("tv_title").toString());

		}
	}
	
	/**
	 * 上拉下拉停止
	 */
	private void onLoad() {
		// Stops both the refresh and load-more indicators, since either pull gesture may have
		// started this call.
		xlistview.stopRefresh();
		xlistview.stopLoadMore();
		xlistview.setRefreshTime("刚刚");
	}

	/**
	 * 列表适配器
	 */
	public class MessageAdapter extends BaseAdapter {

		private Context context = null;
		ArrayList<HashMap<String, Object>> list = null;
		protected ImageLoader imageLoader = ImageLoader.getInstance();
		DisplayImageOptions options;
		Activity activity;

		public MessageAdapter(Context context,
				ArrayList<HashMap<String, Object>> list, Activity activity) {
			this.list = list;
			this.context = context;
			this.activity = activity;
			// The adapter keeps a reference to the caller's list rather than a copy, so the
			// activity's changes show up after notifyDataSetChanged.
			options = Options.getListOptions(R.drawable.shopzwf);
		}

		public int getCount() {
			return list.size();
		}

		public Object getItem(int position) {
			// getItem always returns null and getItemId always returns 0, so click handling reads
			// the activity's list by position instead.
			return null;
		}

		public long getItemId(int position) {
			return 0;
		}

		private ViewHolder holder;

		public View getView(final int position, View convertView,
				ViewGroup parent) {
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(context).inflate(
						R.layout.list_item8, null);

				holder.tv_title = (TextView) convertView.findViewById(R.id.tv_title);
				holder.tv_title2 =  (TextView) convertView.findViewById(R.id.tv_title2);
				holder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			HashMap<String, Object> map = list.get(position);
			String time =  map.get("tv_time").toString();
			// Drops the first five characters of ftime. An 11-character value shows its last 6
			// characters, and a value shorter than five characters makes substring throw.
			String str2 = time.substring(5);
			holder.tv_title.setText(map.get("tv_title").toString());
			holder.tv_title2.setText(map.get("tv_title2").toString());
			holder.tv_time.setText( str2 );

			return convertView;
		}

		class ViewHolder {

			TextView tv_title;
			TextView tv_title2;
			TextView tv_time;
		}
	}

	// 返回键退出程序
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			long curr_ms = System.currentTimeMillis();
			// prev_ms starts at 0, so the first Back press always shows the toast. A second press
			// within 3000 ms calls Destroy.exit and finishes.
			if (curr_ms - prev_ms > 3000) {
				Toast.makeText(MessageActivity.this, "再按一次回退键退出程序", Toast.LENGTH_SHORT).show();
				prev_ms = curr_ms;
			} else {
				Destroy.exit();
				finish();
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	public int getWindowsWidth(Activity activity) {
		// Dialog窗口自动适应屏幕宽度
				DisplayMetrics dm = new DisplayMetrics();
				activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
				// Returns the default display's width in pixels, which the row dialog uses to size
				// itself.
				return dm.widthPixels;
	}
	
	/**
	 * Posts the given map to UrlCommon.QiangDanXiangQing off the main thread while a progress
	 * dialog is shown, then opens a screen based on the reply.
	 */
	class checklogin extends AsyncTask<Map<String, String>, String, String> {

		protected String doInBackground(Map<String, String>... args) {
			String strData = null;
			String path = null;
			path = UrlCommon.QiangDanXiangQing;
			try {
				strData = ServerCon.sendMessage(path, "post", args[0]);
			} catch (Exception e) {
				// On a request exception, doInBackground reports "-2" through onProgressUpdate and
				// returns null, so onPostExecute still runs afterwards.
				publishProgress("-2");
			}
			return strData;
		}

		protected void onPreExecute() {
			DialogUtil.showProgressDialog(MessageActivity.this, "请稍后...");
		}

		protected void onPostExecute(String result) {
			DialogUtil.progressdialog.cancel();
			JSONObject json;
			try {
				json = new JSONObject(result);
				// A "data" value that reads as the text "null" means the request was deleted.
				// Otherwise flag "0" opens QiangDanXiangQing and flag "1" opens
				// QiangDanXiangQing2, both with sid as the id.
				if("null".equals(json.optString("data"))){
					Toast.makeText(MessageActivity.this, "用户需求已删除", Toast.LENGTH_SHORT).show();
				}else{
					if("0".equals(json.optString("flag"))){
						// Before the flag "0" screen starts, the same value is written to the
						// static UrlCommon.TypeSerivce and also passed as an extra.
						UrlCommon.TypeSerivce = TypeSerivce;
			            Intent intent = new Intent(MessageActivity.this,QiangDanXiangQing.class);
			            intent.putExtra("id", sid);
						intent.putExtra("TypeSerivce", TypeSerivce);
			            startActivity(intent);
					}else if("1".equals(json.optString("flag"))){
					
						Intent intent =  new Intent(MessageActivity.this,QiangDanXiangQing2.class);
						intent.putExtra("id",sid);
						startActivity(intent);
			}}
			}catch (Exception e) {
				DialogUtil.showDialog(MessageActivity.this, "服务器交互错误！", false);
				e.printStackTrace();
			}
		}

		@Override
		protected void onProgressUpdate(String... values) {
			String status = values[0];
			DialogUtil.progressdialog.cancel();
			// "-2" shows the fixed server-error text, and any other published value is shown as
			// the dialog message itself.
			if ("-2".equals(status)) {
				DialogUtil.showDialog(MessageActivity.this,
						"服务器交互错误！", false);
				loading.setVisibility(View.GONE);
			} else {
				DialogUtil.showDialog(MessageActivity.this, status, false);
				loading.setVisibility(View.GONE);
			}
		}

	}
	

	
	/**
	 * Posts an empty parameter map to the URL passed as the first argument. errorCode "1" shows
	 * msg and opens QDChengGongActivityS with Mid, and any other code only shows msg.
	 */
	class HttpClientPost extends AsyncTask<String, Void, String> {
		@Override
		protected String doInBackground(String... params) {
			String result = "";
			String url = params[0];
			Map<String, String> map = new HashMap<String, String>();
			try {
				result = HttpHelper.post(url, map);
			} catch (Exception e) {
				e.printStackTrace();
			}
			// If the post throws, result stays empty, so parsing it in onPostExecute throws
			// JSONException, which is caught and printed.
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			try {
				JSONObject json = new JSONObject(result);
				String code = json.optString("errorCode");
				String msg = json.optString("msg");
				if("1".equals(code)){
					Toast.makeText(MessageActivity.this, msg, Toast.LENGTH_SHORT).show();
					
					Intent intent = new Intent(MessageActivity.this, QDChengGongActivityS.class);
					intent.putExtra("id",Mid);
					startActivity(intent);
				}else{
					Toast.makeText(MessageActivity.this, msg, Toast.LENGTH_SHORT).show();
				}
				
			} catch (JSONException e) {
				e.printStackTrace();
			}

		}
	}
}
