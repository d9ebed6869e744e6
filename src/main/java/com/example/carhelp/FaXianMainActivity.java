/*
 * Hub screen that loads banner images from UrlCommon.Find into an MGalleryView with a row of dot
 * indicators and sends five tiles to listing screens. Tiles ll_1 to ll_4 open FaXianActivity with
 * type 7, 8, 9 and 10, and ll_5 opens FaXian2Activity; each opens only when the stored reportNum
 * parses to 0. image_1 opens MainActivity and is hidden for role "1". The dot array is created
 * only after the banner response, and the gallery's selection listener recolours it. A second back
 * press within three seconds calls Destroy.exit and finishes.
 */
package com.example.carhelp;

import android.app.Activity;
import com.example.carhelp.tools.UrlCommon;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.example.carhelp.adapter.MGalleryAdapter;
import com.example.carhelp.tools.AsyncHttpHelper;
import com.example.carhelp.tools.Destroy;
import com.example.carhelp.tools.MGalleryView;
import com.example.carhelp.tools.SharedFileUtil;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

public class FaXianMainActivity extends Activity implements View.OnClickListener{
    MGalleryView mgallery;
    /**
     * Banner maps with keys id, image and url, given to MGalleryAdapter; datalist2 receives the
     * same map objects.
     */
    List datalist = new ArrayList(); 
    LinearLayout viewgroup = null;
    /**
     * Indicator dots, one per banner; null until the banner response builds them.
     */
    ImageView[] imageviews; 
    ImageView image_1; 
    LinearLayout ll_1;
    LinearLayout ll_2;
    LinearLayout ll_3;
    LinearLayout ll_4;
    LinearLayout ll_5;
    RelativeLayout loading;
    SharedFileUtil user; 
	ArrayList<HashMap<String, Object>> datalist2 = new ArrayList<HashMap<String, Object>>(); 
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_faxianmain);
		Destroy.addActivity(this);

		loading = (RelativeLayout) findViewById(R.id.loading);
		loading.setVisibility(View.VISIBLE);

		user = new SharedFileUtil(this);
		image_1 = (ImageView) findViewById(R.id.image_1);
		ll_1 = (LinearLayout) findViewById(R.id.ll_1);
		ll_2 = (LinearLayout) findViewById(R.id.ll_2);
		ll_3 = (LinearLayout) findViewById(R.id.ll_3);
		ll_4 = (LinearLayout) findViewById(R.id.ll_4);
		ll_5 = (LinearLayout) findViewById(R.id.ll_5);
		
		ll_1.setOnClickListener(this);
		ll_2.setOnClickListener(this);
		ll_3.setOnClickListener(this);
		ll_4.setOnClickListener(this);
		ll_5.setOnClickListener(this);
		
		image_1.setOnClickListener(this);
		mgallery = (MGalleryView)findViewById(R.id.mg_gallery);    
			
		viewgroup = (LinearLayout) findViewById(R.id.linearlayout_dianpushezhi);
		// Cleared so that its only children are the dots that setGalleryIndex adds.
		viewgroup.removeAllViews(); 
		mgallery.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				// Resets every dot to r3 and marks the selected position with r1, so exactly one
				// dot is highlighted. This relies on the dot count matching the adapter's item
				// count, which holds because both come from datalist.
				for (int i = 0; i < imageviews.length; i++) {
					imageviews[i].setImageResource(R.drawable.r3);
				}
				imageviews[position].setImageResource(R.drawable.r1);
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});    
		mgallery.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if(view.getTag()!= null){
		    		"".equals(view.getTag().toString());
				} 
			}
			
		});
		
		
		
		// The banner request sends the stored userid and role. The loading overlay is hidden on
		// success and on either failure.
		RequestParams params2 = new RequestParams();
		params2.put("userid", user.getData("userid", ""));
		params2.put("role", user.getData("role", ""));
	    AsyncHttpHelper.getInstance().post(UrlCommon.Find, params2,  new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers,JSONObject response) {
				loading.setVisibility(View.GONE);
				if (response != null) {
					JSONArray ImageArr = response
							.optJSONArray("imglist");
					// An empty or missing imglist leaves the gallery with no adapter, and no dots
					// are made.
					if (ImageArr != null && ImageArr.length() > 0) { 
						int length = ImageArr == null ? 0 : ImageArr.length();
						for (int i = 0; i <length; i++) {
							JSONObject json = ImageArr.optJSONObject(i);
							HashMap<String, Object> map = new HashMap<String, Object>();
							map.put("id", json.optString("id"));
							map.put("image", json.optString("image"));
							map.put("url", json.optString("url"));
							datalist.add(map);
							datalist2.add(map);
						}          
						// Dots are built before the adapter is set, so the array exists by the
						// time items can be selected.
						imageviews = setGalleryIndex(viewgroup, datalist.size());     
						mgallery.setAdapter(new MGalleryAdapter(FaXianMainActivity.this, datalist));
					}
				}
			}
			@Override
			public void onFailure(int statusCode, Header[] headers,String responseString, Throwable throwable) {
				loading.setVisibility(View.GONE);
			}
			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
				loading.setVisibility(View.GONE);
			}
		});	
		
		// Role "1" gets no image_1 button, so that path to MainActivity is removed.
		String role = user.getData("role", "");
		if("1".equals(role)){
			image_1.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Creates imagecount dot views of 20 by 10 with ids counting up from 0, adds them to viewgroup
	 * and returns them. For example, 3 banners give dots r1, r3, r3, with the first marked as
	 * selected.
	 */
	public ImageView[] setGalleryIndex(LinearLayout viewgroup, int imagecount) { 
		ImageView[] imageviews = new ImageView[imagecount];
		for (int i = 0; i < imageviews.length; i++) {
			ImageView newimage = new ImageView(this);
			newimage.setId(i);
			newimage.setLayoutParams(new Gallery.LayoutParams(20, 10));
			newimage.setPadding(5, 0, 5, 0);
			imageviews[i] = newimage;
			if (i == 0) {
				imageviews[i].setImageResource(R.drawable.r1);
			} else {
				imageviews[i].setImageResource(R.drawable.r3);
			}
			viewgroup.addView(imageviews[i]);
		}
		return imageviews;
	}
    
	@Override
	public void onClick(View v) {
			// Every tile except image_1 checks the stored reportNum first; a nonzero value shows
			// the reported toast instead of opening anything.
			switch (v.getId()) {
			case R.id.ll_1:  
				//通过reportNum是否为0来判断该账号是否被举报
				 if(Integer.parseInt(user.getData("reportNum", ""))==0){
					 Intent intent = new Intent(FaXianMainActivity.this, FaXianActivity.class);
					 intent.putExtra("type", "7");
					 startActivity(intent);
				 }else{
					 Toast.makeText(FaXianMainActivity.this, "对不起，您已被举报", Toast.LENGTH_SHORT).show();
				 }
				break;
			case R.id.ll_2:  
				//通过reportNum是否为0来判断该账号是否被举报
				 if(Integer.parseInt(user.getData("reportNum", ""))==0){
					 Intent intent1 = new Intent(FaXianMainActivity.this, FaXianActivity.class);
					 intent1.putExtra("type", "8");
					 startActivity(intent1);		
				 }else{
					 Toast.makeText(FaXianMainActivity.this, "对不起，您已被举报", Toast.LENGTH_SHORT).show();
				 }
				break;
			case R.id.ll_3: 
				//通过reportNum是否为0来判断该账号是否被举报
				 if(Integer.parseInt(user.getData("reportNum", ""))==0){
					 Intent intent3 = new Intent(FaXianMainActivity.this,FaXianActivity.class);
					 intent3.putExtra("type", "9");
					 startActivity(intent3);		
				 }else{
					 Toast.makeText(FaXianMainActivity.this, "对不起，您已被举报", Toast.LENGTH_SHORT).show();
				 } 
				break;
			case R.id.ll_4:  
				//通过reportNum是否为0来判断该账号是否被举报
				 if(Integer.parseInt(user.getData("reportNum", ""))==0){
					 Intent intent4 = new Intent(FaXianMainActivity.this, FaXianActivity.class);
					 intent4.putExtra("type", "10");
					 startActivity(intent4);		
				 }else{
					 Toast.makeText(FaXianMainActivity.this, "对不起，您已被举报", Toast.LENGTH_SHORT).show();
				 }
				break;
			case R.id.ll_5:  
				//通过reportNum是否为0来判断该账号是否被举报
				 if(Integer.parseInt(user.getData("reportNum", ""))==0){
					 // Unlike the other tiles, ll_5 passes no type extra.
					 Intent intent5 = new Intent(FaXianMainActivity.this, FaXian2Activity.class);
					 startActivity(intent5);		
				 }else{
					 Toast.makeText(FaXianMainActivity.this, "对不起，您已被举报", Toast.LENGTH_SHORT).show();
				 }
				break;
			case R.id.image_1:  
			    Intent intent6 = new Intent(this, MainActivity.class);
			    startActivity(intent6);
				break; 

			default:
				break;
			}
	}   
	
	/**
	 * Time of the last back press that showed the exit hint. It starts at 0, so the first press
	 * always only shows the hint.
	 */
	private long prev_ms;
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean flag = true;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			long curr_ms = System.currentTimeMillis();
			// For example, with the hint shown at 8500 ms, a press at 10000 ms differs by 1500 and
			// exits. A press at 12000 ms differs by 3500 and only shows the hint again, restarting
			// the window.
			if (curr_ms - prev_ms > 3000) { // 3秒以内再按一次才退出

				Toast.makeText(this, "再按一次回退键退出程序", Toast.LENGTH_SHORT)
						.show();
				prev_ms = curr_ms;
			} else {
				Destroy.exit();
				finish();
			}
		} else {
			// Other keys keep the default handling and its return value.
			flag = super.onKeyDown(keyCode, event);
		}
		return flag;
	}
}
