/*
 * Shows the user's own requests as a paged pull-to-refresh list. Requests are fetched by the user
 * id held in SharedFileUtil and a page number, and the results are appended to one list that the
 * inner adapter also renders. onResume and onRefresh go back to page 1 and clear the list first,
 * while onLoadMore moves to the next page and appends. Tapping a row opens a detail screen, and a
 * long press sets up the context-menu delete. A row's icon starts the checklogin task, whose
 * server reply picks one of two detail screens; the sid and TypeSerivce fields carry the tapped id
 * into that task.
 */
package com.example.carhelp;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.example.carhelp.Shop.XuQiuXiangQingActivityS;
import com.example.carhelp.tools.AsyncHttpHelper;
import com.example.carhelp.tools.Destroy;
import com.example.carhelp.tools.DialogUtil;
import com.example.carhelp.tools.ListViewUtil;
import com.example.carhelp.tools.Options;
import com.example.carhelp.tools.RoundImageView;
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
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

public class MyXuQiuActivity extends Activity implements XListView.IXListViewListener,android.widget.AdapterView.OnItemClickListener {

/**
 * Built over the same list instance as the activity, so edits to list show up after
 * notifyDataSetChanged.
 */
private	MyXuQiuAdapter adapter;
private XListView xlistview;
RelativeLayout loading;
/**
 * Row maps keyed by "id" and the adapter's view names. XListView positions run one higher than
 * these indices because of the list header.
 */
private ArrayList<HashMap<String, Object>> list = new ArrayList<HashMap<String, Object>>();
/**
 * One-based page number sent to the server as currNo.
 */
private int pageIndex = 1;
ImageView image_1;
/**
 * Raw list-view position from the last long press, read later by onContextItemSelected.
 */
int selected_p;
String type="";
/**
 * Set together with TypeSerivce from the tapped row's id and read in checklogin.onPostExecute.
 */
String sid;
String TypeSerivce="";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_myxuqiu);
		Destroy.addActivity(this);
		loading=(RelativeLayout)findViewById(R.id.loading);
		// Must exist before onResume runs, because accessDefaultList reads the user id from it.
		user=new SharedFileUtil(this);
		image_1=(ImageView)findViewById(R.id.image_1);
		image_1.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				MyXuQiuActivity.this.finish();
			}
			
		});
		adapter = new MyXuQiuAdapter(getApplicationContext(), list,
				MyXuQiuActivity.this);
		xlistview = (XListView) findViewById(R.id.lstv);
		xlistview.setAdapter(adapter);
		// 允许刷新
		xlistview.setPullRefreshEnable(true);
		// 允许加载
		xlistview.setPullLoadEnable(true);
		xlistview.setXListViewListener(this);
		xlistview.setOnItemClickListener(this);
		// Returning false leaves the long press unconsumed, so the context menu registered below
		// still opens.
		xlistview.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener(){

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) {
				selected_p=position;
				return false;
			}
			
		});
		registerForContextMenu(xlistview);  
		
	}
	@Override  
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {  
	    menu.setHeaderTitle("删除选项");  
	     // Only R.id.item_detel is handled in onContextItemSelected; other items fall through to
	     // the default.
	     getMenuInflater().inflate(R.menu.main, menu);   
	    super.onCreateContextMenu(menu, v, menuInfo);  
	}   
	@Override  
	public boolean onContextItemSelected(MenuItem item) {  
	    switch (item.getItemId()) {  
	    case R.id.item_detel:  
	    	// positions are offset by one for the list header
	    	String deletedId = list.get(selected_p-1).get("id").toString();
	    	// The row leaves the local list before the delete request is sent, whatever the server
	    	// replies. The next onResume or refresh reloads the list from the server.
	    	list.remove(selected_p-1);
	    	xlistview.setAdapter(adapter);
			adapter.notifyDataSetChanged();
	    	RequestParams params3 = new RequestParams();
			params3.put("id", deletedId);
			AsyncHttpHelper.getInstance().post(UrlCommon.DelXuQiu, params3, new JsonHttpResponseHandler(){

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				String errorCode = response.optString("errorCode");
				String msg = response.optString("msg");
				if ("1".equals(errorCode)) {
					Toast.makeText(MyXuQiuActivity.this, msg, Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(MyXuQiuActivity.this, msg, Toast.LENGTH_SHORT).show();
				}
			}
			
			});
	    break;  
	    default:  
	    break;  
	    }  
	    return super.onContextItemSelected(item);  
	}  
	@Override
	public void onResume()
	{
		// Runs on every return to this screen, for example after a detail screen closes. Clearing
		// first matters because each response appends, so keeping old rows would duplicate them.
		pageIndex=1;
		list.clear();
		adapter.notifyDataSetChanged();
		accessDefaultList(pageIndex);
		super.onResume();
	}
