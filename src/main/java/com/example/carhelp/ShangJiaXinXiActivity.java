/*
 * Shows one shop's profile screen, for the shopId passed in the launching Intent. onCreate posts
 * that id to the shop-info endpoint and fills the screen from the one JSON reply: name, VIP level,
 * phone, address, description, logo, a sideways strip of gallery images, a comment list and a grid
 * of service names. Users can call the shop, add it to favourites, pick one of three ratings and
 * send a comment through the HttpClientPost2 background task. The rating picked in onClick is kept
 * in the level field, and the task reads that field when it builds its request. The
 * comment-writing panel opens only when the stored role is "0" and the Intent extra "over" is "1".
 */
package com.example.carhelp;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.example.carhelp.adapter.CommentAdapter;
import com.example.carhelp.tools.AsyncHttpHelper;
import com.example.carhelp.tools.Destroy;
import com.example.carhelp.tools.HttpHelper;
import com.example.carhelp.tools.MyGridViewBut;
import com.example.carhelp.tools.NoScrollListView;
import com.example.carhelp.tools.Options;
import com.example.carhelp.tools.SharedFileUtil;
import com.example.carhelp.tools.UrlCommon;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ShangJiaXinXiActivity extends Activity implements OnClickListener{
	TextView tv_address;//地址
	TextView tv_detalis;//详情
	TextView tv_fuwu;//服务评价
	ImageView ig_1;
	ImageView ig_2;
	ImageView ig_3;
	ImageView ig_4;
	ImageView ig_5;
	ImageView ig_6;
	ImageView image_1;//返回键
	ImageView image_phone;//电话
	EditText ed_1;//评价输入框
	Button btn_1;//提交评价按钮
	ImageView image_touxiang;//头像
	TextView tv_name;//名字
	TextView tv_level;//等级
	TextView tv_name2;//联系电话
	RelativeLayout re_comment;//评价界面
	RelativeLayout re_comment2;//写评价界面
	ImageView image_collection;//收藏按钮
	ImageView image_comment;//评论
	ImageView image_xie;
	MyGridViewBut gride;
	RelativeLayout loading;
	MyAdapter adapt;
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	DisplayImageOptions options = Options.getListOptions(R.drawable.tou);
	LinearLayout mRadioGroup_content;
	HorizontalScrollView hori;
	/**
	 * Both lists hold the same gallery image strings: Imagelist under "url" for the strip built
	 * here, Imagelist2 under "image" for UrlCommon.list. They are only filled by the single
	 * shop-info reply and are never cleared.
	 */
	ArrayList<HashMap<String, Object>> Imagelist = new ArrayList<HashMap<String, Object>>();
	ArrayList<HashMap<String, Object>> Imagelist2 = new ArrayList<HashMap<String, Object>>();
	NoScrollListView mListView;
	/**
	 * Stays empty until the reply has a phone value other than "null", so tapping the phone icon
	 * before that dials "tel:" with no number.
	 */
	String phone="";
	ArrayList<HashMap<String, Object>> list=new ArrayList<HashMap<String, Object>>();
	CommentAdapter apter = null;
	ScrollView scro;
	/**
	 * Drawable ids for the six rating icons; onClick swaps them among the six views to mark which
	 * of the three ratings is picked.
	 */
	private int btn1=R.drawable.sj_kxy;
	private int btn2=R.drawable.sj_sxy;
	private int btn3=R.drawable.sj_zh;
	private int btn4=R.drawable.sj_hp;
	private int btn5=R.drawable.sj_qt;
	private int btn6=R.drawable.sj_ybl;
	private int btn7=R.drawable.sj_s;
	private int btn8=R.drawable.sj_xl;
	/**
	 * Rating sent with a comment, from 1 to 3; it starts at 1 to match the ig_1 case, so a comment
	 * sent without tapping a rating goes out as 1.
	 */
	int level=1;
	/**
	 * Filled with each service's id and name from the reply, then given to MyAdapter for the grid.
	 */
	ArrayList<HashMap<String, Object>> listService = new ArrayList<HashMap<String, Object>>();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_shangjiaxinxi);
		Destroy.addActivity(this);//添加activity管理类
		loading=(RelativeLayout) findViewById(R.id.loading);
		// The loading overlay stays up until the shop-info request ends; the success handler and
		// both failure handlers hide it.
		loading.setVisibility(View.VISIBLE);
		adapt = new MyAdapter(ShangJiaXinXiActivity.this);
		scro=(ScrollView) findViewById(R.id.scro);
		scro.smoothScrollTo(0, 0);
		image_phone=(ImageView) findViewById(R.id.image_phone);
		image_touxiang=(ImageView) findViewById(R.id.image_touxiang);
		image_collection=(ImageView) findViewById(R.id.image_collection);
		mRadioGroup_content=(LinearLayout) findViewById(R.id.mRadioGroup_content);
		hori=(HorizontalScrollView) findViewById(R.id.hori);
		ed_1=(EditText) findViewById(R.id.ed_1);
		btn_1=(Button) findViewById(R.id.btn_1);
		gride=(MyGridViewBut) findViewById(R.id.noScrollgridview);
		tv_name=(TextView) findViewById(R.id.tv_name);
		tv_level=(TextView) findViewById(R.id.tv_level);
		tv_name2=(TextView) findViewById(R.id.tv_name2);
		tv_address=(TextView) findViewById(R.id.tv_address);
		tv_detalis=(TextView) findViewById(R.id.tv_detalis);
		ig_1=(ImageView) findViewById(R.id.ig_1);
		ig_2=(ImageView) findViewById(R.id.ig_2);
		ig_3=(ImageView) findViewById(R.id.ig_3);
		ig_4=(ImageView) findViewById(R.id.ig_4);
		ig_5=(ImageView) findViewById(R.id.ig_5);
		ig_6=(ImageView) findViewById(R.id.ig_6);
		tv_fuwu=(TextView) findViewById(R.id.tv_fuwu);
		re_comment=(RelativeLayout) findViewById(R.id.re_comment);
		re_comment2=(RelativeLayout) findViewById(R.id.re_comment2);
		image_comment=(ImageView) findViewById(R.id.image_scomment);
		image_xie=(ImageView) findViewById(R.id.image_xie);
		mListView = (NoScrollListView) this.findViewById(R.id.nolist);
		image_1=(ImageView) findViewById(R.id.image_1);
		image_1.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				ShangJiaXinXiActivity.this.finish();
				
			}
		});
		
		image_phone.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				// ACTION_CALL places the call at once instead of opening the dialer, so the app
				// needs the CALL_PHONE permission.
				Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + phone));  
				startActivity(intent); 
			}
		});
		//显示写评价界面
		image_comment.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Both checks must pass: role comes from SharedFileUtil, over comes from the
				// launching Intent. If either fails, the tap does nothing. The white tab
				// background marks the writing panel as active.
				String role="";
				SharedFileUtil sf = new SharedFileUtil(ShangJiaXinXiActivity.this);
				role = sf.getData("role", "");
				String over= ShangJiaXinXiActivity.this.getIntent().getStringExtra("over");
				
				
				if("0".equals(role)&& "1".equals(over)){
					//换色，显示写评价界面
					tv_fuwu.setBackgroundColor(Color.parseColor("#ffffff"));
					re_comment.setVisibility(View.GONE);
					re_comment2.setVisibility(View.VISIBLE);
			
				}
			
				}
		});
		image_xie.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				SharedFileUtil sf = new SharedFileUtil(ShangJiaXinXiActivity.this);
				String role = new String();
				role = sf.getData("role", "");
			
				// Switches back from the writing panel to the comment list and restores the grey
				// tab background, but only for role "0".
				if("0".equals(role)){
					tv_fuwu.setBackgroundColor(Color.parseColor("#f7f7f7"));
					re_comment.setVisibility(View.VISIBLE);
					re_comment2.setVisibility(View.GONE);
				}
			
			
				}
		});
		//收藏按钮点击事件
		image_collection.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Posts the stored userid and the Intent's shopId. Only onSuccess is overridden,
				// so a failed request shows the user no message.
				SharedFileUtil sf = new SharedFileUtil(ShangJiaXinXiActivity.this);
				RequestParams params = new RequestParams();
				params.put("userid", sf.getData("userid", ""));
				params.put("id", ShangJiaXinXiActivity.this.getIntent().getStringExtra("shopId"));
				AsyncHttpHelper.getInstance().post(UrlCommon.AddCollection,
						params, new JsonHttpResponseHandler() {
							@Override
							public void onSuccess(int statusCode, Header[] headers,JSONObject response) {
								
								String errorCode=response.optString("errorCode");
								String msg=response.optString("msg");
								// errorCode "1" is the success signal; any other code shows the
								// server's msg text as given.
								if("1".equals(errorCode)){//提交成功
									
									Toast.makeText(ShangJiaXinXiActivity.this, "收藏成功", Toast.LENGTH_SHORT).show();
								}else{
									Toast.makeText(ShangJiaXinXiActivity.this, msg, Toast.LENGTH_SHORT).show();
								}
								
								
								
								
							}
				});
			
				}
		});
		// Only ig_1, ig_3 and ig_5 respond to taps; ig_2, ig_4 and ig_6 are only redrawn alongside
		// them in onClick.
		ig_1.setOnClickListener(this);
		ig_3.setOnClickListener(this);
		ig_5.setOnClickListener(this);
		RequestParams params = new RequestParams();

		// currNo is always sent as "1".
		params.put("currNo", "1");
		params.put("shopid", this.getIntent().getStringExtra("shopId"));
		AsyncHttpHelper.getInstance().post(UrlCommon.ShopInfo,
				params, new JsonHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							JSONObject response) {
						loading.setVisibility(View.GONE);
						JSONObject json = response.optJSONObject("data");
						// optString turns a JSON null into the text "null", so this check keeps
						// the layout's default text when a field is null.
						if (!"null".equals(json.optString("name"))) {
							tv_name.setText(json.optString("name"));
						}
						if (!"null".equals(json.optString("vip"))) {
							tv_level.setText("VIP"+json.optString("vip"));
						}
						if (!"null".equals(json.optString("phone"))) {
							tv_name2.setText("联系电话："+json.optString("phone"));
							phone=json.optString("phone");
						}
						if (!"null".equals(json.optString("address"))) {
							tv_address.setText(json.optString("address"));
						}
						if (!"null".equals(json.optString("descript"))) {
							tv_detalis.setText(json.optString("descript"));
						}
						// The logo path is prefixed with UrlCommon.IMAGE, while gallery strings
						// below are loaded as given.
						imageLoader.displayImage(UrlCommon.IMAGE+json.optString("logo"), image_touxiang, options);
						JSONArray Image = json.optJSONArray("imgList");
						if (Image == null) {
							Image = new JSONArray();
						}
						for (int i = 0; i < Image.length(); i++) {
							HashMap<String, Object> mapitem = new HashMap<String, Object>();
							mapitem.put("url", Image.optString(i));
							Imagelist.add(mapitem);
							}
						for (int i = 0; i < Image.length(); i++) {
							HashMap<String, Object> mapitem = new HashMap<String, Object>();
							mapitem.put("image",Image.optString(i));
							Imagelist2.add(mapitem);
						}
						// Publishes the "image" list before any thumbnail can be tapped, so a
						// later tap opens ImageViewActivity with an index that matches this order.
						UrlCommon.list=Imagelist2;
						mRadioGroup_content.removeAllViews();
						int mScreenWidth=getWindowsWidth(ShangJiaXinXiActivity.this);
						// Each thumbnail is a third of the screen width. For example, a 1080 px
						// screen gives 360 px, plus 10 px margins on each side, so 380 px per
						// item. That is just under three visible at once; the rest scroll
						// sideways.
						int mItemWidth = mScreenWidth / 3;
						for (int i = 0; i < Imagelist.size(); i++){
							HashMap<String, Object> mapItem2 = Imagelist.get(i);
							LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(mItemWidth,LinearLayout.LayoutParams.MATCH_PARENT);
							params.leftMargin = 10;
							params.rightMargin =10;
							String mapItems3=mapItem2.get("url").toString();
							ImageView layoutItem = new ImageView(ShangJiaXinXiActivity.this);
							// The tag holds the thumbnail's position in Imagelist. The click
							// handler sends it as the "index" extra in string form.
							layoutItem.setTag(i);
							layoutItem.setClickable(true);
							layoutItem.setFocusable(true);
							imageLoader.displayImage(mapItems3, layoutItem, options);
							mRadioGroup_content.addView(layoutItem, params);
							layoutItem.setTag(i);
							layoutItem.setOnClickListener(new OnClickListener() {
								@Override
									public void onClick(View v) {
										Intent intent = new Intent(ShangJiaXinXiActivity.this, ImageViewActivity.class);
										intent.putExtra("index", v.getTag().toString());
										startActivity(intent);
									}
								});
							}
						
						JSONArray ImageArr = response.optJSONArray("comment");
						// A missing "comment" array leaves count at 0, so the list gets an empty
						// adapter instead of stale rows.
						int count =0;
						if (ImageArr == null) {
							count = 0;
						} else {
							 count = ImageArr.length();
							
						}
						// Each comment is copied into a map under its own key names: content goes
						// to tv_comment2, createtime to tv_time, icon to image_1 and statu to
						// state.
						for (int i = 0; i <count; i++) {
							JSONObject jsomb = ImageArr.optJSONObject(i);
							HashMap<String, Object> map = new HashMap<String, Object>();
							map.put("id", jsomb.optString("id"));
							map.put("tv_comment2", jsomb.optString("content"));
							map.put("tv_time", jsomb.optString("createtime"));
							map.put("image_1", jsomb.optString("icon"));
							map.put("state", jsomb.optString("statu"));
							
							list.add(map);
						}
						// CommentAdapter gets both the application context and this activity.
						apter = new CommentAdapter(getApplicationContext(),list,ShangJiaXinXiActivity.this);
						mListView.setAdapter(apter);  
						
						// count is reused: it is reset from the "service" array, or set to 0 when
						// that array is missing.
						JSONArray arr = response.optJSONArray("service");
						if (arr == null) {
							count = 0;
						} else {
							 count = arr.length();
							
						}
						for (int i = 0; i <count; i++) {
							JSONObject jsomb = arr.optJSONObject(i);
							HashMap<String, Object> map = new HashMap<String, Object>();
							map.put("id", jsomb.optString("id"));
							map.put("name", jsomb.optString("name"));
							
							listService.add(map);
						}
						// setDatas must come before setAdapter, because MyAdapter.getCount reads
						// the list, and that list stays null until setDatas is called.
						adapt.setDatas(listService);
						gride.setAdapter(adapt);  
						
						
					}

					// Both failure overloads only hide the overlay; the screen keeps its layout
					// defaults and no message is shown.
					@Override
					public void onFailure(int statusCode, Header[] headers,String msg, Throwable t) {
						loading.setVisibility(View.GONE);
					}
					@Override
					public void onFailure(int statusCode, Header[] headers, Throwable t, JSONObject errorResponse) {
						loading.setVisibility(View.GONE);
					}
				});

		//提交评论按钮
		btn_1.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// A new task is made on each tap, because an AsyncTask instance can be executed
				// only once.
				new HttpClientPost2().execute(UrlCommon.AddComment);
				
			}
		});
		//评论列表item点击事件
	
		mListView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
				// Any row opens the full comment screen for this shop; the tapped position is not
				// passed on.
				Intent intent = new Intent(ShangJiaXinXiActivity.this,CommentActivity.class);
				intent.putExtra("shopId",ShangJiaXinXiActivity.this.getIntent().getStringExtra("shopId"));
				startActivity(intent);
				
			}
		});
	}
	//评分点击事件
	@Override
	public void onClick(View v) {
		// The three ratings follow one pattern. The picked button gets btn2 and the other two get
		// btn1. Each label to the right switches to its own variant: btn4, btn6 or btn8 when its
		// rating is picked, btn3, btn5 or btn7 otherwise.
		switch (v.getId()) {
		
		case R.id.ig_1:
			level=1;
			ig_1.setBackgroundResource(btn2);
			ig_2.setBackgroundResource(btn4);
			ig_3.setBackgroundResource(btn1);
			ig_4.setBackgroundResource(btn5);
			ig_5.setBackgroundResource(btn1);
			ig_6.setBackgroundResource(btn7);
			
			break;

		case R.id.ig_3:
			level=2;
			ig_1.setBackgroundResource(btn1);
			ig_2.setBackgroundResource(btn3);
			ig_3.setBackgroundResource(btn2);
			ig_4.setBackgroundResource(btn6);
			ig_5.setBackgroundResource(btn1);
			ig_6.setBackgroundResource(btn7);
			
			break;

		case R.id.ig_5:
			level=3;
			ig_1.setBackgroundResource(btn1);
			ig_2.setBackgroundResource(btn3);
			ig_3.setBackgroundResource(btn1);
			ig_4.setBackgroundResource(btn5);
			ig_5.setBackgroundResource(btn2);
			ig_6.setBackgroundResource(btn8);
			break;

		default:
			break;
		}
	}
	//提交评论
	class HttpClientPost2 extends AsyncTask<String, Void, String> {
		
		@Override
		protected String doInBackground(String... params) {
			// Stays empty if the post throws. onPostExecute then fails to parse "" as JSON and
			// shows the server-error toast.
			String result="";
			String url = params[0];
			// files stays empty, so only the text fields are posted.
			Map<String, File> files = new HashMap<String, File>();
			Map<String, String> param = new HashMap<String, String>();
			param.put("userid", new SharedFileUtil(ShangJiaXinXiActivity.this).getData("userid", ""));
			param.put("shopid", ShangJiaXinXiActivity.this.getIntent().getStringExtra("shopId"));
			// level and the comment text are read when the task runs, so they reflect the rating
			// and input at the moment of the tap.
			param.put("level", level+"");
			param.put("com", ed_1.getText().toString());
			try {
				//将请求post后的result结果当作json解析
				result=HttpHelper.post(url, param, files);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			// 执行完成之后，具体实践更新UI操作方法，在主线程中执行
			super.onPostExecute(result);
				try {
					JSONObject data=new JSONObject(result);
					String errorCode=data.optString("errorCode");
					String msg=data.optString("msg");
					// On success the screen returns to the comment list, shows the server's msg
					// and opens CommentActivity so the new comment can be seen.
					if("1".equals(errorCode)){//提交成功
						//换色
						tv_fuwu.setBackgroundColor(Color.parseColor("#f7f7f7"));
						re_comment.setVisibility(View.VISIBLE);
						re_comment2.setVisibility(View.GONE);
						
						Toast.makeText(ShangJiaXinXiActivity.this, msg, Toast.LENGTH_SHORT).show();
						
						//跳转到评论查看界面
						Intent intent = new Intent(ShangJiaXinXiActivity.this,CommentActivity.class);
						intent.putExtra("shopId",ShangJiaXinXiActivity.this.getIntent().getStringExtra("shopId"));
						startActivity(intent);
						
					}else{
						Toast.makeText(ShangJiaXinXiActivity.this, msg, Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
					Toast.makeText(ShangJiaXinXiActivity.this, "服务器交互错误！", Toast.LENGTH_SHORT).show();
				}
				
				
				
		}
		
	}
	//获取屏幕宽度
	
	public int getWindowsWidth(Activity c) {
		// Returns the default display's width in pixels; it is used to size the gallery
		// thumbnails.
		DisplayMetrics dm = new DisplayMetrics();
		c.getWindowManager().getDefaultDisplay().getMetrics(dm);
		int width = dm.widthPixels;
		return width;
	}
	/**
	 * Adapter for the service grid. Each cell is a button labeled with a service name.
	 */
	private class MyAdapter extends BaseAdapter {
		private ArrayList<HashMap<String, Object>> list;
		private Context ctx;
		private LayoutInflater inflater;

		public MyAdapter(Context ctx) {
			this.ctx = ctx;
			inflater = LayoutInflater.from(ctx);
		}
		public void setDatas(ArrayList<HashMap<String, Object>> list) {
			this.list = list;
		}
		@Override
		public int getCount() {
			// Fails if setDatas has not been called first, since list starts out null.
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

		@Override
		public View getView(final int position, View convertView,ViewGroup parent) {
			// 判断是否为空
			ViewHolder holder = null;
			// New cells are inflated from list_item14 once, and their ViewHolder is stored as the
			// view tag. Recycled cells take the holder back from the tag and skip findViewById.
			if (convertView == null) {
				// 获取布局
				convertView = inflater.inflate(R.layout.list_item14, null);
				// 创建holder
				holder = new ViewHolder();
				holder.btn_1=(Button) convertView.findViewById(R.id.btn_1);
				// 将holder和convertView联系起来
				convertView.setTag(holder);
			} else {
				// 如果convertView内容不为空,取得convertView的holder.
				holder = (ViewHolder) convertView.getTag();
			}
			
			// 获取改变holder的内容
			HashMap<String, Object> map = list.get(position);
			// Each name was stored with optString, so the value is always a String, even when the
			// field is missing.
			holder.btn_1.setText(map.get("name").toString());
			return convertView;
		}
		private class ViewHolder {
			Button btn_1;
		}
	}
}
