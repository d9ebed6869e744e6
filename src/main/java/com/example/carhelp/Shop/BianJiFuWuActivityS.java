/*
 * Lets a shop pick a vehicle category, a car model and a set of services, then posts that choice
 * to the server. The category rows ask for car models for carType through HttpClientPost, which
 * fills the spinner. Choosing a model asks for its services through HttpClientPost2, which fills
 * the checkbox grid. Ticking a box adds the service id and a comma to the shared service buffer,
 * and the edit button sends that buffer, trimmed, along with carid. Each change of category or
 * model clears the buffer and the service list, so ids from an earlier choice are never sent.
 */
package com.example.carhelp.Shop;

import android.app.Activity;
import com.example.carhelp.tools.UrlCommon;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.example.carhelp.R;
import com.example.carhelp.TabHostActivity;
import com.example.carhelp.entity.cartlist;
import com.example.carhelp.tools.AsyncHttpHelper;
import com.example.carhelp.tools.Destroy;
import com.example.carhelp.tools.HttpHelper;
import com.example.carhelp.tools.MyGridViewBut;
import com.example.carhelp.tools.SharedFileUtil;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

//商户编辑服务
public class BianJiFuWuActivityS extends Activity implements View.OnClickListener{
	MyGridViewBut gride;
	MyAdapter adapt;
	TextView tv_bianji,tv_address,tv_a1,tv_a2;
	ImageView iv_1,iv_2;
	LinearLayout ll_sy,ll_cy,ll_main;
	private int btn1=R.drawable.classify1,btn2=R.drawable.classify1_on,btn3=R.drawable.classify2,btn4=R.drawable.classify2_on;
	int type1=0,type2=0,type3=0,type4=0,type5=0,type6=0;
	/**
	 * Holds each ticked id followed by a comma, for example "3,12,"; both the checkbox lookup and
	 * the trimming before submit depend on every entry ending in a comma.
	 */
	StringBuffer service;//选中的服务项ID
	Spinner spr_1;
	private ArrayAdapter<cartlist> adapters;
	CheckBox check_s,check_c;
	/**
	 * HttpClientPost sends this as its id parameter; "1" and "2" are the two category rows, and it
	 * starts at "1" to match the request made in onCreate.
	 */
	String carType="1";
	/**
	 * Set to the first model's id when models arrive, so a submit works before any pick is made;
	 * each spinner selection overwrites it, and HttpClientPost2 reads it when it runs.
	 */
	int carid;//车型id
	RelativeLayout loading;
	private ArrayList<cartlist> list=new ArrayList<cartlist>();
	/**
	 * MyAdapter gets this same list through setDatas, so clearing it and notifying the adapter
	 * empties the grid without building a new adapter.
	 */
	ArrayList<HashMap<String, Object>> listService=new ArrayList<HashMap<String, Object>>();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_s_wodefuwu2);
		Destroy.addActivity(this);
		
		loading=(RelativeLayout) findViewById(R.id.loading);
		// The overlay stays up until the model request fails, returns no models, or the service
		// list for the selected model arrives.
		loading.setVisibility(View.VISIBLE);
		
		tv_bianji=(TextView) findViewById(R.id.tv_bianji);
		tv_bianji.setOnClickListener(this);
		
		service=new StringBuffer();
		gride = (MyGridViewBut) findViewById(R.id.noScrollgridview);
		adapt=new MyAdapter(this);
		tv_address=(TextView) findViewById(R.id.tv_address);
		iv_1=(ImageView) findViewById(R.id.iv_1);
		iv_2=(ImageView) findViewById(R.id.iv_2);
		tv_a1=(TextView) findViewById(R.id.tv_a1);
		tv_a2=(TextView) findViewById(R.id.tv_a2);
		ll_sy=(LinearLayout) findViewById(R.id.ll_sy);
		ll_cy=(LinearLayout) findViewById(R.id.ll_cy);
		check_s=(CheckBox) findViewById(R.id.check_s);
		check_c=(CheckBox) findViewById(R.id.check_c);
		ll_main=(LinearLayout) findViewById(R.id.ll_main);
		ll_sy.setOnClickListener(this);
		ll_cy.setOnClickListener(this);
		spr_1=(Spinner) findViewById(R.id.spr_1);
		spr_1.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1,
					int arg2, long arg3) {
				// A new model makes earlier ticks invalid, so the buffer and grid are emptied
				// before the new service list is requested; carid must be set before execute
				// because the task reads the field on the background thread.
				service.delete(0, service.length());
				carid=list.get(arg2).getId();
				listService.clear();
				adapt.notifyDataSetChanged();
				new HttpClientPost2().execute(UrlCommon.SRegit2);  
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
			}
		});
		
		
		new HttpClientPost().execute(UrlCommon.SRegit); 
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_sy:
			check_s.setChecked(true);
			check_c.setChecked(false);
			tv_a1.setTextColor(Color.parseColor("#ff6422"));
			tv_a2.setTextColor(Color.parseColor("#3c3c3c"));
			iv_1.setBackgroundResource(btn2);
			iv_2.setBackgroundResource(btn3);
			// HttpClientPost only appends, so the old category's models are removed first to keep
			// the two categories from mixing in the spinner.
			list.clear();
			if(adapters!=null){
				adapters.notifyDataSetChanged();
			}
			listService.clear();
			if(adapt!=null){
				adapt.notifyDataSetChanged();
			}
			// carType is assigned before execute because the task reads the field when it runs
			// rather than taking it as an argument.
			carType="1";
			service.delete(0, service.length());
			new HttpClientPost().execute(UrlCommon.SRegit); 
			break;
		case R.id.ll_cy:
			check_s.setChecked(false);
			check_c.setChecked(true);
			tv_a1.setTextColor(Color.parseColor("#3c3c3c"));
			tv_a2.setTextColor(Color.parseColor("#ff6422"));
			iv_1.setBackgroundResource(btn1);
			iv_2.setBackgroundResource(btn4);
			list.clear();
			if(adapters!=null){
				adapters.notifyDataSetChanged();
			}
			listService.clear();
			if(adapt!=null){
				adapt.notifyDataSetChanged();
			}
			carType="2";
			service.delete(0, service.length());
			new HttpClientPost().execute(UrlCommon.SRegit); 
			break;
		case R.id.tv_bianji:
			loading.setVisibility(View.VISIBLE);
			String selectedIds=service.toString();
			//去掉末尾的逗号
			String serviceIds=selectedIds.length()>0?selectedIds.substring(0, selectedIds.length()-1):selectedIds;
			SharedFileUtil user=new SharedFileUtil(BianJiFuWuActivityS.this);
			RequestParams param = new RequestParams();
			param.put("id", user.getData("userid", ""));
			param.put("role", user.getData("role", ""));
			param.put("servecategroys", serviceIds);//服务ID(用逗号拼接)
			param.put("carmodel", this.carid+"");//车型ID
			// On success the server message is shown whatever it says, Destroy.exit() is called,
			// and the tab host is opened on the "four" tab before this screen finishes; both
			// failure paths only hide the overlay, so the current selection stays for another try.
			AsyncHttpHelper.getInstance().post(UrlCommon.BianJiIofo, param, new JsonHttpResponseHandler(){
			    public void onSuccess(int statusCode, 
			              Header[] headers, JSONObject response) {
			       loading.setVisibility(View.GONE);
			       String msg = response.optString("msg");
			       Toast.makeText(BianJiFuWuActivityS.this, msg, Toast.LENGTH_SHORT).show();
			       Destroy.exit();
			       Intent intent=new Intent(BianJiFuWuActivityS.this, TabHostActivity.class);
			       intent.putExtra("tabhost", "four");
			       startActivity(intent); 
			       finish();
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
			break;
		default:
			break;
		}
	}
	//车辆类型
	class HttpClientPost extends AsyncTask<String, Void, String> {

		@Override
		protected String doInBackground(String... params) {
			String url = params[0]; 
			Map<String, String> map = new HashMap<String, String>();
			map.put("id",carType+"");  
			String result = null;  
		     // If the request throws, the exception message becomes the result, so the JSON parse
		     // in onPostExecute fails and its catch hides the overlay.
		     try { 
		         result = HttpHelper.post(url, map);  
		     } catch (Exception e) {  
		         e.printStackTrace();  
		         result = e.getMessage();  
		     }  
		     
		     return result; 
		}
		@Override 
	    protected void onPostExecute(String result) { 
	        super.onPostExecute(result); 
	        try {
				JSONObject json=new JSONObject(result);
				JSONArray arr=json.optJSONArray("data");
				// A missing data array counts as zero models.
				int size=(arr==null)?0:arr.length();
				for (int i = 0; i < size; i++) {
					JSONObject jse=arr.optJSONObject(i);
					cartlist cl=new cartlist();
					cl.setId(jse.optInt("id"));
					cl.setName(jse.optString("name"));
					list.add(cl);
					// The first model becomes the default carid, matching the spinner's starting
					// position.
					if(i==0){
						carid=jse.optInt("id");
					}
				}
				adapters=new ArrayAdapter<cartlist>(BianJiFuWuActivityS.this,  
						android.R.layout.simple_spinner_item, 
						  list);  
				adapters.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);  
				spr_1.setAdapter(adapters);  
				// With no models there is no selection and so no service request, so nothing else
				// would hide the overlay.
				if(size==0){
					loading.setVisibility(View.GONE);
				}
				// Clears the services of the previous category; the adapter has no list until
				// setDatas is first called, but it is attached to the grid only after that call.
				listService.clear();
				adapt.notifyDataSetChanged();
			} catch (Exception e) {
				e.printStackTrace();
				loading.setVisibility(View.GONE);
			}
	    }
	} 
	//车辆服务
	class HttpClientPost2 extends AsyncTask<String, Void, String> {

		@Override
		protected String doInBackground(String... params) {
			String url = params[0]; 
			Map<String, String> map = new HashMap<String, String>();
			map.put("id", carid+"");  
			String result = null;  
		     try { 
		         result = HttpHelper.post(url, map);  
		     } catch (Exception e) {  
		         e.printStackTrace();  
		         result = e.getMessage();  
		     }  
		     return result; 
		}
		@Override  
	    protected void onPostExecute(String result) { 
	        super.onPostExecute(result); 
	        try {
				JSONObject json=new JSONObject(result);
				JSONArray arr=json.optJSONArray("data");
				int size=(arr==null)?0:arr.length();
				for (int i = 0; i < size; i++) {
					JSONObject jse=arr.optJSONObject(i);
					HashMap<String, Object> map = new HashMap<String, Object>();
					map.put("id", jse.optString("id"));
					map.put("name", jse.optString("name"));
					listService.add(map);
				}
				// Attaching the adapter only after setDatas means getCount never reads a null
				// list.
				adapt.setDatas(listService);
				gride.setAdapter(adapt); 
				loading.setVisibility(View.GONE);
			} catch (Exception e) {
				e.printStackTrace();
				loading.setVisibility(View.GONE);
			}
	    }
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
		 * Keeps a reference, not a copy, so later changes to listService show after
		 * notifyDataSetChanged.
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
	            convertView = inflater.inflate(R.layout.list_item16, null);
	            holder.check_1=(CheckBox) convertView.findViewById(R.id.check_1);
	            holder.tv_1=(TextView) convertView.findViewById(R.id.tv_1);
	            convertView.setTag(holder);
				} else {  
					holder = (ViewHolder) convertView.getTag();  
				}
			HashMap<String, Object> map=	this.list.get(position);
			holder.tv_1.setText(map.get("name").toString());
			// The row position is stored on the checkbox so that the listener, which recycled rows
			// share, finds the id of the row it is showing now.
			holder.check_1.setTag(position);  
			holder.check_1.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView,
						boolean isChecked) {
					String id=listService.get(Integer.parseInt(buttonView.getTag()
							.toString())).get("id").toString()+",";
					// Adding a comma in front makes the search match whole ids only, and the index
					// found in the prefixed string equals where that id starts in service. With
					// service "3,12," and id "2,", ",3,12," has no ",2,", so nothing is removed.
					// With id "12," the match is at 2, and deleting from 2 to 5 leaves "3,".
					int at=(","+service).indexOf(","+id);
					// Checking always appends, so if a box reports checked twice, the id is added
					// twice.
					if (isChecked) {
						service.append(id);
					} else if (at>=0) {
						service.delete(at, at+id.length());
					}
				}
			});
			return convertView;
		}
		private class ViewHolder{
			public TextView tv_1;
			public CheckBox check_1;	
		}
	}
}