private void accessDefaultList(int page) {
	// The overlay is hidden again on success and in both failure overloads.
	loading.setVisibility(View.VISIBLE);
		RequestParams params = new RequestParams();
		// The user id defaults to an empty string when none is stored. currNo is the page as text,
		// so page 2 is sent as "2".
		params.put("userid", user.getData("userid", ""));
		params.put("currNo", page+"");
		
		
		AsyncHttpHelper.getInstance().post(UrlCommon.MyXuQiu, params,
				new JsonHttpResponseHandler() {

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							JSONObject response) {
						// The same stored icon goes into every row; the adapter reads it again on
						// its own anyway.
						String icon=user.getData("icon", "");
						JSONArray arr = response.optJSONArray("data");
						// A missing or non-array "data" gives a length of 0, so nothing is
						// appended but the overlay is still hidden.
						int length = arr == null ? 0 : arr.length();
						for (int i = 0; i < length; i++) {
							JSONObject json = arr.optJSONObject(i);
							HashMap<String, Object> item = new HashMap<String, Object>();
							item.put("id", json.optString("id"));
							item.put("tv_title", json.optString("title"));
							item.put("tv_state", json.optString("state"));
							item.put("tv_number", json.optString("number"));
							item.put("tv_time", json.optString("createtime"));
							item.put("image_1", icon);						
							list.add(item);
						}
						adapter.notifyDataSetChanged();
						loading.setVisibility(View.GONE);
						// Load-more is switched off or on after each page, depending on
						// ListViewUtil.isHideFooter for the list.
						if (ListViewUtil.isHideFooter(xlistview)) {
							xlistview.setPullLoadEnable(false);
						} else {
							xlistview.setPullLoadEnable(true);
						}
					}
					@Override  
		            public void onFailure(int arg0, Header[] arg1, String msg, Throwable t) {  
		                loading.setVisibility(View.GONE);
		            }
					@Override
		            public void onFailure(int arg0, Header[] arg1, Throwable t, JSONObject errorResponse) {  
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
	// Called right after starting the asynchronous request, so the pull header stops before any
	// data arrives. The loading overlay then stays as the only progress cue.
	onLoad();
}

@Override
public void onLoadMore() {
	// The page advances before fetching. After page 1, a load-more sends currNo 2 and appends
	// those rows.
	pageIndex++;
	accessDefaultList(pageIndex);
	onLoad();
}

@Override
public void onItemClick(AdapterView<?> parent, View view, int position,
		long id) {
	Intent intent = new Intent(MyXuQiuActivity.this, XuQiuXiangQingActivityS.class);
	// The list header takes position 0, so tapping the first data row (position 1) reads list
	// index 0. The "user" extra is always "1" here.
	intent.putExtra("id", list.get(position-1).get("id").toString());
	intent.putExtra("user", "1");
	startActivity(intent);

	
}
/**
 * Resets the pull header and footer to idle and labels the refresh time.
 */
private void onLoad() {
	xlistview.stopRefresh();
	xlistview.stopLoadMore();
	xlistview.setRefreshTime("刚刚");
}
@Override
public boolean onKeyDown(int keyCode, KeyEvent event) { 
    // Back finishes the activity directly instead of passing the key to the default handling.
    if (keyCode == KeyEvent.KEYCODE_BACK) { 
        MyXuQiuActivity.this.finish(); 
        return true; 
    } else { 
        return super.onKeyDown(keyCode, event); 
    } 
}

/**
 * Binds the shared row list to list_item6 views. getItem and getItemId return null and 0, so
 * callers read list by index instead.
 */
public class MyXuQiuAdapter extends BaseAdapter {
	/**
	 * Shared across getView calls; each call points it at the current row's holder before using
	 * it.
	 */
	private ViewHolder holder;
	ArrayList<HashMap<String, Object>> list = null;
	private Context context;
	protected ImageLoader imageLoader = ImageLoader.getInstance();
Activity activity;
	DisplayImageOptions options;

	public MyXuQiuAdapter(Context context,
			ArrayList<HashMap<String, Object>> list,Activity activity) {
		super();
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
	public View getView(int position, View convertView, ViewGroup parent) {
		// Views are inflated only when none is recycled, and the looked-up children are cached in
		// the view's tag.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.list_item6, null);
			
			holder.tv_title = (TextView) convertView
					.findViewById(R.id.tv_title);
			holder.tv_state = (TextView) convertView
					.findViewById(R.id.tv_state);
			holder.tv_number=(TextView)convertView.findViewById(R.id.tv_number);
			holder.tv_time=(TextView)convertView.findViewById(R.id.tv_time);
			holder.image_1 = (RoundImageView) convertView
					.findViewById(R.id.image_1);
			holder.iv_1 = (ImageView) convertView
					.findViewById(R.id.iv_1);
			
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// This is an adapter index with no header offset, unlike the position in onItemClick.
		HashMap<String, Object> mapItem = list.get(position);		
		holder.tv_title.setText(mapItem.get("tv_title").toString());
		holder.tv_number.setText(mapItem.get("tv_number").toString());
		holder.tv_time.setText(mapItem.get("tv_time").toString());
		holder.tv_state.setText(mapItem.get("tv_state").toString());
		SharedFileUtil user=new SharedFileUtil(MyXuQiuActivity.this);
		// Every row shows the same stored icon URL; Options.getListOptions(R.drawable.tou)
		// supplies the display options.
		imageLoader.displayImage(user.getData("icon", ""), holder.image_1, options);
		// The tag holds the position of the row's current binding, and the listener below reads it
		// back when clicked.
		holder.iv_1.setTag(position);
		holder.iv_1.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				// Both fields get the row's id, which the task also sends as the "id" parameter.
				TypeSerivce=list.get(Integer.parseInt(v.getTag().toString())).get("id").toString();
				sid=list.get(Integer.parseInt(v.getTag().toString())).get("id").toString();
				Map<String, String> params = new HashMap<String, String>();
				params.put("id", list.get(Integer.parseInt(v.getTag().toString())).get("id").toString());
				new checklogin().execute(params);
			}
			
		});
		
		return convertView;
	}

	class ViewHolder {

		RoundImageView image_1;
		ImageView iv_1;
		TextView tv_title;
		TextView tv_number;
		TextView tv_time;
		TextView tv_state;
	}
}
/**
 * Posts the given parameters to UrlCommon.QiangDanXiangQing off the main thread through
 * ServerCon.sendMessage. A progress dialog is shown before the call and cancelled afterwards.
 */
