/*
 * Shows the shops that have answered a posted request, whose id arrives as the "id" extra, and
 * keeps asking the server until at least one shows up. onResume clears the shared list and calls
 * accessDefaultList, which posts asynchronously and appends the parsed rows. If the list is still
 * empty, it starts updateBtn's timer, which every 10 seconds runs accessDefaultList2 on a worker
 * thread and hands results to the Handler. Handler message 1 replaces the list and stops polling;
 * message 2, sent once the polls run out, sends the user to MainActivity. Taps on a row open shop
 * details or a reply screen chosen from TypeSerivces.
 */
package com.example.carhelp;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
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
import com.example.carhelp.tools.HttpHelper;
import com.example.carhelp.tools.ListViewUtil;
import com.example.carhelp.tools.Options;
import com.example.carhelp.tools.SharedFileUtil;
import com.example.carhelp.tools.UrlCommon;
import com.example.carhelp.tools.XListView;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

public class QiangDanXiangQing extends Activity implements  XListView.IXListViewListener, AdapterView.OnItemClickListener{
	/**
	 * The adapter keeps this same ArrayList by reference, so every clear or addAll here must be
	 * followed by notifyDataSetChanged for the view to change.
	 */
	private ArrayList<HashMap<String,Object>> list = new ArrayList<HashMap<String,Object>>();	
	private OrderAdapter adapter;
	private XListView xlistview;
	/**
	 * Page number sent as "currNo", starting at 1; onResume and onRefresh reset it and onLoadMore
	 * increments it.
	 */
	private int pageIndex = 1;
	RelativeLayout loading;
	ImageView image_1,image_over;
	TextView tv_loading;
	/**
	 * sid is the request id from the intent; TypeSerivces stays "" until the detail request
	 * answers, and stays "" if it never does.
	 */
	String type = "",sid = "",TypeSerivces = "";
	/**
	 * Polls left before giving up; set by updateBtn and lowered by one on each timer run.
	 */
	int count = 0;
	public Timer mTimer;//自动刷新定时器
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_qiangdanxiangqing);
		Destroy.addActivity(this);
		sid = getIntent().getStringExtra("id");
		tv_loading = (TextView) findViewById(R.id.tv_loading);
		tv_loading.setText("发布成功，系统正在匹配中，等待商家回复");
		loading = (RelativeLayout) findViewById(R.id.loading);
		loading.setVisibility(View.VISIBLE);
		image_1 = (ImageView) findViewById(R.id.image_1);
		image_over = (ImageView) findViewById(R.id.image_over);
		image_1.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		adapter = new OrderAdapter(getApplicationContext(),list,QiangDanXiangQing.this);	
		xlistview = (XListView) findViewById(R.id.lstv);
		xlistview.setAdapter(adapter);
		xlistview.setPullRefreshEnable(true);
		xlistview.setPullLoadEnable(true);
		xlistview.setXListViewListener(this);
		xlistview.setOnItemClickListener(this);
	
		
		  // The detail request is only sent when UrlCommon.TypeSerivce is set, and it has no
		  // failure handler, so a failed call leaves TypeSerivces empty and the reply tap falls
		  // through to its last branch.
		  if(UrlCommon.TypeSerivce != null ){
			   	RequestParams  params = new RequestParams();
			    params.put("detaileID",UrlCommon.TypeSerivce);
			    AsyncHttpHelper.getInstance().post(UrlCommon.GetXuQiuDetils, params,  new JsonHttpResponseHandler(){		  
					@Override
					public void onSuccess(int statusCode, Header[] headers,	JSONObject response) {
						 JSONObject user = null;
						if(response!=null){
							 user = response.optJSONObject("data");
							 if(user!=null){
								 TypeSerivces = user.optString("carmodelName");
							 }
						}
					}		
			    });
		    }		
	}
	@Override
	public void onResume() {		
		// Every return to the screen reloads from page 1, not only the first creation, so rows are
		// cleared first to avoid duplicates.
		pageIndex = 1;
		list.clear();
		adapter.notifyDataSetChanged();
		accessDefaultList(pageIndex);
		super.onResume();
	}	
	/**
	 * Created while the activity is constructed on the main thread, so handleMessage runs there;
	 * this is why the worker thread in accessDefaultList2 passes results through it instead of
	 * touching the views.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				// Replaced rather than appended because the poll always fetches page 1.
				list.clear();
				list.addAll((List<HashMap<String, Object>>) msg.obj);
				adapter.notifyDataSetChanged();
					if (ListViewUtil.isHideFooter(xlistview)) {
						xlistview.setPullLoadEnable(false);
					} else {	
						xlistview.setPullLoadEnable(true);
					}	
					loading.setVisibility(View.GONE);
					// The first non-empty poll ends polling.
					if(mTimer!=null){
						mTimer.cancel();
					}
	            break;	
			case 2:
				// Only reached after the timer has used all 30 polls without a result.
				loading.setVisibility(View.GONE);
				Toast.makeText(QiangDanXiangQing.this, "暂无商户接单，请去首页查看附近商家", Toast.LENGTH_LONG).show();
				Intent intent = new Intent(QiangDanXiangQing.this, MainActivity.class);
		        startActivity(intent);
		        finish();
			  
				break;
			}
		}
	};
	/**
	 * The parameter shadows the field pageIndex; the value sent is the one passed in.
	 */
	private void accessDefaultList(final int pageIndex){
		try {		
			SharedFileUtil user = new SharedFileUtil(QiangDanXiangQing.this);
		    RequestParams  params = new RequestParams();
		   
			params.put("id", sid);		
			params.put("currNo", pageIndex +"");
			params.put("latitude",user.getData("latitude", ""));
			params.put("longitude",user.getData("longitude", ""));		
			AsyncHttpHelper.getInstance().post(UrlCommon.QiangDanXiangQing, params,  new JsonHttpResponseHandler(){
				@Override
				public void onSuccess(int statusCode, Header[] headers,	JSONObject response) {	
					// Only a flag of 0 counts as success; any other value leaves the list and
					// loading view unchanged.
					if(Integer.parseInt(response.optString("flag"))==0){	
						List<HashMap<String, Object>> result = new ArrayList<HashMap<String, Object>>();
						JSONArray ImageArr = response.optJSONArray("data");
						// A missing "data" array gives zero rows, which on page 1 leads to polling
						// below.
						int length = ImageArr == null ? 0 : ImageArr.length();
						for(int i = 0;i < length;i++){
							JSONObject json = ImageArr.optJSONObject(i);
							HashMap<String, Object> map =  new HashMap<String, Object>();
							map.put("id", json.optString("id"));
							map.put("tv_name", json.optString("name"));
							// Distance is kept as the text of a double, defaulting to 0 ("0.0");
							// getView parses it back for rounding.
							map.put("tv_size", json.optDouble("diatans", 0) + "");
							map.put("tv_number", json.optString("number"));
							map.put("image_1", json.optString("pic"));
							map.put("service", json.optString("service"));
							map.put("shopid", json.optString("shopid"));
							result.add(map);
						}				
						// Appended, so pages fetched by onLoadMore build up under the earlier
						// ones.
						list.addAll(result);
						if(list.size()==0){
							// The null check keeps repeated empty responses from starting a second
							// timer.
							if(mTimer==null){
								 updateBtn();
							}
						
						}else if(list.size()>0){
							loading.setVisibility(View.GONE);
						}
						adapter.notifyDataSetChanged();					
						if (ListViewUtil.isHideFooter(xlistview)) {
							xlistview.setPullLoadEnable(false);
						} else {
							xlistview.setPullLoadEnable(true);
						}								
					}		
				}
				@Override
				public void onFailure(int statusCode, Header[] headers,	String responseString, Throwable throwable) {	
					// On failure only the loading overlay is hidden; the list keeps whatever it
					// had.
					loading.setVisibility(View.GONE);
					
				}
				@Override
				public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {	
					loading.setVisibility(View.GONE);
					
				}		
			});		
		}catch (Exception e) {
			e.printStackTrace();
			loading.setVisibility(View.GONE);
		}
	}
	  /**
	   * Polls with delay 0 and period 10000 ms; with count 30, runs see count 30 down to 1 and
	   * poll, then the 31st run at about 300 seconds sees 0, cancels and sends message 2.
	   */
	  public void updateBtn() {
	        count = 30;
	        mTimer = new Timer();
	        mTimer.schedule(new TimerTask() {//立即开始，每隔10秒重新查询一次，最多30次
	            @Override
	            public void run() {
	                // run executes on the Timer's own thread, so it only starts work and never
	                // touches views.
	                if(count >= 1){
	                    pageIndex = 1;
	                    accessDefaultList2(pageIndex);
	                }else{
	                	
	                    if(mTimer!=null){
	                        mTimer.cancel();
	                    }
	                    Message message = handler.obtainMessage(2);
						message.sendToTarget();
	                }
	                count --;
	            }
	        }, 0,  10000);
	    }
	/**
	 * Uses the blocking HttpHelper.post, so the request is made on a new thread; results only
	 * reach the UI through the Handler.
	 */
	private void accessDefaultList2(final int pageIndex){
		try {			
			new Thread(new Runnable(){
				@Override
				public void run() {
					try{
		           SharedFileUtil user = new SharedFileUtil(QiangDanXiangQing.this);
					HashMap<String, String> maps = new HashMap<String, String>();
					maps.put("id", sid);	
					maps.put("currNo", pageIndex +"");
					maps.put("latitude",user.getData("latitude", ""));
					maps.put("longitude",user.getData("longitude", ""));		
					// Parsing mirrors accessDefaultList so rows built here have the same keys that
					// getView reads.
					String results = HttpHelper.post(UrlCommon.QiangDanXiangQing,maps);
					JSONObject response = new JSONObject(results);
					if(Integer.parseInt(response.optString("flag"))==0){
						List<HashMap<String, Object>> result = new ArrayList<HashMap<String, Object>>();
						JSONArray ImageArr = response.optJSONArray("data");
						int length = ImageArr == null ? 0 : ImageArr.length();
						for(int i = 0;i < length;i++){
							JSONObject json = ImageArr.optJSONObject(i);
							HashMap<String, Object> map =  new HashMap<String, Object>();
							map.put("id", json.optString("id"));
							map.put("tv_name", json.optString("name"));
							map.put("tv_size", json.optDouble("diatans", 0) + "");
							map.put("tv_number", json.optString("number"));
							map.put("image_1", json.optString("pic"));
							map.put("service", json.optString("service"));
							map.put("shopid", json.optString("shopid"));
							result.add(map);
						}				
						// Empty results send nothing, so the loading view stays up and the next
						// timer run tries again.
						if(result.size()>0){
							Message message = handler.obtainMessage(1);
							message.obj = result;
							message.sendToTarget();
					
						}		
					}	
					}catch(Exception e){
						e.printStackTrace();
					}	
				}
				
			}).start();
		
		}catch (Exception e) {
			e.printStackTrace();
		
		}
	}
	@Override
	public void onRefresh() {
		pageIndex = 1;
		list.clear();
		adapter.notifyDataSetChanged();
		accessDefaultList(pageIndex);
		// Called right after starting the request, so the pull header stops at once rather than
		// when the response arrives.
		onLoad();
		
	}
	@Override
	public void onLoadMore() {
		pageIndex++;
		accessDefaultList(pageIndex);
		onLoad();
	
	}
	/**
	 * getItem returns null and getItemId 0, so click handlers read rows straight from the list by
	 * position.
	 */
	public class OrderAdapter extends BaseAdapter{
		private Context context;
		/**
		 * One holder field is reused across getView calls; it is only valid for the row being
		 * bound.
		 */
		private ViewHolder holder;
		ArrayList<HashMap<String, Object>> list = null;
		protected ImageLoader imageLoader = ImageLoader.getInstance();
		Activity activity;
		DisplayImageOptions options;
		public OrderAdapter(Context context,ArrayList<HashMap<String, Object>> list,Activity activity){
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
				convertView = LayoutInflater.from(context).inflate(R.layout.list_item3, null);
				holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);				
				holder.tv_huifu = (TextView) convertView.findViewById(R.id.tv_huifu);
				holder.tv_number = (TextView) convertView.findViewById(R.id.tv_number);
				holder.tv_size = (TextView) convertView.findViewById(R.id.tv_size);
				holder.image_see = (RelativeLayout) convertView.findViewById(R.id.image_see);
				holder.image_1 = (ImageView) convertView.findViewById(R.id.image_1);
				convertView.setTag(holder);
			}else{
				holder = (ViewHolder) convertView.getTag();
			}
			// Each row map must hold tv_name, tv_number, tv_size and image_1, as built by the two
			// request methods; a missing key would fail on toString.
			HashMap<String, Object> mapItem = list.get(position);
			holder.tv_name.setText(mapItem.get("tv_name").toString());
			holder.tv_number.setText("成交数:\t" +mapItem.get("tv_number").toString());
			double f = Double.parseDouble(mapItem.get("tv_size").toString());	
			// Rounds the distance to two places, e.g. 1.2345 becomes 1.23 and is shown as
			// "1.23km"; new BigDecimal(double) uses the exact binary value, so a value such as
			// 2.675 rounds to 2.67.
			double f1 = new BigDecimal(f).setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
			holder.tv_size.setText(f1+"km");
			// The position is stored on the view and read back in the click handler, which picks
			// the row this view is currently bound to.
			holder.image_1.setTag(position);
			holder.image_1.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(QiangDanXiangQing.this, ShangJiaXinXiActivity.class);	
					intent.putExtra("shopId",list.get(Integer.parseInt(v.getTag().toString())).get("shopid").toString());
		        	startActivity(intent);
				}		
			});
			holder.image_see.setTag(position);
			holder.image_see.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
			 	 // Takes the fifth and sixth characters of carmodelName; shorter names give "",
			 	 // which falls to the last branch.
			 	 String str = TypeSerivces.length() >= 6 ? TypeSerivces.substring(4,6) : "";
			 	
			 	 // "维修", "综合" and any other value open HuiFuXinXi2Activity, "汽配" opens
			 	 // HuiFuXinXiActivity and "物流" opens HuiFuXinXi3Activity; each gets the request
			 	 // id, the row's id as "sid" and its image URL.
			 	 if("维修".equals(str)){
			 		 Intent intent = new Intent(QiangDanXiangQing.this, HuiFuXinXi2Activity.class);	
			 		 intent.putExtra("id",getIntent().getStringExtra("id"));
		        	 intent.putExtra("sid", list.get(Integer.parseInt(v.getTag().toString())).get("id").toString());
		        	 intent.putExtra("image",list.get(Integer.parseInt(v.getTag().toString())).get("image_1").toString());
		        	 startActivity(intent); 
			 	 }else if("综合".equals(str)){
			 		 Intent intent = new Intent(QiangDanXiangQing.this, HuiFuXinXi2Activity.class);	
			 		 intent.putExtra("id",getIntent().getStringExtra("id"));
		        	 intent.putExtra("sid", list.get(Integer.parseInt(v.getTag().toString())).get("id").toString());
		        	 intent.putExtra("image",list.get(Integer.parseInt(v.getTag().toString())).get("image_1").toString());
		        	 startActivity(intent); 
			 	 }else if("汽配".equals(str)){
			 		 Intent intent = new Intent(QiangDanXiangQing.this, HuiFuXinXiActivity.class);	
			 		 intent.putExtra("id",getIntent().getStringExtra("id"));
		        	 intent.putExtra("sid", list.get(Integer.parseInt(v.getTag().toString())).get("id").toString());
		        	 intent.putExtra("image",list.get(Integer.parseInt(v.getTag().toString())).get("image_1").toString());
		        	 startActivity(intent);  
			 	 }else if("物流".equals(str)){
			 		 Intent intent = new Intent(QiangDanXiangQing.this, HuiFuXinXi3Activity.class);	
			 		 intent.putExtra("id",getIntent().getStringExtra("id"));
		        	 intent.putExtra("sid", list.get(Integer.parseInt(v.getTag().toString())).get("id").toString());
		        	 intent.putExtra("image",list.get(Integer.parseInt(v.getTag().toString())).get("image_1").toString());
		        	 startActivity(intent);  
			 	 }else{
			 		 Intent intent = new Intent(QiangDanXiangQing.this, HuiFuXinXi2Activity.class);	
			 		 intent.putExtra("id",getIntent().getStringExtra("id"));
		        	 intent.putExtra("sid", list.get(Integer.parseInt(v.getTag().toString())).get("id").toString());
		        	 intent.putExtra("image",list.get(Integer.parseInt(v.getTag().toString())).get("image_1").toString());
		        	 startActivity(intent);  
			 	 }
				}
			});
			// An empty image URL skips the load, leaving whatever the image view last showed.
			if(!"".equals(mapItem.get("image_1").toString())){
				imageLoader.displayImage(mapItem.get("image_1").toString(), holder.image_1,options);
			}	
			return convertView;
		}
		
		class ViewHolder{
			TextView tv_name,tv_huifu,tv_number,tv_size;
			ImageView image_1;
			RelativeLayout image_see;
		}
	}
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Intent intent = new Intent(QiangDanXiangQing.this, ShangJiaXinXiActivity.class);	
		// The position is shifted down by one before indexing the list, so position 1 maps to the
		// first shop.
		intent.putExtra("shopId",list.get(position-1).get("shopid").toString());
    	startActivity(intent);
		
	}
	private void onLoad() {
		// Ends both the pull-refresh and load-more states and sets the "刚刚" label as the last
		// refresh time.
		xlistview.stopRefresh();
		xlistview.stopLoadMore();	
		xlistview.setRefreshTime("刚刚");	
	}
	@Override
	protected void onDestroy() {
		// Cancelling here stops the timer from polling and posting to the Handler after the screen
		// is gone.
		if(mTimer!=null){
			mTimer.cancel();
		}
		super.onDestroy();
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back closes this screen and consumes the event, so the default back handling never runs.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
