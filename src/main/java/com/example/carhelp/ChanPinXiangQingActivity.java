/*
 * Shows one product's details. onCreate binds the views, then posts the product id from the
 * "chanpinid" intent extra, with the saved user id and role, to UrlCommon.ProductInfo. The
 * response fills the title, model, both prices and the description, and records the owner's id in
 * shopId. It also turns imgList into rows for ImageAdapter and shows the first image in the header
 * picture. Taps on the header picture or the button open ShangJiaXinXiActivity, and taps on a
 * gallery image open ImageViewActivity, so shopId only holds a value once the response has
 * arrived.
 */
package com.example.carhelp;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.carhelp.tools.AsyncHttpHelper;
import com.example.carhelp.tools.Destroy;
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

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

public class ChanPinXiangQingActivity extends Activity implements View.OnClickListener{
	ImageView image_back,image_touxiang;
	NoScrollListView mListView;
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	DisplayImageOptions options = Options.getListOptions(R.drawable.tou);
	Button btn_1;
	/**
	 * Gallery rows keyed "url"; ImageAdapter holds this same list object, so adding to it changes
	 * what the list view shows.
	 */
	ArrayList<HashMap<String, Object>> List = new ArrayList<HashMap<String, Object>>();
	/**
	 * The same images keyed "image", published through the static UrlCommon.list; filled from the
	 * same array in the same order as List, so positions in both lists match.
	 */
	ArrayList<HashMap<String, Object>> ListImage = new ArrayList<HashMap<String, Object>>();
	ImageAdapter grabAdapter = null;
	TextView tv_title,tv_modl,tv_price,tv_price2,tv_detile;
	/**
	 * shopId stays empty until the product response arrives; role is read once from saved
	 * preferences in onCreate.
	 */
	String shopId = "",role = "";
	SharedFileUtil user;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_chanpinxiangqing);
		Destroy.addActivity(this);
		
		user = new SharedFileUtil(this);
		role = user.getData("role", "");
		
		mListView = (NoScrollListView)findViewById(R.id.pinglunlist);
		image_back = (ImageView)findViewById(R.id.image_back);
		image_touxiang = (ImageView)findViewById(R.id.image_touxiang);
		btn_1 = (Button)findViewById(R.id.btn_1);
		tv_title = (TextView)findViewById(R.id.tv_title);
		tv_modl = (TextView)findViewById(R.id.tv_modl);
		tv_price = (TextView)findViewById(R.id.tv_price);
		tv_price2 = (TextView)findViewById(R.id.tv_price2);
		tv_detile = (TextView)findViewById(R.id.tv_detile);
		

		image_back.setOnClickListener(this);
		image_touxiang.setOnClickListener(this);
		btn_1.setOnClickListener(this);
		
		SharedFileUtil user = new SharedFileUtil(this);
		RequestParams params = new RequestParams();
		params.put("userId", user.getData("userid", ""));
		params.put("role", user.getData("role", ""));
		// A second SharedFileUtil is created here; userId and role are sent as stored, or as an
		// empty string when nothing is saved.
		params.put("id", getIntent().getStringExtra("chanpinid"));
		
		AsyncHttpHelper.getInstance().post(UrlCommon.ProductInfo,params,new JsonHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers,JSONObject response) {
						tv_title.setText("标题："+response.optString("title"));
						tv_modl.setText("型号："+response.optString("model"));
						tv_price.setText("￥"+response.optString("dis_price"));
						tv_price2.setText("￥"+response.optString("price"));
						tv_detile.setText(response.optString("com"));
						shopId = response.optString("userId");
						JSONArray Image = response.optJSONArray("imgList");
						// When imgList is missing, nothing below runs: no header image, no
						// adapter, and UrlCommon.list keeps whatever value it had before.
						if(Image != null){
							for (int j = 0; j < Image.length(); j++) {
								HashMap<String, Object> mapitem = new HashMap<String, Object>();
								mapitem.put("url", Image.optString(j));
								List.add(mapitem);
							}
							for (int j = 0; j < Image.length(); j++) {
								HashMap<String, Object> mapitem = new HashMap<String, Object>();
								mapitem.put("image", Image.optString(j));
								ListImage.add(mapitem);
							}
							// Static assignment, so any screen that reads UrlCommon.list sees this
							// product's images until another screen replaces them.
							UrlCommon.list = ListImage;
							// Guards an empty imgList, where get(0) would throw.
							if (!List.isEmpty()) {
								imageLoader.displayImage(List.get(0).get("url").toString(), image_touxiang, options);
							}
							grabAdapter = new ImageAdapter(getApplicationContext(),List,ChanPinXiangQingActivity.this);
							mListView.setAdapter(grabAdapter);
						}
					}
				});
	}
	public class ImageAdapter extends BaseAdapter {
		ArrayList<HashMap<String, Object>> map = null;
		Context context;DisplayImageOptions options;
		Activity pinglun;
		 protected ImageLoader imageLoader = ImageLoader.getInstance();
	
		public ImageAdapter(Context context,ArrayList<HashMap<String, Object>> map,Activity pinglun) {
			this.map = map;
			this.context = context;
			this.pinglun = pinglun;
			options = Options.getListOptions(R.drawable.shopzwf);
		}
		@Override
		public int getCount() {
			return map.size();
		}
		
		@Override
		public HashMap<String, Object> getItem(int position) {
			return map.get(position) ;
		}
	
		@Override
		public long getItemId(int position) {
			return position;
		}
		
		/**
		 * Recycles rows through ViewHolder and tags each image with its row position. A tap sends
		 * that position as the string extra "index"; for example, the third image sends "2", which
		 * also indexes UrlCommon.list because both lists share one order.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(R.layout.list_item7, null);
				holder=new ViewHolder();
				holder.imageView1=(ImageView)convertView.findViewById(R.id.imageView1);
				
				convertView.setTag(holder);
			}else{
				holder=(ViewHolder)convertView.getTag();
			}
			HashMap<String, Object> mapItem = map.get(position);
			 imageLoader.displayImage(mapItem.get("url").toString(), holder.imageView1, options);
			 holder.imageView1.setTag(position);
			 holder.imageView1.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(ChanPinXiangQingActivity.this,ImageViewActivity.class);
					intent.putExtra("index",v.getTag().toString());
					startActivity(intent);
				}
			});
			return convertView;
		}
		public void addItem(final HashMap<String, Object> newsitem) {   
	        map.add(newsitem);   
	    } 
		  public void addItemAll(final List newsitem)  
		    {  
		        map.addAll(newsitem);  
		    }  
		  public void removeAll(){  
		        map.clear();  
		      }  
		class ViewHolder {
			ImageView imageView1;
		}
	}
	/**
	 * btn_1 always opens the product owner's shop. The header picture depends on role: "1" opens
	 * the signed-in user's own shop by saved userid, "0" opens the owner's shop, and any other
	 * role, including empty, does nothing.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.image_back:
			finish();
			break;
		case R.id.btn_1:
			Intent intent2 = new Intent(this,ShangJiaXinXiActivity.class);
			// If tapped before the product response arrives, shopId is still the empty string.
			intent2.putExtra("shopId", shopId);
			startActivity(intent2);
			break;
		case R.id.image_touxiang:
			if("1".equals(role)){
				Intent intent = new Intent(this,ShangJiaXinXiActivity.class);
				intent.putExtra("shopId", user.getData("userid", ""));
				startActivity(intent);
			}else if("0".equals(role)){
				Intent intent = new Intent(this,ShangJiaXinXiActivity.class);
				intent.putExtra("shopId", shopId);
				startActivity(intent);
			}
			break;
		default:
			break;
		}
	}
}
