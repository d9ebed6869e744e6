/*
 * Shows a map home screen that lists repair shops near the saved user position, filtered by car
 * type and service type. On startup the screen posts the car type to UrlCommon.Home. That reply
 * fills the image gallery and its indicator dots, fills the service list, picks the first service,
 * and then calls getDate, which posts the position, car type and service to UrlCommon.SearchShop.
 * That second reply fills location, and addMarkersToMap turns each shop into a marker whose title
 * and snippet render later splits back into the info window. The car-type buttons and the service
 * list clear the map and the shared lists before running this chain again, and the four bottom
 * tabs open TabHostActivity with a tab name.
 */
package com.example.carhelp;

import android.app.Activity;
import com.example.carhelp.tools.UrlCommon;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.SpannableString;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdate;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.example.carhelp.adapter.MGalleryAdapter;
import com.example.carhelp.tools.Destroy;
import com.example.carhelp.tools.HttpHelper;
import com.example.carhelp.tools.MGalleryView;
import com.example.carhelp.tools.Options2;
import com.example.carhelp.tools.SharedFileUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends Activity implements
		AMap.OnMarkerClickListener, AMap.OnInfoWindowClickListener, AMap.OnMarkerDragListener,
		AMap.OnMapLoadedListener, View.OnClickListener, AMap.InfoWindowAdapter, AMap.CancelableCallback {
	private AMap aMap;
	private MapView mapView;
	/**
	 * Shops from the last search reply, one map per shop holding id, name, latitude, longitude,
	 * service and distance as strings; cleared before each search so markers are not duplicated.
	 */
	ArrayList<HashMap<String, Object>> location = new ArrayList<HashMap<String,Object>>();
	RelativeLayout re_1;
	RelativeLayout re_2;
	RelativeLayout re_3;
	RelativeLayout re_4;
	RelativeLayout loading;
	Button btn_1;
	Button btn_2;
	ListView mListView;
	/**
	 * Car type sent with both requests; onClick switches it between "1" and "2" before fetching
	 * again.
	 */
	String cartype="1";
    /**
     * Time of the last back press that showed the exit hint; it starts at 0, so the first press
     * always shows the hint.
     */
    private long prev_ms;
	MGalleryView mgallery;
	/**
	 * Gallery indicator dots, one per image, rebuilt by setGalleryIndex for each Home reply that
	 * has images.
	 */
	ImageView[] imageviews;
	LinearLayout viewgroup = null;
	List datalist = new ArrayList();
	ArrayList<HashMap<String, Object>> datalist2 = new ArrayList();
	/**
	 * Service types from the Home reply, each with id, name and cover. The adapter and
	 * addMarkersToMap both read this same list, the latter to turn service ids into names.
	 * HttpClientPost only appends to it, so it must be cleared before that task runs again, as
	 * onClick does.
	 */
	ArrayList<HashMap<String, Object>> listService = new ArrayList();
	/**
	 * Service id sent with the shop search; set to the first service in the Home reply, then to
	 * whichever row is tapped.
	 */
	String serviceID="";
	ServiceAdapter adpterService = null;
	RelativeLayout ll_type;
	ImageView image_left;
	ImageView image_right;
	/**
	 * Background drawables for the two car-type buttons; onClick pairs btn1 with btn22 when type 1
	 * is chosen, and btn11 with btn2 for type 2.
	 */
	private int btn1 = R.drawable.cbb_xz;
	private int btn11 = R.drawable.cbb_xz3;
	private int btn2 = R.drawable.cbb_xz4;
	private int btn22 = R.drawable.cbb_xz2;
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	DisplayImageOptions options = Options2.getListOptions();
	/**
	 * Two separate views inflated from the same layout, one for getInfoContents and one for
	 * getInfoWindow, so the two callbacks never write into the same view.
	 */
	View infoContent ;
	View infoWindow ;
	/**
	 * Toggled by onMarkerClick so that the info views alternate between visible and gone.
	 */
	Boolean first = true;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		// Registers with Destroy so that Destroy.exit, called from onKeyDown, can close this
		// screen along with the others.
		Destroy.addActivity(this); 
		loading = (RelativeLayout) findViewById(R.id.loading);
		// The loading overlay stays up until a Home reply arrives, whether it is parsed or
		// rejected.
		loading.setVisibility(View.VISIBLE);
		adpterService = new ServiceAdapter(MainActivity.this);
		
		ll_type = (RelativeLayout) findViewById(R.id.f_type);
		image_left = (ImageView) findViewById(R.id.image_left);
		image_right = (ImageView) findViewById(R.id.image_right);
		btn_1 = (Button) findViewById(R.id.btn_1);
		btn_2 = (Button) findViewById(R.id.btn_2);
		re_1 = (RelativeLayout) findViewById(R.id.re_1);
		re_2 = (RelativeLayout) findViewById(R.id.re_2);
		re_3 = (RelativeLayout) findViewById(R.id.re_3);
		re_4 = (RelativeLayout) findViewById(R.id.re_4);
		re_1.setOnClickListener(this);
		re_2.setOnClickListener(this);
		re_3.setOnClickListener(this);
		re_4.setOnClickListener(this);
		btn_1.setOnClickListener(this);
		btn_2.setOnClickListener(this);
		image_left.setOnClickListener(this);
		image_right.setOnClickListener(this);
		mgallery = (MGalleryView) findViewById(R.id.mg_gallery);
		
		viewgroup = (LinearLayout) findViewById(R.id.linearlayout_1);
		viewgroup.removeAllViews();
		
		mgallery.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				// Resets every dot, then highlights the selected one; imageviews is built before
				// the adapter is attached, so its length matches the gallery data.
				for (int i = 0; i < imageviews.length; i++) {
					imageviews[i]
							.setImageResource(R.drawable.r3);
				}
				imageviews[position]
						.setImageResource(R.drawable.r1);
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) { 
			}
		});
		/**
		 * 图片的点击事件
		 */
		mgallery.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) { 
				if(view.getTag() !=null){
					if(!"".equals(view.getTag().toString())){
						//图片的点击事件
					}
				} 
			}
		});
		/**
		 * 服务类型
		 */
		mListView = (ListView) findViewById(R.id.nolist);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position,
									long arg3) {
				// A tapped service type starts a new search: old markers and shops are dropped,
				// the panel is hidden with image_left shown so it can be reopened, and the row's
				// id becomes serviceID.
				if(aMap!=null){
					aMap.clear();
				}
				ll_type.setVisibility(View.GONE);
				image_left.setVisibility(View.VISIBLE);
				location.clear();
				serviceID = listService.get(position).get("id").toString();
				getDate();
			}
		});
		/**
		 * 视图
		 */
		mapView = (MapView) findViewById(R.id.map);
		// MapView must receive the activity's lifecycle calls; the overrides below forward
		// onResume, onPause, onSaveInstanceState and onDestroy to it.
		mapView.onCreate(savedInstanceState);// 此方法必须重写
		
		infoContent = getLayoutInflater().inflate(R.layout.selectdept_4, null);
		infoWindow = getLayoutInflater().inflate(R.layout.selectdept_4, null);
		
		// At this point location is still empty, so setUpMap adds only the user's own marker,
		// through drawMarkers.
		if (aMap == null) { 
			aMap = mapView.getMap(); 
			setUpMap();
		}
		
		SharedFileUtil user = new SharedFileUtil(this);
		// Centres the map on the saved position at zoom 18, bearing 0 and tilt 30 before any shops
		// load.
		if (user.getData("latitude", "") != null
				&& user.getData("longitude", "") != null) { 
			LatLng latlng = new LatLng(Double.parseDouble(user.getData("latitude", "")), Double.parseDouble(user.getData("longitude", "")));
			changeCamera(
					CameraUpdateFactory.newCameraPosition(new CameraPosition(
							latlng, 18, 0, 30)), MainActivity.this); 
		} 
		// Starts the load chain: the Home reply triggers getDate, which in turn starts the shop
		// search.
		new HttpClientPost().execute(UrlCommon.Home);
	}

	/**
	 * 移动地图可视区域
	 */
	private void changeCamera(CameraUpdate update, AMap.CancelableCallback callback) {
		// Moves the camera at once, without animation; the callback parameter is not passed on.
		aMap.moveCamera(update); 
	}
	public void getDate(){
		// Clears the shops before posting so that a repeated search does not add to an old list.
		location.clear();
		new HttpClientPost2().execute(UrlCommon.SearchShop);
	}
	/**
	 * 为gallery设置图标
	 */
	public ImageView[] setGalleryIndex(LinearLayout viewgroup, int m) {
		// Builds m indicator dots, each 20 by 10 with its view id equal to its index, and
		// highlights only the first; for m = 3 the group gets three views with ids 0 to 2.
		ImageView[] imageviews = new ImageView[m];
		for (int i = 0; i < imageviews.length; i++) {
			ImageView imageview = new ImageView(this);
			imageview.setId(i);
			imageview.setLayoutParams(new Gallery.LayoutParams(20, 10));
			imageview.setPadding(5, 0, 5, 0);
			imageviews[i] = imageview;
			if (i == 0) {
				imageviews[i].setImageResource(R.drawable.r1);
			} else {
				imageviews[i].setImageResource(R.drawable.r3);
			}
			viewgroup.addView(imageviews[i]);
		}
		return imageviews;
	}
	/**
	 * 设置一些amap的属性
	 */
	private void setUpMap() {
		aMap.setOnMarkerDragListener(this);// 设置marker可拖拽事件监听器
		aMap.setOnMapLoadedListener(this);// 设置amap加载成功事件监听器
		aMap.setOnMarkerClickListener(this);// 设置点击marker事件监听器
		aMap.setOnInfoWindowClickListener(this);// 设置点击infoWindow事件监听器
		aMap.setInfoWindowAdapter(this);// 设置自定义InfoWindow样式

		addMarkersToMap();// 往地图上添加marker
	}

	@Override
	protected void onResume() {
		super.onResume();
		mapView.onResume();
	}

	/**
	 * 方法必须重写
	 */
	@Override
	protected void onPause() {
		super.onPause();
		mapView.onPause();
	}

	/**
	 * 方法必须重写
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		mapView.onSaveInstanceState(outState);
	}

	/**
	 * 方法必须重写
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		mapView.onDestroy();
	}

	/**
	 * 在地图上添加marker
	 */
	private void addMarkersToMap() {
		for (int i = 0; i < location.size(); i++) {
			 StringBuffer str= new StringBuffer(); 
			 // A shop's service field is a comma-separated list of ids, and each id found in
			 // listService adds its name and a space. For example, "2,5" with services 2 named
			 // Wash and 5 named Tyre gives the snippet "Wash Tyre ". Ids missing from listService
			 // are skipped.
			 String[] fuwu =  location.get(i).get("service").toString().split(",") ;
			 for(int j = 0;j<fuwu.length;j++){
				 for(int k=0;k<listService.size();k++){
					 if(fuwu[j].equals(listService.get(k).get("id").toString())){
						 str.append(listService.get(k).get("name").toString()+" ");
					 }
				 }
			 }
			LatLng weizhi = new LatLng(Double.parseDouble(location.get(i)
					.get("latitude").toString()), Double
					.parseDouble(location.get(i).get("longitude").toString()));
			// The title packs name and distance as "name,distance" so that render can split them
			// at the first comma.
			aMap.addMarker(new MarkerOptions()
					.anchor(0.5f, 0.5f)
					.position(weizhi)
					.title(location.get(i).get("name").toString() + ","
							+ location.get(i).get("distance").toString())
					.snippet(str.toString())
					.icon(BitmapDescriptorFactory
							.fromResource(R.drawable.ico_area1)).perspective(true)
					.draggable(true).period(50));
		}
		// The user's marker is added after the shops every time markers are drawn, because
		// aMap.clear before a search removes it as well.
		drawMarkers();
	}

	public void drawMarkers() {
		SharedFileUtil user = new SharedFileUtil(this);
		// Reads the same saved coordinates that centred the camera, and shows the new marker's
		// info window right away.
		LatLng latlng = new LatLng(Double.parseDouble(user.getData("latitude",
				"")), Double.parseDouble(user.getData("longitude", "")));
		Marker marker = aMap.addMarker(new MarkerOptions()
				.position(latlng)
				.icon(BitmapDescriptorFactory
						.fromResource(R.drawable.location_marker))
				.perspective(true).draggable(true));
		marker.showInfoWindow();// 显示infowindow
	}

	/**
	 * marker点击时切换信息窗口的显示
	 */
	@Override
	public boolean onMarkerClick(final Marker marker) {
		
		if (first) {
			first = false;
			
			infoContent.setVisibility(View.VISIBLE);
			infoWindow.setVisibility(View.VISIBLE);
		}else{
			
			infoContent.setVisibility(View.GONE);
			infoWindow.setVisibility(View.GONE);
			first = true;
		}
		// Returning false leaves the map's default marker click handling in place after the
		// toggle.
		return false;
	}

	/**
	 * 监听amap地图加载成功事件回调
	 */
	@Override
	public void onMapLoaded() {
	}

	/**
	 * 监听点击infowindow窗口事件回调
	 */
	@Override
	public void onInfoWindowClick(final Marker marker) {
		 

	}

	/**
	 * 监听拖动marker时事件回调
	 */
	@Override
	public void onMarkerDrag(final Marker marker) {
	 

	}

	/**
	 * 监听拖动marker结束事件回调
	 */
	@Override
	public void onMarkerDragEnd(final Marker marker) {
		 
	}

	/**
	 * 监听开始拖动marker事件回调
	 */
	@Override
	public void onMarkerDragStart(final Marker marker) {
	}

	@Override
	public View getInfoContents(Marker marker) {
		// Both adapter callbacks fill their own view through render and return it.
		render(marker, infoContent);
		return infoContent;
	}
 

	@Override
	public View getInfoWindow(Marker marker) {
		render(marker, infoWindow);
		return infoWindow;
	}
	
	public void render(Marker marker, View view) {
		String title = marker.getTitle();
		TextView tv_company = ((TextView) view.findViewById(R.id.tv_company));
		TextView tv_distants = ((TextView) view.findViewById(R.id.tv_distants));
		if (title != null) {
			// Splits the title at its first comma into name and distance, then rounds the distance
			// half-up to two places. For example, "3.14159" shows as "3.14km" and "1.5" shows as
			// "1.5km", because the double prints without trailing zeros. The user's marker has no
			// title, so it gets an empty name.
			int index = title.indexOf(",");
			String name = title.substring(0, index);
			String distants = title.substring(index+1);
			 
			double f = Double.parseDouble(distants);
			BigDecimal b = new BigDecimal(f); 
			double f1 = b.setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
			 
			SpannableString nameText = new SpannableString(name);
			SpannableString distantsText = new SpannableString(String.valueOf(f1));
			tv_company.setText(nameText); 
			tv_distants.setText(distantsText+"km");
		} else {
			tv_company.setText("");
		}
		String snippet = marker.getSnippet();
		TextView tv_service = ((TextView) view.findViewById(R.id.tv_service));
		if (snippet != null) {
			SpannableString serviceText = new SpannableString(snippet);
			tv_service.setText(serviceText);
		} else {
			tv_service.setText("");
		}
	}

	/**
	 * 获取首页轮播图和服务类型
	 */
	class HttpClientPost extends AsyncTask<String, Void, String> {
		/**
		 * Runs off the UI thread and posts only pId, the car type; any failure leaves the result
		 * empty, which onPostExecute reports as a server error.
		 */
		protected String doInBackground(String... params) {
			String result = "";
			String str = params[0];
			Map<String, File> files = new HashMap<String, File>(); 
			Map<String, String> map = new HashMap<String, String>();
			map.put("pId", cartype);
			try {
				result = HttpHelper.post(str, map, files);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return result;
		}
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			try {
				// The literal "null" and the empty string both count as no reply.
				if (!"null".equals(result) && !"".equals(result)) {
					JSONObject response = new JSONObject(result);
					JSONArray ImageArr = response.optJSONArray("imglist");//轮播图
					if (ImageArr != null && ImageArr.length() > 0) {
						// Gallery data and dots are replaced only when the reply holds at least
						// one image; otherwise the previous ones stay.
						datalist.clear();
						viewgroup.removeAllViews();
						int length = ImageArr == null ? 0 : ImageArr.length();
						for (int i = 0; i < length; i++) {
							JSONObject json = ImageArr.optJSONObject(i);
							HashMap<String, Object> map = new HashMap<String, Object>();
							map.put("id", json.optString("id"));
							map.put("image", json.optString("image"));
							datalist.add(map);
							datalist2.add(map);
						}
						// Dots are built before the adapter is attached so that the selection
						// listener has an array of the right size.
						imageviews = setGalleryIndex(viewgroup, datalist.size());
						mgallery.setAdapter(new MGalleryAdapter(MainActivity.this, datalist));
					}
					loading.setVisibility(View.GONE);
					
					JSONArray typeList =response.optJSONArray("optionlist");
					if(typeList !=null){
						int length = typeList == null ? 0 : typeList.length();
						for(int i=0;i<length;i++){
							JSONObject json = typeList.optJSONObject(i);
							HashMap<String, Object> map = new HashMap<String, Object>();
							map.put("id", json.optString("id"));
							map.put("name", json.optString("name"));
							map.put("cover", json.optString("cover"));
							listService.add(map);
							// The first service becomes the default filter for the search that
							// getDate starts below.
							if(i==0){
								serviceID = json.optString("id");
							}
						}
						adpterService.setDatas(listService);
						mListView.setAdapter(adpterService);
					}
					// Runs the shop search even when optionlist is absent, using whatever
					// serviceID was set before.
					getDate();
				}else{
					loading.setVisibility(View.GONE);
					Toast.makeText(MainActivity.this, "服务器异常",
							Toast.LENGTH_SHORT).show();
				}

			} catch (JSONException e) {
				e.printStackTrace();
			}

		}
	}
	
	class HttpClientPost2 extends AsyncTask<String, Void, String> {
		protected String doInBackground(String... params) {
			String result = "";
			String str = params[0];
			Map<String, File> files = new HashMap<String, File>(); 
			Map<String, String> map = new HashMap<String, String>();
			// Sends the saved position, the car type and the current serviceID. These are read
			// when the task runs, so a later tap changes only the next request.
			SharedFileUtil user = new SharedFileUtil(MainActivity.this);
			map.put("latitude", user.getData("latitude", ""));
			map.put("longitude", user.getData("longitude", ""));
			map.put("cartype", cartype);
			map.put("service", serviceID);
			try {
				result = HttpHelper.post(str, map, files);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return result;
		}
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			try {
				if (!"null".equals(result) && !"".equals(result)) {
					JSONObject response = new JSONObject(result);
					JSONArray ImageTuijian = response.optJSONArray("data");
					if(ImageTuijian !=null){
						int length = ImageTuijian == null ? 0 : ImageTuijian.length();
						for (int i = 0; i < length; i++) {
							JSONObject json = ImageTuijian.optJSONObject(i);
							HashMap<String, Object> map = new HashMap<String, Object>();
							map.put("id", json.optString("id")); 
							map.put("name", json.optString("name"));
							map.put("latitude", json.optString("latitude"));
							map.put("longitude", json.optString("longitude"));
							map.put("service", json.optString("service"));
							// The reply's distans key is stored as distance, which addMarkersToMap
							// puts into the marker title.
							map.put("distance", json.optString("distans"));
							location.add(map);
						}
						// Markers are added only when the reply has a data array; if the array is
						// missing, the map stays as it was after clearing.
						addMarkersToMap();
					}
				} else { 
					loading.setVisibility(View.GONE);
					Toast.makeText(MainActivity.this, "服务器异常",
							Toast.LENGTH_SHORT).show();
				}

			} catch (JSONException e) {
				e.printStackTrace();

			}

		}
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_1:
			// Both car-type buttons reset the map, shops and service list, refresh the now empty
			// adapter, and fetch Home again for the new type. The button colours swap so that the
			// chosen button shows white text on its highlighted background.
			if(aMap!=null){
				aMap.clear();
			}
			location.clear();
			cartype="1";
			listService.clear();
			adpterService.setDatas(listService);
			mListView.setAdapter(adpterService);
			adpterService.notifyDataSetChanged();
			new HttpClientPost().execute(UrlCommon.Home);
			btn_1.setBackgroundResource(btn1) ;
			btn_2.setBackgroundResource(btn22);
			btn_1.setTextColor(Color.parseColor("#ffffff"));
			btn_2.setTextColor(Color.parseColor("#ff6422"));
			break;
		// image_left opens the service panel and image_right closes it; either way, exactly one of
		// the panel and image_left is left visible.
		case R.id.image_left:
			ll_type.setVisibility(View.VISIBLE);
			image_left.setVisibility(View.GONE);
			break;
		case R.id.image_right:
			ll_type.setVisibility(View.GONE);
			image_left.setVisibility(View.VISIBLE);
			break;
		case R.id.btn_2:
			if(aMap!=null){
				aMap.clear();
			}
			location.clear();
			cartype="2";
			listService.clear();
			adpterService.setDatas(listService);
			mListView.setAdapter(adpterService);
			adpterService.notifyDataSetChanged();
			new HttpClientPost().execute(UrlCommon.Home);
			btn_1.setBackgroundResource(btn11) ;
			btn_2.setBackgroundResource(btn2);
			btn_1.setTextColor(Color.parseColor("#ff6422"));
			btn_2.setTextColor(Color.parseColor("#ffffff"));
			break;
		// Each bottom tab opens TabHostActivity, passing a tab name from one to four in the
		// tabhost extra.
		case R.id.re_1:
			Intent intent = new Intent(MainActivity.this, TabHostActivity.class);
			intent.putExtra("tabhost", "one");
			startActivity(intent);
			break;
		case R.id.re_2:
			Intent intent2 = new Intent(MainActivity.this, TabHostActivity.class);
			intent2.putExtra("tabhost", "two");
			startActivity(intent2);
			break;
		case R.id.re_3:
			Intent intents = new Intent(MainActivity.this,  TabHostActivity.class);
			intents.putExtra("tabhost", "three");
			startActivity(intents);
			break;
		case R.id.re_4:
			Intent intent4 = new Intent(MainActivity.this, TabHostActivity.class);
			intent4.putExtra("tabhost", "four");
			startActivity(intent4);
			break;

		default:
			break;
		}
	}
	
	
	/**
	 * 服务适配器
	 */
	private class ServiceAdapter extends BaseAdapter {
		/**
		 * Holds the list given to setDatas by reference, so clearing listService also empties the
		 * adapter. setDatas must run before the adapter is attached, because getCount reads the
		 * list directly.
		 */
		private ArrayList<HashMap<String, Object>> list;
		private LayoutInflater inflater;
		private Context ctx;
		private int selectedPosition = -1;

		public ServiceAdapter(Context ctx) {
			this.ctx = ctx;
			inflater = LayoutInflater.from(ctx);
		}

		public void setDatas(ArrayList<HashMap<String, Object>> list2) {
			list = list2;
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

		public void setSelectedPosition(int position) {
			selectedPosition = position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder vh = null;
			// Rows reuse convertView and its ViewHolder tag to avoid repeated view lookups. Each
			// row shows the service name and loads its cover from UrlCommon.IMAGE followed by the
			// cover path.
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.list_item18, null);
				vh = new ViewHolder();
				vh.image_1 = (ImageView) convertView.findViewById(R.id.image_1);
				vh.tv_1 = (TextView) convertView.findViewById(R.id.tv_1);
				vh.ll_main = (LinearLayout) convertView.findViewById(R.id.ll_main);
				convertView.setTag(vh);
			} else {
				vh = (ViewHolder) convertView.getTag();
			}
			HashMap<String, Object> map = list.get(position);
			vh.tv_1.setText(map.get("name").toString());
			imageLoader.displayImage(UrlCommon.IMAGE + map.get("cover").toString(), vh.image_1, options);
			return convertView;
		}

		private class ViewHolder {

			ImageView image_1;
			TextView tv_1;
			LinearLayout ll_main; 
		}
	}

	@Override
	public void onCancel() {
	}

	@Override
	public void onFinish() {
	}
	@Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Back needs two presses within 3000 ms to exit. A press at 5000 ms, after a hint at 1000
        // ms, only shows the hint again; a second press at 6200 ms calls Destroy.exit and finish.
        // Returning true stops the default back handling from running.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            long curr_ms = System.currentTimeMillis();
            if (curr_ms - prev_ms > 3000) {
                Toast.makeText(this, "再按一次回退键退出程序", Toast.LENGTH_SHORT).show();
                prev_ms = curr_ms;
            } else {
                Destroy.exit();

                finish();
            }
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }
}
