/*
 * Shows one paged category of listings chosen by the "type" extra (7 to 10). That code also sets
 * the request URL, the title and a second code, type2, which is passed on to the publishing
 * screen. onResume and pull-to-refresh reset to page 1 and call accessDefaultList, and load-more
 * raises pageIndex and calls it again. Each response is parsed into maps and added to the list
 * that ListViewAdapter shares by reference, so notifyDataSetChanged is all that redraws rows.
 * Tapping a row opens FaXianXiangQingActivity, tapping its image opens ShangJiaXinXiActivity, and
 * for role "1" the header text opens FaBuXinXiActivityS.
 */
package com.example.carhelp;

import android.app.Activity;
import com.example.carhelp.tools.UrlCommon;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.example.carhelp.Shop.FaBuXinXiActivityS;
import com.example.carhelp.tools.AsyncHttpHelper;
import com.example.carhelp.tools.Destroy;
import com.example.carhelp.tools.ListViewUtil;
import com.example.carhelp.tools.Options;
import com.example.carhelp.tools.RoundImageView;
import com.example.carhelp.tools.SharedFileUtil;
import com.example.carhelp.tools.XListView;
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

/**
 * 列表
 */
public class FaXianActivity extends Activity implements XListView.IXListViewListener,AdapterView.OnItemClickListener{

