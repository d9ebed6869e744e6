/*
 * Shows the shop's four certification pictures, and on a tap opens one full-size or opens the edit
 * screen. onCreate posts the stored userid and role to getRenZhengPic. The success handler loads
 * pic3, pic4, pic1 and pic2 into the four image views, collects the non-empty addresses in that
 * order, and publishes them as maps under "image" in the static UrlCommon.list. A tap on an image
 * starts ImageViewActivity with a string index, and the back image finishes the screen.
 */
package com.example.carhelp.Shop;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.example.carhelp.ImageViewActivity;
import com.example.carhelp.R;
import com.example.carhelp.tools.AsyncHttpHelper;
import com.example.carhelp.tools.Destroy;
import com.example.carhelp.tools.Options;
import com.example.carhelp.tools.SharedFileUtil;
import com.example.carhelp.tools.UrlCommon;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.Header;
import org.json.JSONObject;

//商户详情
public class BianJiRenZhengActivityS2 extends Activity implements View.OnClickListener{
	TextView tv_bianji;
	RelativeLayout loading;
	ImageView image_back,image_1,image_2,image_3,image_4;
	protected ImageLoader imageLoader = ImageLoader.getInstance();  
    DisplayImageOptions options = Options.getListOptions(R.drawable.shopzwf);
	/**
	 * Picture entries in display order, each a map holding one address under "image"; assigned to
	 * UrlCommon.list by reference.
	 */
	ArrayList<HashMap<String, Object>> List=new ArrayList<HashMap<String, Object>>();
	/**
	 * Non-empty picture addresses in the order pic3, pic4, pic1, pic2.
	 */
	ArrayList<String> List2=new ArrayList<String>();
	AlertDialog dlgPic=null;  
	String pic = ""; 
	AlertDialog dlgPic2=null;  
	String pic2 = ""; 
	AlertDialog dlgPic3=null;  
	String pic3 = ""; 
	AlertDialog dlgPic4=null;  
	String pic4 = ""; 
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_s_shangjiarenzheng2);
		Destroy.addActivity(this);//加入退出程序集合
		
		loading=(RelativeLayout) findViewById(R.id.loading);
		// Every response path hides the overlay again, whether success or either failure.
		loading.setVisibility(View.VISIBLE);
		image_back=(ImageView) findViewById(R.id.image_back);
		
		image_1=(ImageView) findViewById(R.id.image_1);
		image_2=(ImageView) findViewById(R.id.image_2);
		image_3=(ImageView) findViewById(R.id.image_3);
		image_4=(ImageView) findViewById(R.id.image_4);
		tv_bianji=(TextView) findViewById(R.id.tv_bianji);
		
		image_back.setOnClickListener(this);
		tv_bianji.setOnClickListener(this);
		image_1.setOnClickListener(this);
		image_2.setOnClickListener(this);
		image_3.setOnClickListener(this);
		image_4.setOnClickListener(this);
		
		SharedFileUtil user=new SharedFileUtil(BianJiRenZhengActivityS2.this);
		RequestParams param = new RequestParams();
		param.put("userid", user.getData("userid", ""));
		param.put("role", user.getData("role", ""));
		AsyncHttpHelper.getInstance().post(UrlCommon.getRenZhengPic, param, new JsonHttpResponseHandler(){
		    public void onSuccess(
		              int statusCode, 
		              Header[] headers, JSONObject response) {
		      loading.setVisibility(View.GONE);
		      // Without a data object the overlay is hidden, but no picture or list entry is set.
		      if(response.optJSONObject("data")!=null){
		    	  JSONObject user=response.optJSONObject("data");
		    	// Empty fields are skipped in both the view and the list, so positions shift: with
		    	// pic3 empty, pic4 becomes entry 0 of the list while image_1 stays blank.
		    	if(user.optString("pic3").length()>0){
		    		imageLoader.displayImage(user.optString("pic3"), image_1, options);  
		    		List2.add(user.optString("pic3"));
		    	}
		    	  if(user.optString("pic4").length()>0){
		    		  imageLoader.displayImage(user.optString("pic4"), image_2, options);  
		    		  List2.add(user.optString("pic4"));
		    	  }
		    	  if(user.optString("pic1").length()>0){
		    		  imageLoader.displayImage(user.optString("pic1"), image_3, options); 
		    		  List2.add(user.optString("pic1"));
		    	  }
		    	  if(user.optString("pic2").length()>0){
		    		  imageLoader.displayImage(user.optString("pic2"), image_4, options); 
		    		  List2.add(user.optString("pic2"));
		    	  }
		    	  // Each address is wrapped in its own map, keeping List2's order.
		    	  for (int j = 0; j < List2.size(); j++) {
		    		  HashMap<String, Object> mapitem = new HashMap<String, Object>();  
		    		  mapitem.put("image", List2.get(j)); 
		    		  List.add(mapitem);
		    		}
		    	  // Stored in a static field, so the picture list outlives this activity and is
		    	  // replaced each time this response arrives.
		    	  UrlCommon.list=List;
		      }
		    }
		    @Override  
		    public void onFailure(int statusCode, Header[] headers,  
		        String msg, Throwable t) {  
		           	loading.setVisibility(View.GONE);
		    }  
		    @Override
		    public void onFailure(int statusCode, Header[] headers,
		        Throwable t, JSONObject errorResponse) {
		           	loading.setVisibility(View.GONE);
		    }
		});
	}
	@Override
	public void onClick(View arg0) {
		// One intent is built first and reused by the four image cases, which differ only in the
		// index extra.
		Intent intent=new Intent(this,ImageViewActivity.class);
		switch (arg0.getId()) {
		case R.id.image_1:
			// The index is passed as a string; 0 to 3 follow image_1 to image_4, which match list
			// positions only when no earlier picture was empty.
			intent.putExtra("index", "0");
			startActivity(intent);
			break;
		case R.id.image_2:
			intent.putExtra("index", "1");
			startActivity(intent);
			break;
		case R.id.image_3:
			intent.putExtra("index", "2");
			startActivity(intent);
			break;
		case R.id.image_4:
			intent.putExtra("index", "3");
			startActivity(intent);
			break;
		case R.id.tv_bianji:
			startActivity(new Intent(BianJiRenZhengActivityS2.this, BianJiRenZhengActivityS.class));
			break;
		case R.id.image_back:
			finish();
			break;
		default:
			break;
		}
	}
}