class checklogin extends AsyncTask<Map<String, String>, String, String> {     
    @Override     
    protected String doInBackground(Map<String, String>... params) {     
        String retJson = "";     
        try {   
            retJson = ServerCon.sendMessage(UrlCommon.QiangDanXiangQing, "post",params[0]);     
        } catch (Exception e) {     
            // On an exception, "-2" is published so onProgressUpdate shows the error dialog. Null
            // is returned, and that null then reaches the JSON parse inside onPostExecute's try.
            publishProgress(new String[] { -2 + "" });     
            retJson = null;     
        }     
        return retJson;     
    }     
  
    @Override     
    protected void onPreExecute() {     
        DialogUtil.showProgressDialog(MyXuQiuActivity.this, "请稍后...");      
    }     
  
    @Override     
    protected void onPostExecute(String result) {        
        DialogUtil.progressdialog.cancel();       
        try {    
            // 获得服务器返回的JSON数据进行解析与判断     
        	 JSONObject response = new JSONObject(result);
				// Flag "0" also stores TypeSerivce in UrlCommon before opening QiangDanXiangQing,
				// and flag "1" opens QiangDanXiangQing2. Both pass sid as "id", and any other flag
				// opens nothing.
				if("0".equals(response.optString("flag"))){
					UrlCommon.TypeSerivce=TypeSerivce;
					Intent i=new Intent(MyXuQiuActivity.this,QiangDanXiangQing.class);
					i.putExtra("id", sid);
					startActivity(i);

				}else if("1".equals(response.optString("flag"))){
					Intent i=new Intent(MyXuQiuActivity.this,QiangDanXiangQing2.class);
					i.putExtra("id", sid);
					startActivity(i);
					
				}


        } catch (Exception ex) {     
            // 异常时提示用户服务器交互错误!     
            DialogUtil.showDialog(MyXuQiuActivity.this, "服务器交互错误！", false);     
            ex.printStackTrace();     
        }     
    }     
  
    @Override     
    protected void onProgressUpdate(String... values) {     
        // "-2" is the code published by doInBackground; any other value is shown as the message
        // itself.
        String value = values[0];     
        DialogUtil.progressdialog.cancel();     
        if ("-2".equals(value)) {     
            DialogUtil.showDialog(MyXuQiuActivity.this, "服务器交互错误！", false);     
            loading.setVisibility(View.GONE);
        } else {     
            DialogUtil.showDialog(MyXuQiuActivity.this, value, false);  
            loading.setVisibility(View.GONE);
        }     
    }     
  
}  
/**
 * Created in onCreate and read by accessDefaultList for the user id and icon.
 */
SharedFileUtil user;
}