	/**
	 * Backing rows for the adapter. The same object is handed to ListViewAdapter, so it must be
	 * changed in place with clear and addAll, never reassigned. Each map uses the keys id,
	 * MerchantID, tv_title, tv_time, tv_company, image_1 and userId.
	 */
	private ArrayList<HashMap<String, Object>> list = new ArrayList<HashMap<String, Object>>();
	private ListViewAdapter adapter;
	private XListView xlistview; 
	/**
	 * Page number sent as pageIndex; a value of 1 makes the response replace the list instead of
	 * being appended to it.
	 */
	private int pageIndex = 1;
    /**
     * type is the incoming category code, also sent as cartype. type2 is the code for the same
     * category handed to FaBuXinXiActivityS, so type "9" gives type2 "2". type2 stays empty if
     * type is not 7 to 10.
     */
    String type = "";
    String type2 = "";
    String role = "";
    SharedFileUtil user; 
    RelativeLayout loading;
    ImageView image_1;
    TextView tv_city;
    TextView tv_title;
    /**
     * Endpoint for accessDefaultList, chosen from UrlCommon by type in onCreate; it stays empty
     * for any other type.
     */
    String url = "";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_faxian);
		Destroy.addActivity(this);
		
		loading = (RelativeLayout) findViewById(R.id.loading);
		loading.setVisibility(View.VISIBLE);
		user = new SharedFileUtil(this);
        role = user.getData("role", "");

		image_1 = (ImageView) findViewById(R.id.image_1);
		tv_city = (TextView) findViewById(R.id.tv_city);
		tv_title = (TextView) findViewById(R.id.tv_title);
		type = getIntent().getStringExtra("type");
		// Each category code sets the title, endpoint and type2 together. For example, "8" sets
		// its title, posts to UrlCommon.XinPinShangShi and later passes type2 "1" to the publish
		// screen.
		if("7".equals(type)){
			tv_title.setText("货源市场");
			url = UrlCommon.HuoYuanShiChang;
			type2 = "0";
		}else if("8".equals(type)){
			tv_title.setText("新品上市");
			url = UrlCommon.XinPinShangShi;
			type2 = "1";
		}else if("9".equals(type)){
			tv_title.setText("人才招聘");
			url = UrlCommon.RenCaiZhaoPin;
			type2 = "2";
		}else if("10".equals(type)){
			tv_title.setText("特色活动");
			url = UrlCommon.TeSeHuoDong;
			type2 = "3";
		}
		image_1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				FaXianActivity.this.finish();
			}
		});

		// No request is made here; the first page is loaded by onResume, which always follows
		// onCreate.
		adapter = new ListViewAdapter(this,list);
		xlistview = (XListView)findViewById(R.id.lstv);
		xlistview.setAdapter(adapter);
		xlistview.setPullRefreshEnable(true);
		xlistview.setPullLoadEnable(true);
		xlistview.setXListViewListener(this);      
		xlistview.setOnItemClickListener(this);
		 
		// Role "0" sees the stored city as plain text. Role "1" sees a publish label that the
		// click listener below acts on. Any other role keeps the text from the layout.
		if("0".equals(role)){
			tv_city.setText(user.getData("city", ""));
		}else if("1".equals(role)){
			tv_city.setText("发布");
		}
		
		tv_city.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if("1".equals(role)){
					SharedFileUtil su = new  SharedFileUtil(FaXianActivity.this);
					// Only a non-empty stored Level opens the publish screen, with type2 telling
					// it which category to use; otherwise the VIP toast is shown.
					if(!"".equals(su.getData("Level", ""))){
		    		    Intent intent = new Intent(FaXianActivity.this, FaBuXinXiActivityS.class);
		    		    intent.putExtra("type", type2);
		    		    startActivity(intent);
					}else{
						Toast.makeText(FaXianActivity.this, "对不起，您不是VIP客户，请到您的个人中心申请VIP", Toast.LENGTH_LONG).show();
					} 
				}
			}
		});
	}    
	
    @Override
    public void onResume() {
    	// Runs on first show and on every return to this screen, so the list is reloaded from page
    	// 1 each time, for example after viewing a detail or publishing.
    	pageIndex = 1;
    	list.clear();
    	adapter.notifyDataSetChanged();
    	accessDefaultList(pageIndex);
    	super.onResume();
    }
	
	/**
	 * The parameter hides the field and is final, so the callback sees the page number this
	 * request was made for, not a later value.
	 */
	private void accessDefaultList(final int pageIndex) {
        SharedFileUtil user = new  SharedFileUtil(FaXianActivity.this);
		/*
		 * 请求参数
		 */
		RequestParams params = new RequestParams();

		params.put("userid", user.getData("userid", ""));
		params.put("role", user.getData("role", ""));
		params.put("cartype", type);
		params.put("pageIndex", pageIndex+"");
        // The request is asynchronous. Results are merged only in onSuccess, and neither failure
        // path touches the list or lowers pageIndex.
        AsyncHttpHelper.getInstance().post(url, params, new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				final List<HashMap<String, Object>> result = new ArrayList<HashMap<String, Object>>();
				final JSONArray ImageArr = response.optJSONArray("supply");
				// A missing supply array counts as zero rows, so the page adds nothing.
				int length = ImageArr == null ? 0 : ImageArr.length();
				for (int i = 0; i < length; i++) {
					final JSONObject json = ImageArr.optJSONObject(i);
					HashMap<String, Object> map = new HashMap<String, Object>();
					map.put("id", json.optString("id"));
					map.put("MerchantID", json.optString("MerchantID"));
					map.put("tv_title", json.optString("title"));
					map.put("tv_time", json.optString("createtime"));
					map.put("tv_company", json.optString("name"));
					map.put("image_1", json.optString("pic"));
					map.put("userId", json.optString("userId"));
					result.add(map);
				}
				// Page 1 clears the list again here, so a first page that arrives after rows were
				// added still ends up as the whole list.
				if (pageIndex == 1) {
					list.clear();
				}
				list.addAll(result);
                adapter.notifyDataSetChanged();
                loading.setVisibility(View.GONE);
                // Load-more stays enabled unless ListViewUtil.isHideFooter reports true for the
                // list once the new rows are in.
                if (ListViewUtil.isHideFooter(xlistview)) {
                	xlistview.setPullLoadEnable(false);
                } else {
                	xlistview.setPullLoadEnable(true);
                }
			}
			@Override
			public void onFailure(int statusCode, Header[] headers, String msg,Throwable t) {
				loading.setVisibility(View.GONE);
			}
			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable t, JSONObject errorResponse) {
				loading.setVisibility(View.GONE);
			}
		});
	}

	@Override
	public void onRefresh() {
		pageIndex = 1;
    	list.clear();
    	adapter.notifyDataSetChanged();
    	accessDefaultList(pageIndex);
		// Called right after the request is sent, so the refresh and load-more indicators stop
		// before the response arrives.
		onLoad(); 
	}

	@Override
	public void onLoadMore() {
		// The page number rises even if the request later fails.
		pageIndex++;
		accessDefaultList(pageIndex);
		onLoad(); 
	}
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Intent intent = new Intent(this, FaXianXiangQingActivity.class);
		// Row positions are one ahead of list indices, so position 3 reads list entry 2. The id
		// and time come straight from the list, not from getItem.
		intent.putExtra("id", list.get(position-1).get("id").toString());
		intent.putExtra("time", list.get(position-1).get("tv_time").toString());
		startActivity(intent);
	}

	
	private void onLoad() {
		xlistview.stopRefresh();
		xlistview.stopLoadMore();
		xlistview.setRefreshTime("刚刚");
	}
	
	/**
	 * Binds each map to the list_item layout. It reads the activity's list directly, because
	 * getItem and getItemId return fixed values.
	 */
	public class ListViewAdapter extends BaseAdapter {
		ArrayList<HashMap<String, Object>> list = null;
		private Context context;
		private ViewHolder holder;
		protected ImageLoader imageLoader = ImageLoader.getInstance();
		DisplayImageOptions options;

		public ListViewAdapter(Context context,ArrayList<HashMap<String, Object>> list) {
			this.list = list;
			this.context = context;
			// Image options built by Options.getListOptions from R.drawable.tou, used for every
			// row image.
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
		public View getView(int position, View convertView, ViewGroup parent) {
			
			// Views are looked up once per inflated row, cached in a ViewHolder stored as the
			// view's tag, and reused when the row is recycled.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(context).inflate(
						R.layout.list_item, null);
				holder.tv_title = (TextView)convertView.findViewById(R.id.tv_title);
				holder.tv_time = (TextView)convertView.findViewById(R.id.tv_time);
				holder.tv_company = (TextView)convertView.findViewById(R.id.tv_company);
				holder.image_1 = (RoundImageView)convertView.findViewById(R.id.image_1);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			
			final HashMap<String, Object> mapItem = list.get(position);
			holder.tv_title.setText(mapItem.get("tv_title").toString());
			// Values were stored with optString, so every key holds a string and toString always
			// has an object to call.
			holder.tv_time.setText("结束时间：" + mapItem.get("tv_time").toString());
			holder.tv_company.setText(mapItem.get("tv_company").toString());
			imageLoader.displayImage(mapItem.get("image_1").toString(),
					holder.image_1, options);
			// The row position is stored on the image and read back when it is tapped, so a
			// recycled view opens the poster of the row it now shows. For example, tag 4 passes
			// list entry 4's userId as shopId.
			holder.image_1.setTag(position);
            holder.image_1.setOnClickListener(new View.OnClickListener() {
                public void onClick(final View v) {
        			Intent intent = new Intent(FaXianActivity.this, ShangJiaXinXiActivity.class); 	 
        		    intent.putExtra("shopId",  list.get(Integer.parseInt(v.getTag().toString())).get("userId").toString()); 
        		    
        		    startActivity(intent);
                }
            });
			
			
			return convertView;
		}
		
		class ViewHolder {
			TextView tv_title;
			TextView tv_time;
			TextView tv_company;
			RoundImageView image_1;

        }
		
	
    }
	

}
