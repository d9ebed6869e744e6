/*
 * Shows a two-way category switch, a horizontally scrolling row of sub-category tabs fetched from
 * the server, and a grid of product cards loaded page by page for the selected tab. onCreate wires
 * the views and calls getTitles, which builds one tab per typelist entry, stores the selected
 * tab's id in titleID and then calls initData. initData posts titleID, cartype and page and
 * appends the returned items to list. The grid adapter holds that same list, so clearing list and
 * notifying the adapter empties the grid before a fresh load. Switching the top option changes
 * cartype, resets page and list and refetches the tabs; picking a tab resets page and list and
 * refetches only the products.
 */
package com.example.carhelp;

import android.app.Activity;
import com.example.carhelp.tools.UrlCommon;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.example.carhelp.Shop.FaBuChanPinActivityS;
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
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

public class FaXian2Activity extends Activity implements OnClickListener {
	TextView tv_all;
	MyGridViewBut gridview;
	ImageView image_home;
	GrideViewAdapter daptZuiXin;
	ImageView iv_1, iv_2, image_1, image_2; LinearLayout ll_sy, ll_cy;
	TextView tv_a1,tv_a2;
	TextView tv_city;
	/**
	 * Icon pairs for the two top options: btn1/btn2 are the first option's normal and highlighted
	 * icons, btn3/btn4 the second's; onClick swaps them.
	 */
	private int btn1 = R.drawable.classify1;
	private int btn2 = R.drawable.classify1_on;
	private int btn3 = R.drawable.classify2;
	private int btn4 = R.drawable.classify2_on;
	ImageView image_left, image_right;
	LinearLayout mRadioGroup_content;
	String[] tabTitle;
	/**
	 * Screen width in pixels and a quarter of it, both filled when the tabs are built.
	 */
	int mScreenWidth = 0;
	int mItemWidth = 0;
	/**
	 * Kept across category switches, so after a refetch the tab at this same position is marked
	 * selected and its id is loaded.
	 */
	int columnSelectIndex = 0;// 当前选中的栏目
	HorizontalScrollView hro_1;
	String role = "";// (0、用户，1、商家)
	/**
	 * Id of the selected sub-category, sent as id in every list request; empty until the titles
	 * load.
	 */
	String titleID = "";
	/**
	 * Products shown in the grid, shared by reference with the adapter; each page's results are
	 * appended here.
	 */
	private ArrayList<HashMap<String, Object>> list = new ArrayList<HashMap<String, Object>>();
	/**
	 * One id/iname map per tab, in tab order, so a tab's tag indexes its entry here.
	 */
	private ArrayList<HashMap<String, Object>> listTile = new ArrayList<HashMap<String, Object>>();
	SharedFileUtil user;
	/**
	 * 1-based page of the list request; tv_all increments it, and a tab or category change resets
	 * it to 1.
	 */
	int page = 1;
	/**
	 * Target x offset for the tab row's scroll, moved by 300 pixels on each arrow tap.
	 */
	int indexright = 0;
	private int btn = R.drawable.top_btn_back;
	RelativeLayout loading;
	/**
	 * Category sent as type: 1 after ll_sy, 2 after ll_cy; also passed to the publish screen.
	 */
	String cartype ="1";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_faxian2);
		Destroy.addActivity(this);

		loading = (RelativeLayout) findViewById(R.id.loading);
		// The loading overlay stays up until a list request returns, the titles come back empty or
		// either request fails.
		loading.setVisibility(View.VISIBLE);
		user = new SharedFileUtil(this);
		// Read once here; the header listeners below branch on this value.
		role = user.getData("role", "");

		image_left = (ImageView) findViewById(R.id.image_left);
		image_right = (ImageView) findViewById(R.id.image_right);
		mRadioGroup_content = (LinearLayout) findViewById(R.id.mRadioGroup_content2);
		hro_1 = (HorizontalScrollView) findViewById(R.id.hro_1);
		tv_city = (TextView) findViewById(R.id.tv_city);
		image_home = (ImageView) findViewById(R.id.image_home);

		// For role 1 the home button gets the back icon and the city label becomes a publish
		// button; for role 0 the label shows the stored city; any other value leaves both as laid
		// out.
		if ("1".equals(role)) {
			image_home.setBackgroundResource(btn);
			tv_city.setText("发布");
		} else if ("0".equals(role)) {
			tv_city.setText(user.getData("city", ""));
		}
		image_home.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Role 1 goes back by finishing; role 0 opens MainActivity; any other role does
				// nothing.
				if ("1".equals(role)) {
					FaXian2Activity.this.finish();
				} else if ("0".equals(role)) {

					Intent intent = new Intent(FaXian2Activity.this,
							MainActivity.class);
					startActivity(intent);
				}
			}
		});
		tv_city.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Only role 1 can publish, and only when isManufactor is exactly 1; an empty or
				// any other value shows the same notice toast.
				if ("1".equals(role)) {
					SharedFileUtil user = new SharedFileUtil(
							FaXian2Activity.this);
					if (!"".equals(user.getData("isManufactor", ""))) {
						if ("1".equals(user.getData("isManufactor", ""))) {
							Intent intent = new Intent(FaXian2Activity.this,
									FaBuChanPinActivityS.class);
							intent.putExtra("cartype", cartype);
							startActivity(intent);
						} else {
							Toast.makeText(
									FaXian2Activity.this,
									"对不起，您不是认证厂家，请联系QQ10001000或拨打010-12345678开通认证",
									Toast.LENGTH_LONG).show();
						}

					} else {
						Toast.makeText(
								FaXian2Activity.this,
								"对不起，您不是认证厂家，请联系QQ10001000或拨打010-12345678开通认证",
								Toast.LENGTH_LONG).show();
					}
				}
			}
		});
		image_1 = (ImageView) findViewById(R.id.image_1);
		image_2 = (ImageView) findViewById(R.id.image_2);
		iv_1 = (ImageView) findViewById(R.id.iv_1);
		iv_2 = (ImageView) findViewById(R.id.iv_2);
		tv_a1= (TextView) findViewById(R.id.tv_a1);
		tv_a2= (TextView) findViewById(R.id.tv_a2);
		ll_sy = (LinearLayout) findViewById(R.id.ll_sy);
		ll_cy = (LinearLayout) findViewById(R.id.ll_cy);
		ll_sy.setOnClickListener(this);
		ll_cy.setOnClickListener(this);
		image_left.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Scrolls the tab row 300 pixels left, e.g. a target of 600 becomes 300.
				indexright = indexright - 300;
				hro_1.smoothScrollTo(indexright, 0);
			}
		});
		image_right.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				indexright = indexright + 300;
				hro_1.smoothScrollTo(indexright, 0);
			}
		});
		tv_all = (TextView) findViewById(R.id.tv_all);
		gridview = (MyGridViewBut) findViewById(R.id.gridview);
		gridview.setSelector(new ColorDrawable(Color.TRANSPARENT));// 设置选中地背景颜色为透明
		gridview.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
			}
		});
		tv_all.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Loads the next page and appends it, e.g. page 1 becomes 2 and pageIndex 2 is
				// requested.
				page++;
				initData(page);
			}
		});
		// Starts the chain: titles first, then the first product page once a tab id is known.
		getTitles();
	}

	/**
	 * Posts an empty request to the titles endpoint. listTile is appended to, not cleared here, so
	 * callers clear it first: onClick does, and onCreate starts with it empty.
	 */
	public void getTitles() {
		String url = UrlCommon.Title;
		RequestParams params = new RequestParams();
		AsyncHttpHelper.getInstance().post(url, params,
				new JsonHttpResponseHandler() {

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							JSONObject response) {
						JSONArray ImageArr = response.optJSONArray("typelist");

						// With a missing or empty typelist no tabs are built and no list is
						// requested; the loading overlay is hidden.
						if (ImageArr != null && ImageArr.length() > 0) {
							int length = ImageArr == null ? 0 : ImageArr
									.length();
							tabTitle = new String[length];
							for (int i = 0; i < length; i++) {
								JSONObject json = ImageArr.optJSONObject(i);
								HashMap<String, Object> map = new HashMap<String, Object>();
								map.put("id", json.optString("id"));
								map.put("iname", json.optString("iname"));
								tabTitle[i] = json.optString("iname");
								listTile.add(map);
								if (i == columnSelectIndex) {
									// The category loaded is the tab marked selected below.
									titleID = json.optString("id");
								}
							}
							// 计算每个条目得宽度
							mScreenWidth = getWindowsWidth(FaXian2Activity.this);
							// E.g. a 1080-pixel screen gives 270-pixel tabs, each taking 286
							// pixels with the 8-pixel margins, so slightly fewer than four fit
							// across.
							mItemWidth = mScreenWidth / 4;// 一个Item宽度为屏幕的1/4
							// 把Item添加到LinearLayout
							mRadioGroup_content.removeAllViews();
							for (int i = 0; i < tabTitle.length; i++) {
								String title = tabTitle[i];
								// 设置Item的布局参数
								LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
										mItemWidth,
										LinearLayout.LayoutParams.MATCH_PARENT);
								params.leftMargin = 8;// 左边界偏移量
								params.rightMargin = 8;// 右边界偏移量

								LinearLayout.LayoutParams paramsItem = new LinearLayout.LayoutParams(
										LinearLayout.LayoutParams.MATCH_PARENT,
										LinearLayout.LayoutParams.MATCH_PARENT);

								LinearLayout layoutItem = new LinearLayout(
										FaXian2Activity.this);
								layoutItem.setOrientation(LinearLayout.VERTICAL);
								layoutItem
										.setBackgroundResource(R.drawable.radio_buttong_bg);
								// The tag holds the tab's index, read back on click to set
								// columnSelectIndex and pick the listTile entry.
								layoutItem.setTag(i);
								layoutItem.setClickable(true);
								layoutItem.setFocusable(true);

								// 设置Item的文字
								TextView columnTextView = new TextView(
										FaXian2Activity.this);
								columnTextView
										.setTextColor(getResources()
												.getColorStateList(
														R.drawable.radio_text_bg));
								columnTextView.setGravity(Gravity.CENTER);
								columnTextView.setText(title);
								// Lets the text colour state list follow the item's selected
								// state.
								columnTextView
										.setDuplicateParentStateEnabled(true);
								columnTextView.setGravity(Gravity.CENTER);

								// 第一个默认选中
								if (columnSelectIndex == i) {
									layoutItem.setSelected(true);
								}
								layoutItem
										.setOnClickListener(new OnClickListener() {

											public void onClick(View v) {
												// Walks all tabs, deselecting every one but the
												// clicked view, which becomes the selection.
												for (int i = 0; i < mRadioGroup_content
														.getChildCount(); i++) {
													View localView = mRadioGroup_content
															.getChildAt(i);
													if (localView != v)
														localView
																.setSelected(false);
													else {
														columnSelectIndex = Integer
																.parseInt(localView
																		.getTag()
																		.toString());
														localView
																.setSelected(true);
														// Resetting page and clearing list before the
														// request starts the new tab on page 1 with an empty
														// grid, instead of appending to the old tab's items.
														if (listTile.size() > 0) {

															titleID = listTile.get(
																	columnSelectIndex)
																	.get("id")
																	.toString();
															page = 1;
															list.clear();
															if (daptZuiXin != null) {
																daptZuiXin
																		.notifyDataSetChanged();
															}
															initData(page);
														}
													}
												}

											}
										});
								layoutItem.addView(columnTextView, paramsItem);
								mRadioGroup_content
										.addView(layoutItem, params);
							}
							// Loads the current page for titleID; reached only once at least one
							// tab exists.
							initData(page);
						} else {
							loading.setVisibility(View.GONE);
						}

					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							String msg, Throwable t) {
						loading.setVisibility(View.GONE);
					}
					@Override
					public void onFailure(int statusCode, Header[] headers, Throwable t, JSONObject errorResponse) {
						loading.setVisibility(View.GONE);
					}
				});
	}

	// 获取最新信息
	private void initData(int pageIndex) {
		// Builds the list request from the stored user id and role, the selected tab, the category
		// and the page; the success handler appends the preflist entries to list and rebinds the
		// grid.
		SharedFileUtil user = new SharedFileUtil(this);
		String url = UrlCommon.TitleList;
		RequestParams params = new RequestParams();
		params.put("userId", user.getData("userid", ""));
		params.put("role", user.getData("role", ""));

		params.put("id", titleID);
		params.put("type", cartype);
		params.put("pageIndex", pageIndex + "");
		AsyncHttpHelper.getInstance().post(url, params,
				new JsonHttpResponseHandler() {

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							JSONObject response) {
						List<HashMap<String, Object>> result = new ArrayList<HashMap<String, Object>>();
						
						JSONArray ImageArr = response
								.optJSONArray("preflist");
						// A missing preflist counts as zero items, so list is unchanged but the
						// overlay is still hidden.
						int length = ImageArr == null ? 0 : ImageArr.length();
						for (int i = 0; i < length; i++) {
							JSONObject json = ImageArr.optJSONObject(i);
							HashMap<String, Object> map = new HashMap<String, Object>();
							map.put("id", json.optString("id"));
							map.put("MerchantID",
									json.optString("MerchantID"));
							// Server keys are renamed to the card's view names: com to tv_title,
							// model to tv_modle, price to tv_price, dis_price to tv_price2, url to
							// image_1.
							map.put("tv_title", json.optString("com"));
							map.put("tv_modle", json.optString("model"));
							map.put("tv_price", json.optString("price"));
							map.put("tv_price2", json.optString("dis_price"));
							map.put("image_1", json.optString("url"));
							result.add(map);
						}
						// Appending keeps earlier pages; a fresh adapter over the same list is set
						// each time, so the grid shows every page loaded so far.
						list.addAll(result);
						 daptZuiXin = new GrideViewAdapter(
								getApplicationContext(), list,
								FaXian2Activity.this);
						gridview.setAdapter(daptZuiXin);
						loading.setVisibility(View.GONE);
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							String msg, Throwable t) {
						loading.setVisibility(View.GONE);

					}
					@Override
					public void onFailure(int statusCode, Header[] headers, Throwable t, JSONObject errorResponse) {
						loading.setVisibility(View.GONE);

					}
				});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_sy:
			// Switching category clears the tabs, items and page, then refetches the titles;
			// columnSelectIndex is left as it is.
			listTile.clear();
			cartype ="1";
			page = 1;
			list.clear();
			if (daptZuiXin != null) {
				daptZuiXin.notifyDataSetChanged();
			}
			getTitles();
			// Highlights this option's text, icon and indicator view in the accent colour, and
			// reverts the other option to grey text and a white indicator.
			tv_a1.setTextColor(Color.parseColor("#ff6422"));
			iv_1.setBackgroundResource(btn2);
			image_1.setBackgroundColor(Color.parseColor("#ff6422"));
			tv_a2.setTextColor(Color.parseColor("#3c3c3c"));
			iv_2.setBackgroundResource(btn3);
			image_2.setBackgroundColor(Color.parseColor("#ffffff"));
			break;
		case R.id.ll_cy:
			listTile.clear();
			cartype ="2";
			page = 1;
			list.clear();
			if (daptZuiXin != null) {
				daptZuiXin.notifyDataSetChanged();
			}
			getTitles();
			tv_a2.setTextColor(Color.parseColor("#ff6422"));
			iv_2.setBackgroundResource(btn4);
			image_2.setBackgroundColor(Color.parseColor("#ff6422"));
			tv_a1.setTextColor(Color.parseColor("#3c3c3c"));
			iv_1.setBackgroundResource(btn1);
			image_1.setBackgroundColor(Color.parseColor("#ffffff"));
			break;
		default:
			break;
		}
	}

	/**
	 * Binds each product map in list to a gridview_item card; the list is the activity's own list
	 * object, so the adapter sees every change the activity makes to it.
	 */
	public class GrideViewAdapter extends BaseAdapter {
		private ViewHolder holder;
		ArrayList<HashMap<String, Object>> list = null;
		DisplayImageOptions options;
		protected ImageLoader imageLoader = ImageLoader.getInstance();
		private Context context;
		Activity activity;

		public GrideViewAdapter(Context context,
				ArrayList<HashMap<String, Object>> list, Activity activity) {
			this.list = list;
			this.context = context;
			this.activity = activity;
			options = Options.getListOptions(R.drawable.shopzwf);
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
			// Inflates a card once and caches its views in a ViewHolder on the tag; recycled views
			// reuse that holder.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(context).inflate(
						R.layout.gridview_item, null);

				holder.tv_title = (TextView) convertView
						.findViewById(R.id.tv_title);
				holder.tv_modle = (TextView) convertView
						.findViewById(R.id.tv_modle);
				holder.tv_price = (TextView) convertView
						.findViewById(R.id.tv_price);
				holder.tv_price2 = (TextView) convertView
						.findViewById(R.id.tv_price2);
				holder.image_1 = (ImageView) convertView
						.findViewById(R.id.image_1);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			HashMap<String, Object> mapItem = list.get(position);
			// Each value is read with toString, so every map needs all five keys; initData sets
			// each of them through optString.
			holder.tv_title.setText(mapItem.get("tv_title").toString());
			holder.tv_modle.setText("型号:\t" + mapItem.get("tv_modle").toString());
			// tv_price shows dis_price and tv_price2 shows price, both prefixed with the yuan
			// sign.
			holder.tv_price.setText("￥"+mapItem.get("tv_price2").toString());
			holder.tv_price2.setText("￥" + mapItem.get("tv_price").toString());

			imageLoader.displayImage(mapItem.get("image_1").toString(),
					holder.image_1, options);
			// The position tag lets the click listener find this card's id even after the view is
			// recycled for another position.
			holder.image_1.setTag(position);
			holder.image_1.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// Opens the product detail screen with the item's id as chanpinid.
					Intent intent = new Intent(FaXian2Activity.this,
							ChanPinXiangQingActivity.class);
					intent.putExtra(
							"chanpinid",
							list.get(Integer.parseInt(v.getTag().toString()))
									.get("id").toString());
					startActivity(intent);
				}
			});
			return convertView;
		}

		class ViewHolder {
			TextView tv_title, tv_modle, tv_price, tv_price2;
			ImageView image_1;
		}
	}

	/**
	 * Reads the default display's width in pixels through the given activity's window manager.
	 */
	public static final int getWindowsWidth(Activity activity) {
		DisplayMetrics dm = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
		return dm.widthPixels;
	}

}
