/*
 * Shows the shop's current services as a grid of names and cover images, with a link to the screen
 * that edits them. onCreate posts the stored userid and role to the MyService endpoint. The
 * success handler turns each data entry into a map of id, name and cover, appends it to
 * listService, and only then attaches MyAdapter to the grid. The edit button starts
 * BianJiFuWuActivityS and leaves this screen open underneath.
 */
package com.example.carhelp.Shop;

import android.app.Activity;
import com.example.carhelp.tools.UrlCommon;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.carhelp.R;
import com.example.carhelp.tools.AsyncHttpHelper;
import com.example.carhelp.tools.Destroy;
import com.example.carhelp.tools.MyGridViewBut;
import com.example.carhelp.tools.Options;
import com.example.carhelp.tools.SharedFileUtil;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

//商户编辑服务
public class BianJiFuWuActivityS2 extends Activity{
	MyGridViewBut gride;
	MyAdapter adapt;
	TextView tv_bianji;
	/**
	 * MyAdapter receives this list by reference and uses it as its data.
	 */
	ArrayList<HashMap<String, Object>> listService=new ArrayList<HashMap<String, Object>>();
	protected ImageLoader imageLoader = ImageLoader.getInstance();  
	 /**
	  * Display options come from Options with the shopzwf drawable and are used for every cover
	  * image.
	  */
	 DisplayImageOptions options = Options.getListOptions(R.drawable.shopzwf);	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_s_wodefuwu);
		Destroy.addActivity(this);
		gride = (MyGridViewBut) findViewById(R.id.noScrollgridview);
		adapt=new MyAdapter(this);
		
		SharedFileUtil user=new SharedFileUtil(BianJiFuWuActivityS2.this);
		RequestParams param = new RequestParams();
		param.put("userid", user.getData("userid", ""));
		param.put("role", user.getData("role", ""));
		AsyncHttpHelper.getInstance().post(UrlCommon.MyService, param, new JsonHttpResponseHandler(){
		    public void onSuccess(

		              int statusCode, 
		              Header[] headers, JSONObject response) {
		      
		            JSONArray arr=response.optJSONArray("data");
		            // A missing data array gives an empty grid rather than an error.
		            int size=(arr==null)?0:arr.length();
		            for (int i = 0; i < size; i++) {
		            	JSONObject jse=arr.optJSONObject(i);
		            	HashMap<String, Object> map = new HashMap<String, Object>();
		            	map.put("id", jse.optString("id"));
		            	map.put("name", jse.optString("name"));
		            	map.put("cover", jse.optString("cover"));
		            	listService.add(map);
					}
		            // setDatas must come before setAdapter because getCount reads the list as soon
		            // as the grid asks for its size.
		            adapt.setDatas(listService);
					gride.setAdapter(adapt); 
		    }
		});
		
		tv_bianji=(TextView) findViewById(R.id.tv_bianji);
		tv_bianji.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent intent=new Intent(BianJiFuWuActivityS2.this, BianJiFuWuActivityS.class);
				startActivity(intent);
			}
		});
		
	}

	private class MyAdapter extends BaseAdapter{
		private LayoutInflater inflater; 
		private Context ctx;
		private ArrayList<HashMap<String, Object>> list;
		public MyAdapter(Context ctx){  
	        super();  
	        this.ctx = ctx;  
	        inflater = LayoutInflater.from(ctx);  
	    } 
		/**
		 * Stores the given list without copying, so the grid shows listService directly.
		 */
		public void setDatas(ArrayList<HashMap<String, Object>> datas){
	        this.list = datas; 
		}
		@Override
		public int getCount() {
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
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if(convertView == null ){  
	            holder=new ViewHolder();    
	            convertView = inflater.inflate(R.layout.list_item12, null);
	            holder.image_1=(ImageView) convertView.findViewById(R.id.image_1);
	            holder.tv_1=(TextView) convertView.findViewById(R.id.tv_1);
	            holder.ll_main=(LinearLayout) convertView.findViewById(R.id.ll_main);
	            convertView.setTag(holder);
				} else {  
					holder = (ViewHolder) convertView.getTag();  
				}
			  HashMap<String, Object> map = this.list.get(position);  
			  holder.tv_1.setText(map.get("name").toString());
			  // The cover value is appended to UrlCommon.IMAGE to form the address ImageLoader
			  // loads into the row's image; recycled rows reuse the same ImageView for other
			  // covers.
			  imageLoader.displayImage(UrlCommon.IMAGE+map.get("cover").toString(), holder.image_1, options);
			  
			return convertView;
			 
		}
		private class ViewHolder{
			public ImageView image_1;
			public TextView tv_1;
			public LinearLayout ll_main;
		}
	}
}
