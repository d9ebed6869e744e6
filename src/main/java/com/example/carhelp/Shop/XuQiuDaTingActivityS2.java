/*
 * Shows nearby service shops as markers on an AMap map, with a banner gallery and a list of
 * service types above it. onCreate wires up the views and the map and centres the camera on the
 * latitude and longitude stored through SharedFileUtil. It then starts HttpClientPost, which posts
 * the car type to UrlCommon.Home, fills the gallery and service list from the reply, and calls
 * getDate. getDate starts HttpClientPost2, which posts the saved position, car type and chosen
 * service ID to UrlCommon.SearchShop, fills location and calls addMarkersToMap. Marker snippets
 * come from matching each shop's service IDs against listService, so the Home reply must be
 * handled before markers are drawn.
 */
package com.example.carhelp.Shop;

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
import com.example.carhelp.R;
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

/**
 * Implements the map callbacks itself so that setUpMap can register this one object as the marker,
 * info window, drag and load listener and as the info window adapter.
 */
public class XuQiuDaTingActivityS2 extends Activity implements
		AMap.OnMarkerClickListener, AMap.OnInfoWindowClickListener,
		AMap.OnMarkerDragListener, AMap.OnMapLoadedListener, View.OnClickListener,
		AMap.InfoWindowAdapter,AMap.CancelableCallback{
	  private MapView mapView;
	  private AMap aMap;
	  /**
	   * Shops from the latest SearchShop reply, one map per shop with keys id, name, latitude,
	   * longitude, service (comma-separated IDs) and distance; emptied before each new search and
	   * read by addMarkersToMap.
	   */
	  ArrayList<HashMap<String, Object>> location=new ArrayList<HashMap<String,Object>>();
	  /**
	   * Car type sent as pId to Home and as cartype to SearchShop; btn_1 sets "1" and btn_2 sets
	   * "2".
	   */
	  String cartype="1";
	  //轮播图
	  MGalleryView  mgallery;
	  LinearLayout  viewgroup=null;
	  /**
	   * Indicator dots under the gallery, one per banner image, rebuilt by setGalleryIndex; the
	   * selection listener indexes this array by gallery position, so its length must match the
	   * gallery adapter's item count.
	   */
	  ImageView[] imageviews;
	  
	  RelativeLayout loading;
	  
	  ImageView image_left,image_right;
	  Button btn_1,btn_2;
	  ListView mListView;
	  RelativeLayout ll_type;
	  /**
	   * datalist is handed to MGalleryAdapter; datalist2 receives the same entry maps alongside
	   * it.
	   */
	  List datalist=new ArrayList();
	  ArrayList<HashMap<String, Object>> datalist2 = new ArrayList<HashMap<String, Object>>();
	  /**
	   * Service types from the Home reply's optionlist (id, name, cover); used both as the list
	   * adapter's data and as the lookup table that turns shop service IDs into names.
	   */
	  ArrayList<HashMap<String, Object>> listService = new ArrayList<HashMap<String, Object>>();
	  /**
	   * Sent with SearchShop; empty until Home loads, then set to the first optionlist entry's id,
	   * and later to the id of whichever row the user taps.
	   */
	  String serviceID="";
	  ServiceAdapter adpterService = null;
	  
	  protected ImageLoader imageLoader = ImageLoader.getInstance();
	  DisplayImageOptions options=  Options2.getListOptions();
	  
	  /**
	   * Background pairs for the two car-type buttons: btn1 with btn22 while type 1 is active,
	   * btn11 with btn2 while type 2 is.
	   */
	  private int btn1 = R.drawable.cbb_xz;
	  private int btn11 = R.drawable.cbb_xz3;
	  private int btn2 = R.drawable.cbb_xz4;
	  private int btn22= R.drawable.cbb_xz2;
	  
	  /**
	   * Flips on each marker click to alternate the info views between visible and gone.
	   */
	  Boolean first=true;
	  /**
	   * Time of the last back press that showed the exit toast; it starts at zero, so the first
	   * press always shows the toast.
	   */
	  private long prev_ms;
	  @Override
	  protected void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    setContentView(R.layout.activity_xuqiudating2);
	    Destroy.addActivity(this);
	    // Two separate inflations of the same layout, one returned by getInfoContents and one by
	    // getInfoWindow, so render fills each on its own.
	    infoContent = getLayoutInflater().inflate(R.layout.selectdept_4, null);
	    infoWindow = getLayoutInflater().inflate(R.layout.selectdept_4, null);
	    
	    loading=(RelativeLayout) findViewById(R.id.loading);            
	    // The overlay stays up until the Home reply is parsed or fails.
	    loading.setVisibility(View.VISIBLE);
	    
	    adpterService = new ServiceAdapter(XuQiuDaTingActivityS2.this);
	    
	    ll_type=(RelativeLayout) findViewById(R.id.f_type);
	    image_left=(ImageView) findViewById(R.id.image_left);
	    image_right=(ImageView) findViewById(R.id.image_right);
	    btn_1=(Button) findViewById(R.id.btn_1);
	    btn_2=(Button) findViewById(R.id.btn_2);
	    
	    btn_1.setOnClickListener(this);
	    btn_2.setOnClickListener(this);
	    findViewById(R.id.btn_3).setOnClickListener(this);
	    image_left.setOnClickListener(this);
	    image_right.setOnClickListener(this);
	    
	    mgallery=(MGalleryView) findViewById(R.id.mg_gallery);
	    viewgroup=(LinearLayout) findViewById(R.id.linearlayout_1);
	    // Removes any old indicator dots before setGalleryIndex adds new ones.
	    viewgroup.removeAllViews();
	    mgallery.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
	    	@Override
	    	public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
	    		// Resets every dot to the unselected drawable, then marks the dot at gallery
	    		// position arg2, which must lie inside imageviews.
	    		for (int i = 0; i < imageviews.length; i++) {
	    			imageviews[i].setImageResource(R.drawable.r3);
	    		}
	    		imageviews[arg2].setImageResource(R.drawable.r1);
	    	}
	    	
	    	@Override
	    	public void onNothingSelected(AdapterView<?> arg0) {
	    	}
	    });
	    mgallery.setOnItemClickListener(new AdapterView.OnItemClickListener() {

	    	@Override
	    	public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
	    			long arg3) {
	    		if(arg1.getTag()!=null){
	    			"".equals(arg1.getTag().toString());
	    		}
	    	}
	    });
	    
	    mListView=(ListView) findViewById(R.id.nolist);
	    mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				  // Tapping a service type drops all markers, closes the type panel and shows
				  // image_left, then searches again with that row's id; the row position indexes
				  // listService directly because the adapter displays that same list.
				  if(aMap!=null){
					  aMap.clear();
				  }
				ll_type.setVisibility(View.GONE);
				image_left.setVisibility(View.VISIBLE);
				location.clear();
				serviceID=listService.get(arg2).get("id").toString();
				getDate();
			}      
		});
	    
	    mapView = (MapView) findViewById(R.id.map);
	    // The MapView must receive onCreate with the saved state before getMap is used; the
	    // lifecycle overrides below forward onResume, onPause, onSaveInstanceState and onDestroy
	    // in the same way.
	    mapView.onCreate(savedInstanceState);// 此方法必须重写
	    // aMap is null on a fresh activity, so setUpMap runs here once; location is still empty,
	    // so only the user's own marker is added.
	    if (aMap == null) {
	      aMap = mapView.getMap();
	      setUpMap();
	    }
	    SharedFileUtil user = new SharedFileUtil(this);
	    if(user.getData("latitude", "")!=null&&user.getData("longitude", "")!=null){
	    	// Centres on the saved position with zoom 18, tilt 0 and bearing 30.
	    	LatLng latlng = new LatLng(Double.parseDouble(user.getData("latitude", "")),
					Double.parseDouble(user.getData("longitude", "")));
	    	changeCamera(
				CameraUpdateFactory.newCameraPosition(new CameraPosition(latlng,
						18, 0, 30)), this);
	    }
		// Starts the chain: the Home reply loads banners and service types, and its onPostExecute
		// then calls getDate for the shops.
		new HttpClientPost().execute(UrlCommon.Home);
	  }

	  
	  /**
	   * Applies the update at once with moveCamera; the callback argument is not used here.
	   */
	  private void changeCamera(CameraUpdate update, AMap.CancelableCallback callback) {
		  aMap.moveCamera(update);
	  }
	  /**
	   * Empties location first so shops from a previous search are not drawn again, then searches
	   * with the current cartype and serviceID.
	   */
	  public void getDate(){
		  location.clear();
			new HttpClientPost2().execute(UrlCommon.SearchShop);
	  }
	  
	  /**
	   * Creates count dots, gives each its index as view ID, marks index 0 selected and the rest
	   * unselected, and appends them to viewgroup; with count 3 the dots show r1, r3, r3.
	   */
	  public ImageView[] setGalleryIndex(LinearLayout viewgroup, int count) {
		  ImageView[] images = new ImageView[count];
		  for (int i = 0; i < images.length; i++) {
			  ImageView newimage = new ImageView(XuQiuDaTingActivityS2.this);
			  newimage.setId(i);
			  newimage.setLayoutParams(new Gallery.LayoutParams(20, 10));
			  newimage.setPadding(5, 0, 5, 0);
			  images[i] = newimage;
			  if (i == 0) {
				  images[i].setImageResource(R.drawable.r1);
			  } else {
				  images[i].setImageResource(R.drawable.r3);
			  }
			  viewgroup.addView(images[i]);
		  }
		  return images;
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

	    // On the first call location is empty, so this adds only the user's position marker.
	    addMarkersToMap();// 往地图上添加marker
	  }

	  /**
	   * 方法必须重写
	   */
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
	   * 往地图上添加marker
	   */
	  private void addMarkersToMap() {
		  // For each shop, splits its service field on commas and appends the name of each
		  // matching listService entry plus a space; service "2,5" with ids 2 named Wash and 5
		  // named Tyre gives snippet "Wash Tyre ", and IDs with no match add nothing.
		  for (int i = 0; i < location.size(); i++) {
			  StringBuffer str=new StringBuffer();
			  String [] fuwu=location.get(i).get("service").toString().split(",");
			  for (int j = 0; j < fuwu.length; j++) {
				for (int k = 0; k < listService.size(); k++) {
					if(fuwu[j].equals(listService.get(k).get("id").toString())){
						str.append(listService.get(k).get("name").toString()+" ");
					}
				}
			}
			  // Coordinates are parsed from the stored strings, so a non-numeric value throws
			  // NumberFormatException here.
			  LatLng weizhi = new LatLng(Double.parseDouble(location.get(i).get("latitude").toString()),
					  Double.parseDouble(location.get(i).get("longitude").toString()));
			  // The title packs name and distance as "name,distance" because render splits it at
			  // the first comma, so the name part must not contain a comma.
			  aMap.addMarker(new MarkerOptions()
			  .anchor(0.5f,0.5f)
			  .position(weizhi)
			  .title(location.get(i).get("name").toString()+","
					  +location.get(i).get("distance").toString())
					  .snippet(str.toString())
					  .icon(BitmapDescriptorFactory
							  .fromResource(R.drawable.ico_area1))
							  .perspective(true).draggable(true)
							  .period(50));
		  }
		  
		  // The user's marker is added after the shops because aMap.clear in the click handlers
		  // removes it too.
		  drawMarkers();
	  }
	  
	  /**
	   * Adds a draggable marker at the saved position and opens its info window at once; it has no
	   * title or snippet, so render clears the company and service text for it.
	   */
	  public void drawMarkers(){
		  SharedFileUtil user = new SharedFileUtil(this);
		  LatLng latlng = new LatLng(Double.parseDouble(user.getData("latitude", "")),
					Double.parseDouble(user.getData("longitude", "")));
	    Marker marker = aMap.addMarker(new MarkerOptions()
	        .position(latlng)
	        .icon(BitmapDescriptorFactory.fromResource(R.drawable.location_marker))
	        .perspective(true)
	        .draggable(true));
	    
	    marker.showInfoWindow();
	  }

	  /**
	   * 方法必须重写
	   */

	  @Override
	  public boolean onMarkerClick(Marker marker) {
	  	// Toggles the shared info views on every marker click, whichever marker it is; returning
	  	// false lets the map run its default click handling as well.
	  	if(first){
	  		first=false;
	  		infoContent.setVisibility(View.VISIBLE);
	  		infoWindow.setVisibility(View.VISIBLE);
	  	}else{
	  		infoContent.setVisibility(View.GONE);
	  		infoWindow.setVisibility(View.GONE);
	  		first=true;
	  	}
	    return false;
	  }

	  /**
	   * 方法必须重写
	   */

	  @Override
	  public void onInfoWindowClick(Marker marker) {
	  }

	  /**
	   * 方法必须重写
	   */
	  @Override
	  public void onMarkerDrag(Marker marker) {
	   
	  }

	  /**
	   * 方法必须重写
	   */
	  @Override
	  public void onMarkerDragEnd(Marker marker) {
	  
	  }

	  /**
	   * 方法必须重写
	   */
	  @Override
	  public void onMarkerDragStart(Marker marker) {

	  }

	  /**
	   * 方法必须重写
	   */
	  @Override
	  public void onMapLoaded() {

	  }
	  /**
	   * 方法必须重写
	   */
	  @Override
	  public View getInfoContents(Marker marker) {
	    // Fills and returns the same view object for every marker, so its contents reflect the
	    // most recently rendered marker.
	    render(marker, infoContent);
	    return infoContent;
	  }

	  /**
	   * 方法必须重写
	   */
	  @Override
	  public View getInfoWindow(Marker marker) {
	    render(marker, infoWindow);
	    return infoWindow;
	  }
	  /**
	   * Both views are inflated in onCreate before setUpMap registers this object as the info
	   * window adapter.
	   */
	  View infoContent, infoWindow;
	  /**
	   * 自定义infoWinow窗口
	   */
	  public void render(Marker marker, View view) {
	    String title = marker.getTitle();
	    TextView tv_company=(TextView) view.findViewById(R.id.tv_company);
	    TextView tv_distants=(TextView) view.findViewById(R.id.tv_distants);
	    if (title != null) {
	      // 标题格式为 "名称,距离"
	      int index = title.indexOf(",");
	      // Example: title "Quick Fix,1.23456" gives name "Quick Fix" and distance "1.23456"; a
	      // title without a comma gives index -1, and substring throws.
	      String name = title.substring(0, index);
	      String distants = title.substring(index + 1);
	      // Rounds half-up to two decimals via BigDecimal: 1.23456 shows as "1.23km", while 2
	      // shows as "2.0km" because the result goes back through a double and String.valueOf.
	      double f=Double.parseDouble(distants);
	      BigDecimal b   =   new   BigDecimal(f);  
	      double   f1   =   b.setScale(2,   BigDecimal.ROUND_HALF_UP).doubleValue();  
	      SpannableString titleText = new SpannableString(name);
	      SpannableString distantsText = new SpannableString(String.valueOf(f1));
	      tv_company.setText(titleText);
	      tv_distants.setText(distantsText+"km");
	    } else {
	    	tv_company.setText("");
	    }
	    String snippet = marker.getSnippet();
	    TextView tv_service=(TextView) view.findViewById(R.id.tv_service);
	    if (snippet != null) {
	      SpannableString snippetText = new SpannableString(snippet);
	      tv_service.setText(snippetText);
	    } else {
	    	tv_service.setText("");
	    }
	  }

	  class HttpClientPost extends AsyncTask<String, Void, String>{

			@Override
			protected String doInBackground(String... params) {
				// Posts cartype as pId with no files; an exception in the post leaves result as
				// the empty string, which reaches onPostExecute on the UI thread.
				String result = "";
				// 在doInBackground方法里面执行请求操作
				// 访问地址
				String str = params[0];
				// 上传的图片
				Map<String, File> files = new HashMap<String, File>();
				// 设置参数
				Map<String, String> map = new HashMap<String, String>();
				
				map.put("pId", cartype);
				try {
					result = HttpHelper.post(str, map, files);
				} catch (Exception e) {
					e.printStackTrace();
				}

				return result;
			}

			@Override
			protected void onPostExecute(String result) {
				super.onPostExecute(result);
				try {
					// The literal response "null" and any unparsable body (an empty one from a
					// failed request) are shown as a server failure.
					if(!"null".equals(result)){
						JSONObject json = new JSONObject(result);
						
							JSONArray ImageArr=json.optJSONArray("imglist");
							// Banner data, dots and gallery adapter are replaced only when imglist
							// has entries; otherwise the previous banners stay.
							if(ImageArr!=null&&ImageArr.length()>0){
								datalist.clear();
								datalist2.clear();
								viewgroup.removeAllViews();
								int length2 = 0;
								if (ImageArr== null) {
									length2 = 0;
								} else {
									length2 = ImageArr.length();
								}
								for (int i = 0; i < length2; i++) {
									JSONObject json22 = ImageArr.optJSONObject(i);
									HashMap<String, Object> map5 = new HashMap<String, Object>();
									map5.put("id", json22.optString("id"));
									map5.put("image", json22.optString("image"));
									datalist.add(map5);
									datalist2.add(map5);
								}
								imageviews=setGalleryIndex(viewgroup,datalist.size());
								mgallery.setAdapter(new MGalleryAdapter(XuQiuDaTingActivityS2.this, datalist));
							}
							// Hidden once the body parses, whether or not it carried banners.
							loading.setVisibility(View.GONE);
							JSONArray typeList=json.optJSONArray("optionlist");
							// optionlist entries are appended without clearing listService here;
							// the car-type buttons clear it before rerunning this request. The
							// first entry's id becomes serviceID for the search that follows.
							if (typeList!= null) {
								int length2 = 0;
								if (typeList== null) {
									length2 = 0;
								} else {
									length2 = typeList.length();
								}
								for (int i = 0; i < length2; i++) {
									JSONObject json22 = typeList.optJSONObject(i);
									HashMap<String, Object> map5 = new HashMap<String, Object>();
									map5.put("id", json22.optString("id"));
									map5.put("name", json22.optString("name"));
									map5.put("cover", json22.optString("cover"));
									listService.add(map5);
									if (i==0) {
										serviceID=json22.optString("id");
									}
								}
							
							    adpterService.setDatas(listService);
								mListView.setAdapter(adpterService);
							}
							// The shop search runs only after listService is filled, because
							// addMarkersToMap resolves service names from it.
							getDate();
					}else{
						loading.setVisibility(View.GONE);
						Toast.makeText(XuQiuDaTingActivityS2.this, "服务器异常", Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
					loading.setVisibility(View.GONE);
					Toast.makeText(XuQiuDaTingActivityS2.this, "服务器异常", Toast.LENGTH_SHORT).show();
				}
			} 
		}
	  class HttpClientPost2 extends AsyncTask<String, Void, String>{

			@Override
			protected String doInBackground(String... params) {
				String result = "";
				// 在doInBackground方法里面执行请求操作
				// 访问地址
				String str = params[0];
				// 上传的图片
				Map<String, File> files = new HashMap<String, File>();
				// 设置参数
				Map<String, String> map = new HashMap<String, String>();
				// Sends the saved position as the strings stored through SharedFileUtil, together
				// with the car type and the chosen service.
				SharedFileUtil user = new SharedFileUtil(XuQiuDaTingActivityS2.this);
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
			@Override
			protected void onPostExecute(String result) {
				super.onPostExecute(result);
				JSONObject json;
				try {
					if(!"null".equals(result)){
						json = new JSONObject(result);
						JSONArray ImageTuijian=json.optJSONArray("data");
						
						// Entries are appended to location, which getDate emptied before the
						// request; the reply key distans is stored under distance, the key
						// addMarkersToMap reads for the title. Without a data array no markers are
						// added.
						if (ImageTuijian!= null) {
							int length2 = 0;
							if (ImageTuijian== null) {
								length2 = 0;
							} else {
								length2 = ImageTuijian.length();
							}
							for (int i = 0; i < length2; i++) {
								JSONObject json22 = ImageTuijian.optJSONObject(i);
								HashMap<String, Object> map = new HashMap<String, Object>();
								map.put("id", json22.optString("id"));
								map.put("name", json22.optString("name"));
								map.put("latitude", json22.optString("latitude"));
								map.put("longitude", json22.optString("longitude"));
								map.put("service", json22.optString("service"));
								map.put("distance", json22.optString("distans"));
								location.add(map);
							}
							
							addMarkersToMap();
						}
					}else{
						loading.setVisibility(View.GONE);
						Toast.makeText(XuQiuDaTingActivityS2.this, "服务器异常", Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
					loading.setVisibility(View.GONE);
					Toast.makeText(XuQiuDaTingActivityS2.this, "服务器异常", Toast.LENGTH_SHORT).show();
				}
			} 
		}


		@Override
		public void onCancel() {

		}


		@Override
		public void onFinish() {

		}


		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btn_1:
				// Switching car type clears the markers, the shops and the service list, shows the
				// emptied list, then reruns Home with the new cartype, which refills the list and
				// triggers a new shop search.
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
				btn_1.setBackgroundResource(btn1);
				btn_2.setBackgroundResource(btn22);
				
				btn_1.setTextColor(Color.parseColor("#ffffff"));
				btn_2.setTextColor(Color.parseColor("#ff6422"));
				break;
			case R.id.btn_3:
				// Starts XuQiuDaTingActivityS on top of this activity without finishing it.
				startActivity(new Intent(this, XuQiuDaTingActivityS.class));
				break;
			case R.id.image_left:
				// image_left and image_right open and close the service-type panel; image_left
				// stays hidden while the panel is open.
				ll_type.setVisibility(View.VISIBLE);
				image_left.setVisibility(View.GONE);
			break;
			case R.id.image_right:
				ll_type.setVisibility(View.GONE);
				image_left.setVisibility(View.VISIBLE);
			break;
			case R.id.btn_2:
				// Same reset as btn_1, but with cartype "2" and the two button styles swapped.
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
				
				btn_1.setBackgroundResource(btn11);
				btn_2.setBackgroundResource(btn2);
				
				btn_1.setTextColor(Color.parseColor("#ff6422"));
				btn_2.setTextColor(Color.parseColor("#ffffff"));
				break;

			default:
				break;
			}
		}


		/**
		 * Keeps the list passed to setDatas by reference, not as a copy, so changes to listService
		 * appear after notifyDataSetChanged or setAdapter; setDatas must run before the list is
		 * shown, because getCount reads the list directly.
		 */
		private class ServiceAdapter extends BaseAdapter {
			private LayoutInflater inflater;
			private Context ctx;
			private ArrayList<HashMap<String, Object>> list;
			private int selectedPosition = -1;// 选中的位置

			public ServiceAdapter(Context ctx) {
				this.ctx = ctx;
				inflater = LayoutInflater.from(ctx);
			}

			public void setDatas(ArrayList<HashMap<String, Object>> list) {
				this.list = list;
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
			public View getView(final int position, View convertView,
					ViewGroup parent) {
				ViewHolder vh = null;
				// Rows are recycled: a row is inflated and its views cached in a ViewHolder tag
				// only when convertView is null.
				if (convertView == null) {
					convertView = inflater.inflate(R.layout.list_item18, null);
					vh = new ViewHolder();
					vh.image_1 = (ImageView) convertView.findViewById(R.id.image_1);
					vh.tv_1 = (TextView) convertView.findViewById(R.id.tv_1);
					vh.ll_main = (LinearLayout) convertView.findViewById(R.id.ll_main);
					convertView.setTag(vh);
				}else{
					vh = (ViewHolder) convertView.getTag();
				}

				HashMap<String, Object> map = list.get(position);
				vh.tv_1.setText(map.get("name").toString());
				// cover is a path appended to UrlCommon.IMAGE and loaded asynchronously by the
				// shared ImageLoader with the list options.
				imageLoader.displayImage(UrlCommon.IMAGE+map.get("cover").toString(), vh.image_1, options);
				return convertView;
			}
			
			private class ViewHolder {
				ImageView image_1;
				TextView tv_1;
				LinearLayout ll_main;
			}
		}

		@Override
	    public boolean onKeyDown(int keyCode, KeyEvent event) {
	        // Back must be pressed twice within 3000 ms to exit. Presses at t=10000 and t=12000
	        // exit, while presses at t=10000 and t=14000 each show the toast. Returning true
	        // consumes the key, so the default back handling never runs.
	        if (keyCode == KeyEvent.KEYCODE_BACK) {

	            long curr_ms = System.currentTimeMillis();
	            if (curr_ms - prev_ms > 3000) {
	                Toast.makeText(XuQiuDaTingActivityS2.this, "再按一次回退键退出程序",
	                        Toast.LENGTH_SHORT).show();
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
